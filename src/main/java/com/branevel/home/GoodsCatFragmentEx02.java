/*
 * Shows a paged, sortable goods list for one category position, with a header holding a sort tab
 * bar and a grid of sub-category shortcuts. onActivityCreated builds the views and the search
 * presenter, then asks for page 1. Sort tab clicks and business picks in a popup change sord, sidx
 * or type, clear the adapter and restart a request; pull-to-refresh resets to page 1, and
 * load-more moves on by one page. Presenter callbacks are posted through ActivityHandler, where
 * page 1 replaces allDataList and later pages append to it, while an empty or failed page 1 swaps
 * the content for the error view. Scroll callbacks toggle a back-to-top button.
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
 * Acts as its own listener for the sort tabs, presenter results, drag refresh, business popup,
 * rocket click and scroll state, so all of these callbacks share the paging and filter fields
 * below.
 */
public class GoodsCatFragmentEx02 extends BaseFragment implements UISortTabView.OnTabClickListener,
        GoodsSearchResultPresenter.WholeSearchListener, DragRefreshListView.DragRefreshListViewListener, GoodsBusinessPopView.OnBusinessPopListener, View.OnClickListener, DragRefreshListView.ScrollStateChangeListener {
    private DragRefreshListView listview_goods;
    private GoodsListAdapter goodsListAdapter;
    private UISortTabView tabView;

    /**
     * Indexes 0 to 3 line up with tabStrs and sidxArray and choose a sort field; TAB_BUSINESS
     * opens the business popup instead of sorting.
     */
    private static final int TAB_ALL = 0;
    private static final int TAB_PRICE = 1;
    private static final int TAB_SOLD = 2;
    private static final int TAB_QUANPRICE = 3;
    private static final int TAB_BUSINESS = 4;
    public String itemTitle = "";
    /**
     * Static, so one value is shared by every instance; onActivityCreated overwrites it each time
     * a fragment is created.
     */
    public static String platform;
    /**
     * One-based position from newInstance; each lookup into GoodsUtil arrays subtracts one.
     */
    private int mCurrentPosition=1;

    private GoodsSearchResultPresenter presenter;

    private GoodsBusinessPopView popView;

    private List<GoodsBusinessModel> tabList = new ArrayList<GoodsBusinessModel>();

    private String[] tabStrs = {"综合", "价格", "销量", "券价"};
    private int tabTypes[] = {0, 1, 1, 1};

    /**
     * Read by onTabClick with the tab index, in the same order as tabStrs; for example, index 2
     * sorts by soldQuantity.
     */
    private String[] sidxArray = {"updateTime", "afterQuan", "soldQuantity", "quanPrice"};
    /**
     * One-based page sent to the presenter: reset by onRefresh and onBusinessClick, raised by
     * onLoadMore and stepped back after a failed later page.
     */
    private int pageNo = 1;
    private String sord = "desc";
    private String type = "all";//平台id,京东(jd),淘宝(tb)或苏宁(sn),全部(all)
    private int isMall = 0;
    private String cat = "";
    private String sidx = "updateTime";
    private boolean hasCoupon = false;
    /**
     * Holds every page loaded since the last page-1 result; the adapter is handed this same list
     * after each page.
     */
    private List<InterfaceManager.SearchProductInfoEx> allDataList = new ArrayList<>();
    /**
     * Chooses which presenter search runs; left false, requestAloneWholeSearch is used and
     * hasCoupon is sent along.
     */
    public boolean isInnerSearch;
    private NoScrollGridView gridViewClassify;
    private LinearLayout layout_content;
    private LinearLayout bg_error;
    private ImageView iv_rocket;
    private View view_line;
    /**
     * Mirrors whether the rocket was last shown by onItemsVisible, so setVisibility is only called
     * when the state flips.
     */
    private boolean isRocketShow = false;
    private String cats[] = {"精选", "食品", "母婴", "女装", "彩妆", "洗护", "内衣", "百货", "家电", "家居", "数码"};

    /**
     * The position goes into the arguments and is read back in onActivityCreated, so it must be at
     * least 1 and within the GoodsUtil arrays; position 1 maps to index 0.
     */
    public static GoodsCatFragmentEx02 newInstance(int position) {
        GoodsCatFragmentEx02 f = new GoodsCatFragmentEx02();
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCurrentPosition = getArguments().getInt("position");


        // Must come before initView, which finds its views through getView().
        setContentView(R.layout.fragment_goodscat_ex);
        initView();
        presenter = new GoodsSearchResultPresenter();
        presenter.setWholeSearchListener(this);
        // Used as the search keyword for both presenter requests.
        itemTitle = GoodsUtil.getCatListTitle()[mCurrentPosition-1];
        platform = "淘宝";
        // This requests page 1 directly. startRequest below puts the list header into its
        // refreshing state, which calls onRefresh again.
        onRefresh();
        startRequest();
    }

    /**
     * Maps a platform display name to its request code; any name not listed falls back to "all".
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
        // Paired with the unregister call in onDestroyView. Registering twice for the same
        // fragment would make EventBus throw.
        EventBus.getDefault().register(this);
        // Inflated without a parent and added as a list header, so the tab bar and classify grid
        // are looked up on this view rather than on getView().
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

        listview_goods.setAutoLoadMore(true);/*设置true下拉获取更多数据*/
        listview_goods.setScrollStateChangeListener(this);
        listview_goods.refreshComplete(true, new Date().getTime());
        view_line = getView().findViewById(R.id.view_line);
        iv_rocket = (ImageView) getView().findViewById(R.id.iv_rocket);
        iv_rocket.setOnClickListener(this);
        bg_error = (LinearLayout) getView().findViewById(R.id.bg_error);
        layout_content = (LinearLayout) getView().findViewById(R.id.layout_content);
        gridViewClassify = (NoScrollGridView) view.findViewById(R.id.gridview_goodscat);
        HorizontalGoodAllAdapter horizontalGoodAllAdapter = new HorizontalGoodAllAdapter(getContext());
        gridViewClassify.setAdapter(horizontalGoodAllAdapter);
        // If a GoodsUtil lookup throws before setDataList runs, titles stays null and the grid
        // reports zero items.
        try {
            horizontalGoodAllAdapter.setDataList(GoodsUtil.getTitleText(mCurrentPosition - 1), GoodsUtil.getImgArray(mCurrentPosition - 1));
            horizontalGoodAllAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onTabClick(int index, int flag) {
        Log.d("goodsdebug", "index=" + index + "----flag=" + flag);
        switch (index) {
            case TAB_ALL:
                break;
            case TAB_PRICE:
                break;
            case TAB_SOLD:
                break;
            case TAB_QUANPRICE:
                break;
            case TAB_BUSINESS:
                // The popup and tabList are built once, on the first business tab click, with the
                // first entry preselected; later clicks reuse them.
                if (popView == null) {
                    popView = new GoodsBusinessPopView(getContext());
                    popView.setOnPopListener(this);

                    for (int i = 0; i < GoodsContants.tabs.length; i++) {
                        GoodsBusinessModel businessModel = new GoodsBusinessModel(GoodsContants.tabs[i], GoodsContants.tabValues[i]);
                        if (i == 0) {
                            businessModel.setSelectTag(1);
                        }
                        tabList.add(businessModel);
                    }
                    popView.refreshListData(tabList);
                }
                if (popView != null) {
                    popView.showPopView(view_line);
                }
                return;
        }

        // flag 2: descending, flag 3: ascending
        if (flag == 2) {
            sord = "desc";
        } else if (flag == 3) {
            sord = "asc";
        }
        // TAB_BUSINESS has already returned, so for the four sort tabs the index picks the
        // matching field, as in index 1 giving afterQuan.
        sidx = sidxArray[index];
        if (goodsListAdapter != null) {
            // pageNo is not reset here; the refresh that startRequest triggers sets it back to 1.
            goodsListAdapter.clearData();
            goodsListAdapter.notifyDataSetChanged();
        }
        startRequest();
    }


    /**
     * Set when a page comes back empty and cleared only by onRefresh, so load-more stays blocked
     * until the next refresh.
     */
    boolean isLastPage;
    @Override
    public void onRefresh() {
        isLastPage = false;
        pageNo = 1;
        sendRequest();
    }

    @Override
    public void onLoadMore() {
        // With isLastPage set, a scroll to the bottom sends nothing and pageNo stays where it was.
        if(!isLastPage){
            pageNo += 1;
            sendRequest();
        }
    }

    /**
     * If the list view is not built yet, this tries once more after 200 ms; if it is still null
     * then, no request starts.
     */
    public void startRequest() {
        if (listview_goods!=null) {
            listview_goods.setHeaderViewState();
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(listview_goods!=null){
                        listview_goods.setHeaderViewState();
                    }
                }
            },200);
        }
    }



    private void sendRequest() {
        // The progress overlay is only for later pages; page 1 shows progress in the pull header.
        if (pageNo > 1) {
            showProgressMum();
        }

        // Before onActivityCreated creates the presenter, a request is dropped without a callback.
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
        // The result is handled inside the handler's handleMessage, where the views are changed,
        // rather than directly in this callback.
        ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {

            @Override
            public void handleMessage(Message msg) {
                hideProgressMum();
                listview_goods.refreshComplete(true, new Date().getTime());
                // An empty page marks the end of the data, but only an empty page 1 hides the list
                // for the error view; an empty later page keeps the rows already shown.
                if (result.isEmpty()) {
                    isLastPage = true;
                    if (pageNo == 1) {
                        layout_content.setVisibility(View.GONE);
                        bg_error.setVisibility(View.VISIBLE);
                    }
                } else {
                    bg_error.setVisibility(View.GONE);
                    layout_content.setVisibility(View.VISIBLE);
                    // Page 1 replaces the rows and later pages append, so two pages of 20 results
                    // leave 40 rows.
                    if (pageNo == 1) {
                        allDataList.clear();
                        if (iv_rocket != null) {
                            iv_rocket.setVisibility(View.GONE);
                        }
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
                // A failed later page leaves the list unchanged and steps pageNo back, so the next
                // load-more asks for it again. Only a failed first page clears the rows and shows
                // the error view.
                if (pageNo == 1) {
                    if (iv_rocket != null) {
                        iv_rocket.setVisibility(View.GONE);
                    }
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
        // Restarts from page 1 with the chosen platform value as the type filter, and shows the
        // choice's name on the business tab.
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
        // The rocket appears once the first visible position passes 5, as with startPosition 6,
        // and hides again at 5 or below.
        if (startPosition > 5) {
            if (!isRocketShow) {
                if (iv_rocket != null) {
                    iv_rocket.setVisibility(View.VISIBLE);
                    isRocketShow = true;
                }
            }
        } else {
            if (isRocketShow) {
                if (iv_rocket != null) {
                    iv_rocket.setVisibility(View.GONE);
                    isRocketShow = false;
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (v == iv_rocket) {
            if (listview_goods != null) {
                // Jumps straight to the first row, the header, without animated scrolling.
                listview_goods.setSelection(0);
            }
        }
    }

    /**
     * Backs the header grid with two parallel arrays; getView reads both with the same position,
     * so imglists must be at least as long as titles.
     */
    public class HorizontalGoodAllAdapter extends BaseAdapter {
        private Context context;

        public HorizontalGoodAllAdapter(Context context) {
            this.context = context;
        }

        String[] titles;
        String[] imglists;

        public void setDataList(String[] titles, String[] imglists) {
            this.titles = titles;
            this.imglists = imglists;
        }


        @Override
        public int getCount() {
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
            HomeHoriViewHolder viewHolder;
            // A new row view and holder are made only when there is no view to reuse; otherwise
            // the holder is read back from the view's tag.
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
            // Disk and memory caching are both turned off, so each bind loads the image again,
            // with the same default drawable as placeholder and on error.
            Glide.with(context).load(imglists[position]).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.drawable.img_default_contract).placeholder(R.drawable.img_default_contract).dontAnimate().into
                    (new GlideDrawableImageViewTarget(viewHolder.image));


            // The listener is set again on each bind, so a reused row opens the title at its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String title = titles[position];
                    // The category extra is always sent as null; only the title is passed to the
                    // search result screen.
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

    /**
     * EventBus delivers any posted String here; only "WEB_REFRESH" redraws the list, using the
     * data it already holds.
     */
    @Subscribe
    public void refreshWeb(String msg) {
        if (msg.equals("WEB_REFRESH")) {
            goodsListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);

    }
}
