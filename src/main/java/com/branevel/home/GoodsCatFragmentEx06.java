/*
 * Shows a paged, sortable product list for one category, plus a header grid of sub-categories
 * chosen by the fragment's position. Sort tabs and the business popup change the query fields
 * (sidx, sord, type), clear the adapter and start a refresh through the list header. The presenter
 * then reports back through onWholeSearcheBack or onWholeSearchError, which replace or append to
 * allDataList and switch between the content and error views. pageNo, isLastPage and allDataList
 * are shared by the request and callback methods, and a scroll listener shows a back-to-top button
 * once the list is scrolled down.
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

public class GoodsCatFragmentEx06 extends BaseFragment
        implements UISortTabView.OnTabClickListener,
        GoodsSearchResultPresenter.WholeSearchListener,
        DragRefreshListView.DragRefreshListViewListener,
        GoodsBusinessPopView.OnBusinessPopListener,
        View.OnClickListener, DragRefreshListView.ScrollStateChangeListener {

    /**
     * Tab indices as passed to onTabClick; indices 0 to 3 index sidxArray, while TAB_BUSINESS
     * opens the business popup instead of sorting.
     */
    private static final int TAB_ALL = 0;
    private static final int TAB_PRICE = 1;
    private static final int TAB_SOLD = 2;
    private static final int TAB_QUANPRICE = 3;
    private static final int TAB_BUSINESS = 4;
    public String itemTitle = "";
    public static String platform;

    private int mCurrentPosition = 1;
    private UISortTabView tabView;

    private GoodsSearchResultPresenter presenter;
    private DragRefreshListView listview_goods;
    private GoodsBusinessPopView popView;
    private GoodsListAdapter goodsListAdapter;
    private List<GoodsBusinessModel> tabList = new ArrayList<>();
    private LinearLayout bg_error;
    private View view_line;
    private ImageView iv_rocket;
    private LinearLayout layout_content;
    private NoScrollGridView gridViewClassify;

    /**
     * These three arrays are parallel by tab index; for example, tab 1 sorts on sidxArray[1],
     * "afterQuan".
     */
    private String[] tabStrs = {"综合", "价格", "销量", "券价"};
    private int[] tabTypes = {0, 1, 1, 1};
    private String[] sidxArray = {"updateTime", "afterQuan", "soldQuantity", "quanPrice"};
    /**
     * Page numbers are 1-based: onRefresh resets this to 1, onLoadMore increments it, and an error
     * on a later page decrements it again.
     */
    private int pageNo = 1;
    private String sord = "desc";
    private String type = "all";
    private String cat = "";
    private int isMall = 0;
    private String sidx = "updateTime";
    private boolean hasCoupon = false;
    public boolean isInnerSearch;
    /**
     * Holds every page loaded so far; a first-page result clears it and each later page is
     * appended.
     */
    private List<InterfaceManager.SearchProductInfoEx> allDataList = new ArrayList<>();

    private String[] cats = new String[]{"精选", "食品", "母婴", "女装", "彩妆", "洗护", "内衣", "百货", "家电", "家居", "数码"};



    public static GoodsCatFragmentEx06 newInstance(int position) {
        GoodsCatFragmentEx06 fragment = new GoodsCatFragmentEx06();
        // The position goes into the fragment's arguments, so each instance keeps its own and gets
        // it back when recreated. It is 1-based, because readers subtract 1 before indexing.
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires the fragment to have been built by newInstance, otherwise getArguments()
        // returns null and this line throws.
        mCurrentPosition = getArguments().getInt("position");
        setContentView(R.layout.fragment_goodscat_ex);
        initView();
        presenter = new GoodsSearchResultPresenter();
        presenter.setWholeSearchListener(this);

        // The 1-based position is shifted to a 0-based index, so position 1 reads the first title.
        itemTitle = GoodsUtil.getCatListTitle()[mCurrentPosition - 1];

        platform = "淘宝";
        // onRefresh sends the first-page request; startRequest sets the list header's refresh
        // state, which calls onRefresh again (retrying once after 200 ms if the list does not
        // exist yet).
        onRefresh();
        startRequest();
    }


    /**
     * Maps a platform title to a short type code, falling back to "all" for any title not listed.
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
        // Registration happens once per view here and is undone in onDestroyView.
        EventBus.getDefault().register(this);

        // The header is inflated without a parent and added as a list header, so the sort tabs and
        // category grid scroll together with the products.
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
        gridViewClassify = (NoScrollGridView) view.findViewById(R.id.gridview_goodscat);

        HorizontalGoodAllAdapter horizontalGoodAllAdapter = new HorizontalGoodAllAdapter(getContext());
        gridViewClassify.setAdapter(horizontalGoodAllAdapter);
        // If GoodsUtil fails for this position, the grid adapter keeps null arrays and getCount
        // returns 0, so the grid stays empty instead of crashing.
        try {
            horizontalGoodAllAdapter.setDataList(GoodsUtil.getTitleText(mCurrentPosition - 1), GoodsUtil.getImgArray(mCurrentPosition - 1));
            horizontalGoodAllAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onTabClick(int index, int flag) {

        Log.d("libo", "index=" + index + "----flag=" + flag);
        switch (index) {
            case TAB_BUSINESS:
                // The popup and its model list are built only on the first business-tab click,
                // from the parallel GoodsContants arrays, with the first entry marked selected;
                // later clicks reuse them.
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
                    // The popup is anchored to view_line.
                    popView.showPopView(view_line);
                }
                break;
            default:
                // Flag 2 selects descending and flag 3 ascending; any other flag keeps the
                // previous order. For example, tapping the price tab with flag 3 requests sidx
                // "afterQuan" with sord "asc".
                if (flag == 2) {
                    sord = "desc";
                } else if (flag == 3) {
                    sord = "asc";
                }
                sidx = sidxArray[index];
                // Old rows are cleared before the new request, so results in the previous order
                // are not shown while loading.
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
        // Resetting isLastPage lets load-more work again after a previous query ran out of pages.
        isLastPage = false;
        pageNo = 1;
        sendRequest();
    }

    @Override
    public void onLoadMore() {
        // Once an empty page has set isLastPage, further load-more calls send nothing.
        if (!isLastPage) {
            pageNo++;
            sendRequest();
        }
    }

    public void startRequest() {
        if (listview_goods != null) {
            listview_goods.setHeaderViewState();
        } else {
            postDelayed(new Runnable() {

                public void run() {
                    if (listview_goods != null) {
                        listview_goods.setHeaderViewState();
                    }
                }
            }, 200);
        }
    }

    boolean isLastPage;

    private void sendRequest() {
        // The progress indicator is shown only for later pages; the first page relies on the list
        // header's refresh state.
        if (pageNo > 1) {
            showProgressMum();
        }
        if (presenter != null) {
            // isInnerSearch selects which presenter request is made; only the alone variant also
            // sends hasCoupon.
            if (isInnerSearch) {
                presenter.requestWholeSearch(pageNo, sord, type, itemTitle, cat, sidx, isMall);
            } else {
                presenter.requestAloneWholeSearch(pageNo, sord, type, itemTitle, cat, sidx, hasCoupon, isMall);
            }
        }
    }


    @Override
    public void onWholeSearcheBack(final List<InterfaceManager.SearchProductInfoEx> result) {
        // The UI updates are handed to ActivityHandler as message 0 rather than applied directly
        // inside the presenter callback.
        ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {
            @Override
            public void handleMessage(Message msg) {
                hideProgressMum();
                listview_goods.refreshComplete(true, new Date().getTime());
                // An empty result ends paging; only on the first page does it replace the list
                // with the error view, so a later empty page leaves the loaded items visible.
                if (result.isEmpty()) {
                    isLastPage = true;
                    if (pageNo == 1) {
                        layout_content.setVisibility(View.GONE);
                        bg_error.setVisibility(View.VISIBLE);
                    }
                } else {
                    bg_error.setVisibility(View.GONE);
                    layout_content.setVisibility(View.VISIBLE);
                    // The first page replaces the data and hides the back-to-top button; later
                    // pages append. For example, page 1 with 20 items followed by page 2 with 20
                    // items gives the adapter 40.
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
                // An error on the first page clears the list and shows the error view; on later
                // pages the items already loaded stay.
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
                // Undoing the increment from onLoadMore makes the next load-more retry the same
                // page.
                if (pageNo > 1) {
                    pageNo--;
                }
            }
        }).sendEmptyMessage(0);
    }

    @Override
    public void onBusinessClick(GoodsBusinessModel businessModel) {
        // The new business type takes effect on the next request; startRequest triggers onRefresh,
        // which starts again from page 1.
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

    /**
     * Tracks the rocket button's current visibility, so setVisibility is called only when the
     * state actually changes.
     */
    private boolean isRocketShow = false;

    @Override
    public void onItemsDisappear(int startPosition, int endPosition, boolean isUp) {

    }

    @Override
    public void onItemsVisible(int startPosition, int endPosition, boolean isUp) {
        // Positions count the list header too; the button appears once the first visible position
        // is 6 or more, and hides again at 5 or less.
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
        if (view == iv_rocket && listview_goods != null) {
            // Jumps straight back to the top of the list, header included.
            listview_goods.setSelection(0);
        }
    }


    //接收eventbus事件，用于刷新.
    @Subscribe
    public void refreshWeb(String msg) {
        // Only the "WEB_REFRESH" string redraws the list; any other posted string is ignored.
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
     * Backs the header category grid with parallel title and image arrays; the count comes from
     * titles, so imglists must be at least as long.
     */
    public class HorizontalGoodAllAdapter extends BaseAdapter {

        private Context context;
        String[] titles;
        String[] imglists;

        public HorizontalGoodAllAdapter(Context context) {
            this.context = context;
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
            return (titles != null && position < titles.length) ? titles[position] : null;
        }


        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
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
            viewHolder.title.setText(titles[position]);
            // Memory and disk caching are both turned off, so the image is fetched again on each
            // bind; the same drawable serves as placeholder and error image.
            Glide.with(context)
                    .load(imglists[position])
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .error(R.drawable.img_default_contract)      // 加载失败显示的图片
                    .placeholder(R.drawable.img_default_contract)
                    .dontAnimate()
                    .into(new GlideDrawableImageViewTarget(viewHolder.image));

            // The listener is attached again on each bind, so it captures the current position. It
            // opens the search result screen with the tapped title and a null "cat" extra.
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

        /**
         * Stored in the row's tag so recycled rows skip the findViewById lookups.
         */
        public class HomeHoriViewHolder {
            public ImageView image;
            public TextView title;
        }
    }
}
