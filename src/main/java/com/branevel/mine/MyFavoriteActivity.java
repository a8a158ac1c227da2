/*
 * Shows the signed-in user's favorite goods in a paged list, where rows can be selected and then
 * deleted, shared as images, or shared as one collection page to WeChat. The selection lives in
 * `map`, which holds list positions and item ids. The select-all toggle, the row callback from
 * initCallBack and onRestart all write to it. Each action button reads it in ascending position
 * order, turns the ids into a JSON array string and sends that with uid through a Retrofit service
 * built on the account's base URL. A successful share request fills `pics` and opens the share
 * popup, and onShareClick then downloads every entry before handing the files to WXShare.
 */
package com.branevel.mine;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

import com.alibaba.fastjson.JSONArray;
import com.branevel.AccountUtil;
import com.branevel.ActivityHandler;
import com.branevel.R;
import com.branevel.WXShare;
import com.branevel.home.SharePopView;
import com.branevel.util.SharedPreferencesUtil;
import com.branevel.widget.ItemCallBack;
import com.branevel.widget.NoScrollGridViewCallBack;
import com.branevel.widget.ShareContentView;
import com.library.ui.dragrefresh.DragRefreshListView;
import com.library.util.ImageUtils;
import com.library.util.StringUtils;
import com.library.util.ToastTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.InterfaceManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/*
* 我的收藏
* */
public class MyFavoriteActivity extends BaseActivity implements View.OnClickListener,
                                                                DragRefreshListView.DragRefreshListViewListener,
                                                                DragRefreshListView.ScrollStateChangeListener,
                                                                ShareContentView.OnShareClickListener{
    private DragRefreshListView listView;
    private MyFavoriteListAdapter adapter;
    private TextView text_select,tv_share,tv_delete;
    /**
     * Scratch variable that the select-all loops in onClick overwrite on each pass; no other code
     * reads it.
     */
    private InterfaceManager.MyFavoriteInfo myFavoriteInfo;
    /**
     * Every row loaded so far, across all pages, in display order; an index here is the key used
     * in map.
     */
    public List<InterfaceManager.MyFavoriteInfo> allDataList = new ArrayList<InterfaceManager.MyFavoriteInfo>();
    private ImageView img_select,iv_rocket;
    private LinearLayout select_all;
    /**
     * Read once when the activity is constructed; each request method does nothing when it is
     * empty.
     */
    private String baseIP = AccountUtil.getBaseIp();
    /**
     * Parsed once at construction and sent as the user id with every request.
     */
    private long uid = StringUtils.valueOfLong(AccountUtil.getUID());
    /**
     * Step of the guide dialog: the first tap swaps the background image and sets this to false,
     * and the next tap closes the dialog.
     */
    private boolean isNext = true;
    /**
     * Preference key that records the guide dialog has been dismissed, so showTips never shows it
     * again.
     */
    private static final String KEY_TIP_GOODSLIST = "KEY_TIP_GOODSLIST_FAVOTITE";
    /**
     * Mirrors the select-all control; it must be reset together with the icon and the "全选" label,
     * as every branch here does.
     */
    private boolean isAllSelected = false;
    //分享
    SharePopView sharePopView;
    /**
     * URLs returned by the last successful share request; onShareClick downloads exactly these and
     * waits for the same count of files.
     */
    private List<String> pics = new ArrayList<>();
    /**
     * TreeMap from list position to item id, so iteration yields ascending positions; the delete
     * branch relies on that order to remove rows from the end.
     */
    private Map<Integer,String> map = new TreeMap<Integer,String>();
    /**
     * Files downloaded for the current share; recreated on each onShareClick so files from an
     * earlier share are not counted.
     */
    List<File> shareImgFiles;
    private WXShare wxShare;
    /**
     * Last requested page; onCreate loads page 1 directly and onLoadMore advances from here.
     */
    private int pageNo = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfavorite);
        navigationBar.setTitle("我的收藏");
        navigationBar.rightTV.setText("分享集合页");
        navigationBar.rightTV.setTextColor(Color.parseColor("#ff3b42"));
        navigationBar.rightTV.setTextSize(14);
        navigationBar.rightTV.setOnClickListener(this);
        // The popup calls back into onShareClick with the chosen target tag.
        sharePopView = new SharePopView(this);
        sharePopView.setOnShareClickListener(this);
        wxShare = new WXShare(this);
        // setupViews must run before addProcutCollected, which uses listView and the adapter
        // straight away.
        setupViews();
        showTips();
        addProcutCollected(1);
        initCallBack();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen drops every selection, so map, the adapter's row state and
        // the select-all control are all reset together.
        map.clear();
        adapter.setAllSelectCancel(true);
        adapter.notifyDataSetChanged();
        isAllSelected = false;
        img_select.setImageResource(R.drawable.img_collect_nomal);
        text_select.setText("全选");
    }

    @Override
    public void onClick(View v) {
        // Toggle select-all. On select, map gets one entry per loaded row; on deselect, those same
        // keys are removed.
        if (v == select_all){
            if (!isAllSelected){
                adapter.setAllSelect(true);
                adapter.notifyDataSetChanged();
                isAllSelected = true;
                text_select.setText("全不选");
                img_select.setImageResource(R.drawable.img_collect_selected);
                // Key is the row's position and value its itemId; for example three loaded rows
                // give keys 0, 1 and 2.
                for (int i = 0; i < allDataList.size() ; i++) {
                    myFavoriteInfo = allDataList.get(i);
                    map.put(i,myFavoriteInfo.itemId);
                }
            }else {
                adapter.setAllSelectCancel(false);
                adapter.notifyDataSetChanged();
                isAllSelected = false;
                img_select.setImageResource(R.drawable.img_collect_nomal);
                text_select.setText("全选");
                // Positions run from 0 to size-1, so this loop removes every key that a row
                // position can produce.
                for (int i = 0; i < allDataList.size() ; i++) {
                    myFavoriteInfo = allDataList.get(i);
                    map.remove(i);
                }
            }
        }
        //分享选中的商品
        else if (v == tv_share){
            // More than nine selected items are refused with a toast before any request is sent;
            // an empty selection is refused too.
            if (map.size()>9){
                ToastTools.showShort(this,"不能分享超过9个商品！");
            }else if (map.size() == 0){
                ToastTools.showShort(this,"未选中任何内容");
            }else if (sharePopView != null) {
                String[] itemIds = new String[map.size()];
                int[] pos = new int[map.size()];
                int i = 0;
                // TreeMap iteration is ascending by position, so itemIds comes out in list order.
                for (Integer key : map.keySet()) {
                    itemIds[i] = map.get(key).toString();
                    pos[i] = key;
                    i++;
                }
                // Concatenating with an empty string turns the JSON array from toJSON into its
                // text, for example a two-element array of the ids; the services take the ids in
                // this form.
                String jsonArray = "" + JSONArray.toJSON(itemIds);
                ShareCollectedProducts(jsonArray);
                // The progress indicator shown here is hidden by whichever ShareCollectedProducts
                // callback runs.
                showProgressMum();

            }
        }
        //删除选中的商品
        else if (v == tv_delete){
            String[] itemIds = new String[map.size()];
            // With everything selected, every id is sent in position order and the whole local
            // list is cleared without waiting for the server.
            if (isAllSelected){
                for (int i = 0; i < allDataList.size(); i++){
                    itemIds[i] = map.get(i).toString();
                }
                img_select.setImageResource(R.drawable.img_collect_nomal);
                text_select.setText("全选");
                isAllSelected = false;
                map.clear();
                allDataList.clear();
                adapter.notifyDataSetChanged();
            }else if (map.size() == 0){
                ToastTools.showShort(this,"未选中任何内容");
            }else {
                // Collect ids and positions in ascending order; pos is needed for the reverse
                // removal below.
                int[] pos = new int[map.size()];
                int i = 0;
                for (Integer key : map.keySet()) {
                    itemIds[i] = map.get(key).toString();
                    pos[i] = key;
                    i++;
                }
                // Remove from the highest position down, so each removal leaves the lower indexes
                // still valid; for example, with rows 1 and 3 selected in a five-row list, row 3
                // goes first and then row 1. pos[j] is an int, so this calls remove by index.
                for (int j = pos.length-1; j >= 0; j--){
                    allDataList.remove(pos[j]);
                    adapter.notifyDataSetChanged();
                }
                // Positions have shifted after the removal, so the selection is cleared rather
                // than re-keyed.
                map.clear();
                adapter.setAllSelectCancel(true);
                adapter.notifyDataSetChanged();
            }
            // The local list has already changed before this request; its callback only shows a
            // toast and never restores rows.
            String jsonArray = "" + JSONArray.toJSON(itemIds);
            DeleteCollectedProducts(jsonArray);

        }
        //分享集合页
        else if (v == navigationBar.rightTV){
            if (map.size()>9){
                ToastTools.showShort(this,"不能分享超过9个商品！");
            }else if (map.size() == 0){
                ToastTools.showShort(this,"未选中任何内容");
            }else if (map.size() == 0){
                ToastTools.showShort(this,"未选中任何内容");
            }else if(sharePopView != null) {
                String[] itemIds = new String[map.size()];
                int[] pos = new int[map.size()];
                int i = 0;
                for (Integer key : map.keySet()) {
                    itemIds[i] = map.get(key).toString();
                    pos[i] = key;
                    i++;
                }
                String jsonArray = "" + JSONArray.toJSON(itemIds);
                shareCollectedPage(jsonArray);
                showProgressMum();
            }
        }

    }

    /**
     * Registers the handler through which row selection changes reach this screen. In the
     * three-argument call, isSelected false adds the row to map and true removes it.
     */
    private void initCallBack() {
        NoScrollGridViewCallBack.setmItemCallBack(new ItemCallBack() {
            @Override
            public void itemCall() {

            }

            @Override
            public void itemCall(boolean isSelected, int position,InterfaceManager.MyFavoriteInfo shareProductInfo) {
                if (!isSelected){
                    map.put(position,shareProductInfo.itemId);
                    // When the count of selected rows reaches the count of loaded rows, the toggle
                    // flips to all-selected; for example, with 4 rows and 3 already selected,
                    // selecting the fourth makes map's size 4.
                    if (map.size() == allDataList.size()){
                        isAllSelected = true;
                        text_select.setText("全不选");
                        img_select.setImageResource(R.drawable.img_collect_selected);
                    }else {
                        isAllSelected = false;
                        img_select.setImageResource(R.drawable.img_collect_nomal);
                        text_select.setText("全选");
                    }
                }else {
                    // Removing any row always clears the all-selected state.
                    isAllSelected = false;
                    map.remove(position);
                    img_select.setImageResource(R.drawable.img_collect_nomal);
                    text_select.setText("全选");
                }
            }

            @Override
            public void itemCall(boolean isVisible) {

            }
        });
    }
    //分享图片
    @Override
    public void onShareClick(final int tag) {
        shareImgFiles = new ArrayList<>();
        // These settings apply to the shared ImageUtils instance, so they must be set before
        // download below.
        ImageUtils.getInstance(this).setPicPath("/zhuzhuxia/Image/share/");
        ImageUtils.getInstance(this).setScaleSize(300);
        // Called once per downloaded file, either as a success with the file or as an error.
        ImageUtils.getInstance(this).setOnDownLoadListener(new ImageUtils.OnDownLoadListener() {
            @Override
            public void onDownLoadBack(File lFile) {
                shareImgFiles.add(lFile);
                // The share runs only when the file count reaches pics.size(); for example, with
                // three URLs the third successful callback triggers it.
                if(pics != null && shareImgFiles.size() == pics.size()){
                    if(!isFinishing()){
                        if(MyFavoriteActivity.this instanceof BaseActivity)
                            hideProgressMum();
                        // The popup dismissal and the WeChat share run in the handler's
                        // handleMessage after the empty message is delivered.
                        ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {
                            @Override
                            public void handleMessage(Message pMsg) {
                                if(sharePopView != null)
                                    sharePopView.dimiss();
                                if(shareImgFiles != null && !shareImgFiles.isEmpty()){
                                    // Tag 0 shares to a friend and tag 1 to the timeline; any
                                    // other tag only dismisses the popup.
                                    if(tag == 0){
                                        wxShare.shareMultiplePictureToFriend(MyFavoriteActivity.this,shareImgFiles);
                                    }else if(tag == 1){
                                        wxShare.shareMultiplePictureToTimeLine(MyFavoriteActivity.this, "", shareImgFiles);
                                    }
                                }
                            }
                        }).sendEmptyMessage(0);
                    }
                }
            }

            @Override
            public void onDownLoadError() {
                // On a download error the share is dropped: progress and popup are closed, and
                // nothing is sent to WeChat.
                if(!isFinishing()){
                    if(MyFavoriteActivity.this instanceof BaseActivity)
                        hideProgressMum();
                    if(sharePopView != null)
                        sharePopView.dimiss();
                }
            }
        });
        // Download starts only after the listener is set, because that listener is what collects
        // the files.
        if(pics != null)
            ImageUtils.getInstance(this).download(pics);
    }
    //获取商品列表
    public void addProcutCollected(int page){
        showProgressMum();
        // A footer state of 2 is set while a page is loading. refreshListView sets it back to 0
        // once new data is shown, and a failed request does too.
        listView.setFooterViewState(2);
        if (!TextUtils.isEmpty(baseIP)){
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseIP)
                    .addConverterFactory(GsonConverterFactory.create())//设置使用Gson解析(记得加入依赖)
                    .build();
            InterfaceManager.MyFavorite callFunc = retrofit.create(InterfaceManager.MyFavorite.class);
            // The request carries the page number and uid; the reply's status decides whether rows
            // are appended.
            Call<InterfaceManager.MyFavoriteResponse> call = callFunc.get(page,uid);
            call.enqueue(new Callback<InterfaceManager.MyFavoriteResponse>() {
                @Override
                public void onResponse(Call<InterfaceManager.MyFavoriteResponse> call, Response<InterfaceManager.MyFavoriteResponse> response) {
                    // Empty-state view, shown or hidden at the end of every response based on
                    // whether any rows are loaded.
                    LinearLayout blankPage = (LinearLayout) findViewById(R.id.bg_error);
                    showProgressMum();
                    // A missing body only shows a toast and then falls through to the empty-state
                    // check.
                    if (response.body() == null){
                        ToastTools.showShort(MyFavoriteActivity.this,"服务器请求没有数据");
                    }else if (response.body().status == 1){
                        // Rows are appended, so pages accumulate, and the adapter is given the
                        // same list object.
                        allDataList.addAll(response.body().result);
                        adapter.setDataList(allDataList);
                        // The new rows are not selected, so select-all no longer holds.
                        if (isAllSelected && map.size() != allDataList.size()){
                            isAllSelected = false;
                            img_select.setImageResource(R.drawable.img_collect_nomal);
                            text_select.setText("全选");
                        }
                        refreshListView();
                        hideProgressMum();
                    }else if (response.body().status == 0){
                    }

                    hideProgressMum();

                    // Runs for every response, including status 0 or a missing body, so the
                    // empty-state view always matches allDataList.
                    if (allDataList.size() != 0){
                        blankPage.setVisibility(View.GONE);
                    }else {
                        blankPage.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<InterfaceManager.MyFavoriteResponse> call, Throwable t) {
                    t.printStackTrace();
                    hideProgressMum();
                    listView.setFooterViewState(0);
                    // Undo the increment from onLoadMore, so the next load-more asks for the same
                    // page again; page 1 is never lowered.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    ToastTools.showShort(MyFavoriteActivity.this,"请求失败");
                }
            });
        }

    }
    //删除商品
    public void DeleteCollectedProducts(String itemId){
        if (!TextUtils.isEmpty(baseIP)){
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseIP)
                    .addConverterFactory(GsonConverterFactory.create())//设置使用Gson解析(记得加入依赖)
                    .build();
            InterfaceManager.DeleteCollectedProducts callFunc = retrofit.create(InterfaceManager.DeleteCollectedProducts.class);
            // itemId here is the JSON array text of all ids built in onClick, not a single id.
            Call<InterfaceManager.DeleteCollectedProductResponse> call = callFunc.delete(itemId,uid);
            call.enqueue(new Callback<InterfaceManager.DeleteCollectedProductResponse>() {
                @Override
                public void onResponse(Call<InterfaceManager.DeleteCollectedProductResponse> call, Response<InterfaceManager.DeleteCollectedProductResponse> response) {
                    // Status 1 shows success and any other status shows failure; a missing body
                    // shows nothing.
                    if (response != null && response.body() != null){
                        if (response.body().status == 1){
                            ToastTools.showShort(MyFavoriteActivity.this,"删除成功");
                        }else {
                            ToastTools.showShort(MyFavoriteActivity.this,"删除失败");
                        }
                    }
                }

                @Override
                public void onFailure(Call<InterfaceManager.DeleteCollectedProductResponse> call, Throwable t) {
                    t.printStackTrace();
                    ToastTools.showShort(MyFavoriteActivity.this,"删除失败");
                }
            });
        }
    }
    //分享商品
    public void ShareCollectedProducts(String itemId){
        if (!TextUtils.isEmpty(baseIP)){
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseIP)
                    .addConverterFactory(GsonConverterFactory.create())//设置使用Gson解析(记得加入依赖)
                    .build();
            InterfaceManager.ShareCollectedProducts callFunc = retrofit.create(InterfaceManager.ShareCollectedProducts.class);
            Call<InterfaceManager.ShareCollectedProductResponse> call = callFunc.get(itemId,uid);
            call.enqueue(new Callback<InterfaceManager.ShareCollectedProductResponse>() {
                @Override
                public void onResponse(Call<InterfaceManager.ShareCollectedProductResponse> call, Response<InterfaceManager.ShareCollectedProductResponse> response) {
                    if (response != null && response.body() != null){
                        if (response.body().status == 1){
                            // The result list replaces pics, so onShareClick downloads exactly
                            // these entries.
                            pics = response.body().result;

                            sharePopView.showPopView();
                            hideProgressMum();
                            return;
                        }
                    }
                    // Reached for a missing body or any status other than 1.
                    hideProgressMum();
                    ToastTools.showShort(MyFavoriteActivity.this,"分享失败");
                }

                @Override
                public void onFailure(Call<InterfaceManager.ShareCollectedProductResponse> call, Throwable t) {
                    t.printStackTrace();
                    hideProgressMum();
                    ToastTools.showShort(MyFavoriteActivity.this,"分享失败");
                }
            });
        }
    }
    //分享集合页
    public void shareCollectedPage(String itemIds){
        if (!TextUtils.isEmpty(baseIP)){
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseIP)
                    .addConverterFactory(GsonConverterFactory.create())//设置使用Gson解析(记得加入依赖)
                    .build();
            InterfaceManager.ShareCollectedPage callFunc = retrofit.create(InterfaceManager.ShareCollectedPage.class);
            Call<InterfaceManager.ShareCollectedPageResponse> call = callFunc.get(itemIds,uid,0);
            call.enqueue(new Callback<InterfaceManager.ShareCollectedPageResponse>() {
                @Override
                public void onResponse(Call<InterfaceManager.ShareCollectedPageResponse> call, Response<InterfaceManager.ShareCollectedPageResponse> response) {
                    if (response != null && response.body() != null){
                        if (response.body().status == 1){
                            // pics is reduced to the single result string, which onShareClick then
                            // downloads like any other picture URL.
                            pics.clear();
                            pics.add(response.body().result);
                            sharePopView.showPopView();
                            hideProgressMum();
                            return;
                        }
                    }
                    hideProgressMum();
                    ToastTools.showShort(MyFavoriteActivity.this,"分享失败");
                }

                @Override
                public void onFailure(Call<InterfaceManager.ShareCollectedPageResponse> call, Throwable t) {
                    t.printStackTrace();
                    hideProgressMum();
                    ToastTools.showShort(MyFavoriteActivity.this,"分享失败");
                }
            });
        }
    }

    private void refreshListView(){
        // The adapter refresh and the footer reset run in the handler's message callback rather
        // than inline.
        ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {
            @Override
            public void handleMessage(Message pMsg) {
                adapter.notifyDataSetChanged();
                listView.setFooterViewState(0);
            }
        }).sendEmptyMessageDelayed(0,0);
    }

    /**
     * Empty because the header is disabled in setupViews, so pull-to-refresh is never offered.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Advances the page before requesting it; onFailure in addProcutCollected steps it back.
        pageNo ++;
        addProcutCollected(pageNo);
    }

    private void setupViews(){
        img_select = (ImageView) findViewById(R.id.img_select);
        text_select = (TextView) findViewById(R.id.text_select);
        select_all = (LinearLayout) findViewById(R.id.select_all);
        select_all.setOnClickListener(this);
        listView = (DragRefreshListView)findViewById(R.id.listview);
        adapter = new MyFavoriteListAdapter(this);
        listView.setAdapter(adapter);
        listView.setDragRefreshListViewListener(this);
        // Only load-more is used; the list never reloads from page 1 here.
        listView.setHeaderViewEnable(false);
        tv_share = (TextView)findViewById(R.id.tv_share);
        tv_share.setOnClickListener(this);
        tv_delete = (TextView)findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(this);

        iv_rocket = (ImageView) findViewById(R.id.iv_rocket);
        // Jumps the list back to the first row.
        iv_rocket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listView != null){
                    listView.setSelection(0);
                }
            }
        });
    }

    /**
     * Tracks the rocket's visibility so setVisibility runs only when the state changes.
     */
    boolean isRocketShow = false;

    @Override
    public void onItemsDisappear(int startPosition, int endPosition, boolean isUp) {

    }

    @Override
    public void onItemsVisible(int startPosition, int endPosition, boolean isUp) {
        // The rocket shows once the first visible row is past position 5; for example,
        // startPosition 6 shows it and 5 hides it.
        if(startPosition > 5){
            if(!isRocketShow && iv_rocket != null) {
                iv_rocket.setVisibility(View.VISIBLE);
                isRocketShow = true;
            }
        }else{
            if(isRocketShow && iv_rocket != null) {
                iv_rocket.setVisibility(View.GONE);
                isRocketShow = false;
            }
        }
    }

    int preItem = 0;
    /**
     * Set while the guide dialog is open and cleared on dismiss, so a second call cannot stack
     * another dialog.
     */
    boolean isShowOptionalTip = false;
    public void showTips() {
        // The guide is shown only until it has been dismissed once, because dismissal saves true
        // under this key.
        boolean hasShow = SharedPreferencesUtil.getInstance().getBoolean(KEY_TIP_GOODSLIST,false);
        if(!hasShow){
            try {
                if(!isShowOptionalTip && !isFinishing()) {
                    final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
                    View view = LayoutInflater.from(this).inflate(R.layout.view_dialog_tips_03, null);
                    final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linear_layout_guide_favorite);
                    // The guide view fills its parent so a tap anywhere advances or closes it.
                    view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if(isNext) {
                                linearLayout.setBackground(getResources().getDrawable(R.drawable.guide_shoucangshanchu));
                                isNext = false;
                            }else
                                dialog.dismiss();
                        }
                    });
                    dialog.setContentView(view);
                    // The window is stretched to full width and height and pinned to the top, so
                    // the guide covers the whole screen.
                    WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
                    wl.x = 0;
                    wl.y = 0;
                    wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    dialog.getWindow().setAttributes(wl);
                    dialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    // Any dismissal, whether by tap, back or outside touch, marks the guide as
                    // seen.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            isShowOptionalTip = false;
                            SharedPreferencesUtil.getInstance().saveBoolean(KEY_TIP_GOODSLIST,true);
                        }
                    });

                    dialog.show();

                    isShowOptionalTip = true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
