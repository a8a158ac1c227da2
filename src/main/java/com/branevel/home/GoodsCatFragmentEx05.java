/*
 * Shows a paged, sortable product search list for one category, with a header holding sort tabs
 * and a grid of subcategory tiles that open a separate search screen. onActivityCreated reads the
 * 1-based position argument, builds the views, creates the presenter, and asks for page 1. The
 * presenter answers through onWholeSearcheBack or onWholeSearchError. Those callbacks append each
 * page to allDataList and hand the whole list to the adapter. Tab clicks and business pop-up picks
 * change the shared query fields (sidx, sord, type), clear the adapter and call startRequest.
 * pageNo and isLastPage are shared between sendRequest and the callbacks, and EventBus stays
 * registered from initView until onDestroyView.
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
 * Acts as its own listener for sort tabs, search results, pull-to-refresh and load-more, the
 * business pop-up, the back-to-top button and list scroll changes.
 */
public class GoodsCatFragmentEx05 extends BaseFragment
        implements UISortTabView.OnTabClickListener,
        GoodsSearchResultPresenter.WholeSearchListener,
        DragRefreshListView.DragRefreshListViewListener,
        GoodsBusinessPopView.OnBusinessPopListener,
        View.OnClickListener, DragRefreshListView.ScrollStateChangeListener
{

    /**
     * Tab indices 0 to 3 line up with tabStrs and sidxArray; TAB_BUSINESS is handled apart from
     * them and opens the business pop-up instead of re-sorting.
     */
    private static final int TAB_ALL = 0;
    private static final int TAB_PRICE = 1;
    private static final int TAB_SOLD = 2;
    private static final int TAB_QUANPRICE = 3;
    private static final int TAB_BUSINESS = 4;
    private DragRefreshListView listview_goods;
    private UISortTabView tabView;
    private GoodsBusinessPopView popView;
    private GoodsListAdapter goodsListAdapter;
    /**
     * Filled only once, when the pop-up is first built, so reopening the pop-up never adds the
     * business entries twice.
     */
    private List<GoodsBusinessModel> tabList = new ArrayList<>();
    /**
     * Parallel to tabTypes: both arrays are passed together to UISortTabView.setDataArray, one
     * entry per tab.
     */
    private String[] tabStrs = new String[]{"综合", "价格", "销量", "券价"};
    private int[] tabTypes = new int[]{0, 1, 1, 1};
    /**
     * 1-based category position; every lookup into GoodsUtil arrays subtracts one, so position 1
     * reads index 0.
     */
    private int mCurrentPosition = 1;
    /**
     * Indexed by tab index in onTabClick, so tab 2 sends sidx "soldQuantity".
     */
    private String[] sidxArray = new String[]{"updateTime", "afterQuan", "soldQuantity", "quanPrice"};
    /**
     * Page 1 replaces the list contents, while any higher page appends to it; the error callback
     * rolls the number back so a failed page is asked for again.
     */
    private int pageNo = 1;
    private String sord = "desc";//asc升序，desc降序
    private String type = "all";
    public String itemTitle = "";
    private String cat = "";
    private int isMall = 0;
    private String sidx = "updateTime";//综合(updateTime),价格(afterQuan),销量(soldQuantity),券价(quanPrice)
    private boolean hasCoupon = false;
    /**
     * Holds every page loaded so far; the adapter is given this same list after each successful
     * page.
     */
    private List<InterfaceManager.SearchProductInfoEx> allDataList = new ArrayList<>();
    private LinearLayout bg_error;
    private LinearLayout layout_content;
    /**
     * Static, so the value is shared by every instance of this fragment; it is set to a fixed
     * title when the activity is created.
     */
    public static String platform;
    private NoScrollGridView gridViewClassify;
    private String[] cats = {"精选", "食品", "母婴", "女装", "彩妆", "洗护", "内衣", "百货", "家电", "家居", "数码"};
    private View view_line;
    private ImageView iv_rocket;
    public boolean isInnerSearch;
    private GoodsSearchResultPresenter presenter;

    /**
     * The "position" argument is required: onActivityCreated reads it without a fallback and uses
     * it as a 1-based array index.
     */
    public static GoodsCatFragmentEx05 newInstance(int currentPosition) {
        GoodsCatFragmentEx05 fragment = new GoodsCatFragmentEx05();
        Bundle args = new Bundle();
        args.putInt("position", currentPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCurrentPosition = getArguments().getInt("position");
        setContentView(R.layout.fragment_goodscat_ex);
        initView();
        // The presenter must exist before onRefresh below, because sendRequest silently sends
        // nothing while presenter is null.
        presenter = new GoodsSearchResultPresenter();
        presenter.setWholeSearchListener(this);
        itemTitle = GoodsUtil.getCatListTitle()[mCurrentPosition - 1];
        platform = "淘宝";
        onRefresh();
        startRequest();
    }

    /**
     * Maps a platform title to its short query code, for example "京东" to "jd"; any unknown title
     * yields "all".
     */
    private String getType(String title) {
        String type = "all";
        if (title.equals("淘宝"))
            type = "tb";
        else if (title.equals("京东"))
            type = "jd";
        else if (title.equals("蘑菇街"))
            type = "mgj";
        else if (title.equals("拼多多"))
            type = "pdd";
        else if (title.equals("苏宁"))
            type = "sn";
        return type;
    }

    private void initView() {
        // Registers for EventBus string events handled by refreshWeb; the matching unregister is
        // in onDestroyView.
        EventBus.getDefault().register(this);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.header_searchreust, null);
        tabView = (UISortTabView) view.findViewById(R.id.tabview);
        tabView.setDataArray(TAB_ALL, tabTypes, tabStrs);
        tabView.setOnTabClickListener(this);
        listview_goods = (DragRefreshListView) getView().findViewById(R.id.listview_goods);
        // The inflated header carries both the sort tab view and the classify grid, so they scroll
        // with the product list.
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
        iv_rocket =  (ImageView) getView().findViewById(R.id.iv_rocket);
        iv_rocket.setOnClickListener(this);

        bg_error = (LinearLayout) getView().findViewById(R.id.bg_error);
        layout_content = (LinearLayout) getView().findViewById(R.id.layout_content);
        gridViewClassify = (NoScrollGridView) view.findViewById(R.id.gridview_goodscat);
        HorizontalGoodAllAdapter horizontalGoodAllAdapter = new HorizontalGoodAllAdapter(getContext());
        gridViewClassify.setAdapter(horizontalGoodAllAdapter);
        // If either GoodsUtil lookup throws, the adapter's arrays stay null, getCount returns 0
        // and the grid shows nothing.
        try {
            horizontalGoodAllAdapter.setDataList(GoodsUtil.getTitleText(mCurrentPosition - 1), GoodsUtil.getImgArray(mCurrentPosition - 1));
            horizontalGoodAllAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onTabClick(int index, int flag) {
        Log.d("tester", "index=" + index + "----flag=" + flag);
        // Tab flag 2 means descending and 3 means ascending; any other flag keeps the previous
        // sord. For example, index 2 with flag 3 gives sidx "soldQuantity" and sord "asc".
        switch (index) {
            case TAB_BUSINESS:
                // The pop-up is built lazily on the first business tab click and reused after
                // that.
                if (popView == null) {
                    popView = new GoodsBusinessPopView(getContext());
                    popView.setOnPopListener(this);
                    for (int i = 0; i < GoodsContants.tabs.length; i++) {
                        GoodsBusinessModel businessModel = new GoodsBusinessModel(GoodsContants.tabs[i], GoodsContants.tabValues[i]);

                        // The first business entry starts selected (select tag 1) when the pop-up
                        // is first shown.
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
                if (flag == 2) {
                    sord = "desc";
                } else if (flag == 3) {
                    sord = "asc";
                }
                sidx = sidxArray[index];
                if (goodsListAdapter != null) {
                    // Clears the old results at once so rows sorted the previous way are not shown
                    // while the new order loads.
                    goodsListAdapter.clearData();
                    goodsListAdapter.notifyDataSetChanged();
                }
                startRequest();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh starts again from page 1 and allows load-more again after an earlier
        // empty page.
        isLastPage = false;
        pageNo = 1;
        sendRequest();
    }

    boolean isLastPage;

    @Override
    public void onLoadMore() {
        // Once a page comes back empty, load-more does nothing until onRefresh resets isLastPage.
        if (!isLastPage) {
            pageNo++;
            sendRequest();
        }

    }

    /**
     * 界面刷新
     */
    public void startRequest() {
        // If the list is not built yet, the header state is retried once after 200 ms; if it is
        // still null then, nothing happens.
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
        // The progress indicator is only shown for load-more pages, since page 1 runs from the
        // refresh header.
        if (pageNo > 1) {
            showProgressMum();
        }
        if (presenter != null) {
            // Inner search calls requestWholeSearch without hasCoupon; otherwise
            // requestAloneWholeSearch also passes the coupon flag.
            if (isInnerSearch)
                presenter.requestWholeSearch(pageNo, sord, type, itemTitle, cat, sidx, isMall);
            else
                presenter.requestAloneWholeSearch(pageNo, sord, type, itemTitle, cat, sidx, hasCoupon, isMall);

        }
    }

    @Override
    public void onWholeSearcheBack(final List<InterfaceManager.SearchProductInfoEx> result) {
        // View updates are deferred into handleMessage of the ActivityHandler listener, sent as an
        // empty message, rather than run directly in the presenter callback.
        ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {
            @Override
            public void handleMessage(Message msg) {
                hideProgressMum();
                listview_goods.refreshComplete(true, new Date().getTime());
                // An empty result marks the last page; only when it is page 1 is the content
                // replaced by the error panel.
                if (result.isEmpty()) {
                    isLastPage = true;
                    if (pageNo == 1) {
                        layout_content.setVisibility(View.GONE);
                        bg_error.setVisibility(View.VISIBLE);
                    }
                } else {
                    bg_error.setVisibility(View.GONE);
                    layout_content.setVisibility(View.VISIBLE);
                    // A successful page 1 drops earlier results and hides the back-to-top button,
                    // because the list starts over from its top.
                    if (pageNo == 1) {
                        allDataList.clear();
                        if (iv_rocket != null)
                            iv_rocket.setVisibility(View.GONE);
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
                // A failed first page empties the list and shows the error panel; a failed later
                // page keeps the rows already shown.
                if (pageNo == 1) {
                    if (iv_rocket != null)
                        iv_rocket.setVisibility(View.GONE);
                    allDataList.clear();
                    layout_content.setVisibility(View.GONE);
                    bg_error.setVisibility(View.VISIBLE);
                    if (goodsListAdapter != null) {
                        goodsListAdapter.setDataList(allDataList);
                        goodsListAdapter.notifyDataSetChanged();
                    }
                }
                // Undoes the increment from onLoadMore. For example, a failed page 3 sets pageNo
                // back to 2, so the next load-more requests page 3 again.
                if (pageNo > 1) {
                    pageNo--;
                }
            }
        }).sendEmptyMessage(0);
    }

    @Override
    public void onBusinessClick(GoodsBusinessModel businessModel) {
        // Picking a business resets to page 1 and uses the model's value as the type query field,
        // then relabels the business tab with the model's name.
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
        // The back-to-top button appears once the first visible position passes 5 and hides at 5
        // or below. isRocketShow avoids setting the same visibility on every scroll event.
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
    public void onClick(View v) {
        if (v == iv_rocket && listview_goods != null) {
            // Position 0 is the list's first row, so this scrolls back above the sort tabs and
            // classify grid.
            listview_goods.setSelection(0);
        }
    }

    @Subscribe
    public void refreshWeb(String msg) {
        // Only the "WEB_REFRESH" event redraws the product rows; every other string posted on the
        // bus is ignored.
        if (msg.equals("WEB_REFRESH")) {
            goodsListAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the register call in initView; the fragment stays subscribed until its
        // view is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Backs the classify grid in the header with two parallel arrays: tile titles and image
     * addresses.
     */
    public class HorizontalGoodAllAdapter extends BaseAdapter {

        String titles[], imglists[];
        private Context context;

        public HorizontalGoodAllAdapter(Context context) {
            this.context = context;
        }

        public void setDataList(String[] titles, String[] imglists) {
            this.titles = titles;
            this.imglists = imglists;
        }

        @Override
        public int getCount() {
            // With no data set yet the grid is empty rather than failing.
            return titles != null ? titles.length : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null both before data is set and for a position past the end.
            return titles != null && position < titles.length ? titles[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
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
            // Assumes imglists is at least as long as titles, since the same position indexes both
            // arrays.
            viewHolder.title.setText(titles[position]);
            // Disk and memory caching are both off, so each bind loads the image again, showing
            // the default drawable until it arrives or if loading fails.
            Glide.with(context)
                    .load(imglists[position])
                    .diskCacheStrategy(DiskCacheStrategy.NONE)           // 禁用磁盘缓存
                    .skipMemoryCache(true)                                    //跳过内存缓存
                    .error(R.drawable.img_default_contract)
                    .placeholder(R.drawable.img_default_contract)
                    .dontAnimate()
                    .into(new GlideDrawableImageViewTarget(viewHolder.image));
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    final String title = titles[position];
                    // The search screen always receives a null "cat" extra, so only the tile title
                    // drives that search.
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
