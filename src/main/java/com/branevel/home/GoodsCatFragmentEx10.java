/*
 * Shows one category page of goods: a header with sort tabs and a grid of sub-category tiles,
 * above a pull-to-refresh list that pages through search results. The search parameters (page
 * number, sort field, sort order, business type) live in fields. Tab clicks and business picks
 * change them, then startRequest puts the list header into its refreshing state, whose onRefresh
 * callback resets to page 1 and calls sendRequest. The presenter answers through
 * onWholeSearcheBack or onWholeSearchError, which replace or extend allDataList and hand it to the
 * list adapter. Scroll position shows or hides a back-to-top button.
 */
package com.branevel.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.branevel.ActivityHandler;
import com.branevel.GoodsContants;
import com.branevel.R;
import com.branevel.activity.BaseFragment;
import com.branevel.live.GoodsBusinessModel;
import com.branevel.live.GoodsBusinessPopView;
import com.branevel.search.GoodsSearchResultActivity;
import com.branevel.search.GoodsSearchResultPresenter;
import com.branevel.ui.NoScrollGridView;
import com.branevel.ui.UISortTabView;
import com.library.ui.dragrefresh.DragRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.InterfaceManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the listener for its own tab view, list refresh and scroll events, business pop-up and
 * back-to-top click; each callback works on the same search fields and result list.
 */
public class GoodsCatFragmentEx10 extends BaseFragment implements UISortTabView.OnTabClickListener, GoodsSearchResultPresenter.WholeSearchListener, DragRefreshListView.DragRefreshListViewListener, GoodsBusinessPopView.OnBusinessPopListener, View.OnClickListener, DragRefreshListView.ScrollStateChangeListener {
    /**
     * Tab indices match positions in tabStrs, tabTypes and sidxArray; TAB_BUSINESS has no entry in
     * those arrays and takes its own branch in onTabClick.
     */
    private static final int TAB_ALL = 0;// 综合
    private static final int TAB_PRICE = 1;// 价格
    private static final int TAB_SOLD = 2;// 销量
    private static final int TAB_QUANPRICE = 3;// 券价
    private static final int TAB_BUSINESS = 4;// 业务类型



    public String itemTitle = "";
    /**
     * Static, so the value set by one instance is seen by every instance of this class.
     */
    public static String platform;
    private DragRefreshListView listview_goods;
    private GoodsListAdapter goodsListAdapter;
    private UISortTabView tabView;
    private List<GoodsBusinessModel> tabList = new ArrayList<GoodsBusinessModel>();
    private GoodsSearchResultPresenter presenter;
    private String[] tabStrs = {"综合", "价格", "销量", "券价"};
    private int[] tabTypes = {0, 1, 1, 1};
    /**
     * Sort field sent for each tab index; for example a click on tab 2 sets sidx to soldQuantity.
     */
    private String[] sidxArray = {"updateTime", "afterQuan", "soldQuantity", "quanPrice"};
    private GoodsBusinessPopView popView;
    /**
     * Page to request next, 1-based: onRefresh resets it to 1, onLoadMore moves it ahead, and
     * onWholeSearchError steps it back when a later page fails.
     */
    private int pageNo = 1;
    /**
     * Sort order sent with each request; onTabClick sets desc for flag 2 and asc for flag 3, and
     * any other flag keeps the previous value.
     */
    private String sord = "desc";
    /**
     * onBusinessClick replaces this with the value of the chosen business model.
     */
    private String type = "all";  //全网搜索 type=all
    private String cat = "";
    private int isMall = 0;
    private String sidx = "updateTime";
    /**
     * When true, sendRequest uses requestWholeSearch, which takes no hasCoupon; otherwise it uses
     * requestAloneWholeSearch.
     */
    public boolean isInnerSearch;
    private boolean hasCoupon = false;
    /**
     * Rows gathered across pages; cleared when page 1 returns and passed whole to the adapter
     * after each append.
     */
    private List<InterfaceManager.SearchProductInfoEx> allDataList = new ArrayList<>();
    /**
     * Read from the fragment's arguments, so every instance keeps the position it was made with.
     * The position is 1-based: position 1 reads index 0 of the GoodsUtil arrays.
     */
    private int mCurrentPosition = 1;
    private LinearLayout bg_error, layout_content;
    private View view_line;
    private ImageView iv_rocket;
    private NoScrollGridView gridViewClassify;
    /**
     * Set when a response comes back empty; onLoadMore then stops paging until onRefresh clears
     * it.
     */
    boolean isLastPage;

    private String[] cats = {"精选", "食品", "母婴", "女装", "彩妆", "洗护", "内衣", "百货", "家电", "家居", "数码"};

    /**
     * Position is 1-based. It is stored in the fragment arguments.
     */
    public static GoodsCatFragmentEx10 newInstance(int position) {
        GoodsCatFragmentEx10 mFragment = new GoodsCatFragmentEx10();
        Bundle args = new Bundle();
        // Position must be at least 1, since onActivityCreated reads the title array at position -
        // 1.
        args.putInt("position", position);
        mFragment.setArguments(args);
        return mFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments must be non-null here, so the fragment has to be created through
        // newInstance.
        mCurrentPosition = getArguments().getInt("position");
        // The view setup must come before any request, because the response handlers use
        // listview_goods, layout_content and bg_error.
        setContentView(R.layout.fragment_goodscat_ex);
        initView();

        // sendRequest does nothing while presenter is null, so requests can only go out after this
        // point.
        presenter = new GoodsSearchResultPresenter();
        presenter.setWholeSearchListener(this);

        // itemTitle is sent with each search request.
        itemTitle = GoodsUtil.getCatListTitle()[mCurrentPosition - 1];
        platform = "淘宝";
        // onRefresh sends the first-page request. startRequest puts the list header into its
        // refreshing state, which calls onRefresh again.
        onRefresh();
        startRequest();
    }

    /**
     * Maps one of five platform titles to the short type code used in requests; any other title,
     * including an empty one, gives all. A null title throws.
     */
    private String getType(String title) {
        String type = "all";
        if (title.equals("淘宝")) {
            type = "tb";
        } else if (title.equals("京东")) {
            type = "jd";
        } else if (title.equals("蘑菇街")) {
            type = "mgj";
        } else if (title.equals("拼多多")) {
            type = "pdd";
        } else if (title.equals("苏宁")) {
            type = "sn";
        }

        return type;
    }

    private void initView() {
        // Registered here and unregistered in onDestroyView. These calls must stay paired.
        EventBus.getDefault().register(this);
        // Inflated without a parent because it is added to the list as a header view, so the sort
        // tabs and category grid scroll with the goods rows.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.header_searchreust, null);
        tabView = (UISortTabView) view.findViewById(R.id.tabview);
        tabView.setDataArray(TAB_ALL, tabTypes, tabStrs);
        tabView.setOnTabClickListener(this);

        listview_goods = (DragRefreshListView) getView().findViewById(R.id.listview_goods);
        listview_goods.addHeaderView(view);
        goodsListAdapter = new GoodsListAdapter(getContext());
        listview_goods.setAdapter(goodsListAdapter);
        listview_goods.setDragRefreshListViewListener(this);
        listview_goods.setFooterDividersEnabled(false);
        listview_goods.setFooterViewState(2);
        listview_goods.setAutoLoadMore(true);
        listview_goods.setScrollStateChangeListener(this);
        listview_goods.refreshComplete(true, new Date().getTime());
        view_line = getView().findViewById(R.id.view_line);
        iv_rocket = (ImageView) getView().findViewById(R.id.iv_rocket);
        iv_rocket.setOnClickListener(this);
        bg_error = (LinearLayout) getView().findViewById(R.id.bg_error);
        layout_content = (LinearLayout) getView().findViewById(R.id.layout_content);

        gridViewClassify = (NoScrollGridView)view.findViewById(R.id.gridview_goodscat);
        HorizontalGoodAllAdapter horizontalGoodAllAdapter = new HorizontalGoodAllAdapter(getContext());
        gridViewClassify.setAdapter(horizontalGoodAllAdapter);
        // Both GoodsUtil lookups use position - 1; the try keeps a failing lookup from stopping
        // view setup, and the grid then shows no tiles.
        try{
            horizontalGoodAllAdapter.setDataList(GoodsUtil.getTitleText(mCurrentPosition-1),GoodsUtil.getImgArray(mCurrentPosition-1));
            horizontalGoodAllAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onTabClick(int index, int flag) {
        Log.d("devtag", "index=" + index + "----flag=" + flag);
        switch (index) {
            case TAB_BUSINESS:// 业务类型
                // The pop-up and its list are built once, on the first business tab click, with
                // the first entry marked selected; later clicks only show it again.
                if (popView == null) {
                    popView = new GoodsBusinessPopView(getContext());
                    popView.setOnPopListener(this);
                    for (int i = 0; i < GoodsContants.tabs.length; i++) {
                        GoodsBusinessModel businessModel = new GoodsBusinessModel(GoodsContants.tabs[i],
                                GoodsContants.tabValues[i]);
                        if (i == 0) {
                            businessModel.setSelectTag(1);
                        }
                        tabList.add(businessModel);
                    }
                    popView.refreshListData(tabList);
                }

                if (popView != null) {popView.showPopView(view_line);}
                break;
            default:
                if (flag == 2) {
                    sord = "desc";
                } else if (flag == 3) {
                    sord = "asc";
                }
                // Only indices 0 to 3 reach here, so the lookup stays within the four-entry
                // sidxArray.
                sidx = sidxArray[index];
                if (goodsListAdapter != null) {
                    goodsListAdapter.clearData();
                    goodsListAdapter.notifyDataSetChanged();
                }
                // Rows are cleared first. startRequest sets the header state, whose onRefresh call
                // requests page 1 in the new order.
                startRequest();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Clears the end-of-list mark and resets paging so the response replaces allDataList
        // instead of appending to it.
        isLastPage = false;
        pageNo = 1;
        sendRequest();
    }

    @Override
    public void onLoadMore() {
        // Ignored once a page came back empty; otherwise pageNo moves ahead first, so the response
        // handlers see the page number that was requested.
        if(!isLastPage){
            pageNo++;
            sendRequest();
        }
    }

    /**
     * Starts a refresh through the list header instead of calling sendRequest directly. If the
     * list view does not exist yet, it tries once more after 200 ms and does nothing if it is
     * still null.
     */
    public void startRequest() {
        if (listview_goods != null) {
            listview_goods.setHeaderViewState();
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listview_goods != null) {
                        listview_goods.setHeaderViewState();
                    }
                }
            }, 200);
        }
    }

    private void sendRequest() {
        // Only later pages show the progress indicator; a page 1 request shows none here.
        if (pageNo > 1) {
            showProgressMum();
        }
        if (presenter != null) {
            if (isInnerSearch) {
                presenter.requestWholeSearch(pageNo, sord, type, itemTitle, cat, sidx, isMall);
            } else {
                presenter.requestAloneWholeSearch(pageNo, sord, type, itemTitle, cat, sidx, hasCoupon, isMall);
            }
        }
    }

    @Override
    public void onWholeSearcheBack(final List<InterfaceManager.SearchProductInfoEx> result) {

        // The response is applied inside the handler's message callback, which changes the list
        // and views there instead of inside this listener.
        ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {
            @Override
            public void handleMessage(Message msg) {
                hideProgressMum();
                listview_goods.refreshComplete(true, new Date().getTime());
                // An empty page ends paging; on page 1 it also swaps the content for the error
                // view, while on later pages the rows already shown stay.
                if (result.isEmpty()) {
                    isLastPage = true;
                    if (pageNo == 1) {
                        layout_content.setVisibility(View.GONE);
                        bg_error.setVisibility(View.VISIBLE);
                    }
                } else {
                    bg_error.setVisibility(View.GONE);
                    layout_content.setVisibility(View.VISIBLE);
                    // Page 1 replaces the rows and hides the back-to-top button; later pages
                    // append. For example, two pages of 20 give the adapter 40 rows.
                    if (pageNo == 1) {
                        allDataList.clear();
                        if (iv_rocket != null) {iv_rocket.setVisibility(View.GONE);}
                    }
                    allDataList.addAll(result);
                    if (goodsListAdapter != null) {
                        goodsListAdapter.setDataList(allDataList);
                        goodsListAdapter.notifyDataSetChanged();
                    }
                }

            }
        }).sendEmptyMessage(0);
    }

    @Override
    public void onWholeSearchError() {
        ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {
            @Override
            public void handleMessage(Message msg) {
                hideProgressMum();
                listview_goods.refreshComplete(true, new Date().getTime());
                // A failed first page clears the rows and shows the error view. A failed later
                // page steps pageNo back, so the next load-more asks for the same page again: a
                // failure on page 3 leaves pageNo at 2, and onLoadMore then requests 3.
                if (pageNo == 1) {
                    if (iv_rocket != null) {iv_rocket.setVisibility(View.GONE);}
                    allDataList.clear();
                    layout_content.setVisibility(View.GONE);
                    bg_error.setVisibility(View.VISIBLE);
                    if (goodsListAdapter != null) {
                        goodsListAdapter.setDataList(allDataList);
                        goodsListAdapter.notifyDataSetChanged();
                    }
                }
                if (pageNo > 1) {
                    pageNo--;
                }

            }
        }).sendEmptyMessage(0);

    }

    @Override
    public void onBusinessClick(GoodsBusinessModel businessModel) {
        // type now carries the chosen business value into the next request, and the tab label
        // shows its name; the cleared rows are filled by the refresh that startRequest sets off.
        pageNo = 1;
        type = businessModel.getValue();
        if (tabView != null) {
            tabView.setTabText(TAB_BUSINESS, businessModel.getName());
        }
        if (goodsListAdapter != null) {
            goodsListAdapter.clearData();
            goodsListAdapter.notifyDataSetChanged();
        }
        startRequest();
    }

    @Override
    public void onItemsDisappear(int startPosition, int endPosition, boolean isUp) {

    }

    @Override
    public void onItemsVisible(int startPosition, int endPosition, boolean isUp) {
        // The button appears once the first visible position is past 5 and hides at 5 or less;
        // isRocketShow keeps the visibility from being set again on every scroll event.
        if (startPosition > 5) {
            if (isRocketShow || (iv_rocket == null)) {return;}
            iv_rocket.setVisibility(View.VISIBLE);
            isRocketShow = true;
        } else {
            if (!isRocketShow || (iv_rocket == null)) {return;}
            iv_rocket.setVisibility(View.GONE);
            isRocketShow = false;
        }
    }

    private boolean isRocketShow = false;

    @Override
    public void onClick(View v) {
        if (v == iv_rocket) {
            // Position 0 is the header view, so this scrolls back to the sort tabs.
            if (listview_goods != null) {listview_goods.setSelection(0);}
        }
    }



    //监听传递过来的消息
    @Subscribe
    public void refreshWeb(String msg) {
        // Any posted String event arrives here; only WEB_REFRESH redraws the rows with the data
        // they already hold.
        if (msg.equals("WEB_REFRESH")) {
            goodsListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Grid adapter for the header's sub-category tiles. titles and imglists are parallel arrays,
     * so imglists must be at least as long as titles; a tile click opens the search result screen
     * with that tile's title.
     */
    public class HorizontalGoodAllAdapter extends BaseAdapter {

        private Context context;
        String[] titles;
        String[] imglists;
        public HorizontalGoodAllAdapter(Context context) {
            this.context = context;
        }

        public void setDataList(String[] titles, String[] imglists) {
            this.titles = titles;
            this.imglists = imglists;
        }

        @Override
        public int getCount() {
            // The tile count comes from titles alone; before setDataList the grid is empty.
            return titles != null ? titles.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return titles != null && position < titles.length ? titles[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final HomeHoriViewHolder viewHolder;
            // Recycled tile views keep their holder in the view tag, so the lookups run only when
            // a tile is first inflated.
            if (convertView == null) {
                viewHolder = new HomeHoriViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_goodscat, null);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (HomeHoriViewHolder) convertView.getTag();
            }

            viewHolder.title.setText(titles[position]);
                // Both disk and memory caches are skipped, so each bind loads the image again; the
                // default drawable shows while loading and on error.
                Glide.with(context).load(imglists[position]).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true).error(R.drawable.img_default_contract)
                        .placeholder(R.drawable.img_default_contract).dontAnimate()
                        .into(new GlideDrawableImageViewTarget(viewHolder.image));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = titles[position];
                    String cat = null;
                    Intent intent = new Intent(getContext(), GoodsSearchResultActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("cat", cat);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        public class HomeHoriViewHolder {
            public ImageView image;
            public TextView title;
        }

    }

}
