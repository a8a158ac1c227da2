/*
 * Shows one goods category as a header (category grid plus sort tabs) above a drag-refresh list
 * that is filled page by page from a search presenter. onActivityCreated reads the position,
 * builds the views, picks the keyword and sends page 1 through onRefresh. The presenter answers in
 * onWholeSearcheBack or onWholeSearchError, which update allDataList, the adapter and the content
 * or error layout. pageNo, isLastPage and allDataList are shared by every request and callback.
 * Sort tabs and the business popup change sidx, sord or type and clear the list.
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
 * 
 */
public class GoodsCatFragmentEx09 extends BaseFragment
        implements UISortTabView.OnTabClickListener, GoodsSearchResultPresenter.WholeSearchListener,
        DragRefreshListView.DragRefreshListViewListener, GoodsBusinessPopView.OnBusinessPopListener,
        View.OnClickListener, DragRefreshListView.ScrollStateChangeListener {

    /**
     * Set only when a page comes back empty and cleared by onRefresh; while true, onLoadMore does
     * nothing.
     */
    boolean isLastPage;
    private static final int TAB_ALL = 0;
    private static final int TAB_PRICE = 1;
    private static final int TAB_SOLD = 2;
    private static final int TAB_QUANPRICE = 3;
    /**
     * Handled by onTabClick as the business popup tab, separate from the four sort tabs whose
     * indexes 0 to 3 match tabStrs and sidxArray.
     */
    private static final int TAB_BUSINESS = 4;
    private DragRefreshListView listview_goods;
    private List<GoodsBusinessModel> tabList = new ArrayList<>();
    private UISortTabView tabView;
    private String[] tabStrs = { "综合", "价格", "销量", "券价"};
    private int[] tabTypes = { 0, 1, 1, 1};
    /**
     * Parallel to tabStrs: a sort tab's index picks the sort field sent as sidx, so index 2 sends
     * "soldQuantity".
     */
    private String[] sidxArray = { "updateTime", "afterQuan", "soldQuantity",
            "quanPrice"};
    public String itemTitle = "";
    private int mCurrentPosition = 1;
    /**
     * Static, so every instance shares it, and each onActivityCreated sets it again.
     */
    public static String platform;
    public boolean isInnerSearch;
    /**
     * 1-based page counter; 1 means a fresh load that replaces the list, anything higher appends.
     */
    private int pageNo = 1;
    private String sord = "desc";
    /**
     * Sent as the type parameter of every search; onBusinessClick replaces it with the chosen
     * business value.
     */
    private String type = "all";
    private String cat = "";
    private int isMall = 0;
    private GoodsBusinessPopView popView;
    private View view_line;
    private ImageView iv_rocket;
    private LinearLayout bg_error;
    private LinearLayout layout_content;
    private GoodsSearchResultPresenter presenter;
    /**
     * Starts as sidxArray[0], matching the default TAB_ALL tab.
     */
    private String sidx = "updateTime";
    private GoodsListAdapter goodsListAdapter;
    private boolean hasCoupon = false;
    /**
     * Holds every page loaded so far and is handed to the adapter after each successful response.
     */
    private List<InterfaceManager.SearchProductInfoEx> allDataList = new ArrayList<>();
    private NoScrollGridView gridViewClassify;
    private String[] cats = { "精选", "食品", "母婴", "女装", "彩妆", "洗护", "内衣", "百货", "家电", "家居", "数码"
    };

    /**
     * The position is stored in the fragment's arguments, so every instance reads its own value.
     * It is 1-based: onActivityCreated and initView index arrays with position - 1.
     */
    public static GoodsCatFragmentEx09 newInstance( int position) {
        GoodsCatFragmentEx09 fragment = new GoodsCatFragmentEx09();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCurrentPosition = getArguments().getInt("position");
        setContentView(R.layout.fragment_goodscat_ex);
        initView();
        // The presenter must exist before any request: sendRequest skips silently while it is
        // null, so onRefresh has to come after this.
        presenter = new GoodsSearchResultPresenter();
        presenter.setWholeSearchListener(this);
        // itemTitle is sent as the search keyword. For example, position 1 reads element 0 of the
        // category title list.
        itemTitle = GoodsUtil.getCatListTitle()[mCurrentPosition - 1];
        platform = "淘宝";
        onRefresh();
        startRequest();
    }

    /**
     * Maps each of five platform titles to a short code and returns "all" for any other title.
     */
    private String getType(String title){
        String type="all";
        if (title.equals("淘宝")){
            type="tb";
        }else if (title.equals("京东")){
            type="jd";
        }else if (title.equals("蘑菇街")){
            type="mgj";
        }else if (title.equals("拼多多")){
            type="pdd";
        }else if (title.equals("苏宁")){
            type="sn";
        }
        return type;
    }

    private void initView() {
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.header_searchreust, null);
        tabView = (UISortTabView) view.findViewById(R.id.tabview);
        tabView.setDataArray(TAB_ALL, tabTypes, tabStrs);
        tabView.setOnTabClickListener(this);

        listview_goods = (DragRefreshListView) getView().findViewById(R.id.listview_goods);
        // The tabs and category grid live in this header view, so they scroll with the goods.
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
          // If reading the titles or images throws, the stack trace is printed and the grid stays
          // at zero items, because getCount returns 0 while titles is null.
          try {
        horizontalGoodAllAdapter.setDataList(GoodsUtil.getTitleText(mCurrentPosition-1),GoodsUtil.getImgArray(mCurrentPosition-1));
        horizontalGoodAllAdapter.notifyDataSetChanged();
          } catch (Exception e) {
                e.printStackTrace();
          }
      }

    @Override
    public void onTabClick(int index, int flag) {
        Log.d("libo","index="+index+"----flag="+flag);
        switch (index) {
            case TAB_BUSINESS:
                // The popup and tabList are built once; later clicks reuse them, so tabList is not
                // filled twice.
                if (popView == null) {
                    popView = new GoodsBusinessPopView(getContext());
                    popView.setOnPopListener(this);
                    for (int i = 0; i < GoodsContants.tabs.length; i++) {
                        GoodsBusinessModel businessModel = new GoodsBusinessModel(GoodsContants.tabs[i], GoodsContants.tabValues[i]);
                        // Only the first business entry starts with select tag 1.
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
                // Flag 2 means descending and 3 ascending; any other flag keeps the previous sord.
                // Example: index 1 with flag 3 gives sidx "afterQuan" and sord "asc".
                if (flag == 2) {
                    sord = "desc";
                } else if (flag == 3) {
                    sord = "asc";
                }
                sidx = sidxArray[index];
                // Old rows are cleared at once so results for the previous sort are not shown
                // under the new tab.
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
        // A pull-down always restarts from page 1 and allows loading more again.
        isLastPage = false;
        pageNo = 1;
        sendRequest();
    }

    @Override
    public void onLoadMore() {
        if (!isLastPage) {
            // Increments before sending; onWholeSearchError undoes it if the page fails.
            pageNo++;
            sendRequest();
        }
    }

    /**
     * Does not call sendRequest itself; it only sets the list's header view state. If the list is
     * not bound yet, it tries once more after 200 ms.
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
        // Page 1 has the drag-refresh header as its indicator, so the progress view is shown only
        // for later pages.
        if (pageNo > 1) {
            showProgressMum();
        }
        if (presenter != null) {
            // Only the alone variant is also sent hasCoupon.
            if (isInnerSearch) {
                presenter.requestWholeSearch(pageNo, sord, type, itemTitle, cat, sidx, isMall);
            } else {
                presenter.requestAloneWholeSearch(pageNo, sord, type, itemTitle, cat, sidx, hasCoupon, isMall);
            }
        }
    }

    @Override
    public void onWholeSearcheBack(final List<InterfaceManager.SearchProductInfoEx> result) {
        // The UI work runs in handleMessage of the listener given to ActivityHandler, not directly
        // in this callback.
        ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {
            @Override
            public void handleMessage(Message msg) {
                hideProgressMum();
                listview_goods.refreshComplete(true, new Date().getTime());
                // An empty page marks the end. It is treated as an error screen only when it is
                // the first page; for later pages the loaded rows stay visible.
                if (result.isEmpty()) {//没有数据了
                    isLastPage = true;
                    if (pageNo == 1) {
                        layout_content.setVisibility(View.GONE);
                        bg_error.setVisibility(View.VISIBLE);
                    }
                } else {
                    bg_error.setVisibility(View.GONE);
                    layout_content.setVisibility(View.VISIBLE);
                    // Page 1 starts a new list, so earlier results are dropped before appending.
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
                // A failed first page clears everything and shows the error layout; a failed later
                // page keeps the rows already shown.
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
                // Rolls back the increment from onLoadMore so the next load asks for the same page
                // again. Example: pageNo 3 fails, goes back to 2, and the next load more sends 3
                // again.
                if (pageNo > 1) {
                    pageNo--;
                }
            }
        }).sendEmptyMessage(0);
    }

    @Override
    public void onBusinessClick(GoodsBusinessModel businessModel) {
        pageNo = 1;
        // The chosen business value becomes the type for later searches, and the tab shows its
        // name.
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


    /**
     * Tracks what the rocket last showed, so visibility is only changed when crossing the
     * threshold rather than on every scroll event.
     */
    private boolean isRocketShow=false;
    @Override
    public void onItemsVisible(int startPosition, int endPosition, boolean isUp) {
        // The rocket appears once the first visible position passes 5 and hides again at 5 or
        // below.
        if (startPosition > 5) {
            if (!isRocketShow&&iv_rocket != null) {
                iv_rocket.setVisibility(View.VISIBLE);
                isRocketShow = true;
            }
        } else {
            if (isRocketShow&&iv_rocket != null) {
                iv_rocket.setVisibility(View.GONE);
                isRocketShow = false;
            }
        }
  }

    @Override
    public void onClick(View view) {
        if (view == iv_rocket) {
            if (listview_goods != null) {
                // Jumps to position 0, the top of the list.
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
        // This unregister pairs with the register call in initView. Without it, EventBus would
        // keep delivering to a fragment whose view is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Grid adapter for the header's category tiles, fed parallel arrays of titles and image
     * addresses.
     */
    public class HorizontalGoodAllAdapter extends BaseAdapter {

        private Context context;
        String[] titles;
        String[] imglists;

        public HorizontalGoodAllAdapter(Context context) {
            this.context = context;
        }

        /**
         * imglists must be at least as long as titles, since getCount uses titles and getView
         * indexes both arrays by the same position.
         */
        public void setDataList(String[] titles,String[] imglists) {
            this.titles = titles;
            this.imglists = imglists;
        }


        @Override
        public int getCount() {
            // Null titles, as before setDataList or after a failed lookup, give an empty grid.
            return titles != null ? titles.length: 0;
        }

        @Override
        public Object getItem(int position) {
            return (titles == null || position >= titles.length) ? null : titles[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HomeHoriViewHolder viewHolder = null;
            // Recycles views: a new row is inflated and its holder stored as the tag only when no
            // convertView is passed in.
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
            // default drawable shows while loading and on failure.
            Glide.with(context).load(imglists[position]).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .error(R.drawable.img_default_contract).placeholder(R.drawable.img_default_contract).dontAnimate()
                    .into(new GlideDrawableImageViewTarget(viewHolder.image));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = titles[position];
                    // Only the title is meaningful; the cat extra is always put as null.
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
}
