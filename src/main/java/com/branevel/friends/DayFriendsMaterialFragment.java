/*
 * Shows a pull-to-refresh, auto-loading list of material items merged from two presenter sources,
 * with three buttons that choose a filter. onActivityCreated sets up the list and adapter first,
 * then wires the presenter and the buttons. Refresh and load-more ask the presenter for page
 * pageNo1 of the first source. Each first-source reply is posted to the UI thread and appended to
 * allDataList, and only then is page pageNo2 of the second source requested, so its rows land
 * after the first's. An empty reply from either source sets isLastPage, which stops load-more
 * paging until the next refresh.
 */
package com.branevel.friends;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevel.R;
import com.branevel.activity.BaseFragment;
import com.library.ui.dragrefresh.DragRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.InterfaceManager;

public class DayFriendsMaterialFragment extends BaseFragment implements DayFriendPresenter.IFriendsListener, DragRefreshListView.DragRefreshListViewListener, DayFriendPresenter.IFriendsExListenerEx, View.OnClickListener {
	private DragRefreshListView listview_dayfriends;
	private DayFriendAdapterEx adapter;
	private DayFriendPresenter presenter;
	/**
	 * Filter value sent as the third argument of every request. The buttons set it to "3", "1" or
	 * "0", and it starts at "3" as the All button leaves it.
	 */
	private String materialType2 = "3";
	/**
	 * Page counters for the two sources. Refresh resets both to 1, and load-more advances both
	 * together.
	 */
	private int pageNo1 = 1;
	private int pageNo2 = 1;
	private TextView btnAll;
	private TextView btnMaterial;
	private TextView btnSoul;
	private LinearLayout buttonLayout;
	/**
	 * Rows the adapter shows: each page's first-source rows followed by that page's second-source
	 * rows. DataList1 and DataList2 only stage one reply while it is appended.
	 */
	private List<InterfaceManager.MaterialData> allDataList = new ArrayList<>();
	private List<InterfaceManager.MaterialData> DataList1 = new ArrayList<>();
	private List<InterfaceManager.MaterialData> DataList2 = new ArrayList<>();
	/**
	 * Set when either source returns no rows. onLoadMore does nothing while it is true, and
	 * onRefresh clears it.
	 */
	boolean isLastPage;

	public DayFriendsMaterialFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.fragment_dayfriends);
		buttonLayout = getView().findViewById(R.id.linear_layout1);
		// The layout's button row is made visible for this fragment before initData looks up the
		// buttons.
		buttonLayout.setVisibility(View.VISIBLE);

		// initView must run first, because initData registers the listener on the list that
		// initView finds.
		initView();
		initData();
	}

	private void initView() {
		listview_dayfriends = getView().findViewById(R.id.listview_dayfriends);

		adapter = new DayFriendAdapterEx(getContext(), "Material");
		listview_dayfriends.setAdapter(adapter);
		listview_dayfriends.setFooterDividersEnabled(false);
		listview_dayfriends.setFooterViewState(2);
		listview_dayfriends.setAutoLoadMore(true);
		listview_dayfriends.refreshComplete(true, new Date().getTime());

	}

	private void initData() {

		presenter = new DayFriendPresenter();
		presenter.setFriendsListener(this);
		presenter.setFriendsExListenerEx(this);
		listview_dayfriends.setDragRefreshListViewListener(this);

		listview_dayfriends.setHeaderViewState();
		btnAll = getView().findViewById(R.id.btn_all);
		btnMaterial = getView().findViewById(R.id.btn_material);
		btnSoul = getView().findViewById(R.id.btn_soul);
		btnAll.setOnClickListener(this);
		btnMaterial.setOnClickListener(this);
		btnSoul.setOnClickListener(this);
	}

	/**
	 * Puts all three buttons back to the unselected colour, so that onClick can then highlight
	 * only the chosen one.
	 */
	private void setButtonLayoutType() {
		btnAll.setTextColor(Color.parseColor("#999999"));
		btnMaterial.setTextColor(Color.parseColor("#999999"));
		btnSoul.setTextColor(Color.parseColor("#999999"));
	}

	@Override
	public void onClick(View v) {

		// Each branch highlights its button, stores the filter value and empties the shown rows at
		// once. refreshContent then scrolls back to the top.
		if ( v == btnAll) {
			setButtonLayoutType();
			btnAll.setTextColor(Color.parseColor("#fd5b68"));
			materialType2 = "3";
			allDataList.clear();
			adapter.notifyDataSetChanged();
			refreshContent();
		} else if (v == btnMaterial) {
			setButtonLayoutType();
			btnMaterial.setTextColor(Color.parseColor("#fd5b68"));
			materialType2 = "1";
			allDataList.clear();
			adapter.notifyDataSetChanged();
			refreshContent();
		} else if (v == btnSoul) {
			setButtonLayoutType();
			btnSoul.setTextColor(Color.parseColor("#fd5b68"));
			materialType2 = "0";
			allDataList.clear();
			adapter.notifyDataSetChanged();
			refreshContent();
		}
	}

	@Override
	public void onFriendsDataBack(List<InterfaceManager.TimeLine> dataList) {

	}

	@Override
	public void onFriendsDataError() {
		listview_dayfriends.refreshComplete(true, new Date().getTime());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Public entry for reloading from page 1. The null check covers a call made before initView
	 * has found the list, and onRefresh skips the request until the presenter exists.
	 */
	public void setRefresh() {
		if (listview_dayfriends != null) {
			listview_dayfriends.setSelection(0);
			listview_dayfriends.setHeaderViewState();
		}
		onRefresh();
	}

	@Override
	public void onRefresh() {
		if (presenter != null) {
			isLastPage = false;
			pageNo1 = 1;
			pageNo2=1;
			allDataList.clear();
			presenter.requestMaterialType(pageNo1, 1, materialType2);
		}
	}

	@Override
	public void onLoadMore() {
		// Both counters advance although only pageNo1 is sent here; pageNo2 is used once the first
		// reply arrives. Example: after page 1, a load-more asks the first source for page 2 and,
		// on success, the second source for page 2.
		if (!isLastPage) {
			pageNo1++;
			pageNo2++;
			if (presenter != null) {
				showProgressMum();
				presenter.requestMaterialType(pageNo1, 1, materialType2);
			}
		}
	}

	public void refreshContent() {
		listview_dayfriends.setSelection(0);
		listview_dayfriends.setHeaderViewState();
	}

	@Override
	public void onFriendsDataExBack(final List<InterfaceManager.MaterialData> dataList) {
		// The list work runs through post and is skipped when the activity is gone or finishing.
		hideProgressMum();
		post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null && !getActivity().isFinishing()) {
					if (listview_dayfriends != null) {
						listview_dayfriends.refreshComplete(true, new Date().getTime());
					}
					if (dataList != null && !dataList.isEmpty()) {
						// On page 1, rows staged from an earlier first-source reply are taken out
						// of the list before the new ones are added.
						if ( pageNo1 == 1 && !DataList1.isEmpty()) {
							allDataList.removeAll(DataList1);
							DataList1.clear();
						}
						DataList1.addAll(dataList);
						allDataList.addAll(DataList1);
						DataList1.clear();
						if (adapter!=null && allDataList!=null && !allDataList.isEmpty()) {
							adapter.setDataList(allDataList);
							adapter.notifyDataSetChanged();
							// The second source is asked only after the first source's rows are
							// in. If the first returns 10 rows and the second 5, the list shows
							// the 10 and then the 5.
							presenter.requestMaterialType2(pageNo2, 1, materialType2);
						}
					} else {
						isLastPage = true;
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

					if (listview_dayfriends != null) {
						listview_dayfriends.refreshComplete(true, new Date().getTime());
					}
					if (dataList != null && !dataList.isEmpty()) {
						if (pageNo2 == 1 && !DataList2.isEmpty()) {
							allDataList.removeAll(DataList2);
							DataList2.clear();
						}
						DataList2.addAll(dataList);
						allDataList.addAll(DataList2);
						DataList2.clear();
						if (adapter!=null && allDataList!=null && !allDataList.isEmpty()) {
							adapter.setDataList(allDataList);
							adapter.notifyDataSetChanged();
						}
					} else {
						isLastPage = true;
					}
				}
			}
		});
	}

	@Override
	public void onFriendsData2ExError() {

	}

	@Override
	public void onFriendsDataExError() {
		hideProgressMum();
		listview_dayfriends.refreshComplete(true, new Date().getTime());
		// A first-source failure still asks for the second source's current page, so that source's
		// rows can appear on their own.
		presenter.requestMaterialType2(pageNo2, 1, materialType2);
	}
}
