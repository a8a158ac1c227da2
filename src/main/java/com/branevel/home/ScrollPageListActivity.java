/*
 * Shows one list of product entries fetched for an itemId taken from the launching Intent, with no
 * paging and no pull-to-refresh. onCreate wires the list to a GoodsListAdapter and sends a single
 * request. A reply replaces the adapter's rows only when it carries at least one entry, and the
 * footer always returns to the no-more-data state. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy; a WEB_REFRESH string event redraws the rows already
 * shown.
 */
package com.branevel.home;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import base.BaseActivity;

import com.branevel.AccountUtil;
import com.branevel.ActivityHandler;
import com.branevel.R;
import com.branevel.util.StatusBarCompat;
import com.library.ui.dragrefresh.DragRefreshListView;
import com.library.util.ToastTools;

import java.util.List;

import net.InterfaceManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 滚动切换列表数据
 */

public class ScrollPageListActivity extends BaseActivity implements View.OnClickListener, DragRefreshListView.DragRefreshListViewListener {
    /**
     * Read once when the activity is constructed. If it is empty, addProcutCollected sends no
     * request.
     */
    private String baseIP = AccountUtil.getBaseIp();
    /**
     * 列表控件
     */
    private DragRefreshListView listView;
    private GoodsListAdapter goodsListAdapter;

    private String itemId;
    private RelativeLayout navigation_back;

    /**
     * Holds the last non-empty result list, which is also handed to the adapter.
     */
    private List<InterfaceManager.SearchProductInfoEx> allDateResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarCompat.setStatusBarColor(this, 0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrollpage_list);
        EventBus.getDefault().register(this);
        hideNavigationBar(true);
        listView = (DragRefreshListView) findViewById(R.id.listview);
        navigation_back = (RelativeLayout) findViewById(R.id.iv_detailback);
        navigation_back.setOnClickListener(this);
        goodsListAdapter = new GoodsListAdapter(this);


        listView.setAdapter(goodsListAdapter);
        // The footer starts in the no-more-data state with gray text. Header dragging and auto
        // load-more are switched off because this screen only ever makes one request.
        listView.setFooterViewState(3, "无更多数据", Color.GRAY);
        listView.setHeaderViewEnable(false);
        listView.setAutoLoadMore(false);
        listView.setDragRefreshListViewListener(this);

        // A missing extra yields null, and that null is still passed to the request.
        itemId = getIntent().getStringExtra("itemId");
        addProcutCollected(itemId);
    }

    @Override
    public void onClick(View v) {
        if (v == navigation_back) {
            finish();
        }
    }


    /**
     * Left empty because the list is loaded only once, from onCreate.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // A manual load-more only resets the footer, because there is no further page to fetch.
        listView.setFooterViewState(3, "无更多数据", Color.GRAY);
    }

    /**
     * Fetches the list for itemId once. Any reply or failure hides the progress indicator and
     * restores the no-more-data footer; a failure also shows a toast. With an empty base address
     * the indicator stays shown.
     */
    public void addProcutCollected(String itemId) {
        showProgressMum();
        // The footer is switched to state 2 while the request is in flight; both callbacks set it
        // back to state 3.
        listView.setFooterViewState(2);
        if (!TextUtils.isEmpty(baseIP)) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseIP)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            InterfaceManager.ScrollPageList callFunc = retrofit.create(InterfaceManager.ScrollPageList.class);
            Call<InterfaceManager.ScrollPageListResponse> call = callFunc.get(itemId);
            call.enqueue(new Callback<InterfaceManager.ScrollPageListResponse>() {
                @Override
                public void onResponse(Call<InterfaceManager.ScrollPageListResponse> call, Response<InterfaceManager.ScrollPageListResponse> response) {
                    hideProgressMum();
                    // The footer is restored before the body is checked. A missing or empty result
                    // therefore still ends in the no-more-data state, and the adapter keeps the
                    // rows it had.
                    showNoMoreData();
                    if (response.body() != null) {
                        if (response != null && response.body().result != null && response.body().result.size() > 0) {
                            allDateResult = response.body().result;
                            goodsListAdapter.setDataList(allDateResult);
                            goodsListAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFailure(Call<InterfaceManager.ScrollPageListResponse> call, Throwable t) {
                    t.printStackTrace();
                    hideProgressMum();
                    showNoMoreData();
                    ToastTools.showShort(ScrollPageListActivity.this, "请求失败");
                }
            });
        }
    }

    /**
     * Sets the footer back to state 3 from a handleMessage callback. The change is sent through
     * ActivityHandler with a zero delay rather than applied directly.
     */
    private void showNoMoreData() {
        ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {
            @Override
            public void handleMessage(Message msg) {
                listView.setFooterViewState(3, "无更多数据", Color.GRAY);
            }
        }).sendEmptyMessageDelayed(0, 0);
    }

    /**
     * 收到刷新消息时刷新列表
     *
     * @param msg
     */
    @Subscribe
    public void refreshWeb(String msg) {
        // Only redraws the adapter's current rows; no new request is made.
        if (msg.equals("WEB_REFRESH")) {
            goodsListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so EventBus stops delivering String events
        // once the activity is destroyed.
        EventBus.getDefault().unregister(this);
    }

}
