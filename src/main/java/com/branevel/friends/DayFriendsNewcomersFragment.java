/*
 * Shows a pull-to-refresh list of MaterialData rows merged from two paged requests on
 * DayFriendPresenter. A refresh or load-more asks the first source for page pageNo1. When that
 * reply carries rows, or fails, the fragment then asks the second source for page pageNo2, so each
 * page adds first-source rows followed by second-source rows to allDataList. DataList1 and
 * DataList2 record which rows came from which source, so a page-1 reply can take out that source's
 * old rows. An empty reply from either source sets isLastPage, which stops further load-more.
 */
package com.branevel.friends;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.branevel.AccountUtil;
import com.branevel.R;
import com.branevel.activity.BaseFragment;
import com.library.ui.dragrefresh.DragRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.InterfaceManager;

public class DayFriendsNewcomersFragment extends BaseFragment implements DayFriendPresenter.IFriendsListener,DragRefreshListView.DragRefreshListViewListener,DayFriendPresenter.IFriendsExListenerEx {


    private DragRefreshListView listview_dayfriends;
    private DayFriendAdapterEx adapter;
    private DayFriendPresenter presenter;
    /**
     * Set by an empty reply from either source and cleared only by onRefresh; while it is true,
     * onLoadMore does nothing.
     */
    boolean isLastPage;
    private int Material_Type = 0;
    private String Material_Type2 = null;
    /**
     * Page counters for the second and first source. Both start at 1 and advance together on
     * load-more, while each error callback steps back only its own counter.
     */
    private int pageNo2 = 1;
    private int pageNo1 = 1;
    private LinearLayout buttonLayout;
    /**
     * Rows handed to the adapter, in arrival order. DataList1 and DataList2 hold the same rows
     * split by source so they can be removed again.
     */
    private List<InterfaceManager.MaterialData> allDataList = new ArrayList<>();
    private List<InterfaceManager.MaterialData> DataList1 = new ArrayList<>();
    private List<InterfaceManager.MaterialData> DataList2 = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_dayfriends);
        buttonLayout = (LinearLayout) getView().findViewById(R.id.linear_layout1);
        buttonLayout.setVisibility(View.GONE);
        // initView must run first, because initData registers this fragment as the refresh
        // listener on listview_dayfriends, which initView looks up.
        initView();
        initData();
    }

    private void initView() {
        listview_dayfriends = (DragRefreshListView) getView().findViewById(R.id.listview_dayfriends);
        adapter = new DayFriendAdapterEx(getContext(),"Newcomers");
        listview_dayfriends.setAdapter(adapter);
        listview_dayfriends.setFooterDividersEnabled(false);
        listview_dayfriends.setFooterViewState(2);
        listview_dayfriends.setAutoLoadMore(true);
        listview_dayfriends.refreshComplete(true,new Date().getTime());
    }

    private void initData() {
        presenter = new DayFriendPresenter();
        presenter.setFriendsListener(this);
        presenter.setFriendsExListenerEx(this);
        listview_dayfriends.setDragRefreshListViewListener(this);
        listview_dayfriends.setHeaderViewState();
    }


    @Override
    public void onFriendsDataBack(List<InterfaceManager.TimeLine> dataList) {
    }

    @Override
    public void onFriendsDataError() {
        listview_dayfriends.refreshComplete(true,new Date().getTime());
    }




    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            // Only when AccountUtil's base address differs from the one the presenter reports is
            // the list scrolled to the top and its header state set.
            if (!AccountUtil.getBaseIp().equals(presenter.getBaseIP())) {
                refreshContent();
            }
        }
    }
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
            pageNo2 = 1;
            // DataList1 and DataList2 are not cleared here; the page-1 replies reset them when
            // they arrive.
            allDataList.clear();
            presenter.requestMaterialType(pageNo1, Material_Type, Material_Type2);
        }
    }

    @Override
    public void onLoadMore() {
        if (!isLastPage) {
            // Both counters advance before the request, but only the first source is asked here;
            // the second is asked from that reply, and failed pages are stepped back by the error
            // callbacks.
            pageNo1++;
            pageNo2++;
            if (presenter != null) {
                showProgressMum();
                presenter.requestMaterialType(pageNo1, Material_Type, Material_Type2);
            }
        }
    }

    public void refreshContent() {
        listview_dayfriends.setSelection(0);
        listview_dayfriends.setHeaderViewState();
    }

    @Override
    public void onFriendsDataExBack(final List<InterfaceManager.MaterialData> dataList) {
        hideProgressMum();
        post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (listview_dayfriends != null) {
                        listview_dayfriends.refreshComplete(true,new Date().getTime());
                    }

                    if (dataList != null && !dataList.isEmpty()) {

                        // Example: a refresh sets pageNo1 to 1 while DataList1 still holds 20 rows
                        // from before; those are removed from allDataList and DataList1 is
                        // cleared, so it tracks only the new run. A DataList1 holding exactly one
                        // row is reset the same way.
                        if (pageNo1 == 1 || DataList1.size() == 1) {
                            allDataList.removeAll(DataList1);
                            DataList1.clear();
                        }

                        DataList1.addAll(dataList);
                        allDataList.addAll(dataList);
                        if (adapter != null && allDataList != null && !allDataList.isEmpty()) {
                            adapter.setDataList(allDataList);
                            adapter.notifyDataSetChanged();
                            // The second-source request is chained here, so it is sent only after
                            // the first source returned rows.
                            presenter.requestMaterialType2(pageNo2, Material_Type, Material_Type2);
                        }
                    } else {
                        // An empty first-source page ends paging, and the second source is not
                        // asked for this page.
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
                        listview_dayfriends.refreshComplete(true,new Date().getTime());
                    }

                    if (dataList != null && !dataList.isEmpty()) {

                        // DataList2 is reset only on page 1; later pages append to it.
                        if (pageNo2 == 1) {
                            if (!DataList2.isEmpty()) {
                                allDataList.removeAll(DataList2);
                                DataList2.clear();
                            }
                        }

                        DataList2.addAll(dataList);
                        allDataList.addAll(dataList);

                        if (adapter != null && allDataList != null && !allDataList.isEmpty()) {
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
        // Steps back so the next load-more, which adds one, asks again for the page that failed;
        // the counter never drops below 1.
        if (pageNo2 > 1) {
            pageNo2--;
        }
    }

    @Override
    public void onFriendsDataExError() {
        hideProgressMum();
        listview_dayfriends.refreshComplete(true,new Date().getTime());
        // After rolling back its own page, the first-source failure still asks the second source
        // for pageNo2, so that source keeps paging.
        if (pageNo1 > 1) {
            pageNo1--;
        }
        presenter.requestMaterialType2(pageNo2, Material_Type, Material_Type2);
    }

}
