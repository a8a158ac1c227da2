/*
 * Shows a paged, sortable product search list for one category, with a list header holding sort
 * tabs and a grid of sub-category tiles that each open a search result screen. onActivityCreated
 * reads the category position, builds the views, creates the presenter with this fragment as its
 * listener and asks for the first page. Sort tabs, the business filter popup, pull-to-refresh and
 * load-more all change the shared query fields (pageNo, sord, sidx, type) before a request is
 * sent. The presenter's callbacks run their UI work through an ActivityHandler listener, which
 * replaces or appends allDataList depending on pageNo and switches between the content and error
 * layouts. A back-to-top button appears once the first visible row passes index 5.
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
 * The fragment itself receives tab clicks, presenter results, the back-to-top click, drag refresh
 * and load-more, popup choices and list scroll events.
 */
public class GoodsCatFragmentEx07 extends BaseFragment implements UISortTabView.OnTabClickListener, GoodsSearchResultPresenter.WholeSearchListener, View.OnClickListener, DragRefreshListView.DragRefreshListViewListener, GoodsBusinessPopView.OnBusinessPopListener, DragRefreshListView.ScrollStateChangeListener {

    private UISortTabView tabView;
    private DragRefreshListView listview_goods;
    private LinearLayout bg_error, layout_content;
    private NoScrollGridView gridViewClassify;
    private GoodsSearchResultPresenter presenter;
    private GoodsListAdapter goodsListAdapter;
    private ImageView iv_rocket;
    private View view_line;

    /**
     * These are tab indexes as passed to onTabClick. Indexes 0 to 3 also index tabStrs, tabTypes
     * and sidxArray, while TAB_BUSINESS opens the filter popup instead of sorting.
     */
    private static final int TAB_ALL = 0;
    private static final int TAB_PRICE = 1;
    private static final int TAB_SOLD = 2;
    private static final int TAB_QUANPRICE = 3;
    private static final int TAB_BUSINESS = 4;

    /**
     * This list is filled only once, when the popup is first built in onTabClick.
     */
    private List<GoodsBusinessModel> tabList = new ArrayList<GoodsBusinessModel>();
    private GoodsBusinessPopView popView;

    //筛选栏
    private String[] tabStrs = new String[]{"综合", "价格", "销量", "券价"};
    /**
     * It runs parallel to tabStrs and is handed to UISortTabView together with it: 0 for the first
     * tab and 1 for the three others.
     */
    private int[] tabTypes = new int[]{0, 1, 1, 1};
    /**
     * This is the sort field sent as sidx, picked by tab index. For example, tab 2 (销量) sends
     * "soldQuantity".
     */
    private String[] sidxArray = new String[]{"updateTime", "afterQuan", "soldQuantity", "quanPrice"};

    //筛选类型参数

    private int pageNo = 1;
    /**
     * It is set to "desc" for tab flag 2 and "asc" for flag 3; any other flag keeps the previous
     * value.
     */
    private String sord = "desc";
    /**
     * It is replaced by the chosen business model's value in onBusinessClick.
     */
    private String type = "all";
    private String cat = "";
    private String sidx = "updateTime";
    /**
     * Both request methods send this; the shown code never changes it from 0.
     */
    private int isMall = 0;
    /**
     * Only requestAloneWholeSearch sends this.
     */
    private boolean hasCoupon = false;

    /**
     * It is set when a response comes back with no items, which makes onLoadMore stop paging.
     * onRefresh clears it.
     */
    boolean isLastPage;
    /**
     * It holds the rows gathered across pages. A page-1 response clears it first, and the adapter
     * is given this same list after every change.
     */
    private List<InterfaceManager.SearchProductInfoEx> allDataList = new ArrayList<InterfaceManager.SearchProductInfoEx>();

    private String[] cats = {"精选", "食品", "母婴", "女装", "彩妆", "洗护", "内衣", "百货", "家电", "家居", "数码"};

    /**
     * Read from the arguments newInstance sets, so each instance loads its own category. Values
     * are 1-based, so 1 selects index 0 of the GoodsUtil arrays.
     */
    private int mCurrentPosition = 1;

    public GoodsCatFragmentEx07() {

    }

    /**
     * The position is stored under "position", the key onActivityCreated reads. onActivityCreated
     * calls getArguments() without a null check, so instances need to be created here.
     */
    public static GoodsCatFragmentEx07 newInstance(int currentPosition) {
        GoodsCatFragmentEx07 fragment = new GoodsCatFragmentEx07();
        Bundle args = new Bundle();
        args.putInt("position", currentPosition);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This is the category title, sent as the search text by both request methods.
     */
    public String itemTitle = "";
    /**
     * It defaults to false, which routes sendRequest to requestAloneWholeSearch.
     */
    public boolean isInnerSearch;
    /**
     * Because it is static, all instances share it, and each onActivityCreated sets it again.
     */
    public static String platform;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCurrentPosition = getArguments().getInt("position");
        // initView looks its views up through getView(), so the layout is set before initView
        // runs.
        setContentView(R.layout.fragment_goodscat_ex);
        initView();
        // sendRequest skips the request while presenter is null, so the presenter is created
        // before the first request is made.
        presenter = new GoodsSearchResultPresenter();
        presenter.setWholeSearchListener(this);

        // A position of 0 or past the list end throws here.
        itemTitle = GoodsUtil.getCatListTitle()[mCurrentPosition - 1];
        platform = "淘宝";
        // onRefresh sends the page-1 request; startRequest switches the list header into its
        // refreshing state, which calls onRefresh again.
        onRefresh();
        startRequest();
    }

    /**
     * It maps a platform title to its short code and falls back to "all" for any other title. For
     * example, "京东" gives "jd". A null title throws at equals.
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
        //注册EventBus
        EventBus.getDefault().register(this);
        // The header is inflated without a parent and added as a list header, so the tabs and
        // category grid scroll with the products.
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
        listview_goods.setAutoLoadMore(true);//autoLoadMore
        listview_goods.setScrollStateChangeListener(this);
        listview_goods.refreshComplete(true, new Date().getTime());

        view_line = getView().findViewById(R.id.view_line);
        iv_rocket = (ImageView) getView().findViewById(R.id.iv_rocket);
        iv_rocket.setOnClickListener(this);

        bg_error = (LinearLayout) getView().findViewById(R.id.bg_error);
        layout_content = (LinearLayout) getView().findViewById(R.id.layout_content);

        // The grid lives in the inflated header, not in the fragment's root view.
        gridViewClassify = (NoScrollGridView) view.findViewById(R.id.gridview_goodscat);
        HorizontalGoodAllAdapter horizontalGoodAllAdapter = new HorizontalGoodAllAdapter(getContext());
        gridViewClassify.setAdapter(horizontalGoodAllAdapter);
        // GoodsUtil is indexed with the same 1-based-to-0 shift. If it throws, the exception is
        // only printed and titles stays null, so getCount returns 0 and the grid is empty.
        try {
            horizontalGoodAllAdapter.setDataList(GoodsUtil.getTitleText(mCurrentPosition - 1), GoodsUtil.getImgArray(mCurrentPosition - 1));
            horizontalGoodAllAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //一级筛选栏的点击事件
    @Override
    public void onTabClick(int index, int flag) {
        Log.d("libo", "index=" + index + "----flag=" + flag);
        switch (index) {
            case TAB_BUSINESS:
                //筛选器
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
                //其他排序项
                if (flag == 2) {
                    sord = "desc";
                } else if (flag == 3) {
                    sord = "asc";
                }
                // Reaching this line needs an index from 0 to 3, because sidxArray has four
                // entries.
                sidx = sidxArray[index];
                if (goodsListAdapter != null) {
                    // The old rows are cleared at once, so rows from the previous sort are not
                    // shown while the new request is pending.
                    goodsListAdapter.clearData();
                    goodsListAdapter.notifyDataSetChanged();
                }
                startRequest();
                break;
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // The paging state is reset before sendRequest, because sendRequest reads pageNo.
        isLastPage = false;
        pageNo = 1;
        sendRequest();
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // pageNo is raised before sending. If the request fails, onWholeSearchError lowers it
        // again.
        if (!isLastPage) {
            pageNo += 1;
            sendRequest();
        }
    }

    /**
     * 开启下拉刷新
     */
    public void startRequest() {
        // If the list is not built yet, the call is retried once after 200 ms. If it is still null
        // then, nothing happens.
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
        // The progress overlay is shown only for later pages, since page 1 uses the list header.
        // Both callbacks hide it either way.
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
        // Both callbacks do their view work inside the listener passed to ActivityHandler and
        // start it with sendEmptyMessage(0). The result is assumed non-null here.
        ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {
            @Override
            public void handleMessage(Message msg) {
                hideProgressMum();
                listview_goods.refreshComplete(true, new Date().getTime());
                // An empty page marks the end of paging. Only on page 1 does it swap in the error
                // view; on later pages the rows already loaded stay.
                if (result.isEmpty()) {
                    isLastPage = true;
                    if (pageNo == 1) {
                        layout_content.setVisibility(View.GONE);
                        bg_error.setVisibility(View.VISIBLE);
                    }
                } else {
                    bg_error.setVisibility(View.GONE);
                    layout_content.setVisibility(View.VISIBLE);
                    // Page 1 replaces the rows and later pages append. For example, a second page
                    // of 20 after a first page of 20 leaves 40 rows.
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
        // A failure on page 1 empties the list and shows the error view. On a later page the rows
        // stay and pageNo drops by one, so the next load-more asks for the same page again. For
        // example, a failed page 3 leaves pageNo at 2, and the next onLoadMore requests 3.
        ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {
            @Override
            public void handleMessage(Message msg) {
                hideProgressMum();
                listview_goods.refreshComplete(true, new Date().getTime());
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

    /*
    * 分类宫格的适配器，点击后跳转到搜索结果页
    * */
    public class HorizontalGoodAllAdapter extends BaseAdapter {

        /**
         * This adapter is for the category grid. titles and imglists are parallel arrays, and
         * getView indexes both by position, so imglists needs at least as many entries as titles.
         */
        private Context context;
        String[] titles;
        String[] imglists;

        public HorizontalGoodAllAdapter(Context ctx) {
            context = ctx;
        }

        public void setDataList(String[] title, String[] imglist) {
            titles = title;
            imglists = imglist;

        }

        @Override
        public int getCount() {
            return titles != null ? titles.length : 0;
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions give null instead of throwing.
            return titles != null && position < titles.length ? titles[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views are reused through the holder stored as the view's tag, so each is inflated
            // only once.
            HomeHoriViewHolder holder = null;
            if (convertView == null) {
                holder = new HomeHoriViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_goodscat, null);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (HomeHoriViewHolder) convertView.getTag();
            }

            holder.title.setText(titles[position]);
            // Glide skips both the disk and memory caches, and the same default drawable serves as
            // placeholder and error image.
            Glide.with(context).load(imglists[position]).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.drawable.img_default_contract).placeholder(R.drawable.img_default_contract).dontAnimate().into(new GlideDrawableImageViewTarget(holder.image));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tile's title is sent as "title", and "cat" is sent as null.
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

    /**
     * 筛选器 确定事件监听
     */
    @Override
    public void onBusinessClick(GoodsBusinessModel businessModel) {
        // The page is reset to 1 because a new filter starts the results over.
        pageNo = 1;
        type = businessModel.getValue();
        if (tabView != null) {
            // The business tab's label is replaced with the chosen option's name.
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
        // The rocket shows when the first visible row is past index 5. For example, start 6 shows
        // it and start 5 hides it again. isRocketShow keeps setVisibility from repeating on every
        // scroll event.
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

    /**
     * It mirrors the rocket visibility that onItemsVisible sets.
     */
    private boolean isRocketShow = false;

    /**
     * 返回顶部
     */
    @Override
    public void onClick(View view) {
        if (view == iv_rocket) {
            if (listview_goods != null) {
                // Selecting position 0 jumps to the header, so the sort tabs are visible again.
                listview_goods.setSelection(0);
            }
        }
    }

    /**
     * Re-renders the existing rows only; no new request is sent. Registration happens in initView
     * and is undone in onDestroyView.
     */
    @Subscribe
    public void refreshWeb(String msg) {
        // Only the exact "WEB_REFRESH" string acts; any other String event is ignored.
        if (msg.equals("WEB_REFRESH")) {
            goodsListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering here, paired with the register in initView, keeps EventBus from delivering
        // events to a fragment whose views are gone.
        super.onDestroyView();
        //反注册EventBus
        EventBus.getDefault().unregister(this);
    }
}
