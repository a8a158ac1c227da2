/*
 * Shows one goods category page: a header with a sort-tab bar and a grid of sub-category tiles,
 * above a pull-to-refresh list filled page by page from GoodsSearchResultPresenter.
 * onActivityCreated reads the 1-based position, builds the views, creates the presenter with this
 * fragment as its listener, picks the keyword for that position and calls onRefresh to fetch page
 * 1. Tab clicks change sidx and sord, and a choice in the pop view changes type; both clear the
 * adapter and call startRequest. Results and errors come back through the listener and are passed
 * to ActivityHandler before they touch the views. pageNo, isLastPage and allDataList are the
 * paging state shared by those callbacks.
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
import com.branevel.event.RefreshHomeEvent;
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
 *
 * 商品分类
 */
public class GoodsCatFragmentEx01 extends BaseFragment implements UISortTabView.OnTabClickListener, GoodsSearchResultPresenter.WholeSearchListener, DragRefreshListView.DragRefreshListViewListener, GoodsBusinessPopView.OnBusinessPopListener,View.OnClickListener, DragRefreshListView.ScrollStateChangeListener {
    /**
     * Inflated inside the list header, not the fragment layout, so it scrolls away with the list.
     */
    private NoScrollGridView gridViewClassify; //分类

    private LinearLayout bg_error, layout_content;
    private DragRefreshListView listview_goods;
    private GoodsListAdapter goodsListAdapter;
    private UISortTabView tabView;
    private GoodsBusinessPopView popView;
    /**
     * Filled only when popView is first built, so reopening the pop view never adds the entries
     * twice.
     */
    private List<GoodsBusinessModel> tabList = new ArrayList<>();
    private String[] tabStrs = {"综合", "价格", "销量", "券价"};

    private int mCurrentPosition = 1;
    /**
     * Passed to UISortTabView.setDataArray with tabStrs, one value per tab label.
     */
    private int[] tabTypes = {0, 1, 1, 1};
    /**
     * Indexed by tab index 0 to 3; for example tab 2 sends sidx "soldQuantity".
     */
    private String[] sidxArray = {"updateTime", "afterQuan", "soldQuantity", "quanPrice"};
    private final static int TAB_ALL = 0;
    private final static int TAB_PRICE = 1;
    private final static int TAB_SOLD = 2;
    private final static int TAB_QUANPRICE = 3;
    private final static int TAB_BUSINESS = 4;

    /**
     * 1-based page number of the next or last request; onRefresh and onBusinessClick set it back
     * to 1.
     */
    private int pageNo = 1;
    private String sord = "desc";   // 排序方式 desc降序 asc升序
    private String type = "all";
    private String cat = "";
    private int isMall = 0;   // 是否天猫
    private String sidx = "updateTime";   // 排序指标 (updateTime:最新, soldQuantity:销量, afterQuan:价格 )
    public boolean isInnerSearch;  // 是全网搜索页面
    private boolean hasCoupon = false;   // 是否有优惠券；true、false


    private List<InterfaceManager.SearchProductInfoEx> allDataList = new ArrayList<>();
    private GoodsSearchResultPresenter presenter;
    public String itemTitle = "";  // 要搜索的关键字

    private String[] cats = {"精选","食品","母婴","女装","彩妆","洗护","内衣","百货","家电","家居","数码"};
    private View view_line;
    private ImageView iv_rocket;  // 火箭
    private boolean isRocketShow = false;

    public static String platform;

    /**
     * Stores the position in the fragment's arguments rather than a field, so onActivityCreated
     * can read it back whenever the fragment is recreated.
     */
    public static GoodsCatFragmentEx01 newInstance(int position) {
        GoodsCatFragmentEx01 fragment = new GoodsCatFragmentEx01();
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
        // The presenter must exist before onRefresh below, because sendRequest silently skips the
        // request while presenter is null.
        presenter = new GoodsSearchResultPresenter();
        presenter.setWholeSearchListener(this);
        // Positions are 1-based, so index mCurrentPosition-1 selects the title; a position of 0
        // would index -1 and throw. The value comes from this fragment's own arguments.
        itemTitle = GoodsUtil.getCatListTitle()[mCurrentPosition-1];
        platform = "淘宝";
        onRefresh();
        startRequest();
    }

    private String getType(String title){
        String type = "all";
        if (title.equals("淘宝")) {
            type = "tb";
        }else if (title.equals("京东")) {
            type = "jd";
        }else if (title.equals("蘑菇街")) {
            type = "mgj";
        }else if (title.equals("拼多多")) {
            type = "pdd";
        }else if (title.equals("苏宁")) {
            type = "sn";
        }
        return type;
    }

    /**
     * Subscribes to EventBus here; onDestroyView undoes it.
     */
    private void initView() {
        EventBus.getDefault().register(this);

        // Inflated with no parent because the list adds it as a header view and sets its layout.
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
        final HorizontalGoodAllAdapter horizontalGoodAllAdapter =new HorizontalGoodAllAdapter(getContext());
        gridViewClassify.setAdapter(horizontalGoodAllAdapter);
        // If GoodsUtil throws for this position, the exception is only logged and the grid stays
        // empty, since getCount returns 0 while titles is null.
        try {
            horizontalGoodAllAdapter.setDataList(GoodsUtil.getTitleText(mCurrentPosition-1),GoodsUtil.getImgArray(mCurrentPosition-1));
            horizontalGoodAllAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Asks other subscribers to reload the home data through RefreshHomeEvent; this class does
        // not handle that event itself.
        if(GoodsUtil.needReqTitle()){
            EventBus.getDefault().post(new RefreshHomeEvent());
        }
    }

    @Override
    public void onTabClick(int index, int flag) {
        Log.d("libo","index="+index + "----flag="+flag);
        switch (index) {
            case TAB_BUSINESS:
                // The pop view and its entries are built on the first click only; entry 0 is
                // marked selected with tag 1.
                if (popView == null) {
                    popView = new GoodsBusinessPopView(getContext());
                    popView.setOnPopListener(this);
                    for(int i = 0; i<GoodsContants.tabs.length;i++){
                        GoodsBusinessModel businessModel = new GoodsBusinessModel(GoodsContants.tabs[i],GoodsContants.tabValues[i]);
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
                    goodsListAdapter.clearData();
                    goodsListAdapter.notifyDataSetChanged();
                }
                startRequest();
                break;
        }
    }

    /**
     * Set once a page comes back empty, which stops onLoadMore from asking for more until the next
     * onRefresh.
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
            pageNo++;
            sendRequest();
        }
    }

    /**
     * 开始请求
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

    /**
     * Page 1 shows no progress dialog here; pages after it do, and both result callbacks hide it.
     */
    private void sendRequest() {
        if (pageNo > 1) {
            showProgressMum();
        }
        if (presenter != null) {
            // Only the non-inner request passes hasCoupon; both requests pass the same page, sort,
            // type, keyword, category and isMall values.
            if (isInnerSearch) {
                presenter.requestWholeSearch(pageNo, sord, type, itemTitle, cat, sidx,isMall);
            } else {
                presenter.requestAloneWholeSearch(pageNo, sord, type, itemTitle, cat, sidx, hasCoupon,isMall);
            }
        }
    }

    @Override
    public void onWholeSearcheBack(final List<InterfaceManager.SearchProductInfoEx> result) {
        ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {
            @Override
            public void handleMessage(Message msg) {
                hideProgressMum();
                listview_goods.refreshComplete(true, new Date().getTime());
                // An empty reply marks the end of paging; on page 1 it also swaps the content for
                // the error view.
                if (result.isEmpty()) {
                    isLastPage = true;
                    if (pageNo == 1) {
                        layout_content.setVisibility(View.GONE);
                        bg_error.setVisibility(View.VISIBLE);
                    }
                } else {
                    bg_error.setVisibility(View.GONE);
                    layout_content.setVisibility(View.VISIBLE);
                    // A fresh page 1 drops the old rows and hides the rocket before appending.
                    // Example: 20 rows on page 1 plus 20 on page 2 leave 40 in allDataList.
                    if (pageNo == 1) {
                        allDataList.clear();
                        if (iv_rocket != null) {
                            iv_rocket.setVisibility(View.GONE);
                        }
                    }
                    allDataList.addAll(result);
                    if (goodsListAdapter != null) {
                        // The adapter gets the same list object each time, so later appends show
                        // after notifyDataSetChanged.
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
                // Only a page-1 failure clears the list and shows the error view. A failed later
                // page leaves the rows already shown in place and steps pageNo back.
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
                // Stepping back means the next onLoadMore asks again for the failed page: a failed
                // page 3 sets pageNo to 2, and the next load more requests 3 again.
                if (pageNo > 1) {
                    pageNo--;
                }
            }
        }).sendEmptyMessage(0);
    }

    @Override
    public void onBusinessClick(GoodsBusinessModel businessModel) {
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
        // Shows the scroll-to-top rocket once the first visible position passes 5 and hides it
        // again at 5 or less; isRocketShow keeps setVisibility from running on every scroll event.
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
        // Selecting position 0 jumps to the very top, header included.
        if (view == iv_rocket) {
            if (listview_goods != null) {
                listview_goods.setSelection(0);
            }
        }
    }
    /**
     * 收到 WEB_REFRESH 时刷新列表
     */
    @Subscribe
    public void refreshWeb(String msg) {
        // Any other String posted on EventBus is ignored; a match only redraws the current rows
        // and fetches nothing.
        if (msg.equals("WEB_REFRESH")) {
            goodsListAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initView, which runs again when the view is rebuilt.
        EventBus.getDefault().unregister(this);
    }


    //分类列表
    public class HorizontalGoodAllAdapter extends BaseAdapter {
        String[] titles;
        String[] imglists;
        private Context context;
        public HorizontalGoodAllAdapter(Context context) {
            this.context=context;
        }

        public void setDataList(String[] titles,String[] imglists) {
            this.titles = titles;
            this.imglists =imglists;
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
            // Every item reports id 0; nothing here reads the ids.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final HomeHoriViewHolder viewHolder;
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
            // Disk and memory caching are both off, so each bind loads the image again, with the
            // default drawable shown while loading and on error.
            Glide.with(context).load(imglists[position])
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .error(R.drawable.img_default_contract)
                    .placeholder(R.drawable.img_default_contract)
                    .dontAnimate()
                    .into(new GlideDrawableImageViewTarget(viewHolder.image));
            // 点击
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    String title = titles[position];
                    String cat = null;
                    Intent intent = new Intent(getContext(), GoodsSearchResultActivity.class);
                    intent.putExtra("title",title);
                    // The cat extra is put as null; the target activity gets only the title to
                    // search on.
                    intent.putExtra("cat",cat);
                    startActivity(intent);
                }
            });
            return convertView;
        }
        /**
         * Holds the row's views in the row's tag, so a recycled row skips findViewById.
         */
        public class HomeHoriViewHolder {
            public ImageView image;
            public TextView title;
        }
    }

}
