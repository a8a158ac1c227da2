/*
 * Shows one category page of the daily sold-out list. The position passed to newInstance picks a
 * category id, and each request sends the page number, that id and the shared type from
 * GoodsSoldOutMainFragment. onRefresh resets to page 1 and onLoadMore moves to the next page; both
 * go through getListData, whose asynchronous callback replaces or extends allDataList and passes
 * it to the adapter and footer. A back-to-top button appears once the list scrolls past its first
 * rows. The fragment registers with EventBus on creation, unregisters in onDestroy, and redraws
 * the rows when a WEB_REFRESH string event arrives.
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

public class GoodsSoldOutFragmentEx04 extends BaseFragment implements DragRefreshListView.DragRefreshListViewListener, GoodsBusinessPopView.OnBusinessPopListener, View.OnClickListener, DragRefreshListView.ScrollStateChangeListener {

    /**
     * Static, so every instance shares one value; onActivityCreated sets it to a fixed label each
     * time a page is created.
     */
    public static String platform;//当前平台


    /**
     * This page's position, handed in the arguments by newInstance; it picks titleId and the
     * guide lookup.
     */
    private int mCurrentPosition = 0;
    /**
     * One client shared by all instances, with 30-second connect, read and write timeouts;
     * getListData builds a Retrofit around it for each request.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .build();

    /**
     * The position goes into the arguments bundle rather than a field, so it is still there when
     * Android re-creates the fragment; onActivityCreated reads it back.
     */
    public static GoodsSoldOutFragmentEx04 newInstance(int position) {
        GoodsSoldOutFragmentEx04 fragment = new GoodsSoldOutFragmentEx04();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Page number of the latest request, starting at 1; onRefresh resets it, onLoadMore raises it
     * and a failed load-more lowers it again.
     */
    private int page = 1;


    /**
     * Rows of every page loaded since the last refresh, in arrival order; the adapter is given
     * this list after each successful response.
     */
    private List<InterfaceManager.GetDaySoldOutResponse.DaySoldOutDetails> allDataList = new ArrayList<>();
    private DragRefreshListView listview_goods;
    private View view_line;
    private ImageView iv_rocket;
    private LinearLayout bg_error, layout_content;

    private SoldOutListAdapter goodsListAdapter;
    public boolean isInnerSearch;
    public static String itemTitle = "";
    /**
     * Category id sent with each request, indexed by page position, which must lie between 0 and
     * 16. The order is not the identity: position 8 sends "9", position 9 sends "8", and positions
     * 0 and 16 both send "0".
     */
    private String [] titleId = {"0","1","2","3","4","5","6","7","9","8","10","12","15","11","13","16","0"};



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Expects the fragment to come from newInstance, which is what puts this bundle in place.
        mCurrentPosition = getArguments().getInt("position");
          setContentView(R.layout.fragment_goodscat_ex);
        // Paired with the unregister in onDestroy; refreshWeb receives nothing without it.
        EventBus.getDefault().register(this);
        // initView must run before onRefresh, because the response callback writes to
        // listview_goods and goodsListAdapter.
        initView();
        platform = "淘宝";
        onRefresh();
        // onRefresh already loads page 1; this sets the header state of the list, which calls
        // onRefresh again.
        startRequest();

    }

    /**
     * Binds the list with its adapter and listeners, the back-to-top button and the layouts, then
     * fills the guide adapter for this page.
     */
    private void initView() {
        listview_goods = (DragRefreshListView) getView().findViewById(R.id.listview_goods);
        goodsListAdapter = new SoldOutListAdapter(getContext());
        listview_goods.setAdapter(goodsListAdapter);
        listview_goods.setDragRefreshListViewListener(this);
        listview_goods.setFooterDividersEnabled(false);
        //设置页脚的状态
        listview_goods.setFooterViewState(2);
        listview_goods.setAutoLoadMore(true);
        listview_goods.setScrollStateChangeListener(this);
        // Marks the list's refresh as complete, successful and stamped with the current time,
        // before any data has loaded.
        listview_goods.refreshComplete(true, new Date().getTime());

        view_line = getView().findViewById(R.id.view_line);
        iv_rocket = (ImageView) getView().findViewById(R.id.iv_rocket);
        iv_rocket.setOnClickListener(this);
        bg_error = (LinearLayout) getView().findViewById(R.id.bg_error);
        layout_content = (LinearLayout) getView().findViewById(R.id.layout_content);
        //引导区域
        HorizontalGoodAllAdapter horizontalGoodAllAdapter = new HorizontalGoodAllAdapter(getContext());
        try{

            // The guide uses the position minus one, so page 1 shows entry 0. If either lookup
            // throws, the exception is printed, setDataList never runs and the guide adapter's
            // count stays 0.
            horizontalGoodAllAdapter.setDataList(GoodsUtil.getTitleText(mCurrentPosition - 1),GoodsUtil.getImgArray(mCurrentPosition - 1));
            horizontalGoodAllAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }


        // When GoodsUtil reports that titles are needed, a RefreshHomeEvent is posted on the
        // default EventBus.
        if(GoodsUtil.needReqTitle()){
            EventBus.getDefault().post(new RefreshHomeEvent());
        }

    }
    /**
     * Set after each successful response to whether that page came back empty; onLoadMore does
     * nothing while it is true, and onRefresh clears it.
     */
    boolean isLastPage;



    @Override
    public void onRefresh() {

        // The flag is cleared first, so a list that had reached its end can load further pages
        // after the refresh.
        isLastPage = false;
        page = 1;
        getListData();
    }

    @Override
    public void onLoadMore() {
        if(!isLastPage){
            // Raised before the request goes out, for example from 2 to 3; getListData sends that
            // value.
            page++;
            getListData();
        }
    }

    /**
     * Puts the list into its header state. If the view is not bound yet, it retries once after 200
     * ms; if the view is still unbound then, nothing happens.
     */
    public void startRequest(){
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
     * Sends one asynchronous request for the current page and updates the list in the callback.
     * The base address is read on every call, so a change takes effect on the next request; when
     * it is empty, no request is made.
     */
    public void getListData() {


        String baseIP = AccountUtil.getBaseIp();
        if(!TextUtils.isEmpty(baseIP)){
            final Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseIP)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            InterfaceManager.GetDaySoldOutReq callFunc = retrofit.create(InterfaceManager.GetDaySoldOutReq.class);
            // Copied into a final local because page can change before the reply arrives, for
            // example when a refresh runs during a load-more; the callback decides whether to
            // replace or append from this copy.
            final int requestPage = page;
            // The type is read from GoodsSoldOutMainFragment at send time, so whatever it holds
            // then is what goes with this request.
            Call<InterfaceManager.GetDaySoldOutResponse> call = callFunc.get(page, GoodsSoldOutMainFragment.type, titleId[mCurrentPosition]);
            call.enqueue(new Callback<InterfaceManager.GetDaySoldOutResponse>() {
                @Override
                public void onResponse(Call<InterfaceManager.GetDaySoldOutResponse> call, Response<InterfaceManager.GetDaySoldOutResponse> response) {

                    // A reply with no body or no result leaves the rows and footer unchanged.
                    if(null != response.body() && null != response.body().result){
                        List<InterfaceManager.GetDaySoldOutResponse.DaySoldOutDetails> daySoldOutDetails = response.body().result;
                        // The page this request was sent with: page 1 replaces the list and
                        // later pages append, e.g. 20 rows followed by 20 more gives 40.
                        if(requestPage == 1){
                            allDataList.clear();
                        }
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
                    // The rows stay as they were; the refresh indicator closes and the page that
                    // failed is asked for again by the next load-more.
                    t.printStackTrace();
                    listview_goods.refreshComplete(false, new Date().getTime());
                    if (page > 1) {
                        page--;
                    }

                }
            });
        }
    }

    /**
     * Empties the adapter's rows and starts a header refresh, which loads page 1 again.
     * allDataList is not cleared here; the page-1 response clears it.
     */
    @Override
    public void onBusinessClick(GoodsBusinessModel businessModel) {

        if (goodsListAdapter != null) {
            goodsListAdapter.clearData();
            goodsListAdapter.notifyDataSetChanged();
        }
        //执行请求
        startRequest();
    }

    @Override
    public void onItemsDisappear(int startPosition, int endPosition, boolean isUp) {

    }

    private boolean isRocketShow = false;

    @Override
    public void onItemsVisible(int startPosition, int endPosition, boolean isUp) {

        // The button shows once the first visible row is past index 5 (index 6, for example) and
        // hides again at index 5 or less. isRocketShow keeps visibility from being set again on
        // every scroll callback.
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
        // Jumps the list straight back to its first row.
        if (view == iv_rocket) {
            if (listview_goods != null) {
                listview_goods.setSelection(0);
            }
        }
    }

    /**
     * EventBus delivers every String posted on the default bus to this method. Only WEB_REFRESH
     * has an effect: it redraws the current rows without sending a new request.
     */
    @Subscribe
    public void refreshWeb(String msg){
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
     * Adapter for the guide strip. titles and imglists are parallel arrays and getView reads both
     * at the same position, so imglists must be at least as long as titles.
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
            // Zero until setDataList runs with arrays, so the adapter is empty until then.
            return titles != null ? titles.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return titles != null && position < titles.length ? titles[position] : null;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HomeHoriViewHolder viewHolder = null;
            // Views are reused through the holder kept in the tag, so only the first bind of a row
            // inflates the layout and looks up its children.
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
            // Both the disk and memory caches are skipped, so the image is fetched again on every
            // bind; the default drawable shows while it loads and on error.
            Glide.with(context).load(imglists[position]).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).error(R.drawable.img_default_contract).placeholder(R.drawable.img_default_contract).
                    dontAnimate().into(new GlideDrawableImageViewTarget(viewHolder.image));
            // The listener captures this bind's position, so a reused view gets a new listener
            // each time it is bound.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = titles[position];
                    String cat = null;
                    // Opens the search results with the tapped title; cat is sent as null.
                    Intent intent = new Intent(getContext(), GoodsSearchResultActivity.class);
                    intent.putExtra("title",title);
                    intent.putExtra("cat",cat);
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
