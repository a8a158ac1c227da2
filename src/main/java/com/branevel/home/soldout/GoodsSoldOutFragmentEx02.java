/*
 * Shows a pull-to-refresh, paged list of rows fetched from the GetDaySoldOutReq endpoint for one
 * tab, chosen by the position passed to newInstance. onActivityCreated builds the views and asks
 * for page 1. After that, onRefresh and onLoadMore move the page counter and call getListData,
 * which sends the page, the main fragment's type and the tab's id from titleId. The callback
 * gathers every page into allDataList, hands the whole list to the SoldOutListAdapter, and treats
 * an empty page as the end. A rocket button appears once the list has scrolled down and jumps back
 * to the top, and an EventBus string can make the rows bind again.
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
 * 商品分类
 */
public class GoodsSoldOutFragmentEx02 extends BaseFragment implements DragRefreshListView.DragRefreshListViewListener,
        GoodsBusinessPopView.OnBusinessPopListener, View.OnClickListener, DragRefreshListView.ScrollStateChangeListener {
    /**
     * 列表
     */
    private DragRefreshListView listview_goods;
    /**
     * Holds the rows on screen; getListData gives it allDataList after each successful page.
     */
    private SoldOutListAdapter goodsListAdapter;
    /**
     * The page the next request sends. It starts at 1, onRefresh resets it, onLoadMore raises it,
     * and a failed request above page 1 lowers it again.
     */
    private int page = 1;
    public boolean isInnerSearch;
    /**
     * 是否为最后一页
     */
    boolean isLastPage;
    /**
     * tab的标题
     */
    public static String itemTitle = "";
    private View view_line;
    /**
     * Index into titleId, taken from the "position" argument. It must be 0 to 16, since titleId
     * has 17 entries and any other value throws when getListData builds its call.
     */
    private int mCurrentPosition = 0;
    /**
     * 平台
     */
    public static String platform;
    /**
     * Every row received since the last page-1 response, in page order.
     */
    private List<InterfaceManager.GetDaySoldOutResponse.DaySoldOutDetails> allDataList=new ArrayList<>();
    private ImageView iv_rocket;
    private LinearLayout bg_error;
    private LinearLayout layout_content;
    /**
     * The category id sent with each request, picked by mCurrentPosition. The first and last
     * entries are both "0", so positions 0 and 16 ask for the same id.
     */
    private String[] titleId={"0","1","2","3","4","5","6","7","9","8","10","12","15","11","13","16","0"};

    public static GoodsSoldOutFragmentEx02 newInstance(int position) {
        GoodsSoldOutFragmentEx02 fragment = new GoodsSoldOutFragmentEx02();
        // The position goes in the fragment's arguments; onActivityCreated reads it.
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment must be created through newInstance, which supplies the argument read here.
        mCurrentPosition = getArguments().getInt("position");
        setContentView(R.layout.fragment_goodscat_ex);
        EventBus.getDefault().register(this);
        // initView looks up views under getView(), so it runs after setContentView. It also runs
        // before onRefresh, whose callbacks use listview_goods and goodsListAdapter.
        initView();
        // platform is static, so this fixed value is shared by every instance of this class.
        platform = "淘宝";
        onRefresh();
        startRequest();
    }

    private void initView() {
        listview_goods = (DragRefreshListView) getView().findViewById(R.id.listview_goods);//触底加载
        goodsListAdapter = new SoldOutListAdapter(getContext());
        listview_goods.setAdapter(goodsListAdapter);
        listview_goods.setDragRefreshListViewListener(this);
        listview_goods.setFooterDividersEnabled(false);
        // State 2 is the footer restored whenever a page comes back with rows; state 3 marks the
        // end of the list.
        listview_goods.setFooterViewState(2);
        listview_goods.setAutoLoadMore(true);
        listview_goods.setScrollStateChangeListener(this);
        listview_goods.refreshComplete(true, new Date().getTime());
        view_line = getView().findViewById(R.id.view_line);
        iv_rocket = (ImageView) getView().findViewById(R.id.iv_rocket);
        iv_rocket.setOnClickListener(this);
        bg_error = (LinearLayout) getView().findViewById(R.id.bg_error);
        layout_content = (LinearLayout) getView().findViewById(R.id.layout_content);

        // Filled from GoodsUtil with index mCurrentPosition - 1, so position 0 passes -1. Any
        // exception from that lookup is printed and initView carries on.
        HorizontalGoodAllAdapter horizontalGoodAllAdapter = new HorizontalGoodAllAdapter(getContext());
        try {
            horizontalGoodAllAdapter.setDataList(GoodsUtil.getTitleText(mCurrentPosition - 1), GoodsUtil.getImgArray(mCurrentPosition - 1));
            horizontalGoodAllAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When GoodsUtil reports that titles are still needed, a RefreshHomeEvent is posted on the
        // default bus.
        if (GoodsUtil.needReqTitle()) {
            EventBus.getDefault().post(new RefreshHomeEvent());
        }
    }

    @Override
    public void onRefresh() {
        isLastPage = false;
        page = 1;
        getListData();
    }

    @Override
    public void onLoadMore() {
        // Once isLastPage is set, reaching the bottom sends nothing and page stays put until
        // onRefresh clears the flag.
        if (!isLastPage) {
            page++;
            getListData();
        }
    }

    /*数据请求*/
    public void startRequest() {
        // If the views are not built yet, one retry runs 200 ms later; if the list is still
        // missing then, nothing happens.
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
     * One client for all instances of this class, with 30 second connect, read and write timeouts;
     * each Retrofit built in getListData reuses it.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    public void getListData(){
        // With an empty base address no request is sent, and the rows, page and refresh indicator
        // stay as they are.
        String baseIP = AccountUtil.getBaseIp();
        if (!TextUtils.isEmpty(baseIP)) {
            // Retrofit is rebuilt on every call, so a changed base address from AccountUtil
            // applies to the next request.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseIP)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            InterfaceManager.GetDaySoldOutReq callFunc = retrofit.create(InterfaceManager.GetDaySoldOutReq.class);
            // Captured because page can change while this call is in flight: onRefresh may reset
            // it or onLoadMore raise it.
            final int requestPage = page;
            // GoodsSoldOutMainFragment.type is read at the moment of the call, so a later change
            // affects only later requests.
            Call<InterfaceManager.GetDaySoldOutResponse> call = callFunc.get(page,GoodsSoldOutMainFragment.type, titleId[mCurrentPosition]);

            call.enqueue(new Callback<InterfaceManager.GetDaySoldOutResponse>() {
                @Override
                public void onResponse(Call<InterfaceManager.GetDaySoldOutResponse> call, Response<InterfaceManager.GetDaySoldOutResponse> response) {
                    // A response with no body or a null result list changes nothing: the rows,
                    // footer and isLastPage keep their values and refreshComplete is not called.
                    if (response.body() != null && response.body().result != null) {
                        List<InterfaceManager.GetDaySoldOutResponse.DaySoldOutDetails> daySoldOutDetails = response.body().result;
                        // The page this request was sent with: page 1 replaces the list.
                        if (requestPage == 1) {
                            allDataList.clear();
                        }
                        // Example: page 1 brings 20 rows and page 2 brings 20, so the adapter then
                        // holds all 40. A new page-1 response starts over from its own rows.
                        allDataList.addAll(daySoldOutDetails);
                        // An empty page is the last one: the footer says so and load-more stops
                        // until a page with rows comes back.
                        isLastPage = daySoldOutDetails.isEmpty();
                        if (isLastPage) {
                            listview_goods.setFooterViewState(3, "无更多数据", Color.GRAY);
                        } else {
                            listview_goods.setFooterViewState(2);
                        }
                        goodsListAdapter.setDataList(allDataList);
                        goodsListAdapter.notifyDataSetChanged();
                        listview_goods.refreshComplete(true, new Date().getTime());
                    }
                }

                @Override
                public void onFailure(Call<InterfaceManager.GetDaySoldOutResponse> call, Throwable t) {
                    // The list keeps its rows; the refresh indicator closes and the page that
                    // failed is asked for again by the next load-more.
                    t.printStackTrace();
                    listview_goods.refreshComplete(false, new Date().getTime());
                    // This uses the field, not requestPage. Example: page 3 fails, page drops to
                    // 2, and the next load-more raises it to 3 again; a failed page 1 stays at 1.
                    if (page > 1) {
                        page--;
                    }
                }
            });

        }
    }

    /**
     * Adapter over two parallel arrays of titles and image addresses; a click on a cell opens the
     * search screen for that cell's title.
     */
    public class HorizontalGoodAllAdapter extends BaseAdapter {
        /**
         * titles drives getCount. imglists must be at least as long, because getView reads it at
         * the same index.
         */
        String[] titles;
        String[] imglists;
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
            // With no data set, the adapter reports zero rows, so getView is never asked for a
            // row.
            return titles != null ? titles.length : 0;
        }

        @Override
        public Object getItem(int position) {
            // A position at or past the end gives null instead of throwing.
            return titles != null && position < titles.length ? titles[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HomeHoriViewHolder viewHolder = null;
            // A recycled view carries its holder as a tag, so only new views are inflated and
            // searched for their children.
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
            // Disk and memory caching are both off, so each bind loads the image afresh; the same
            // default drawable shows while loading and on error.
            Glide.with(context).load(imglists[position]).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.drawable
                    .img_default_contract).placeholder(R.drawable.img_default_contract).dontAnimate().into(new GlideDrawableImageViewTarget(viewHolder.image));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title is read at click time from the array the adapter holds then. The
                    // search screen gets it with a null "cat" extra.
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

    @Override
    public void onBusinessClick(GoodsBusinessModel businessModel) {
        // Clearing the adapter empties the screen at once. allDataList itself is cleared only when
        // a page-1 answer comes back.
        if (goodsListAdapter != null) {
            goodsListAdapter.clearData();
            goodsListAdapter.notifyDataSetChanged();
        }
        // startRequest sets the header state, whose onRefresh call fetches page 1 again.
        startRequest();
    }

    /**
     * Tracks whether the rocket is showing, so setVisibility runs only when that state flips.
     */
    private boolean isRocketShow = false;

    @Override
    public void onItemsDisappear(int startPosition, int endPosition, boolean isUp) {

    }

    @Override
    public void onItemsVisible(int startPosition, int endPosition, boolean isUp) {
        //显示火箭
        if (startPosition > 5) {
            // Example: a first visible index of 6 shows the rocket, and scrolling back to 5 or
            // less hides it.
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
                listview_goods.setSelection(0);
            }
        }
    }

    /**
     * Receives every String posted on the default EventBus. Only "WEB_REFRESH" acts, binding the
     * rows again from the data the adapter already holds, with no new request.
     */
    @Subscribe
    public void refreshWeb(String msg) {
        if (msg.equals("WEB_REFRESH")) {
            goodsListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onActivityCreated, so the bus stops delivering strings
        // once the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
