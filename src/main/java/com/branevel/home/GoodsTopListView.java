/*
 * Shows a paged list of products fetched from the server and appends each new page to the list
 * shown on screen. onCreate sets up the list and its adapter, registers on the default EventBus
 * and requests page 1. Each load-more scroll advances pageNo and requests the next page. A
 * successful non-empty page is appended to result and the adapter is notified. An empty page or a
 * non-success status instead shows a "no more data" footer, and a failed request rolls pageNo
 * back. A "WEB_REFRESH" string event redraws the rows.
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

import java.util.ArrayList;
import java.util.List;

import net.InterfaceManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GoodsTopListView extends BaseActivity implements
		DragRefreshListView.DragRefreshListViewListener,View.OnClickListener {
	DragRefreshListView listView;
	private GoodsListAdapter goodsListAdapter;
	/**
	 * Every successful page is appended here; this same list is passed to the adapter in onCreate.
	 */
	private List<InterfaceManager.SearchProductInfoEx> result = new ArrayList(); // 商品列表数据;
	private  ArrayList allDataResult = new ArrayList();
	/**
	 * Page last requested, starting at 1; onFailure steps it back so a retry asks for the same
	 * page again.
	 */
	private int pageNo = 1;
	/**
	 * Read once when the activity is built; if it is empty, no request is ever sent.
	 */
	private String baseIP = AccountUtil.getBaseIp();
	private RelativeLayout navigation_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		StatusBarCompat.setStatusBarColor(this,0,0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodstop);
		// Required for refreshWeb to receive events; it is undone in onDestroy.
		EventBus.getDefault().register(this);
		hideNavigationBar(true);
		listView = (DragRefreshListView) findViewById(R.id.listview);
		navigation_back = (RelativeLayout)findViewById(R.id.iv_detailback);
		navigation_back.setOnClickListener(this);
		goodsListAdapter = new GoodsListAdapter(this);
		listView.setHeaderViewEnable(false);
		listView.setAdapter(goodsListAdapter);
		listView.setFooterViewState(0);
		listView.setDragRefreshListViewListener(this);
		// The request is asynchronous, so the adapter is given a still-empty list here and rows
		// appear only once the callback notifies it.
		this.addProcutCollected(pageNo);
		if (allDataResult != null) {
			goodsListAdapter.setDataList(result);
		}
		goodsListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Advanced before the request is sent; onFailure undoes this if the call fails.
		pageNo += 1;
		addProcutCollected(pageNo);
		goodsListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		if (view ==navigation_back){
			finish();
		}
	}

	public void addProcutCollected(int pageNo) {
		if (!TextUtils.isEmpty(baseIP)) {
			Retrofit retrofit = new Retrofit.Builder()
					.baseUrl(baseIP)
					.addConverterFactory(
							GsonConverterFactory.create()).build();

			InterfaceManager.GoodsTopReq callFunc = retrofit
					.create(InterfaceManager.GoodsTopReq.class);
			Call<InterfaceManager.GoodsTopResponse> call = callFunc
					.get(pageNo);
			call.enqueue(new retrofit2.Callback<InterfaceManager.GoodsTopResponse>() {
				public void onResponse(Call<InterfaceManager.GoodsTopResponse> call,
									   Response<InterfaceManager.GoodsTopResponse> response) {
					GoodsTopListView.this.showProgressMum();
					if (response != null) {
						InterfaceManager.GoodsTopResponse body = response.body();
						// Only status 1 with a non-empty result adds rows; any other body ends
						// paging with the no-more-data footer.
						if (body != null && body.status == 1) {
							if (body.result != null&&body.result.size()>0) {
								result.addAll(body.result);
								goodsListAdapter.notifyDataSetChanged();
								listView.setFooterViewState(2);
							} else {
								showNoMoreData();
							}
						} else {
							showNoMoreData();
						}
						GoodsTopListView.this.hideProgressMum();
					}
				}

				public void onFailure(Call<InterfaceManager.GoodsTopResponse> call, Throwable t) {
					t.printStackTrace();
					// Example: a load-more moved pageNo from 3 to 4 and the call failed, so it
					// goes back to 3 and the next scroll asks for page 4 again. Page 1 is never
					// lowered.
					if (GoodsTopListView.this.pageNo > 1) {
						GoodsTopListView.this.pageNo--;
					}
					GoodsTopListView.this.hideProgressMum();
					ToastTools.showShort(GoodsTopListView.this,"请求失败");
				}
			});
		}
	}

	private void showNoMoreData() {
		// The footer is set inside handleMessage, after a message sent with zero delay, rather
		// than being set directly here.
		ActivityHandler
				.getInstance(new ActivityHandler.ActivityHandlerListener() {
					public void handleMessage(Message msg) {
						listView.setFooterViewState(
								3, "无更多数据",
								Color.GRAY);
					}
				}).sendEmptyMessageDelayed(0, 0);
	}

	@Subscribe
	public void refreshWeb(String event){
		// Only this exact string causes a redraw; other strings posted on the default bus are
		// ignored.
		if (event.equals("WEB_REFRESH")){
			goodsListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
