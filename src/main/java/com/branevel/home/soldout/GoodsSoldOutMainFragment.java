/*
 * Hosts the sold-out tabs: a TabLayout bound to a ViewPager whose pages come from
 * GoodsAllFragmentAdapter, with each tab given a custom view holding a title and an icon. Two
 * header buttons set the static type to 0 or 1, jump to the first tab and ask every loaded page
 * that implements DragRefreshListViewListener to refresh, so each page sends the new type with its
 * next request. The selected tab's title turns red and the others turn black; the back button
 * finishes the activity.
 */
package com.branevel.home.soldout;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branevel.R;
import com.branevel.activity.BaseFragment;
import com.library.ui.dragrefresh.DragRefreshListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GoodsSoldOutMainFragment extends BaseFragment implements View.OnClickListener{



    private TabLayout tab_layout;
    private ViewPager viewPager;
    private TextView platform_message, center_message, line_center, line_platform;
    private GoodsAllFragmentAdapter myViewPagerAdapter;
    private Button mAdd, mDelete, mUpdate, mClean;
    private List<String> mDataList = new ArrayList<>();
    private LinkedList<View> mViewCache = new LinkedList<>();

    private LinearLayout navigation_back;
    private RelativeLayout navigation;

    /**
     * Read by the sold-out pages when they build a request; because it is static, all instances
     * share it.
     */
    public static int type = 0;//0为平台 || 1为中心
    public static int mCurrentPosition = 0;

    /**
     * Icons for the tab views, parallel to titles. getTabView reads both at the tab's position, so
     * the adapter must supply no more than 17 pages.
     */
    int[] bgs = {R.drawable.img_1, R.drawable.img_2,R.drawable.img_3,R.drawable.img_4,R.drawable.img_5,R.drawable.img_6,R.drawable.img_7,
            R.drawable.img_8,R.drawable.img_9,R.drawable.img_010,R.drawable.img_11,R.drawable.img_12,R.drawable.img_13,R.drawable.img_14,R.drawable.img_15
            ,R.drawable.img_16,R.drawable.img_17};
    String[] titles = {"全部", "女装", "男装", "内衣", "美妆", "配饰", "鞋品", "箱包", "母婴", "儿童", "居家", "数码", "车品", "美食", "家电", "文体", "其他"};

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.activity_soldout);
        navigation = (RelativeLayout) getView().findViewById(R.id.navigation);
        // The cast requires the navigation bar's parent to be a LinearLayout; a top margin equal
        // to the status-bar height keeps the bar below the status bar.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) navigation.getLayoutParams();
        lp.setMargins(0,getStatusBarHeight(getActivity()),0,0);
        navigation.setLayoutParams(lp);
        // initView resets type to 0 before the pager and its pages are set up.
        initView();
        viewPager = (ViewPager) getView().findViewById(R.id.in_viewpager);
        tab_layout = (TabLayout) getView().findViewById(R.id.timeline_tablayout);
        tab_layout.setSelectedTabIndicatorHeight(0);
        myViewPagerAdapter = new GoodsAllFragmentAdapter(getFragmentManager());
        viewPager.setAdapter(myViewPagerAdapter);
        // setupWithViewPager creates one tab per adapter page, so the custom views can only be
        // attached afterwards, in the loop below.
        tab_layout.setupWithViewPager(viewPager);
        for(int i=0;i<tab_layout.getTabCount();i++){
           TabLayout.Tab tab = tab_layout.getTabAt(i);
            if (null != tab){
                tab.setCustomView(getTabView(i));

            }
        }

        // This listener moves the pager to the tapped tab itself, and it colours the main_tv of
        // each tab's custom view: red when the tab is selected, black when it is not.
        tab_layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                TextView title = (TextView)tab.getCustomView().findViewById(R.id.main_tv);
                title.setTextColor(getResources().getColor(R.color.red));

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView title = (TextView)tab.getCustomView().findViewById(R.id.main_tv);
                title.setTextColor(getResources().getColor(R.color.black));

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Builds a tab view with the title and icon at this position. The first tab starts red because
     * it is selected during setup, before this listener exists, so onTabSelected never runs for
     * it.
     */
    public View getTabView(int position){
        View v = LayoutInflater.from(getContext()).inflate(R.layout.main_top_layout,null);
        TextView tv = (TextView)v.findViewById(R.id.main_tv);
        tv.setText(titles[position]);
        ImageView iv = (ImageView) v.findViewById(R.id.main_tv1);
        iv.setImageResource(bgs[position]);
        if(position == 0){
            tv.setTextColor(getResources().getColor(R.color.red));
        }
        return v;
    }


    private void initView() {
        platform_message = (TextView) getView().findViewById(R.id.platform_message);
        center_message = (TextView) getView().findViewById(R.id.center_message);
        line_center = (TextView) getView().findViewById(R.id.line_center);
        line_platform = (TextView) getView().findViewById(R.id.line_platform);
        platform_message.setOnClickListener(this);
        center_message.setOnClickListener(this);
        line_platform.setVisibility(View.VISIBLE);
        // The screen opens on 平台, whatever an earlier screen left in the static.
        type = 0;

        navigation_back = (LinearLayout) getView().findViewById(R.id.navigation_back);
        navigation_back.setOnClickListener(this);

    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.platform_message:
                clearSelected();
                line_platform.setVisibility(View.VISIBLE);
                // The sold-out pages read this static when they build a request; the loaded pages
                // ask again at once.
                type = 0;
                // Returns to the first tab before the pages reload.
                viewPager.setCurrentItem(0);
                reloadPages();

                break;
            case R.id.center_message:
                clearSelected();
                line_center.setVisibility(View.VISIBLE);
                type = 1;
                viewPager.setCurrentItem(0);
                reloadPages();

                break;
            case R.id.navigation_back:
                getActivity().finish();

                break;

        }
    }

    /**
     * Calls onRefresh on every fragment in the manager that implements the list listener, so each
     * loaded page starts again at page 1 with the current type.
     */
    private void reloadPages() {
        for (Fragment page : getFragmentManager().getFragments()) {
            if (page instanceof DragRefreshListView.DragRefreshListViewListener) {
                ((DragRefreshListView.DragRefreshListViewListener) page).onRefresh();
            }
        }
    }

    /**
     * Hides both underlines so the caller can show the one for the chosen source.
     */
    private void clearSelected() {
        line_center.setVisibility(View.GONE);
        line_platform.setVisibility(View.GONE);
    }


}
