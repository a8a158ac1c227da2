/*
 * Shows one category page of sold-out goods as a paged list with pull-to-refresh. The position
 * from the arguments picks the category id sent with each request and the title and image rows for
 * an inner horizontal adapter. onRefresh resets to page 1, and onLoadMore moves to the next page
 * until an empty page marks the end. getListData sends the page, the type from
 * GoodsSoldOutMainFragment and the category id, then replaces or extends allDataList. A failed
 * request rolls the page counter back. A rocket button appears once the list scrolls past its
 * early rows, and tapping it jumps to the top.
 */
package com.branevel.home.soldout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.branevel.AccountUtil;
import com.branevel.R;
import com.branevel.activity.BaseFragment;
import com.branevel.event.RefreshHomeEvent;
import com.branevel.home.GoodsUtil;
import com.branevel.live.GoodsBusinessModel;
import com.branevel.live.GoodsBusinessPopView;
import com.branevel.search.GoodsSearchResultActivity;
import com.library.ui.dragrefresh.DragRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.InterfaceManager;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 售罄商品列表
 */
public class GoodsSoldOutFragmentEx01 extends BaseFragment implements DragRefreshListView.DragRefreshListViewListener, GoodsBusinessPopView.OnBusinessPopListener, View.OnClickListener, DragRefreshListView.ScrollStateChangeListener {
    /**
     * 列表控件
     */
    private DragRefreshListView listview_goods;

    private SoldOutListAdapter goodsListAdapter;

    /**
     * 1-based page number for the next request. onLoadMore increments it before fetching, and a
     * failed fetch decrements it again while it is above 1.
     */
    private int page = 1;
    /**
     * Set by an empty page and cleared on refresh. onLoadMore requests the next page only while
     * this is false.
     */
    boolean isLastPage;

    /**
     * 标题
     */
    public static String itemTitle = "";

    /**
     * 货源区分
     */
    public static String platform;

    public boolean isInnerSearch;

    private View view_line;
    private ImageView iv_rocket;

    private LinearLayout bg_error;

    /**
     * Accumulates every row received since the last page-1 reply, and is passed to the adapter
     * after each reply.
     */
    private List<InterfaceManager.GetDaySoldOutResponse.DaySoldOutDetails>
            allDataList = new ArrayList<InterfaceManager.GetDaySoldOutResponse.DaySoldOutDetails>();


    /**
     * This page's position, handed in the arguments by newInstance.
     */
    private int mCurrentPosition = 0;
    private LinearLayout layout_content;

    /**
     * Stores the position in the arguments Bundle, where onActivityCreated reads it back;
     * arguments are kept when the framework recreates the fragment.
     */
    public static GoodsSoldOutFragmentEx01 newInstance(int position) {
        GoodsSoldOutFragmentEx01 fragment = new GoodsSoldOutFragmentEx01();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 各分类位置对应的请求分类id
     */
    private String[] titleId = new String[]{
            "0", "1", "2", "3", "4", "5", "6", "7", "9", "8", "10", "12", "15", "11",
            "13"
            , "16", "0"
    };


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This position indexes titleId directly, and position minus one indexes GoodsUtil's title
        // and image arrays.
        mCurrentPosition = getArguments().getInt("position");
        setContentView(R.layout.fragment_goodscat_ex);
        initView();

        // platform is static, so this value is shared by every instance and is set again each time
        // a page is created.
        platform = "淘宝";
        // onRefresh does the fetch. startRequest calls setHeaderViewState, which calls onRefresh
        // again.
        onRefresh();
        startRequest();
    }

    private void initView() {
        // Registered here and unregistered in onDestroy, so refreshWeb receives String events for
        // the whole life of the fragment.
        EventBus.getDefault().register(this);
        listview_goods = (DragRefreshListView) getView().findViewById(R.id.listview_goods);
        goodsListAdapter = new SoldOutListAdapter(getContext());
        listview_goods.setAdapter(goodsListAdapter);
        listview_goods.setDragRefreshListViewListener(this);
        listview_goods.setFooterDividersEnabled(false);
        // The footer starts in state 2. After each reply with a result, getListData switches it
        // between state 2 and the no-more-data state 3.
        listview_goods.setFooterViewState(2);
        listview_goods.setAutoLoadMore(true);
        listview_goods.setScrollStateChangeListener(this);
        listview_goods.refreshComplete(true, new Date().getTime());

        view_line = getView().findViewById(R.id.view_line);
        iv_rocket = (ImageView) getView().findViewById(R.id.iv_rocket);
        iv_rocket.setOnClickListener(this);

        bg_error = (LinearLayout) getView().findViewById(R.id.bg_error);

        layout_content = (LinearLayout) getView().findViewById(R.id.layout_content);

        HorizontalGoodAllAdapter horizontalGoodAllAdapter = new HorizontalGoodAllAdapter(getContext());
        try {
            // For position 0 the index here is -1. If GoodsUtil throws, the exception is printed,
            // titles stays null and the adapter reports a count of 0.
            horizontalGoodAllAdapter.setDataList(GoodsUtil.getTitleText((mCurrentPosition - 1)), GoodsUtil.getImgArray(mCurrentPosition - 1));
            horizontalGoodAllAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (GoodsUtil.needReqTitle()) {
            EventBus.getDefault().post(new RefreshHomeEvent());
        }
    }

    @Override
    public void onRefresh() {
        // Clearing isLastPage lets load-more work again after the list has reached its end.
        isLastPage = false;
        page = 1;
        getListData();
    }

    @Override
    public void onLoadMore() {
        // Once an empty page has been seen, load-more does nothing and page stays where it is.
        if (!isLastPage) {
            page++;
            getListData();
        }
    }

    /**
     * If the list view is not bound yet, this retries once after 200 ms. If the view is still null
     * at that point, nothing happens.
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
     * One client shared by every instance and every request, with 30-second connect, read and
     * write timeouts. Each getListData call builds a new Retrofit around it.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    public void getListData() {

        // Read on every request, so a base address set later is picked up. When it is empty,
        // nothing is sent and the list, footer and page counter stay as they are.
        String baseIP = AccountUtil.getBaseIp();
        if (!TextUtils.isEmpty(baseIP)) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseIP)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            InterfaceManager.GetDaySoldOutReq callFunc = retrofit.create(InterfaceManager.GetDaySoldOutReq.class);
            // Captured now because page can change before the reply arrives. For example, a
            // load-more can raise page to 3 while the page-2 reply is still pending, and that
            // reply must still append rather than replace.
            final int requestPage = page;
            // titleId is indexed by position: position 8 sends category "9", position 9 sends "8",
            // and position 16 sends "0", the same as position 0. Positions above 16 throw
            // ArrayIndexOutOfBoundsException here.
            Call<InterfaceManager.GetDaySoldOutResponse> call = callFunc.get(page, GoodsSoldOutMainFragment.type, titleId[mCurrentPosition]);
            call.enqueue(new Callback<InterfaceManager.GetDaySoldOutResponse>() {
                @Override
                public void onResponse(Call<InterfaceManager.GetDaySoldOutResponse> call,
                                       Response<InterfaceManager.GetDaySoldOutResponse> response) {
                    // A null body or null result leaves the rows, the footer and the refresh
                    // indicator unchanged.
                    if (response.body() != null) {
                        if (response.body().result != null) {
                            List<InterfaceManager.GetDaySoldOutResponse.DaySoldOutDetails> daySoldOutDetails = response.body().result;
                            // The page this request was sent with: page 1 replaces the list.
                            if (requestPage == 1) {
                                allDataList.clear();
                            }
                            allDataList.addAll(daySoldOutDetails);
                            // An empty page is the last one: the footer says so and load-more
                            // stops until a page with rows comes back.
                            isLastPage = daySoldOutDetails.isEmpty();
                            if (isLastPage) {
                                listview_goods.setFooterViewState(3, "无更多数据", Color.GRAY);
                            } else {
                                listview_goods.setFooterViewState(2);
                            }

                            goodsListAdapter.setDataList(allDataList);
                            goodsListAdapter.notifyDataSetChanged();
                            // Closes the header indicator as successful, stamped with the time of
                            // this reply.
                            listview_goods.refreshComplete(true, new Date().getTime());
                        }
                    }
                }

                @Override
                public void onFailure(Call<InterfaceManager.GetDaySoldOutResponse> call, Throwable t) {
                    t.printStackTrace();
                    // The refresh indicator closes and the page that failed is asked for again
                    // by the next load-more.
                    listview_goods.refreshComplete(false, new Date().getTime());
                    if (page > 1) {
                        page--;
                    }
                }
            });
        }
    }

    /**
     * 清空列表并重新请求
     *
     * @param businessModel
     */
    @Override
    public void onBusinessClick(GoodsBusinessModel businessModel) {
        // The null check covers a click before initView has built the adapter. Clearing empties
        // the view at once, and startRequest then reloads from page 1.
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
        // With startPosition 6 the rocket is shown, and with 5 or less it is hidden. isRocketShow
        // keeps setVisibility from being called again on every scroll callback that does not
        // change the state.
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

    /**
     * Tracks whether onItemsVisible last showed the rocket. It is read before each change so that
     * a visibility change is applied only once per crossing.
     */
    private boolean isRocketShow = false;

    @Override
    public void onClick(View view) {
        if (view == iv_rocket) {
            if (listview_goods != null) {
                // setSelection jumps straight to the first row without a scroll animation.
                listview_goods.setSelection(0);
            }
        }
    }

    /**
     * 收到刷新消息时刷新列表
     *
     * @param msg
     */
    @Subscribe
    public void refreshWeb(String msg) {
        // Redraws the rows already held by the adapter; no request is made.
        if (msg.equals("WEB_REFRESH")) {
            goodsListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Adapter for a category's title and image pairs, which initView takes from GoodsUtil for
     * position minus one.
     */
    public class HorizontalGoodAllAdapter extends BaseAdapter {

        private Context context;
        String[] titles;
        String[] imglists;

        public HorizontalGoodAllAdapter(Context context) {
            this.context = context;
        }

        /**
         * Both arrays are kept as passed. getView indexes imglists with the same position as
         * titles, so imglists must be at least as long as titles.
         */
        public void setDataList(String[] titles, String[] imglists) {
            this.titles = titles;
            this.imglists = imglists;
        }

        @Override
        public int getCount() {
            // A null title array, for example after GoodsUtil threw in initView, gives an empty
            // adapter.
            return titles == null ? 0 : titles.length;
        }

        @Override
        public Object getItem(int position) {
            // A position past the end of the array returns null instead of throwing.
            if (titles != null && position < titles.length) {
                return titles[position];
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HomeHoriViewHolder viewHolder;
            // A new row is inflated only when no recycled view is offered. Its holder is stored in
            // the view's tag so that a reuse skips the findViewById calls.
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

            // Images bypass both Glide's disk cache and memory cache, so every bind loads the
            // image again. The default contract drawable shows while loading and on error.
            Glide.with(context)
                    .load(imglists[position])
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .error(R.drawable.img_default_contract)
                    .placeholder(R.drawable.img_default_contract)
                    .dontAnimate()
                    .into(new GlideDrawableImageViewTarget(viewHolder.image));
            // A new listener is set on every bind and captures the current position, so a recycled
            // row opens the title it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = titles[position];
                    // No category is chosen here, so the search screen receives the title and a
                    // null cat extra.
                    String cat = null;

                    // The intent is built and started through the enclosing fragment's context,
                    // not the adapter's stored context.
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
