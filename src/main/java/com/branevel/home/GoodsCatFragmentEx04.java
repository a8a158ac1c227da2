/*
 * Shows a paged, sortable goods list for one category, with a header that holds sort tabs and a
 * grid of sub-category tiles. newInstance stores a 1-based position, and onActivityCreated uses it
 * to pick the search title and tile data, builds the views and presenter, then asks for page 1.
 * Every request is built from the shared fields pageNo, sord, type, itemTitle, cat, sidx and
 * isMall. Tab clicks and popup choices change those fields. Results and errors come back through
 * the presenter listener and are handed to ActivityHandler, whose handler either appends to
 * allDataList or switches to the error panel. Scroll callbacks show or hide a back-to-top button.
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
 * The fragment is its own listener for tab clicks, search results, pull-to-refresh and load-more,
 * business popup picks, clicks and scroll visibility, so all state changes meet in the fields
 * below.
 */
public class GoodsCatFragmentEx04 extends BaseFragment implements UISortTabView.OnTabClickListener,
        GoodsSearchResultPresenter.WholeSearchListener, DragRefreshListView.DragRefreshListViewListener,
        GoodsBusinessPopView.OnBusinessPopListener,
        View.OnClickListener, DragRefreshListView.ScrollStateChangeListener {

    /**
     * Treated as 1-based: every lookup into GoodsUtil subtracts 1, so position 3 reads entry 2.
     */
    private int mCurrentPosition = 1;
    /**
     * Indexes 0 to 3 match tabStrs and sidxArray entry for entry; TAB_BUSINESS has no sidxArray
     * entry and gets its own branch in onTabClick.
     */
    private static final int TAB_ALL = 0;
    private static final int TAB_PRICE = 1;
    private static final int TAB_SOLD = 2;
    private static final int TAB_QUANPRICE = 3;
    private static final int TAB_BUSINESS = 4;
    private DragRefreshListView listview_goods;
    private GoodsListAdapter goodsListAdapter;
    private GoodsSearchResultPresenter presenter;
    private GoodsBusinessPopView popView;

    private UISortTabView tabView;
    private View view_line;
    private ImageView iv_rocket;
    public boolean isInnerSearch;
    private LinearLayout bg_error;
    private LinearLayout layout_content;
    public String itemTitle = "";
    public static String platform;
    private List<GoodsBusinessModel> tabList = new ArrayList<GoodsBusinessModel>();

    private String[] tabStrs = new String[]{"综合", "价格", "销量", "券价"};
    private int[] tabTypes = new int[]{0, 1, 1, 1};

    /**
     * Sort field sent as sidx for each sortable tab; for example, tab 2 sends "soldQuantity".
     */
    private String[] sidxArray = new String[]{"updateTime", "afterQuan", "soldQuantity", "quanPrice"};

    // 翻页序号
    private int pageNo = 1;
    /**
     * These values are read by sendRequest at send time, so a change takes effect from the next
     * request on.
     */
    private String sord = "desc";
    private String type = "all";
    private String cat = "";
    private int isMall = 0;
    private String sidx = "updateTime";
    private boolean hasCoupon = false;

    /**
     * Holds every page loaded so far; the adapter is always given this whole list rather than a
     * single page.
     */
    private List<InterfaceManager.SearchProductInfoEx> allDataList = new ArrayList<InterfaceManager.SearchProductInfoEx>();
    private NoScrollGridView gridViewClassify;
    private String[] cats = new String[]{"精选", "食品", "母婴", "女装", "彩妆", "洗护", "内衣", "百货", "家电", "家居", "数码"};

    /**
     * The position goes into the fragment's arguments; onActivityCreated reads it from there.
     */
    public static GoodsCatFragmentEx04 newInstance(int position) {
        GoodsCatFragmentEx04 fragment = new GoodsCatFragmentEx04();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only works for instances made through newInstance, because that is what puts "position"
        // into the arguments.
        mCurrentPosition = getArguments().getInt("position");
        // The layout must be set before initView, which finds its views through getView().
        setContentView(R.layout.fragment_goodscat_ex);
        initView();

        // The presenter is created after the views exist; sendRequest does nothing while presenter
        // is null.
        presenter = new GoodsSearchResultPresenter();
        presenter.setWholeSearchListener(this);

        // itemTitle must be set before onRefresh, because every request sends it as the search
        // title.
        itemTitle = GoodsUtil.getCatListTitle()[mCurrentPosition - 1];

        platform = "淘宝";
        // onRefresh sends the page-1 request, and startRequest only puts the list header into its
        // refreshing state.
        onRefresh();
        startRequest();
    }

    /* 获取初始化type */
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
        // Registration here is paired with the unregister in onDestroyView, so each view creation
        // registers once.
        EventBus.getDefault().register(this);
        // The header is inflated without a parent and added as a list header, so the sort tabs and
        // category grid scroll together with the goods.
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

        gridViewClassify = (NoScrollGridView) view.findViewById(R.id.gridview_goodscat);//得到资源id
        final HorizontalGoodAllAdapter horizontalGoodAllAdapter = new HorizontalGoodAllAdapter(getContext());
        gridViewClassify.setAdapter(horizontalGoodAllAdapter);
        // If the GoodsUtil lookup throws, the grid stays empty, because getCount returns 0 while
        // titles is null.
        try {
            horizontalGoodAllAdapter.setDataList(GoodsUtil.getTitleText(mCurrentPosition - 1), GoodsUtil.getImgArray(mCurrentPosition - 1));
            horizontalGoodAllAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabClick(int index, int flag) {
        Log.d("GoodsCatTab", "index=" + index + "----flag=" + flag);
        // Only TAB_BUSINESS opens a popup. Every other index sets the sort field and order, then
        // clears the list.
        switch (index) {
            case TAB_BUSINESS:
                // The popup and tabList are built only once. GoodsContants.tabs and tabValues are
                // read as parallel arrays, and the first entry starts out selected. Later clicks
                // just show the same popup again, anchored to view_line.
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
                break;
            default:
                // Flag 2 gives descending order and flag 3 ascending; any other flag keeps the
                // previous order. For example, the price tab with flag 3 requests sidx "afterQuan"
                // and sord "asc".
                if (flag == 2) {
                    sord = "desc";
                } else if (flag == 3) {
                    sord = "asc";
                }
                sidx = sidxArray[index];
                if (goodsListAdapter != null) {
                    goodsListAdapter.clearData();
                    goodsListAdapter.notifyDataSetChanged();
                }
                // startRequest only changes the list header state; it does not call sendRequest
                // itself.
                startRequest();
                break;
        }
    }

    /**
     * Set when any page comes back empty, and cleared only by onRefresh. While it is set,
     * onLoadMore sends nothing.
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
        if (!isLastPage) {
            // The page number is advanced before the request is sent. The error handler steps it
            // back when a later page fails.
            pageNo++;
            sendRequest();
        }
    }

    /**
     * Called before initView has found the list, it retries once after 200 ms; if the list is
     * still null then, the call has no effect.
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
        if (pageNo > 1) {
            // The progress indicator is only shown for later pages, because page 1 is shown
            // through the pull-to-refresh header.
            showProgressMum();
        }
        if (presenter != null) {
            // Inner search uses requestWholeSearch, which takes no coupon flag; otherwise
            // hasCoupon is sent as well.
            if (isInnerSearch) {
                presenter.requestWholeSearch(pageNo, sord, type, itemTitle, cat, sidx, isMall);
            } else {
                presenter.requestAloneWholeSearch(pageNo, sord, type, itemTitle, cat, sidx, hasCoupon, isMall);
            }
        }
    }

    @Override
    public void onWholeSearcheBack(final List<InterfaceManager.SearchProductInfoEx> result) {
        // The result is processed inside the handler's message callback, and pageNo is read when
        // that message is handled, not when the request was sent.
        ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {
            @Override
            public void handleMessage(Message msg) {
                hideProgressMum();
                listview_goods.refreshComplete(true, new Date().getTime());
                // An empty page marks the end of the list. Only an empty first page hides the
                // content and shows the error panel, so a later empty page leaves the loaded goods
                // in place.
                if (result.isEmpty()) {
                    isLastPage = true;
                    if (pageNo == 1) {
                        layout_content.setVisibility(View.GONE);
                        bg_error.setVisibility(View.VISIBLE);
                    }
                } else {
                    bg_error.setVisibility(View.GONE);
                    layout_content.setVisibility(View.VISIBLE);
                    // Page 1 replaces the list and later pages append to it. For example, page 1
                    // with 20 items gives 20 rows, and page 2 with 20 more gives 40.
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
                // A page-1 failure clears the list and shows the error panel. The page check runs
                // before the step-back below, so a failed page 2, which drops pageNo to 1, does
                // not wipe the goods already shown.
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
                // Stepping back means the next load-more asks for the same page again. For
                // example, if page 3 fails, pageNo drops to 2, and the next onLoadMore requests
                // page 3 again.
                if (pageNo > 1) {
                    pageNo--;
                }

            }
        }).sendEmptyMessage(0);
    }

    @Override
    public void onBusinessClick(GoodsBusinessModel businessModel) {
        // A new business source restarts paging: type takes the model's value, the tab shows its
        // name, and the old rows are cleared.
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

    private boolean isRocketShow = false;

    @Override
    public void onItemsVisible(int startPosition, int endPosition, boolean isUp) {
        // The back-to-top button shows once the first visible row is past index 5. isRocketShow
        // keeps each show or hide from being repeated on every scroll callback.
        if (startPosition > 5) {
            if (!isRocketShow && iv_rocket != null) {
                iv_rocket.setVisibility(View.VISIBLE);
                isRocketShow = true;
            }
        } else {
            if (isRocketShow && iv_rocket != null) {
                iv_rocket.setVisibility(View.GONE);
                isRocketShow = false;
            }
        }
    }


    @Override
    public void onClick(View view) {
        if (view == iv_rocket) {
            if (listview_goods != null) {
                // Position 0 is the header view, so the list returns to the sort tabs and category
                // grid.
                listview_goods.setSelection(0);
            }
        }
    }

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


    /**
     * Adapter for the header's category tiles. titles and imglists are parallel arrays, and
     * getView reads imglists at the same position as titles, so imglists must be at least as long.
     */
    public class HorizontalGoodAllAdapter extends BaseAdapter {

        private Context context;
        String[] titles ;
        String[] imglists ;

        public HorizontalGoodAllAdapter(Context context) {
            this.context = context;
        }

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
            // Returns null for a position past the end or when no data is set, instead of
            // throwing.
            return titles != null && position < titles.length ? titles[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HomeHoriViewHolder viewHolder;
            // A new row is inflated only when none is given for reuse; its views are kept in a
            // holder stored as the tag, so a reused row skips the lookups.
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
            // Disk and memory caching are both turned off, so each bind loads the image again; the
            // same default drawable is shown while loading and on failure.
            Glide.with(context).load(imglists[position])
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .error(R.drawable.img_default_contract)
                    .placeholder(R.drawable.img_default_contract)
                    .dontAnimate()
                    .into(new GlideDrawableImageViewTarget(viewHolder.image));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tile opens the search result screen with the tile's title and a null cat
                    // extra.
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

        /**
         * Holds the two child views of a tile row so a reused row can be bound without finding
         * them again.
         */
        public class HomeHoriViewHolder {
            public ImageView image;
            public TextView title;
        }
    }

}
