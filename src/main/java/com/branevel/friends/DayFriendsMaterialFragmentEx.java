/*
 * Shows material items from two presenter sources in a pull-to-refresh RecyclerView, with three
 * filter buttons. onCreateView builds the list around allDataList, and initData requests page 1
 * straight away. Pull-to-refresh and load-more both go through loadData. It waits briefly on an io
 * thread, then on the main thread adjusts the page counters and requests the first source. Each
 * first-source reply is appended and then triggers the request for the second source's page, so
 * the rows run first source then second source, page by page. Failures step the counters back so
 * the next load-more repeats the failed page.
 */
package com.branevel.friends;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevel.R;
import com.branevel.activity.BaseFragment;
import com.branevel.live.SimpleRefreshHeadView;
import com.zaldelia.pull.PullListener;
import com.zaldelia.pull.PullRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.InterfaceManager;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DayFriendsMaterialFragmentEx extends BaseFragment implements DayFriendPresenter.IFriendsListener, DayFriendPresenter.IFriendsExListenerEx, View.OnClickListener, PullListener {

	private PullRecyclerView recyclerView;
	private DayFriendsRecyclerAdapter recycleAdapter;
	private DayFriendPresenter presenter;
	private LinearLayoutManager layoutManager;
	private TextView btnAll;
	private TextView btnMaterial;
	private TextView btnSoul;
	private LinearLayout buttonLayout;
	/**
	 * This same list object is handed to the adapter in onCreateView, so clearing it and notifying
	 * empties the shown rows.
	 */
	private List<InterfaceManager.MaterialData> allDataList = new ArrayList<>();

	public DayFriendsMaterialFragmentEx() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment2, container, false);
		Log.d("wpa", "营销素材");
		recyclerView = view.findViewById(R.id.recyclerView);

		recycleAdapter = new DayFriendsRecyclerAdapter(getContext(), "Material");
		layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// Refresh and load-more call back into this fragment through PullListener. The first
		// source's replies later switch load-more on or off.
		recyclerView
				.setHeadRefreshView(new SimpleRefreshHeadView(getContext()))
				.setMoreRefreshView(new FriendsRefreshMoreView(getContext()))
				.setUseLoadMore(true)
				.setUseRefresh(true)
				.setPullLayoutManager(layoutManager)
				.setPullListener(this)
				.setPullItemAnimator(null)
				.build(recycleAdapter);

		// The adapter shares allDataList from the start, before initData sends the first request.
		recycleAdapter.setDataList(allDataList);
		initData();
		btnAll = view.findViewById(R.id.btn_all);
		btnMaterial = view.findViewById(R.id.btn_material);
		btnSoul = view.findViewById(R.id.btn_soul);
		btnAll.setOnClickListener(this);
		btnMaterial.setOnClickListener(this);
		btnSoul.setOnClickListener(this);
		return view;
	}


	@Override
	public void onRefresh() {
		// Both paths use a 10 ms delay. The pull view is completed in loadData's onNext, not here.
		loadData(10, false);
	}

	@Override
	public void onLoadMore() {
		loadData(10, true);
	}

	boolean isLastPage;
	/**
	 * Waits `sleep` ms on an io thread, then continues on the main thread. isLoadMore chooses
	 * between load-more (true) and refresh (false).
	 */
	private void loadData(final long sleep, final boolean isLoadMore) {
		Observable
			.create(new Observable.OnSubscribe<String[]>() {
				@Override
				public void call(Subscriber<? super String[]> subscriber) {
					// This runs on an io thread because of subscribeOn, so the sleep does not
					// block the UI. observeOn brings onNext back to the main thread.
					SystemClock.sleep(sleep);
					subscriber.onNext(new String[new Random().nextInt(2)]);
					subscriber.onCompleted();

				}
			})
			.observeOn(AndroidSchedulers.mainThread())
			.subscribeOn(Schedulers.io())
			.subscribe(new Subscriber<String[]>() {
				@Override
				public void onCompleted() {

				}

				@Override
				public void onError(Throwable e) {

				}

				@Override
				public void onNext(String[] arr) {
					// Load-more advances both counters together. Refresh goes back to page 1 and
					// clears the rows; a reply still pending for the old presenter is dropped.
					if (isLoadMore) {
						pageNo1++;
						pageNo2++;
					} else {
						pageNo1 = 1;
						pageNo2 = 1;
						allDataList.clear();
						presenter.setFriendsExListenerEx(null);
						presenter = new DayFriendPresenter();
						presenter.setFriendsExListenerEx(DayFriendsMaterialFragmentEx.this);
					}
					presenter.requestMaterialType(pageNo1, materialType, materialType2);
					// Notifying now makes a refresh's cleared list show empty until the reply
					// arrives.
					recycleAdapter.notifyDataSetChanged();
					// The pull indicator ends once the request is sent, not when its data comes
					// back.
					recyclerView.onComplete(true);
				}
			});
	}

	private String materialType2 = "3";
	/**
	 * Second argument of every request. Nothing in this class changes it.
	 */
	private int materialType = 1;
	private int pageNo1 = 1;
	private int pageNo2 = 1;
	private List<InterfaceManager.MaterialData> DataList1 = new ArrayList<>();
	private List<InterfaceManager.MaterialData> DataList2 = new ArrayList<>();
	/**
	 * Only this first presenter gets setFriendsListener. The presenters created on refresh
	 * register just the Ex listener.
	 */
	private void initData() {
		presenter = new DayFriendPresenter();
		presenter.setFriendsListener(this);
		presenter.setFriendsExListenerEx(this);
		presenter.requestMaterialType(pageNo1, materialType, materialType2);
	}

	private void setButtonLayoutType() {
		btnAll.setTextColor(Color.parseColor("#999999"));
		btnMaterial.setTextColor(Color.parseColor("#999999"));
		btnSoul.setTextColor(Color.parseColor("#999999"));
	}

	@Override
	public void onClick(View v) {

		// The filter value changes and the rows are cleared before refreshContent restarts from
		// page 1 with the new value.
		if (v == btnAll) {
			setButtonLayoutType();
			btnAll.setTextColor(Color.parseColor("#fd5b68"));
			materialType2 = "3";
			allDataList.clear();
			refreshContent();
		} else if (v == btnMaterial) {
			setButtonLayoutType();
			btnMaterial.setTextColor(Color.parseColor("#fd5b68"));
			materialType2 = "1";
			allDataList.clear();
			refreshContent();
		} else if (v == btnSoul) {
			setButtonLayoutType();
			btnSoul.setTextColor(Color.parseColor("#fd5b68"));
			materialType2 = "0";
			allDataList.clear();
			refreshContent();
		}
	}

	/**
	 * Resetting both counters to 1 makes the callbacks replace their earlier results instead of
	 * appending to them. The notify after the click's clear removes the old rows before new data
	 * arrives, and a reply still pending for the old presenter is dropped.
	 */
	private void refreshContent() {
		pageNo1 = 1;
		pageNo2 = 1;
		presenter.setFriendsExListenerEx(null);
		presenter = new DayFriendPresenter();
		presenter.setFriendsExListenerEx(this);
		presenter.requestMaterialType(pageNo1, materialType, materialType2);
		recycleAdapter.notifyDataSetChanged();
	}

	@Override
	public void onFriendsDataBack(List<InterfaceManager.TimeLine> dataList) {

	}

	@Override
	public void onFriendsDataError() {

	}

	@Override
	public void onFriendsDataExBack(final List<InterfaceManager.MaterialData> dataList) {
		hideProgressMum();
		post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null && !getActivity().isFinishing()) {
					// An empty or null result sets the isLastPage field and turns load-more off,
					// leaving the shown rows as they are; a page with rows turns it on again.
					if (dataList != null && !dataList.isEmpty()) {
						recyclerView.setUseLoadMore(true);
						// The page-1 check takes earlier staged first-source rows back out before
						// the new ones are appended.
						if ( pageNo1 == 1 && !DataList1.isEmpty()) {
							allDataList.removeAll(DataList1);
							DataList1.clear();
						}
						DataList1.addAll(dataList);
						allDataList.addAll(DataList1);
						DataList1.clear();
						if (recycleAdapter!=null && allDataList!=null && !allDataList.isEmpty()) {
							recycleAdapter.setDataList(allDataList);
							recycleAdapter.notifyDataSetChanged();
							// The second source's page follows the first's rows.
							presenter.requestMaterialType2(pageNo2, materialType, materialType2);
						}
					} else {
						isLastPage = true;
						recyclerView.setUseLoadMore(false);
					}

				}
			}
		});
	}

	@Override
	public void onFriendsDataExBack2(final List<InterfaceManager.MaterialData> dataList) {
		post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null && !getActivity().isFinishing()) {

					if (dataList != null && !dataList.isEmpty()) {
						if (pageNo2 == 1 && !DataList2.isEmpty()) {
							allDataList.removeAll(DataList2);
							DataList2.clear();
						}
						DataList2.addAll(dataList);
						allDataList.addAll(DataList2);
						DataList2.clear();
						if (recycleAdapter!=null && allDataList!=null && !allDataList.isEmpty()) {
							recycleAdapter.setDataList(allDataList);
							recycleAdapter.notifyDataSetChanged();
						}
					} else {
						// An empty second-source reply sets the flag but leaves load-more as it
						// was.
						isLastPage = true;
					}
				}
			}
		});
	}

	@Override
	public void onFriendsData2ExError() {
		// Only the second counter steps back. Example: at 3 and 3 an error leaves 3 and 2, so the
		// next load-more gives 4 and 3 and asks the second source for page 3 again. At page 1 the
		// counter stays put.
		if (pageNo2 > 1) {
			pageNo2--;
		}
	}

	@Override
	public void onFriendsDataExError() {
		hideProgressMum();
		// Both counters step back together, so the next load-more repeats the failed page.
		// Example: at 3 and 3 an error leaves 2 and 2, and load-more asks for page 3 again. At
		// page 1 nothing changes.
		if (pageNo1 > 1) {
			pageNo1--;
			pageNo2--;
		}
	}
}
