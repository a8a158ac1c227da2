/*
 * Builds a tabbed screen with a header sized from the status bar height, a ViewPager of child
 * fragments linked to a TabLayout, and a clickable ad image. The header and tab backgrounds come
 * either from bundled drawables or from downloaded images, chosen by flags copied from
 * DataCenterManager into the shared ImageCollectionManger state. setAdsPic runs from
 * onActivityCreated, onResume and refresh. It asks HomeRequestPresenter for ad data, which comes
 * back through onAppSpreadSwitchBack or onappSpreadSwitchError, and it re-attaches the app bar
 * listener that recolours the tabs as the bar scrolls. onClick acts on the first entry of the list
 * that the success callback stored.
 */
package com.branevel.friends;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.branevel.AdsUtil;
import com.branevel.AppDynamicUrl;
import com.branevel.ImageCollectionManger;
import com.branevel.R;
import com.branevel.activity.BaseFragment;
import com.branevel.home.HomeRequestPresenter;
import com.library.util.ToastTools;

import java.util.List;

import net.DataCenterManager;
import net.InterfaceManager;

public class DayFriendsFragmentEx extends BaseFragment implements View.OnClickListener, HomeRequestPresenter.HomeRequestSpreadSwitchListener {

    /**
     * Page indices for the ViewPager, counting from zero.
     */
    public static final int PAGE_ONE = 0;
    public static final int PAGE_TWO = 1;
    public static final int PAGE_THREE = 2;

    private CoordinatorLayout layout_header;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView adsImageView;

    /**
     * Stays null until the first successful callback, so a click that comes earlier takes the
     * catch path in onClick.
     */
    private List<InterfaceManager.AppSpreadSwitchResponse.AppSpreadSwitchInfo> appSpreadSwitchInfoList;

    private HomeRequestPresenter presenter;

    private AppBarLayout mAppBarLayout;

    /**
     * Kept in a field so the next setAdsPic call can detach it before attaching a new one.
     */
    private AppBarStateChangeListener offsetListener;

    private CoordinatorLayout headerLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_dayfriends_vierpager1);
        layout_header = (CoordinatorLayout) getView().findViewById(R.id.layout_header);

        RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) layout_header.getLayoutParams();
        // The header is three status bars tall and gets one status bar of top padding, so a 24px
        // bar gives a 72px header with 48px left below the padding.
        headerParams.height = getStatusBarHeight(getActivity())*3;
        layout_header.setLayoutParams(headerParams);
        layout_header.setPadding(0, getStatusBarHeight(getActivity()), 0, 0);

        adsImageView = (ImageView) getView().findViewById(R.id.bear_image_view);
        adsImageView.setOnClickListener(this);
        viewPager = (ViewPager) getView().findViewById(R.id.viewpager);
        ViewpagerAdapter adapter = new ViewpagerAdapter(getChildFragmentManager());
        // With a limit of 3, up to three pages on each side of the current one stay alive, so all
        // three tabs keep their fragments.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        tabLayout = (TabLayout) getView().findViewById(R.id.timeline_tablayout);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);

        mAppBarLayout = (AppBarLayout) getView().findViewById(R.id.appBar);
        headerLayout = (CoordinatorLayout)getView().findViewById(R.id.layout_header);
        // These four values are copied into the shared state each time this runs, so the checks
        // below and the collapse listener read the same flags and numbers.
        ImageCollectionManger.Instance().getImageCollectionState().isSendCircleNavigationBackgroundChange = DataCenterManager.Instance().get(getContext(),"ImageCollectionPictState2");
        ImageCollectionManger.Instance().getImageCollectionState().SendCircleNavigationBackgroundNumber = DataCenterManager.Instance().get(getContext(),"ImageCollectionPictNumber2");
        ImageCollectionManger.Instance().getImageCollectionState().isSendCircleCatBackgroundChange = DataCenterManager.Instance().get(getContext(),"ImageCollectionPictState3");
        ImageCollectionManger.Instance().getImageCollectionState().SendCircleCatBackgroundNumber = DataCenterManager.Instance().get(getContext(),"ImageCollectionPictNumber3");
        // A status of 0 selects the bundled drawables for both areas; any other value lets the
        // header and the tab strip each check their own flag.
        if(ImageCollectionManger.Instance().getImageCollectionState().status == 0) {
            headerLayout.setBackgroundResource(R.drawable.img_bg);
            tabLayout.setBackgroundResource(R.drawable.mrfq_hx);
        }else{
            // The downloaded image is used only when the flag equals "1" and the number is
            // non-empty; a flag of "1" with an empty number leaves the background as it was.
            if (!TextUtils.isEmpty(ImageCollectionManger.Instance().getImageCollectionState().isSendCircleNavigationBackgroundChange) && ImageCollectionManger.Instance().getImageCollectionState().isSendCircleNavigationBackgroundChange.equals("1")) {
                if (!TextUtils.isEmpty(ImageCollectionManger.Instance().getImageCollectionState().SendCircleNavigationBackgroundNumber))
                    AppDynamicUrl.DisplayCoordinatorLayoutImg(getContext(), "sendCircleNavigationBackground.png", headerLayout, ImageCollectionManger.Instance().getImageCollectionState().SendCircleNavigationBackgroundNumber);
            } else {
                headerLayout.setBackgroundResource(R.drawable.img_bg);
            }
            // Same rule as for the header, but driven by the cat flag and number.
            if (!TextUtils.isEmpty(ImageCollectionManger.Instance().getImageCollectionState().isSendCircleCatBackgroundChange) && ImageCollectionManger.Instance().getImageCollectionState().isSendCircleCatBackgroundChange.equals("1")) {
                if (!TextUtils.isEmpty(ImageCollectionManger.Instance().getImageCollectionState().SendCircleCatBackgroundNumber))
                    AppDynamicUrl.DisplayTableLayoutImg(getContext(), "sendCircleNavigationBackground.png", tabLayout, ImageCollectionManger.Instance().getImageCollectionState().SendCircleCatBackgroundNumber);
            } else {
                tabLayout.setBackgroundResource(R.drawable.mrfq_hx);
            }
        }
        setAdsPic();
    }

    /**
     * Lets a caller reload the ad and re-attach the listener without waiting for onResume.
     */
    public void refresh() {
        setAdsPic();
    }
    
    private void setAdsPic(){
        // Each call creates a fresh presenter, asks for the "mrfq" spread switch and replaces the
        // offset listener of the app bar.
        presenter = new HomeRequestPresenter();
        presenter.getAppSpreadSwitch("mrfq");
        presenter.setHomeRequestSpreadSwitchListener(this);
        // Removing the old listener first means repeated calls from onResume and refresh leave
        // only one listener attached; the assignment inside the add call keeps the reference for
        // the next removal.
        mAppBarLayout.removeOnOffsetChangedListener(offsetListener);
        mAppBarLayout.addOnOffsetChangedListener(offsetListener = new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                Log.d("STATE", state.name());
                // When expanded and in between, the tab strip has a white background with red
                // selected text; only the expanded branch also resets the indicator to red.
                if (state == State.EXPANDED) {
                    //展开状态
                    tabLayout.setBackgroundResource(R.color.white);
                    tabLayout.setTabTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.red));
                    tabLayout.setSelectedTabIndicatorColor(Color.RED);
                } else if (state == State.COLLAPSED) {
                    //折叠状态
                    if(ImageCollectionManger.Instance().getImageCollectionState().status == 0) {
                        tabLayout.setBackgroundResource(R.drawable.img_bg);
                    }else{
                        if (!TextUtils.isEmpty(ImageCollectionManger.Instance().getImageCollectionState().isSendCircleCatBackgroundChange) && ImageCollectionManger.Instance().getImageCollectionState().isSendCircleCatBackgroundChange.equals("1")) {
                            if (!TextUtils.isEmpty(ImageCollectionManger.Instance().getImageCollectionState().SendCircleCatBackgroundNumber))
                                AppDynamicUrl.DisplayTableLayoutImg(getContext(), "sendCircleCatBackground.png", tabLayout, ImageCollectionManger.Instance().getImageCollectionState().SendCircleCatBackgroundNumber);
                        } else {
                            tabLayout.setBackgroundResource(R.drawable.img_bg);
                        }
                    }
                    tabLayout.setTabTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.white));
                    tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
                } else {
                    //中间状态
                    tabLayout.setBackgroundResource(R.color.white);
                    tabLayout.setTabTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.red));
                }
            }
        });
    }
    /**
     * onActivityCreated also calls setAdsPic, and onResume runs after it, so the first display
     * sends the request twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        setAdsPic();
    }

    @Override
    public void onClick(View v) {
        // The catch covers both a list that has not arrived yet and an empty list; either way only
        // a short toast appears.
        if(v == adsImageView){
            try{
                AdsUtil.adsToActivity(getContext(),appSpreadSwitchInfoList.get(0).activityType,appSpreadSwitchInfoList.get(0).activityId);
            }catch (Exception e){
                ToastTools.showShort(getContext(),"暂未开放");
            }
        }
    }

    @Override
    public void onAppSpreadSwitchBack(List<InterfaceManager.AppSpreadSwitchResponse.AppSpreadSwitchInfo> appSpreadSwitchInfoList) {
        this.appSpreadSwitchInfoList = appSpreadSwitchInfoList;

        // Only the first entry's picture is shown, with default_banner shown while it loads.
        Glide.with(this).load(this.appSpreadSwitchInfoList.get(0).pictUrl).placeholder(R.drawable.default_banner).into(adsImageView);
    }

    @Override
    public void onappSpreadSwitchError() {
        // On error the default banner stays, and both normal and selected tab text turn white
        // until the app bar listener recolours them.
        adsImageView.setImageResource(R.drawable.default_banner);
        tabLayout.setTabTextColors(getResources().getColor(R.color.white), getResources().getColor(R.color.white));
        tabLayout.setSelectedTabIndicatorColor(Color.RED);
    }

    private void toH5Activity(int itemId){

    }

    private void toBigImgActivity(int position){

    }
}
