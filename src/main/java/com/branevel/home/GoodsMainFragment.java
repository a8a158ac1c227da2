/*
 * Home screen fragment that hosts a ViewPager of category pages tied to a TabLayout, plus a header
 * with scan, message and search entries and a drop-down grid of categories. Once the activity is
 * created it inflates the layout, registers with EventBus, asks HomeRequestPresenter for the
 * category list and starts three Retrofit requests whose results are stored through
 * DataCenterManager. Category titles arrive in onCatListBack, which fills the pager adapter and
 * resizes the tabs; a RefreshHomeEvent repeats that request. initView styles the header and tab
 * bar from a stored skin state, and the listeners keep the grid panel and the pager in step.
 */
package com.branevel.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branevel.AccountUtil;
import com.branevel.AppDynamicUrl;
import com.branevel.BaseApplication;
import com.branevel.ImageCollectionManger;
import com.branevel.R;
import com.branevel.activity.BaseFragment;
import com.branevel.event.RefreshHomeEvent;
import com.branevel.mine.MessageCenterActivityEx;
import com.branevel.scan.CustomScanActivity;
import com.branevel.search.GoodsSearchActivityEx;
import com.branevel.util.ClearCache;
import com.google.zxing.integration.android.IntentIntegrator;
import com.library.util.StringUtils;

import java.lang.reflect.Field;

import net.DataCenterManager;
import net.InterfaceManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GoodsMainFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, HomeRequestPresenter.CatListListener {
    private ViewPager viewpager;
    private TabLayout tabLayout;
    public static final int PAGE_ONE = 0;
    public static final int PAGE_TWO = 1;
    public static final int PAGE_THREE = 2;
    public static final int PAGE_FOUR = 3;
    public static final int PAGE_FIVE = 4;
    public static final int PAGE_SIX = 5;
    public static final int PAGE_SEVEN = 6;
    public static final int PAGE_EIGHT = 7;
    public static final int PAGE_NINE = 8;
    public static final int PAGE_TEN = 9;
    public static final int PAGE_ELEVEN = 10;
    /**
     * Static, so every instance shares it and other classes can read it. It is overwritten on each
     * onPageScrolled callback with the index of the page at the left edge.
     */
    public static int mCurrentPosition = 0;

    private ImageView iv_message_mess;
    private TextView tv_search;
    private LinearLayout llHeardLayout,ivCat;
    private RelativeLayout rvTabLayoutItems;
    private ImageView iv_magnifier,iv_cat_search;
    private LinearLayout layout_classify,llSearchContain;
    private GoodsAllFragmentAdapter mAdapter;
    private GridView gridview_goodscat;
    private GridViewAdapter pictureAdapter;
    /**
     * Set to true when the grid panel is opened and to false when it is closed or an item is
     * picked.
     */
    private boolean isClickClassifyList;

    private HomeRequestPresenter homeRequestPresenter;

    private final String[] hintStr0 = new String[]{"扫一扫", "消息"};
    private final int[] hintValue0 = new int[]{0, 1};

    private int hintIndex0 = 0;
    /**
     * Read once when the fragment object is built. getSearchSystemConfig and getNewPatternUrl use
     * this value, while getRemainNumber reads the base address again into a local.
     */
    private String baseIP =AccountUtil.getBaseIp();
    private String[] from = { "image", "title" };
    private int[] to = { R.id.image, R.id.title };
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initFragment finds its views through getView(), so it depends on the fragment's view
        // already existing at this point.
        initFragment();
    }

    private void initFragment(){
        setContentView(R.layout.fragment_goodsmain);
        // Registered once per creation and removed in onDestroy; Event receives the refresh
        // notifications.
        EventBus.getDefault().register(this);
        // The presenter answers through onCatListBack and onCatListError on this fragment.
        homeRequestPresenter = new HomeRequestPresenter();
        homeRequestPresenter.getCatList();
        homeRequestPresenter.setCatListListener(this);

        viewpager =(ViewPager) getView().findViewById(R.id.in_viewpager);
        // The adapter starts without titles; onCatListBack supplies them and triggers the refresh.
        mAdapter = new GoodsAllFragmentAdapter(getFragmentManager());

        tabLayout =(TabLayout)getView().findViewById(R.id.tablayout);

        viewpager.setAdapter(mAdapter);
        viewpager.setCurrentItem(PAGE_ONE);
        viewpager.setOffscreenPageLimit(0);
        // The tabs are built from the adapter's page titles, so they are rebuilt whenever
        // onCatListBack notifies the adapter.
        tabLayout.setupWithViewPager(viewpager);

        // initView must run after tabLayout and viewpager are assigned, because it styles the tabs
        // and attaches listeners to both.
        initView();
        // The three requests are queued independently, and nothing orders their callbacks relative
        // to each other or to the category list.
        getSearchSystemConfig();
        getNewPatternUrl();
        getRemainNumber();
    }

    /**
     * Any failure while clearing the image cache is only logged, so a failed clear never
     * interrupts the config callback that calls this.
     */
    private void ClearCache(){
        try {
            new ClearCache().clearImageAllCache(getContext());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCatListBack(InterfaceManager.GetCatListResponse response) {
        // GoodsUtil keeps the category result; the pager titles and the grid panel both read from
        // it, so tab index and grid index refer to the same category.
        GoodsUtil.setResult(response.result);
        mAdapter.setPageTitles(GoodsUtil.getCatListTitle());
        mAdapter.notifyDataSetChanged();
        // The 10 and 15 are added together, giving each tab a 25 px margin on both sides.
        setTabWidth(tabLayout, 10,15);
    }

    @Override
    public void onCatListError() {

    }

    //获取系统信息
    private void getSearchSystemConfig() {
        // A new Retrofit instance is built per request, using the base address captured in the
        // field and Gson for the JSON body.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseIP)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        InterfaceManager.SearchSystemConfigReq getServerConfig = retrofit.create(InterfaceManager.SearchSystemConfigReq.class);
        Call<InterfaceManager.SearchSystemConfigResponse> call = getServerConfig.get();
        // On Android, Retrofit delivers enqueue callbacks on the main thread, so the handlers
        // below run on the UI thread.
        call.enqueue(new Callback<InterfaceManager.SearchSystemConfigResponse>() {

            @Override
            public void onResponse(Call<InterfaceManager.SearchSystemConfigResponse> call, Response<InterfaceManager.SearchSystemConfigResponse> response) {
                // Any exception while reading the body or saving is caught and only logged.
                try{
                    //正常获取系统配置并保存
                    if (response.body() != null) {
                        DataCenterManager.Instance().save(getContext(), "CREATE_SHARE_HELP_TITLE",response.body().share);

                        DataCenterManager.Instance().save(getContext(), "BANNER_SECONDS",response.body().seconds);

                        DataCenterManager.Instance().save(getContext(), "SHARE_APP_URL",response.body().shareAppUrl);

                        // The stored cache marker is compared with the server's details value
                        // before it is overwritten. For example, stored "3" and received "4"
                        // clears the image cache, then "4" is saved, so an unchanged value on the
                        // next launch skips the clear.
                        String isClearCache = DataCenterManager.Instance().get(BaseApplication.getInstance(),"IS_CLEAR_CACHE");

                        if(!TextUtils.equals(isClearCache, response.body().details)){
                            ClearCache();
                        }

                        // This save must come after the comparison; saving first would make the
                        // two values always equal, and the cache would never be cleared.
                        DataCenterManager.Instance().save(getContext(), "IS_CLEAR_CACHE",response.body().details);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            @Override
            public void onFailure(Call<InterfaceManager.SearchSystemConfigResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }


    //获取用户权限信息
    public void getNewPatternUrl() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseIP)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        InterfaceManager.GetNewPatternUrlReq newPatternUrlReq = retrofit.create(InterfaceManager.GetNewPatternUrlReq.class);
        // The request is keyed by the account's user id, converted to a long.
        Call<InterfaceManager.GetNewPatternUrlResponse> call = newPatternUrlReq.get(StringUtils.valueOfLong(AccountUtil.getUID()));
        call.enqueue(new Callback<InterfaceManager.GetNewPatternUrlResponse>() {

            @Override
            public void onResponse(Call<InterfaceManager.GetNewPatternUrlResponse> call, Response<InterfaceManager.GetNewPatternUrlResponse> response) {
                try{
                    //正常获取用户信息并保存信息
                    if (response.body() != null) {
                        // The result field is dereferenced without a check; a missing result
                        // throws inside the try and is only logged.
                        DataCenterManager.Instance().save(getContext(), "DATA_MANAGER",response.body().result.dataOfManager);
                        DataCenterManager.Instance().save(getContext(), "MANAGER_UP",response.body().result.managerUp);
                        DataCenterManager.Instance().save(getContext(), "PROXY_UP",response.body().result.proxyUp);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            @Override
            public void onFailure(Call<InterfaceManager.GetNewPatternUrlResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }






    //获取用户身份信息
    public void getRemainNumber(){
        // Unlike the other two requests, this one is skipped entirely when the base address is
        // empty.
        long uid=StringUtils.valueOfLong(AccountUtil.getUID());

        String baseIP = AccountUtil.getBaseIp();
        if (!TextUtils.isEmpty(baseIP)) {

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseIP)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            InterfaceManager.BuyerRemainNumberReq remainNumberReq = retrofit.create(InterfaceManager.BuyerRemainNumberReq.class);
            Call<InterfaceManager.BuyerRemainNumberResponse> call = remainNumberReq.get(uid);
            call.enqueue(new Callback<InterfaceManager.BuyerRemainNumberResponse>() {

                @Override
                public void onResponse(Call<InterfaceManager.BuyerRemainNumberResponse> call, Response<InterfaceManager.BuyerRemainNumberResponse> response) {
                    // Only a body with status 1 counts as success, and the PID is stored only when
                    // the result carries a group name; everything else logs an error.
                    if (response.body() != null && response.body().status == 1) {
                            //正常获取用户信息并保存信息
                        if(response.body().result.groupName!=null){
                            DataCenterManager.Instance().save(getContext(), "USER_PID",response.body().result.pid);
                        }
                    } else {
                        Log.e("mine", "请求不到用户身份");
                    }
                }

                @Override
                public void onFailure(Call<InterfaceManager.BuyerRemainNumberResponse> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }


    private void initView() {
        llHeardLayout = (LinearLayout) getView().findViewById(R.id.layout_header);
        rvTabLayoutItems = (RelativeLayout) getView().findViewById(R.id.rv_tabLayout_item);
        iv_cat_search = (ImageView) getView().findViewById(R.id.iv_cat_search);
        iv_message_mess =(ImageView) getView().findViewById(R.id.iv_message_all_btn);
        iv_message_mess.setOnClickListener(this);
        ivCat = (LinearLayout) getView().findViewById(R.id.iv_cat);
        ivCat.setOnClickListener(this);
        layout_classify =(LinearLayout) getView().findViewById(R.id.layout_classify);
        final ImageView btn_classify =(ImageView) getView().findViewById(R.id.btn_classify);
        tv_search = (TextView) getView().findViewById(R.id.tv_search);
        llSearchContain = (LinearLayout) getView().findViewById(R.id.search_contain);
        llSearchContain.setOnClickListener(this);

        //获取第一页导航栏图片
        ImageCollectionManger.Instance().getImageCollectionState().isFirstNavigationBackgroundChange=DataCenterManager.Instance().get(getContext(),"ImageCollectionPictState0");
        ImageCollectionManger.Instance().getImageCollectionState().FirstNavigationBackgroundPictureNumber=DataCenterManager.Instance().get(getContext(),"ImageCollectionPictNumber0");
        //获取第一页Tab栏图片
        ImageCollectionManger.Instance().getImageCollectionState().isFirstCatBackgroundChange=DataCenterManager.Instance().get(getContext(),"ImageCollectionPictState1");
        ImageCollectionManger.Instance().getImageCollectionState().FirstCatBackgroundNumber=DataCenterManager.Instance().get(getContext(),"ImageCollectionPictNumber1");

        //皮肤切换功能
        if(ImageCollectionManger.Instance().getImageCollectionState().status==0){
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                tv_search.setTextColor(Color.parseColor("#333333"));
                iv_cat_search.setImageResource(R.drawable.icon_main_left_sao_new);
                iv_message_mess.setImageResource(R.drawable.icon_main_right_message_new);
                llHeardLayout.setBackgroundResource(R.drawable.bg_round);
                btn_classify.setImageResource(R.drawable.icon_more_classify2);
                llSearchContain.setBackgroundResource(R.drawable.shape_edit_search_normal);
                rvTabLayoutItems.setBackgroundResource(R.drawable.bg_round);
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FF1A40"));
                tabLayout.setTabTextColors(Color.parseColor("#030303"), Color.parseColor("#FF1A40"));

            } else {
                iv_cat_search.setImageResource(R.drawable.icon_saoyisao);
                iv_message_mess.setImageResource(R.drawable.icon_message);
                llSearchContain.setBackgroundResource(R.drawable.shape_edit_search);
                tv_search.setTextColor(Color.parseColor("#ffff4c4c"));
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#fffc00"));
                tabLayout.setTabTextColors(Color.parseColor("#ffffff"), Color.parseColor("#fffc00"));
                btn_classify.setImageResource(R.drawable.icon_classify);
                rvTabLayoutItems.setBackgroundResource(R.drawable.bg_home_botbar);
                llHeardLayout.setBackgroundResource(R.drawable.bg_home_botbar);
            }
        }else {
            // The downloaded header image is used only when the stored flag is exactly "1" and a
            // picture number is present. A "1" with an empty number falls into neither branch, so
            // the header keeps its layout defaults.
            if(!TextUtils.isEmpty(ImageCollectionManger.Instance().getImageCollectionState().isFirstNavigationBackgroundChange) && ImageCollectionManger.Instance().getImageCollectionState().isFirstNavigationBackgroundChange.equals("1")){
                if(!TextUtils.isEmpty(ImageCollectionManger.Instance().getImageCollectionState().FirstNavigationBackgroundPictureNumber)) {
                    AppDynamicUrl.DisplayLinearLayoutImg(getContext(), "firstNavigationBackground.png", llHeardLayout, ImageCollectionManger.Instance().getImageCollectionState().FirstNavigationBackgroundPictureNumber);
                    iv_cat_search.setImageResource(R.drawable.icon_saoyisao);
                    iv_message_mess.setImageResource(R.drawable.icon_message);
                    llSearchContain.setBackgroundResource(R.drawable.shape_edit_search);
                    tv_search.setTextColor(Color.parseColor("#ffff4c4c"));
                }
            }else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    iv_cat_search.setImageResource(R.drawable.icon_main_left_sao_new);
                    iv_message_mess.setImageResource(R.drawable.icon_main_right_message_new);
                    llSearchContain.setBackgroundResource(R.drawable.shape_edit_search_normal);
                    tv_search.setTextColor(Color.parseColor("#333333"));
                } else {
                    iv_cat_search.setImageResource(R.drawable.icon_saoyisao);
                    iv_message_mess.setImageResource(R.drawable.icon_message);
                    llSearchContain.setBackgroundResource(R.drawable.shape_edit_search);
                    tv_search.setTextColor(Color.parseColor("#ffff4c4c"));
                    llHeardLayout.setBackgroundResource(R.drawable.bg_home_botbar);
                }
            }
            //判断有木有第一页Tab栏图片
            if(!TextUtils.isEmpty(ImageCollectionManger.Instance().getImageCollectionState().isFirstCatBackgroundChange)) {
                if (ImageCollectionManger.Instance().getImageCollectionState().isFirstCatBackgroundChange.equals("1")) {
                    if (!TextUtils.isEmpty(ImageCollectionManger.Instance().getImageCollectionState().FirstCatBackgroundNumber)) {
                        AppDynamicUrl.DisplayRelativeLayoutImg(getContext(),"firstCatBackground.png",rvTabLayoutItems,ImageCollectionManger.Instance().getImageCollectionState().FirstCatBackgroundNumber);
                        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#fffc00"));
                        tabLayout.setTabTextColors(Color.parseColor("#ffffff"), Color.parseColor("#fffc00"));
                        btn_classify.setImageResource(R.drawable.icon_classify);
                    }
                } else {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FF1A40"));
                        tabLayout.setTabTextColors(Color.parseColor("#030303"), Color.parseColor("#FF1A40"));
                        btn_classify.setImageResource(R.drawable.icon_more_classify2);
                    } else {
                        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#fffc00"));
                        tabLayout.setTabTextColors(Color.parseColor("#ffffff"), Color.parseColor("#fffc00"));
                        btn_classify.setImageResource(R.drawable.icon_classify);
                        rvTabLayoutItems.setBackgroundResource(R.drawable.bg_home_botbar);
                    }
                }
            }else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FF1A40"));
                    tabLayout.setTabTextColors(Color.parseColor("#030303"), Color.parseColor("#FF1A40"));
                    btn_classify.setImageResource(R.drawable.icon_more_classify2);
                } else {
                    tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#fffc00"));
                    tabLayout.setTabTextColors(Color.parseColor("#ffffff"), Color.parseColor("#fffc00"));
                    btn_classify.setImageResource(R.drawable.icon_classify);
                    rvTabLayoutItems.setBackgroundResource(R.drawable.bg_home_botbar);
                }
            }

        }

        // Pushes the header content down by the status bar height, since the fullscreen layout
        // flag set above lets the window draw underneath the status bar.
        llHeardLayout.setPadding(0,getStatusBarHeight(getActivity()),0,0);
        gridview_goodscat = (GridView) getView().findViewById(R.id.gridview_goodscat);
        pictureAdapter=new GridViewAdapter(getContext());
        gridview_goodscat.setAdapter(pictureAdapter);

        // The panel's visibility decides whether this click opens or closes it.
        btn_classify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel's visibility tells whether it is open; each opening
                // reloads titles and pictures because the category list can be refreshed by an
                // event.
                if(layout_classify.getVisibility()==View.VISIBLE){
                    layout_classify.setVisibility(View.GONE);
                    isClickClassifyList=false;
                }else {
                    layout_classify.setVisibility(View.VISIBLE);
                    pictureAdapter.setDataList(GoodsUtil.getCatListTitle(), GoodsUtil.getCatListPicUrl());
                    pictureAdapter.notifyDataSetChanged();
                    isClickClassifyList=true;
                }
            }
        });
        gridview_goodscat.setOnItemClickListener(this);
        // Tab selection drives the pager. The title lookup inside the try only walks the tab
        // strip's child views and has no other effect.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewpager.setCurrentItem(tab.getPosition());
                try{
                    LinearLayout tabLayout_tabs = ((LinearLayout) tabLayout.getChildAt(0));
                    int tabId = tab.getPosition();
                    LinearLayout childAt = (LinearLayout) tabLayout_tabs.getChildAt(tabId);
                    TextView title = (TextView) childAt.getChildAt(1);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // onPageScrolled fires many times during a single swipe. Each call reattaches and
        // refreshes the grid adapter with the current index and collapses the panel, so swiping
        // always closes it.
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mCurrentPosition = position;
                pictureAdapter.setRefresh(position);
                gridview_goodscat.setAdapter(pictureAdapter);
                pictureAdapter.notifyDataSetChanged();
                layout_classify.setVisibility(View.GONE);
            }
            @Override
            public void onPageSelected(int position) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onStop() {
        // Hiding the panel when stopping, and again when resuming, means the user always comes
        // back with it closed.
        layout_classify.setVisibility(View.GONE);
        super.onStop();
    }

    @Override
    public void onResume() {
        layout_classify.setVisibility(View.GONE);
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A grid cell's position maps directly to a pager page, because the grid and the tabs both
        // use GoodsUtil's title list in the same order.
        viewpager.setCurrentItem(position);
        layout_classify.setVisibility(View.GONE);
        isClickClassifyList=false;
    }

    @Override
    public void onClick(View view) {
        // Clicks are dispatched by identity against the saved view fields; the message, scan and
        // search actions each pass a login check first.
        if (view == llHeardLayout) {
            startActivity(new Intent(getContext(), GoodsSearchActivityEx.class));
        } else if (view == iv_message_mess) {
            if(AccountUtil.checkLogin(getActivity())){
                Intent intent = new Intent(getContext(), MessageCenterActivityEx.class);
                getContext().startActivity(intent);
            }
        }else if(view == ivCat) {
            if(AccountUtil.checkLogin(getContext()))
                customScan();
        }else if (view==llSearchContain){
            if(AccountUtil.checkLogin(getActivity())) {
                startActivity(new Intent(getContext(), GoodsSearchActivityEx.class));
            }
        }
    }


    /**
     * 处理自定义扫码界面
     */
    public void customScan() {
        // The integrator is built from the host activity, so the scan result arrives in that
        // activity's onActivityResult and not in this fragment. Rotation is unlocked, and
        // CustomScanActivity replaces the default capture screen.
        IntentIntegrator integrator = new IntentIntegrator(getActivity());
        integrator.setOrientationLocked(false);
        integrator.setCaptureActivity(CustomScanActivity.class);
        integrator.initiateScan();
    }

    public static void setTabWidth(final TabLayout tabLayout, final int padding, final int margin){
        // Posting delays the work until after the pending layout pass, so the tab views exist and
        // usually have real widths. The tab strip is the TabLayout's first child.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);
                        // Reads the private "textView" field of the tab view by reflection; if
                        // the field is absent the error is logged and no tab is resized.
                        Field mTextViewField = tabView.getClass().getDeclaredField("textView");
                        mTextViewField.setAccessible(true);
                        TextView mTextView = (TextView) mTextViewField.get(tabView);
                        tabView.setPadding(0, 0, 0, 0);
                        int width = mTextView.getWidth();
                        // A zero width means the text has not been laid out yet. measure(0, 0)
                        // passes UNSPECIFIED specs, so the measured width is the text's natural
                        // width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // Each tab becomes exactly as wide as its text, with padding plus margin
                        // on each side; the tab's own padding was cleared above so only these
                        // margins separate the tabs.
                        params.width = width;
                        params.leftMargin = (padding + margin);
                        params.rightMargin = (padding + margin);
                        tabView.setLayoutParams(params);
                        tabView.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Runs on the main thread. It only re-requests the category list; the new titles are applied
     * when onCatListBack runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(RefreshHomeEvent messageEvent) {
        if (homeRequestPresenter != null) {
            homeRequestPresenter.getCatList();
        }
    }

    @Override
    public void onDestroy() {
        // This pairs with the register call in initFragment.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
