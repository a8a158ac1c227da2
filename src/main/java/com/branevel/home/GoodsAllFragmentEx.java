/*
 * A pull-to-refresh list of goods, fed page by page from GoodsSearchResultPresenter. Dragging down
 * (onRefresh) resets to page 1, and reaching the end (onLoadMore) asks for the next page; both go
 * through sendRequest, which picks the presenter call from the arguments. onWholeSearcheBack
 * replaces the rows on page 1 and appends them on later pages, handing the adapter the same
 * growing allDataList each time.
 */
package com.branevel.home;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.branevel.R;
import com.branevel.activity.BaseFragment;
import com.branevel.search.GoodsSearchResultPresenter;
import com.library.ui.dragrefresh.DragRefreshListView;

import net.InterfaceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The 精选 page: the server's goods, newest first, page by page; with arguments ("title",
 * "platform", "cat", "isInnerSearch") the goods found for them.
 */
public class GoodsAllFragmentEx extends BaseFragment implements DragRefreshListView.DragRefreshListViewListener, GoodsSearchResultPresenter.WholeSearchListener {
    private DragRefreshListView listview_goods;
    private GoodsListAdapter goodsListAdapter;
    private final List<InterfaceManager.SearchProductInfoEx> allDataList = new ArrayList<>();
    private final GoodsSearchResultPresenter presenter = new GoodsSearchResultPresenter();
    private Bundle args;
    /**
     * The page that the next answer belongs to; onWholeSearcheBack reads it to choose between
     * replacing and appending.
     */
    private int pageNo = 1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_goodscat_ex);
        // With no arguments an empty Bundle is used, so sendRequest falls back to its defaults:
        // title "", platform "all", cat "" and isInnerSearch false.
        args = getArguments() == null ? new Bundle() : getArguments();
        listview_goods = (DragRefreshListView) getView().findViewById(R.id.listview_goods);
        goodsListAdapter = new GoodsListAdapter(getContext());
        listview_goods.setAdapter(goodsListAdapter);
        listview_goods.setDragRefreshListViewListener(this);
        presenter.setWholeSearchListener(this);
        listview_goods.setHeaderViewState();
    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        listview_goods.setFooterViewState(2);
        sendRequest();
    }

    @Override
    public void onLoadMore() {
        // The page number rises before the request, so the answer that comes back is treated as
        // that page.
        pageNo++;
        sendRequest();
    }

    private void sendRequest() {
        String title = args.getString("title", ""), platform = args.getString("platform", "all"), cat = args.getString("cat", "");
        // Both calls sort by updateTime descending; isInnerSearch picks requestWholeSearch, and
        // otherwise requestAloneWholeSearch is used with an extra false flag.
        if (args.getBoolean("isInnerSearch")) {
            presenter.requestWholeSearch(pageNo, "desc", platform, title, cat, "updateTime", 0);
        } else {
            presenter.requestAloneWholeSearch(pageNo, "desc", platform, title, cat, "updateTime", false, 0);
        }
    }

    @Override
    public void onWholeSearcheBack(List<InterfaceManager.SearchProductInfoEx> result) {
        // Ends the refresh animation with the current time as the refresh time.
        listview_goods.refreshComplete(true, new Date().getTime());
        // Only page 1 clears the old rows and swaps between bg_error and the content layout. For
        // example, a refresh returning 0 items shows bg_error, while one returning 20 items shows
        // the list.
        if (pageNo == 1) {
            allDataList.clear();
            getView().findViewById(R.id.bg_error).setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
            getView().findViewById(R.id.layout_content).setVisibility(result.isEmpty() ? View.GONE : View.VISIBLE);
        }
        // An empty answer on any page marks the footer as having no more data.
        if (result.isEmpty()) {
            listview_goods.setFooterViewState(3, "无更多数据", Color.GRAY);
        }
        allDataList.addAll(result);
        goodsListAdapter.setDataList(allDataList);
        goodsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onWholeSearchError() {
        // Only stops the refresh state; the rows and pageNo stay as they were.
        listview_goods.refreshComplete(false, 0);
    }
}
