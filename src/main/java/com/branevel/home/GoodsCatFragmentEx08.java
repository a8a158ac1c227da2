/*
 * Shows one goods category as a paged, sortable list. The fragment's position argument picks the
 * category title and the icon grid in the list header, and the sort tabs and shop picker choose
 * the sort field, order and shop type sent with each search. Requests go out through
 * GoodsSearchResultPresenter using the shared paging state pageNo, sord, sidx and type. Results
 * come back through the WholeSearchListener callbacks, which run their UI work through
 * ActivityHandler and either replace the list (page 1) or append to it. Pull-to-refresh restarts
 * at page 1, auto load-more moves to the next page, and a back-to-top button appears once the list
 * has scrolled past its first items.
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
 * Acts as its own listener for the sort tabs, search results, list refresh and scroll, shop popup
 * and button clicks, so all these callbacks share the fields below.
 */
public class GoodsCatFragmentEx08 extends BaseFragment implements UISortTabView.OnTabClickListener,
        GoodsSearchResultPresenter.WholeSearchListener, DragRefreshListView.DragRefreshListViewListener,
        GoodsBusinessPopView.OnBusinessPopListener, View.OnClickListener, DragRefreshListView.ScrollStateChangeListener {
    private DragRefreshListView listview_goods;
    private GoodsListAdapter goodsListAdapter;
    private UISortTabView tabView;
    private GoodsSearchResultPresenter presenter;
    private View view_line;
    private GoodsBusinessPopView popView;
    private ImageView iv_rocket;
    private LinearLayout bg_error;
    private LinearLayout layout_content;
    public String itemTitle = "";
    public static String platform;
    private static final int TAB_ALL = 0;
    private static final int TAB_PRICE = 1;
    private static final int TAB_SOLD = 2;
    private static final int TAB_QUANPRICE = 3;
    private static final int TAB_BUSINESS = 4;
    private List<GoodsBusinessModel> tabList = new ArrayList<>();
    /**
     * tabStrs, tabTypes and sidxArray are parallel and indexed by the sort-tab index 0 to 3;
     * sidxArray gives the field sent as sidx, so tab 2 sorts by soldQuantity. Index 4
     * (TAB_BUSINESS) has no entry here because it opens the shop picker instead.
     */
    private String[] tabStrs = new String[]{"综合", "价格", "销量", "券价"};
    private int[] tabTypes = new int[]{0, 1, 1, 1};
    private String[] sidxArray = new String[]{"updateTime", "afterQuan", "soldQuantity", "quanPrice"};
    /**
     * 1-based page number of the latest request; onLoadMore raises it, onRefresh and
     * onBusinessClick reset it to 1, and a failed later page lowers it again.
     */
    private int pageNo = 1;
    private String sord = "desc";
    private String type = "all";
    private String cat = "";
    private int isMall = 0;
    private String sidx = "updateTime";
    private boolean hasCoupon = false;
    /**
     * All rows loaded so far across pages; the adapter is handed this list after each successful
     * response.
     */
    private List<InterfaceManager.SearchProductInfoEx> allDataList = new ArrayList<>();
    private NoScrollGridView gridViewClassify;
    private String[] cats = {"精选", "食品", "母婴", "女装", "彩妆", "洗护", "内衣", "百货", "家电", "家居", "数码",};
    /**
     * Set when a response comes back empty; while it is true, onLoadMore sends nothing, until
     * onRefresh clears it.
     */
    boolean isLastPage;
    private int mCurrentPosition=1;
    /**
     * Chooses which presenter search sendRequest calls; only the non-inner search also sends
     * hasCoupon.
     */
    public boolean isInnerSearch;
    /**
     * Mirrors the back-to-top button's visibility, so onItemsVisible changes it only when the
     * threshold is crossed.
     */
    private boolean isRocketShow = false;

    /**
     * pos is 1-based, since the title and image lookups read index pos-1. It is kept in the
     * fragment's arguments, so every instance uses its own value.
     */
    public static GoodsCatFragmentEx08 newInstance(int pos) {
        GoodsCatFragmentEx08 fragment = new GoodsCatFragmentEx08();
        Bundle args = new Bundle();
        args.putInt("position", pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the arguments set by newInstance; a fragment made any other way has none, and this
        // call throws.
        mCurrentPosition = getArguments().getInt("position");
        setContentView(R.layout.fragment_goodscat_ex);
        initView();
        presenter = new GoodsSearchResultPresenter();
        presenter.setWholeSearchListener(this);
        // platform is static, so all instances of this fragment share it.
        itemTitle = GoodsUtil.getCatListTitle()[mCurrentPosition-1] ;
        platform = "淘宝";
        // presenter must exist before this call, because sendRequest skips the request while it is
        // null. onRefresh sends the page-1 search; startRequest then only puts the list header
        // into its refresh state.
        onRefresh();
        startRequest();
    }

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
        // Registered here and unregistered in onDestroyView. Registering twice without that
        // unregister would make EventBus throw.
        EventBus.getDefault().register(this);
        // The header holds the sort tabs and the category grid; it is inflated without a parent
        // and added to the list before setAdapter, which older ListView versions require.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.header_searchreust, null);
        tabView = (UISortTabView)view.findViewById(R.id.tabview);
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
        bg_error = (LinearLayout)getView().findViewById(R.id.bg_error);
        layout_content = (LinearLayout)getView().findViewById(R.id.layout_content);
        gridViewClassify = (NoScrollGridView)view.findViewById(R.id.gridview_goodscat);
        HorizontalGoodAllAdapter horizontalGoodAllAdapter = new HorizontalGoodAllAdapter(getContext());
        gridViewClassify.setAdapter(horizontalGoodAllAdapter);
        // If the lookups for this position throw, the adapter keeps null arrays and the grid shows
        // no cells, since getCount then returns 0.
        try{
            horizontalGoodAllAdapter.setDataList(GoodsUtil.getTitleText(mCurrentPosition-1) , GoodsUtil.getImgArray(mCurrentPosition-1));
            horizontalGoodAllAdapter.notifyDataSetChanged();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onTabClick(int index, int flag) {
        Log.d("dev_log" , "index="+index+"----flag="+flag);
        switch (index) {
            case TAB_BUSINESS:
                // The shop picker is built once, on the first tap. Its model list is filled from
                // GoodsContants.tabs and tabValues pairs, with the first one marked selected, so
                // later taps reuse the same popup and selection.
                if(popView == null) {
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
                if(popView != null)
                    popView.showPopView(view_line);
                break;
            default:
                // flag 2: descending, flag 3: ascending
                if (flag == 2) {
                    this.sord = "desc";
                } else if (flag == 3) {
                    this.sord = "asc";
                }
                // Any other flag leaves sord as it was. index must be 0 to 3 to stay within
                // sidxArray. Example: tab 1 with flag 3 sets sidx to afterQuan and sord to asc.
                sidx = sidxArray[index];
                if (goodsListAdapter != null) {
                    goodsListAdapter.clearData();
                    goodsListAdapter.notifyDataSetChanged();
                }
                startRequest();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Clearing isLastPage turns load-more back on for the new first page.
        isLastPage = false;
        pageNo = 1;
        sendRequest();
    }

    @Override
    public void onLoadMore() {
        // Example: after page 2 has loaded, reaching the end raises pageNo to 3 and requests it;
        // once a page returns empty, further calls do nothing.
        if(!isLastPage) {
            pageNo++;
            sendRequest();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void startRequest(){
        // listview_goods is bound in initView; while it is still null, the header state is set by
        // a single retry after 200 ms, and skipped if it is still null then.
        if (this.listview_goods != null) {
            this.listview_goods.setHeaderViewState();
        } else {
            postDelayed(new Runnable() {
                public void run() {
                    if (listview_goods != null) {
                        listview_goods.setHeaderViewState();
                    }
                }
            }, 200L);
        }
    }

    private void sendRequest(){
        // The progress indicator is shown only for later pages; a page-1 request shows none here.
        if(pageNo > 1){
            showProgressMum();
        }
        if(presenter != null){
            if(isInnerSearch){
                presenter.requestWholeSearch(pageNo, sord, type, itemTitle, cat, sidx, isMall);
            }else {
                presenter.requestAloneWholeSearch(pageNo, sord, type, itemTitle, cat, sidx, hasCoupon, isMall);
            }
        }
    }

    @Override
    public void onWholeSearcheBack(List<InterfaceManager.SearchProductInfoEx> result) {
        // The UI updates run in the ActivityHandler listener's handleMessage, triggered by
        // sendEmptyMessage, not directly in this callback. pageNo is read when the message is
        // handled, so it reflects the latest request.
        ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {
            @Override
            public void handleMessage(Message msg) {
                hideProgressMum();
                listview_goods.refreshComplete(true, new Date().getTime());
                // An empty page ends paging, and on page 1 it also swaps the content for the error
                // view. Example: pages 1 and 2 return 20 rows each, so allDataList holds 40; an
                // empty page 3 sets isLastPage and leaves those 40 shown.
                if(result.isEmpty()){
                    isLastPage = true;
                    if(pageNo == 1){
                        layout_content.setVisibility(View.GONE);
                        bg_error.setVisibility(View.VISIBLE);
                    }
                }else {
                    bg_error.setVisibility(View.GONE);
                    layout_content.setVisibility(View.VISIBLE);
                    // Page 1 replaces the accumulated rows and hides the back-to-top button; later
                    // pages are appended.
                    if(pageNo == 1) {
                        allDataList.clear();
                        if(iv_rocket != null){
                            iv_rocket.setVisibility(View.GONE);
                        }
                    }
                    allDataList.addAll(result);
                    if(goodsListAdapter != null) {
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
                // A failed first page empties the list and shows the error view in place of the
                // content.
                if(pageNo == 1){
                    if(iv_rocket != null){
                        iv_rocket.setVisibility(View.GONE);
                    }
                    allDataList.clear();
                    layout_content.setVisibility(View.GONE);
                    bg_error.setVisibility(View.VISIBLE);
                    if(goodsListAdapter != null) {
                        goodsListAdapter.setDataList(allDataList);
                        goodsListAdapter.notifyDataSetChanged();
                    }
                }
                // Undoes onLoadMore's increment so the next load-more asks for the same page
                // again: if page 3 fails, pageNo returns to 2, and the next load-more requests 3
                // again.
                if(pageNo > 1){
                    pageNo--;
                }
            }
        }).sendEmptyMessage(0);
    }

    @Override
    public void onBusinessClick(GoodsBusinessModel businessModel) {
        // Choosing a shop restarts paging at page 1 with the shop's value as type and shows its
        // name on the shop tab; the sort field and order are kept.
        pageNo = 1;
        type = businessModel.getValue();
        if(tabView != null)
            tabView.setTabText(TAB_BUSINESS, businessModel.getName());
        if(goodsListAdapter != null){
            goodsListAdapter.clearData();
            goodsListAdapter.notifyDataSetChanged();
        }
        startRequest();
    }

    @Override
    public void onItemsDisappear(int startPosition, int endPosition, boolean isUp) {

    }

    // Shows the back-to-top button once the list has scrolled past the first items
    @Override
    public void onItemsVisible(int startPosition, int endPosition, boolean isUp) {
        // Example: startPosition 6 shows the button, and scrolling back to 5 or less hides it.
        // While iv_rocket is null, neither the button nor the flag changes.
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
    public void onClick(View view) {
        if (view == iv_rocket) {
            if (listview_goods != null) {
                // Position 0 is the list header, so this jumps to the very top, above the sort
                // tabs.
                listview_goods.setSelection(0);
            }
        }
    }

    @Subscribe
    public void refreshWeb(String msg) {
        // Receives every String posted on the default EventBus while this fragment is registered;
        // only WEB_REFRESH redraws the rows, without changing their data.
        if (msg.equals("WEB_REFRESH")) {
            goodsListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Feeds the header's category grid from two parallel arrays of titles and image addresses;
     * each cell opens a search for its own title.
     */
    public class HorizontalGoodAllAdapter extends BaseAdapter {
        String[] titles;
        String[] imglists;
        private Context context;

        public HorizontalGoodAllAdapter(Context context) {
            this.context = context;
        }
        public void setDataList(String[] titles, String[] imglists){
            this.titles = titles;
            this.imglists = imglists;
        }

        @Override
        public int getCount() {
            // The count comes from titles alone, so imglists must be at least as long, or getView
            // fails on the image lookup.
            return titles != null ? titles.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return titles == null || position >= titles.length ? null : titles[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {

            HomeHoriViewHolder viewHolder;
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
            // Caching is off in both memory and disk, so each bind loads the image again; the
            // default drawable shows while it loads and if it fails.
            Glide.with(context).load(imglists[position])
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .error(R.drawable.img_default_contract).placeholder(R.drawable.img_default_contract)
                    .dontAnimate()
                    .into(new GlideDrawableImageViewTarget(viewHolder.image));
            // A new listener is set on each bind, so a recycled cell opens the title of its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = titles[position];
                    // The search screen is started with the cell's title and a null cat extra.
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
