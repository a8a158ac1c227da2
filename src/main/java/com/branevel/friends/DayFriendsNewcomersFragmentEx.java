/*
 * Shows a pull-to-refresh RecyclerView of MaterialData rows from two paged sources that are read
 * one after the other. While isReqProxy is true, each load-more asks the first source for the next
 * pageNo1. Once that source replies empty or fails, isReqProxy turns false and pageNo2 moves to 1.
 * From then on, load-more walks the second source until it replies empty or fails, which puts the
 * footer in its finished state. Pull events go through loadData, which waits briefly on an IO
 * thread and then applies the request logic on the main thread; every reply is appended to
 * allDataList.
 */
package com.branevel.friends;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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

public class DayFriendsNewcomersFragmentEx extends BaseFragment implements DayFriendPresenter.IFriendsListener, DayFriendPresenter.IFriendsExListenerEx, View.OnClickListener, PullListener {

    private PullRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private DayFriendsRecyclerAdapter recycleAdapter;
    private LinearLayout buttonLayout;
    private DayFriendPresenter presenter;
    /**
     * Given to the adapter before the view is built and again after each reply; replies only
     * append to it, and a refresh clears it.
     */
    private List<InterfaceManager.MaterialData> allDataList = new ArrayList<>();
    /**
     * Passed unchanged, together with materialType, in every request to both sources.
     */
    private String materialType2 = "3";
    private int materialType = 0;
    /**
     * Page of the first source. It starts at 1, a refresh resets it to 1, and each load-more
     * raises it while isReqProxy is true; an error does not lower it.
     */
    private int pageNo1 = 1;
    /**
     * pageNo2 starts at 0. It goes up by one when the first source runs out, and on each load-more
     * after that, once that page of the second source is requested.
     */
    private int pageNo2 = 0;
    private boolean isReqProxy;//是代理接口
    private List<InterfaceManager.MaterialData> DataList1 = new ArrayList<>();
    private List<InterfaceManager.MaterialData> DataList2 = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment2, container, false);
        buttonLayout = (LinearLayout) view.findViewById(R.id.linear_layout1);
        buttonLayout.setVisibility(View.GONE);
        recyclerView = (PullRecyclerView) view.findViewById(R.id.recyclerView);
        recycleAdapter = new DayFriendsRecyclerAdapter(getContext(), "Newcomers");

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recycleAdapter.setDataList(allDataList);

        recyclerView.setHeadRefreshView(new SimpleRefreshHeadView(getContext()))
                .setMoreRefreshView(new FriendsRefreshMoreView(getContext()))
                .setUseLoadMore(true)
                .setUseRefresh(true)
                .setPullLayoutManager(layoutManager)
                .setPullListener(this)
                .setPullItemAnimator(null)
                .build(recycleAdapter);
        // Runs after build so the recycler view is set up before any presenter reply calls into
        // it.
        initData();
        return view;
    }

    @Override
    public void onRefresh() {
        // The 10 is the number of milliseconds loadData sleeps before acting.
        loadData(10, true);
    }

    @Override
    public void onLoadMore() {
        loadData(10, false);
    }

    /**
     * Sleeps for the given milliseconds on an IO thread, then emits an array of length 0 or 1
     * whose contents are never read. onNext then starts either the refresh or the next page
     * request on the main thread, and errors from the chain are ignored.
     */
    private void loadData(final long sleep, final boolean isRefresh) {
        Observable.create(new Observable.OnSubscribe<String[]>() {
            @Override
            public void call(Subscriber<? super String[]> subscriber) {
                SystemClock.sleep(sleep);
                Random random = new Random();
                int count = random.nextInt(2);
                subscriber.onNext(new String[count]);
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
                        if (isRefresh) {
                            // A refresh resets both counters, empties the list and switches back
                            // to the first source; a reply still pending for the old presenter is
                            // dropped.
                            pageNo1 = 1;
                            pageNo2 = 0;
                            allDataList.clear();
                            isReqProxy = true;
                            presenter.setFriendsExListenerEx(null);
                            presenter = new DayFriendPresenter();
                            presenter.setFriendsExListenerEx(DayFriendsNewcomersFragmentEx.this);
                            presenter.requestMaterialType(pageNo1, materialType, materialType2);
                        } else {
                            // While the first source is active, the footer returns to its normal
                            // state and the next first-source page is requested.
                            if (isReqProxy) {
                                pageNo1++;
                                recyclerView.onNormalState();
                                presenter.requestMaterialType(pageNo1, materialType, materialType2);
                            } else {
                                // After the first source has ended, the second source's page pageNo2
                                // is requested and the counter advances; the reply ends the footer.
                                presenter.requestMaterialType2(pageNo2, materialType, materialType2);
                                // Example: the first source ends on its third page, so pageNo2
                                // becomes 1; the next load-more asks the second source for page 1,
                                // and pageNo2 becomes 2 only after that request is sent.
                                pageNo2++;
                            }
                        }

                    }
                });
    }


    private void initData() {
        presenter = new DayFriendPresenter();
        presenter.setFriendsListener(this);
        presenter.setFriendsExListenerEx(this);
        // isReqProxy starts true so the first pages come from the first source.
        isReqProxy = true;
        presenter.requestMaterialType(pageNo1, materialType, materialType2);
    }

    @Override
    public void onFriendsDataBack(List<InterfaceManager.TimeLine> dataList) {

    }

    @Override
    public void onFriendsDataError() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onFriendsDataExBack(final List<InterfaceManager.MaterialData> dataList) {
        // The progress indicator and footer are ended on the calling thread, before the posted
        // block checks that the activity is still running.
        hideProgressMum();
        recyclerView.onComplete(true);
        post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // A null or empty page ends the first source: pageNo2 goes from 0 to 1 and
                    // later load-mores switch to the second source. No second-source request is
                    // sent here; the next load-more sends it.
                    if (dataList == null || dataList.isEmpty()) {
                        pageNo2++;
                        isReqProxy = false;
                    } else {
                        allDataList.addAll(dataList);
                        if (recycleAdapter != null && allDataList != null && !allDataList.isEmpty()) {
                            recycleAdapter.setDataList(allDataList);
                            recycleAdapter.notifyDataSetChanged();
                        }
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
                    // A null or empty second-source page finishes the footer; otherwise the rows
                    // are appended and the footer completes normally.
                    if (dataList == null || dataList.isEmpty()) {
                        recyclerView.onFinishState();
                    } else {
                        allDataList.addAll(dataList);

                        if (recycleAdapter != null && allDataList != null && !allDataList.isEmpty()) {
                            recycleAdapter.setDataList(allDataList);
                            recycleAdapter.notifyDataSetChanged();
                        }
                        recyclerView.onComplete(true);
                    }
                }
            }
        });

    }

    @Override
    public void onFriendsData2ExError() {
        hideProgressMum();
        // A failing second-source page ends loading as an empty page would, and redraws the rows
        // already in allDataList.
        recyclerView.onFinishState();
        recycleAdapter.setDataList(allDataList);
        recycleAdapter.notifyDataSetChanged();
    }


    @Override
    public void onFriendsDataExError() {
        hideProgressMum();
        recyclerView.onComplete(true);
        // A failing first-source page is treated as that source's end: pageNo2 moves from 0 to 1
        // and paging switches to the second source.
        pageNo2++;
        isReqProxy = false;
        recycleAdapter.setDataList(allDataList);
        recycleAdapter.notifyDataSetChanged();

    }
}
