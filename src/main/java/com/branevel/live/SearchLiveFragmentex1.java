/*
 * Shows a two-column, pull-to-refresh product grid whose rows come from one of several search
 * requests, picked by the title argument, with the sort column and order set by a tab bar. A
 * refresh or load-more waits on an io thread, then on the main thread sets pageNo and calls
 * sendRequest, which checks the network and asks SearchLivePresenter for that page. The presenter
 * answers through onSearchLiveBack or onSearchLiveError, each run through an ActivityHandler
 * listener, which append to or reset allDataList. pageNo, sord, sidx, title and type are shared
 * fields that sendRequest reads at the moment it runs.
 */
package com.branevel.live;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branevel.AccountUtil;
import com.branevel.ActivityHandler;
import com.branevel.AppDynamicUrl;
import com.branevel.ImageCollectionManger;
import com.branevel.R;
import com.branevel.activity.BaseFragment;
import com.branevel.ui.UISortTabView;
import com.branevel.util.SpaceItemDecoration;
import com.zaldelia.pull.PullListener;
import com.zaldelia.pull.PullRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.DataCenterManager;
import net.InterfaceManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchLiveFragmentex1 extends BaseFragment implements UISortTabView.OnTabClickListener, SearchLivePresenter.SearchLiveListener, View.OnClickListener, PullListener {
    private PullRecyclerView recyclerView;
    private UISortTabView tabView;
    private LiveGoodsRecylerAdapter adapter;
    private String title;
    private TextView tvRefreshAgain;
    private SearchLivePresenter presenter;
    private ImageView iv_rocket;
    /**
     * Tab labels; tabTypes and sidxArray line up with this array by index, so the tab at index i
     * sorts by sidxArray[i], and all three need the same length.
     */
    private String[] tabStrs = new String[]{"综合", "价格", "销量", "券价"};
    private int[] tabTypes = new int[]{0, 1, 1, 1};
    /**
     * Column names sent as sidx; index 0 equals the starting sidx value, so the first tab matches
     * the first load.
     */
    private String[] sidxArray = new String[]{"updateTime", "afterQuan", "soldQuantity", "quanPrice"};
    private RelativeLayout rvLayoutError;
    /**
     * 1-based page sent with every request: loadData resets it to 1, loadNextPage raises it and
     * onSearchLiveError lowers it back.
     */
    private int pageNo = 1;
    /**
     * Sort order, desc or asc; only onTabClick changes it.
     */
    private String sord = "desc";
    private String itemTitle = "";//商品名字
    private String sidx = "updateTime";
    private StaggeredGridLayoutManager recyclerViewLayoutManager;
    boolean isLastPage;

    /**
     * Category key from the arguments; only the requestBusiness branch of sendRequest sends it.
     */
    private String type = "";

    private List<InterfaceManager.SearchProductInfoEx>   allDataList =new ArrayList<>();//用来装载返回的list信息，最后统一把这个数据放入到adapter里//

    /**
     * Builds the views, the presenter and the grid, starts a first refresh, then reads the title
     * and type arguments; sendRequest reads those fields only inside the delayed main-thread
     * callbacks of loadData and loadNextPage.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //绑定视图//
        setContentView(R.layout.fragment_searchliveex1);
        // Registers refreshWeb on the default bus; onDestroy removes it.
        EventBus.getDefault().register(this);
        LinearLayout mStateBarFixer = (LinearLayout) getView().findViewById(R.id.status_bar_fix_view);
        // Pads the top by the status-bar height so the content sits below the status bar.
        mStateBarFixer.setPadding(0, getStatusBarHeight(getActivity()), 0, 0);
        ImageCollectionManger.Instance().getImageCollectionState().isFirstNavigationBackgroundChange = DataCenterManager.Instance().get(getContext(), "ImageCollectionPictState0");
        ImageCollectionManger.Instance().getImageCollectionState().FirstNavigationBackgroundPictureNumber = DataCenterManager.Instance().get(getContext(), "ImageCollectionPictNumber0");
        // Status 0 keeps the built-in top-bar image; otherwise the flag and picture number stored
        // under the keys above decide the background.
        if (ImageCollectionManger.Instance().getImageCollectionState().status == 0) {
            mStateBarFixer.setBackgroundResource(R.drawable.img_home_bg_topbar);
        } else {
            if (!TextUtils.isEmpty(ImageCollectionManger.Instance().getImageCollectionState().isFirstNavigationBackgroundChange)) {
                if (ImageCollectionManger.Instance().getImageCollectionState().isFirstNavigationBackgroundChange.equals("1")) {
                    // When the flag is "1" but the picture number is empty, no background is set
                    // here, so the layout's own background stays.
                    if (!TextUtils.isEmpty(ImageCollectionManger.Instance().getImageCollectionState().FirstNavigationBackgroundPictureNumber)) {
                        AppDynamicUrl.DisplayLinearLayoutImg(getContext(), "firstNavigationBackground.png", mStateBarFixer, ImageCollectionManger.Instance().getImageCollectionState().FirstNavigationBackgroundPictureNumber);
                    }

                } else {
                    mStateBarFixer.setBackgroundResource(R.drawable.img_home_bg_topbar);

                }
            } else {
                mStateBarFixer.setBackgroundResource(R.drawable.img_home_bg_topbar);

            }
        }
        // initView has to run before any sendRequest, because sendRequest changes tabView's
        // visibility.
        initView();
        presenter = new SearchLivePresenter();
        presenter.setSearchLiveListener(this);
        adapter = new LiveGoodsRecylerAdapter(getContext());
        // Two vertical columns; with GAP_HANDLING_NONE items are not moved between spans on their
        // own, so the scroll listener resets span assignments each time the scroll state changes.
        recyclerViewLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerViewLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        iv_rocket = (ImageView) getView().findViewById(R.id.iv_rocket);
        iv_rocket.setOnClickListener(this);
        rvLayoutError = (RelativeLayout) getView().findViewById(R.id.rv_layout_net_error);
        tvRefreshAgain = (TextView) getView().findViewById(R.id.tv_refresh_again);
        tvRefreshAgain.setOnClickListener(this);
        recyclerView = (PullRecyclerView) getView().findViewById(R.id.pull);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                recyclerViewLayoutManager.invalidateSpanAssignments(); //防止第一行到顶部有空白区域
                int[] firstVisibleItemPositions = new int[2];
                // Index 0 is the first visible position in the first column; for example 6 shows
                // the rocket, while 5 hides it.
                firstVisibleItemPositions = recyclerViewLayoutManager.findFirstVisibleItemPositions(firstVisibleItemPositions);
                //第一列首个可见项的位置大于5时显示回到顶部按钮
                if (firstVisibleItemPositions[0] > 5) {
                    iv_rocket.setVisibility(View.VISIBLE);
                } else {
                    iv_rocket.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });

        // Registers this fragment as the PullListener that supplies onRefresh and onLoadMore, and
        // turns off item animation.
        recyclerView.setHeadRefreshView(new SimpleRefreshHeadView(getContext()))
                .setMoreRefreshView(new SimpleRefreshMoreView(getContext()))
                .setUseLoadMore(true)
                .setUseRefresh(true)
                .setPullLayoutManager(recyclerViewLayoutManager)
                .setPullListener(this)
                .setPullItemAnimator(null)
                .build(adapter);

        // Divides 20 by the screen density and rounds down after adding 0.5: density 2.0 gives
        // 10.5, so 10; density 3.0 gives about 7.17, so 7.
        int space = (int) (20.0F / getContext().getResources().getDisplayMetrics().density + 0.5F);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space,2));
        recyclerView.onRefresh();

        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
            type = bundle.getString("type");

        }
        // A null or empty title leaves showBack uncalled; the live-stream title hides the back
        // button and any other title shows it.
        if (!TextUtils.isEmpty(title)) {
            if ("实时播".equalsIgnoreCase(title)) {
                showBack(false);
            } else {
                showBack(true);
            }
        }


    }

    /**
     * Shows progress, schedules page 1 after a 1000 ms wait, and scrolls to the top at once,
     * before any new rows arrive.
     */
    @Override
    public void onRefresh() {
        showProgressMum();
        loadData(1000);
        if (recyclerViewLayoutManager != null)
            recyclerViewLayoutManager.scrollToPosition(0);
    }

    /**
     * Schedules the next page after the same 1000 ms wait.
     */
    @Override
    public void onLoadMore() {
        showProgressMum();
        loadNextPage(1000);
    }

    // 下拉刷新数据//
    private void loadData(final long sleep) {
        // Emits one array of random length 0 or 1 after sleeping on an io thread; its content is
        // never read, so it only delays the main-thread onNext.
        rx.Observable.create(new rx.Observable.OnSubscribe<String[]>() {
            @Override
            public void call(Subscriber<? super String[]> subscriber) {
                SystemClock.sleep(sleep);
                String[] arr = new String[new Random().nextInt(2)];
                subscriber.onNext(arr);
                subscriber.onCompleted();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<String[]>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String[] strings) {
                // Page 1 is set before sendRequest so onSearchLiveBack replaces the old rows
                // instead of appending to them.
                pageNo = 1;
                sendRequest();
                // Ends the pull animation as soon as the request is issued, without waiting for
                // onSearchLiveBack; rows are applied whenever that callback runs.
                recyclerView.onComplete(true);
                hideProgressMum();
            }
        });

    }

    /**
     * 获取并更新下一页的数据到数据列表
     *
     * @param sleep 延迟时间
     */
    private void loadNextPage(final long sleep) {
        // Same delay as loadData, but onNext moves on to the next page instead of resetting to 1.
        rx.Observable.create(new rx.Observable.OnSubscribe<String[]>() {
            @Override
            public void call(Subscriber<? super String[]> subscriber) {
                SystemClock.sleep(sleep);
                String[] arr = new String[new Random().nextInt(2)];
                subscriber.onNext(arr);
                subscriber.onCompleted();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<String[]>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String[] strings) {
                // pageNo advances when the request is sent; onSearchLiveError steps it back.
                pageNo = pageNo + 1;
                sendRequest();
                recyclerView.onComplete(true);
                hideProgressMum();
            }
        });


    }

    @Override
    public void onClick(View v) {
        // The rocket scrolls to the top and hides itself; the scroll listener shows it again once
        // the first column passes position 5.
        if (v == iv_rocket) {
            recyclerViewLayoutManager.scrollToPosition(0);
            iv_rocket.setVisibility(View.GONE);
        } else if (v == tvRefreshAgain) {
            // Retry refreshes from page 1 with the request that sendRequest picks for the title.
            recyclerView.onRefresh();
        }
    }

    /**
     * 网络状态判定
     */
    public static boolean existAvailableNetwork(Context context) {
        // Returns true as soon as any network reports CONNECTED; a null manager, a null list, no
        // connected network or an exception all give false.
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                // 获取所有网络信息
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            // 当前所连接的网络可用
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * With no network, empties the rows and swaps the tabs and grid for the error layout without
     * sending anything; otherwise it restores them and sends pageNo, sord, itemTitle and sidx to
     * the request chosen by title.
     */
    private void sendRequest() {

        if (!existAvailableNetwork(getContext())) {
            allDataList.clear();
            adapter.notifyDataSetChanged();
            tabView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            rvLayoutError.setVisibility(View.VISIBLE);
        } else {
            tabView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            rvLayoutError.setVisibility(View.GONE);
            // Three fixed titles pick the hot, coupon and live requests; any other non-empty title
            // is a category page that also sends type and an empty string; a null or empty title
            // falls back to the live request.
            if (!TextUtils.isEmpty(title)) {
                if ("今日爆款".equalsIgnoreCase(title)) {
                    if (presenter != null) {
                        presenter.requestSeachHot(pageNo, sord, itemTitle, sidx);//热卖分页
                    }
                } else if ("百元券".equalsIgnoreCase(title)) {
                    if (presenter != null) {
                        presenter.requestSearchCoupons(pageNo, sord, itemTitle, sidx);//百元券分页
                    }
                } else if ("实时播".equalsIgnoreCase(title)) {
                    if (presenter != null) {
                        presenter.requestSeachLive(pageNo, sord, itemTitle, sidx);//直播接口
                    }
                } else {
                    if (presenter != null) {
                        presenter.requestBusiness(pageNo, sord, type, itemTitle, "", sidx);//商品分类页面查询
                    }
                }
            } else {
                if (presenter != null) {
                    presenter.requestSeachLive(pageNo, sord, itemTitle, sidx);//直播接口
                }
            }
        }
    }

    private void initView() {
        tabView = (UISortTabView) getView().findViewById(R.id.tabview);
        tabView.setDataArray(0, tabTypes, tabStrs);
        tabView.setOnTabClickListener(this);

    }

    /**
     * Applies the result inside an ActivityHandler listener posted as empty message 0; result must
     * not be null, since isEmpty is called on it.
     */
    @Override
    public void onSearchLiveBack(final List<InterfaceManager.SearchProductInfoEx> result) {
        ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {
            @Override
            public void handleMessage(Message msg) {
                if (!result.isEmpty()) {
                    rvLayoutError.setVisibility(View.GONE);
                    tabView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Page 1 replaces the rows, while a later page appends: 20 rows followed by 20
                    // more leave 40 in allDataList.
                    if (pageNo == 1) {
                        if (iv_rocket != null)
                            iv_rocket.setVisibility(View.GONE);
                        allDataList.clear();
                    }
                    allDataList.addAll(result);////装载返回的数据，统一添加到allDataList里面//
                    if (adapter != null) {
                        // The adapter gets the same list object each time, then the current login
                        // state, and then redraws.
                        adapter.setData(allDataList);
                        adapter.setLogin(AccountUtil.isLogin());
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    // An empty later page ends the list; an empty first page hides the grid and
                    // tabs and shows the error layout.
                    isLastPage = true;
                    if (pageNo > 1) {
                        recyclerView.onFinishState();
                        return;
                    }
                    rvLayoutError.setVisibility(View.VISIBLE);
                    tabView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        }).sendEmptyMessage(0);

    }

    /**
     * Flag 2 sets desc, flag 3 sets asc and any other flag keeps the current order; index picks
     * the column and must be 0 to 3, e.g. index 1 with flag 3 gives sidx afterQuan and sord asc,
     * and the refresh then reloads from page 1.
     */
    @Override
    public void onTabClick(int index, int flag) {
        Log.d("tabdebug", "index=" + index + "----flag=" + flag);
        switch (index) {
            default:
                if (flag == 2) {
                    sord = "desc";
                } else if (flag == 3) {
                    sord = "asc";
                }
                sidx = sidxArray[index];
                break;

        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();//强制重绘才能马上重新排序
        }
        recyclerView.onRefresh();
    }

    @Override
    public void onSearchLiveError() {
        ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {
            @Override
            public void handleMessage(Message msg) {
                // Only a first-page error clears the list; a failed later page keeps the rows
                // already loaded and is asked for again by the next load-more.
                if (pageNo == 1) {
                    if (iv_rocket != null)
                        iv_rocket.setVisibility(View.GONE);
                    allDataList.clear();
                    if (adapter != null) {
                        adapter.setData(allDataList);////设置集合//
                        adapter.setLogin(AccountUtil.isLogin());
                        adapter.notifyDataSetChanged();
                    }
                }
                if (pageNo > 1) {
                    // For example, a failed page 3 sets pageNo back to 2, so the next loadNextPage
                    // increment asks for page 3 again.
                    pageNo--;
                }
            }
        }).sendEmptyMessage(0);
    }

    /**
     * Runs for each String posted to the default bus while registered; only WEB_REFRESH redraws
     * the rows, using the data they already hold.
     */
    @Subscribe
    public void refreshWeb(String msg) {
        if (msg.equals("WEB_REFRESH")) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onActivityCreated, so the bus keeps no reference to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
