/*
 * Shows a pull-to-refresh RecyclerView of TimeLineEx rows, read page by page through
 * DayFriendPresenter.requestTimeLineEx. Page 1 is requested when the view is created, with
 * load-more off until a reply arrives. Each reply appends its rows to allDataList, gives that list
 * to the adapter, and turns load-more on if the page had rows or off if it was empty.
 * Pull-to-refresh and load-more both go through loadData, which waits briefly on an IO thread and
 * then sets pageNo and sends the request on the main thread.
 */
package com.branevel.friends;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class DayFriendsRecommendFragmentEx extends BaseFragment implements DayFriendPresenter.IFriendsListener, DayFriendPresenter.IFriendsExListener, PullListener {

    private PullRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private List<String> mDatas;
    private DayFriendsRecommendRecyclerAdapter recycleAdapter;
    private DayFriendPresenter presenter;
    /**
     * Page last requested. A refresh sets it to 1, load-more raises it before asking, and an error
     * lowers it again, never below 1.
     */
    private int pageNo = 1;
    private List<InterfaceManager.TimeLineEx> allDataList = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment1, container, false);
        recyclerView = (PullRecyclerView) view.findViewById(R.id.recyclerView);
        recycleAdapter = new DayFriendsRecommendRecyclerAdapter(getContext(),"Recommend");

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setHeadRefreshView(new SimpleRefreshHeadView(getContext()))
                .setMoreRefreshView(new FriendsRefreshMoreView(getContext()))//加载更多显示View
                .setUseLoadMore(true)
                .setUseRefresh(true)
                .setPullLayoutManager(layoutManager)
                .setPullListener(this)
                .setPullItemAnimator(null)
                .build(recycleAdapter);

        initData();

        // Load-more starts off and is switched on by the first reply that has rows.
        recyclerView.setUseLoadMore(false);
        return view;
    }

    @Override
    public void onRefresh() {
        loadData(10, true);
    }

    @Override
    public void onLoadMore() {
        loadData(10, false);
    }

    /**
     * The array emitted after the sleep has length 0 or 1 and is never read; onNext only chooses
     * between a refresh and the next page. Errors from the chain are ignored.
     */
    private void loadData(final long sleep, final boolean isRefresh) {
        Observable.create(new Observable.OnSubscribe<String[]>() {
            @Override
            public void call(Subscriber<? super String[]> subscriber) {
                SystemClock.sleep(sleep);
                Random random = new Random();
                int count = random.nextInt(2);
                subscriber.onNext(new String[count]);// 分发事件
                subscriber.onCompleted();// 分发结束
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
                        // A refresh goes back to page 1 and empties the list. The new rows arrive
                        // later in onFriendsDataExBack; a reply still pending for the old presenter
                        // is dropped.
                        if (isRefresh) {
                            pageNo = 1;
                            allDataList.clear();
                            presenter.setFriendsExListener(null);
                            presenter = new DayFriendPresenter();
                            presenter.setFriendsExListener(DayFriendsRecommendFragmentEx.this);

                        } else {
                            // Example: with pageNo at 2, a load-more asks for page 3; if that
                            // fails, onFriendsDataExError puts pageNo back to 2, so the next
                            // load-more asks for page 3 again.
                            pageNo++;
                        }     presenter.requestTimeLineEx(pageNo);
                            // The adapter is redrawn and the pull indicator ended as soon as the
                            // request is sent, without waiting for its reply.
                            recycleAdapter.notifyDataSetChanged();
                            recyclerView.onComplete(true);

                    }
                });
    }


    private void initData() {
        presenter = new DayFriendPresenter();
        presenter.setFriendsListener(this);
        presenter.setFriendsExListener(this);
        // Page 1 is requested at once, and its reply decides whether load-more gets switched on.
        presenter.requestTimeLineEx(pageNo);
    }

    @Override
    public void onFriendsDataBack(List<InterfaceManager.TimeLine> dataList) {

    }

    @Override
    public void onFriendsDataExError() {
        // Undoes the increment from load-more so the failed page is requested again next time.
        if (pageNo > 1) {
            pageNo--;
        }
    }

    @Override
    public void onFriendsDataError() {

    }


    @Override
    public void onFriendsDataExBack(final List<InterfaceManager.TimeLineEx> dataList) {
        post(new Runnable() {
            @Override
            public void run() {

                try {
                    // A null dataList makes size() throw; the exception is caught and load-more
                    // keeps its current setting. Example: page 4 comes back empty, load-more is
                    // turned off and pageNo stays 4 until a refresh.
                    if (dataList.size() == 0) {
                        recyclerView.setUseLoadMore(false);
                    } else {
                        recyclerView.setUseLoadMore(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (getActivity() != null && !getActivity().isFinishing()) {

                    // Rows are only appended; a refresh has already emptied allDataList, so its
                    // page 1 starts the list over.
                    allDataList.addAll(dataList);
                    if (recycleAdapter != null) {
                        recycleAdapter.setDataList(allDataList);
                        recycleAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

}
