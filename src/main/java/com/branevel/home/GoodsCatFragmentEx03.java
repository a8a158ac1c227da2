/*
 * Shows one goods category as a header and a paged list. The header holds a grid of sub-category
 * tiles and a sort tab bar, and the pull-to-refresh list below it is filled through
 * GoodsSearchResultPresenter. onActivityCreated reads the 1-based position, builds the views,
 * wires the presenter and sends the first page request. Tab clicks and business-popup choices
 * rewrite the shared query fields (sidx, sord, type) and clear the rows. The presenter's callbacks
 * then run their UI work through an ActivityHandler listener and merge each page into allDataList,
 * tracking pageNo and isLastPage. A rocket button appears after scrolling down and jumps back to
 * the top, and an EventBus "WEB_REFRESH" string redraws the list.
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
 * 分类
 */

public class GoodsCatFragmentEx03 extends BaseFragment implements UISortTabView.OnTabClickListener,
        GoodsSearchResultPresenter.WholeSearchListener, DragRefreshListView.DragRefreshListViewListener,
        GoodsBusinessPopView.OnBusinessPopListener, View.OnClickListener, DragRefreshListView.ScrollStateChangeListener {

    /**
     * Indexes of the sort tabs. Indexes 0 to 3 also index tabStrs, tabTypes and sidxArray, while
     * TAB_BUSINESS opens the business popup instead of sorting.
     */
    private static final int TAB_ALL = 0;
    private static final int TAB_PRICE = 1;
    private static final int TAB_SOLD = 2;
    private static final int TAB_QUANPRICE = 3;
    private static final int TAB_BUSINESS = 4;

    private LinearLayout layout_content;

    public String itemTitle = "";
    public static String platform;
    /**
     * Overwritten from the "position" argument in onActivityCreated; it must be at least 1,
     * because it is used as mCurrentPosition - 1 to index GoodsUtil arrays.
     */
    private int mCurrentPosition = 1;
    public boolean isInnerSearch;
    private UISortTabView tabView;
    private GoodsSearchResultPresenter presenter;
    private DragRefreshListView listview_goods;
    private GoodsListAdapter goodsListAdapter;
    private GoodsBusinessPopView popView;
    private List<GoodsBusinessModel> tabList = new ArrayList<GoodsBusinessModel>();
    private String[] tabStrs = {"综合", "价格", "销量", "券价"};
    private ImageView iv_rocket;
    private LinearLayout bg_error;

    private NoScrollGridView gridViewClassify;

    private int[] tabTypes = {0, 1, 1, 1};
    /**
     * Sort field sent as sidx, chosen by tab index; for example, tab 2 sends "soldQuantity".
     */
    private String sidxArray[] = {"updateTime", "afterQuan", "soldQuantity", "quanPrice"};

    /**
     * pageNo, sord, type, cat, isMall, sidx and hasCoupon together form the query that sendRequest
     * passes to the presenter, so every tab or popup change works by editing these fields.
     */
    private int pageNo = 1;
    private String sord = "desc";
    private String type = "all";
    private String cat = "";
    private int isMall = 0;
    private String sidx = "updateTime";
    private boolean hasCoupon = false;
    private List<InterfaceManager.SearchProductInfoEx> allDataList = new ArrayList<InterfaceManager.SearchProductInfoEx>();
    private String[] cats = new String[]{
            "精选",
            "食品",
            "母婴",
            "女装",
            "彩妆",
            "洗护",
            "内衣",
            "百货",
            "家电",
            "家居",
            "数码"
    };
    private View view_line;
    private boolean isRocketShow = false;


    public static GoodsCatFragmentEx03 newInstance(int position) {
        GoodsCatFragmentEx03 f = new GoodsCatFragmentEx03();
        // The position is 1-based: readers subtract 1 before indexing GoodsUtil arrays.
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getInt falls back to 0 when the key is absent, which would make the mCurrentPosition - 1
        // index below -1, so the fragment has to be built through newInstance with a position of 1
        // or more.
        mCurrentPosition = getArguments().getInt("position");
        setContentView(R.layout.fragment_goodscat_ex);
        // initView looks up views through getView(), so the layout set on the line above must be
        // in place before it runs.
        initView();
        presenter = new GoodsSearchResultPresenter();
        presenter.setWholeSearchListener(this);
        // Set before onRefresh so the first request already carries the category title.
        itemTitle = GoodsUtil.getCatListTitle()[mCurrentPosition - 1];
        platform = "淘宝";
        // onRefresh sends page 1 straight away, while startRequest only changes the list header's
        // state.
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
        // This registration is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        // Inflated with no parent and added as a list header, so the tab bar and the category grid
        // scroll together with the goods.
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
        // A failed GoodsUtil lookup for this position is only logged, and the grid then stays
        // empty because getCount returns 0 while titles is null.
        try {
            horizontalGoodAllAdapter.setDataList(GoodsUtil.getTitleText(mCurrentPosition - 1), GoodsUtil.getImgArray(mCurrentPosition - 1));
            horizontalGoodAllAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Feeds the header grid of sub-category tiles from two parallel arrays, titles and image URLs,
     * that are matched by index.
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
            // The count comes from titles alone, so imglists must be at least as long, since
            // getView reads both arrays at the same position.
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
            // Disk and memory caching are both turned off, so each bind loads the image from its
            // source again; the same drawable serves as placeholder and as error image.
            Glide.with(context)
                    .load(imglists[position])
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .error(R.drawable.img_default_contract).placeholder(R.drawable.img_default_contract)
                    .dontAnimate()
                    .into(new GlideDrawableImageViewTarget(viewHolder.image));
            // The listener is set again on every bind, so a recycled view always opens the title
            // for its current position rather than a stale one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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

            public TextView title;
            public ImageView image;
        }
    }

    @Override
    public void onTabClick(int index, int flag) {
        Log.d("libo", "index=" + index + "----flag=" + flag);
        switch (index) {
            case TAB_BUSINESS:
                // The popup and tabList are built only once, so repeated clicks do not append
                // duplicate models; GoodsContants.tabs and tabValues are read in parallel, and the
                // first entry is preselected with tag 1.
                if (popView == null) {
                    popView = new GoodsBusinessPopView(getContext());
                    popView.setOnPopListener(this);
                    for (int i = 0; i < GoodsContants.tabs.length; i++) {
                        GoodsBusinessModel busi = new GoodsBusinessModel(GoodsContants.tabs[i], GoodsContants.tabValues[i]);
                        if (i == 0) {
                            busi.setSelectTag(1);
                        }
                        tabList.add(busi);
                    }
                    popView.refreshListData(tabList);
                }
                if (popView != null) {
                    popView.showPopView(view_line);
                }
                break;
            default:
                // Flags other than 2 and 3 leave sord unchanged. For example, index 1 with flag 3
                // gives sidx "afterQuan" and sord "asc".
                if (flag == 2) {
                    sord = "desc";//大到小
                } else if (flag == 3) {
                    sord = "asc";//小到大
                }
                sidx = sidxArray[index];
                // Old rows are removed before the new sort is requested, so results from the
                // previous order are not left on screen.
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
        // Resets paging so that a pull-down always starts again from page 1 and load-more is
        // enabled again.
        isLastPage = false;
        pageNo = 1;
        sendRequest();
    }

    @Override
    public void onLoadMore() {
        // Does nothing once an empty page has set isLastPage. pageNo is raised before the request,
        // and the error handler lowers it again.
        if (!isLastPage) {
            pageNo += 1;
            sendRequest();
        }
    }

    /**
     * Set to true when a page comes back empty and cleared by onRefresh.
     */
    boolean isLastPage;

    /**
     * If the list does not exist yet, it tries once more after 200 ms and then gives up silently.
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
        // The progress indicator is shown only for later pages, because page 1 uses the list
        // header's refresh state; both callbacks hide it again.
        if (pageNo > 1) {
            showProgressMum();
        }
        if (presenter != null) {
            // isInnerSearch chooses the presenter call, and only the other variant also sends
            // hasCoupon.
            if (isInnerSearch) {
                presenter.requestWholeSearch(pageNo, sord, type, itemTitle, cat, sidx, isMall);
            } else {
                presenter.requestAloneWholeSearch(pageNo, sord, type, itemTitle, cat, sidx, hasCoupon, isMall);
            }
        }

    }

    @Override
    public void onWholeSearcheBack(final List<InterfaceManager.SearchProductInfoEx> result) {

        // The result list is captured as final and handled inside the listener, which works on the
        // list and page state that sendRequest left behind.
        ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {

            @Override
            public void handleMessage(Message msg) {
                hideProgressMum();
                listview_goods.refreshComplete(true, new Date().getTime());
                // An empty page 1 swaps the content for the error background. An empty later page,
                // say page 3, only sets isLastPage, so the rows already loaded stay and onLoadMore
                // stops.
                if (result.isEmpty()) {
                    isLastPage = true;
                    if (pageNo == 1) {
                        layout_content.setVisibility(View.GONE);
                        bg_error.setVisibility(View.VISIBLE);
                    }
                } else {
                    bg_error.setVisibility(View.GONE);
                    layout_content.setVisibility(View.VISIBLE);
                    // Page 1 replaces the whole list and hides the rocket, because the view is
                    // starting again from the top.
                    if (pageNo == 1) {
                        allDataList.clear();
                        if (iv_rocket != null) {
                            iv_rocket.setVisibility(View.GONE);
                        }
                    }
                    // Later pages are appended, and the adapter is handed the same allDataList
                    // each time before it is told to redraw.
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
                // An error on a later page stops the indicators and steps pageNo back, and the
                // rows already loaded stay on screen.
                if (pageNo == 1) {
                    // A failure on page 1 empties the list and the adapter and shows the error
                    // background.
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
                // For example, if page 3 fails, pageNo drops back to 2, so the next onLoadMore
                // asks for page 3 again.
                if (pageNo > 1) {
                    pageNo--;
                }

            }
        }).sendEmptyMessage(0);

    }

    @Override
    public void onBusinessClick(GoodsBusinessModel model) {
        pageNo = 1;
        type = model.getValue();
        if (tabView != null) {
            tabView.setTabText(TAB_BUSINESS, model.getName());
        }
        if (goodsListAdapter != null) {
            goodsListAdapter.clearData();
            goodsListAdapter.notifyDataSetChanged();
        }
        startRequest();

    }

    @Override
    public void onItemsDisappear(int startPosition, int endPosition,
                                 boolean isUp) {
    }

    @Override
    public void onItemsVisible(int startPosition, int endPosition,
                               boolean isUp) {
        // The rocket shows once the first visible position passes 5 and hides again at 5 or less;
        // isRocketShow keeps visibility from being set again on every scroll callback.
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
        if (v == iv_rocket) {
            if (listview_goods != null) {
                // Selecting position 0 brings the list back to its top, header included.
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
        // Unregistering here keeps the bus from delivering events to this fragment after its views
        // are gone.
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
