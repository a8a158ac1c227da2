/*
 * Hosts a two-page pager, platform messages and personal center, under a custom navigation row
 * drawn beneath a transparent status bar. Taps on the two tab labels and swipes of the pager both
 * drive the same pair of underline views: clearSelected hides both, then the one for the current
 * page is shown. onCreate must build the adapter before initView, because initView attaches it to
 * the pager. The back control finishes the activity.
 */
package com.branevel.mine;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseActivity;

import com.branevel.R;

/**
 * 消息中心
 */
public class MessageCenterActivityEx extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private TextView platform_message, center_message;
    ViewPager viewpager;
    MessageCenterAdapter mAdapter;
    private TextView line_center, line_platform;
    private LinearLayout navigation_back;
    public static final int PAGE_ONE = 0;
    public static final int PAGE_TWO = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On Lollipop and later the layout extends under a transparent status bar, so the
        // navigation row is padded below by the status bar height further down to keep it
        // uncovered.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_centerex);

        hideNavigationBar(true);

        RelativeLayout navigation = findViewById(R.id.navigation);
        navigation.setPadding(0, getStatusBarHeight(this), 0, 0);
        // Created here rather than in initView, which reads mAdapter when it sets the pager's
        // adapter.
        mAdapter = new MessageCenterAdapter(getSupportFragmentManager());

        initView();
    }

    private void initView() {
        platform_message = findViewById(R.id.platform_message);
        center_message = findViewById(R.id.center_message);
        line_center = findViewById(R.id.line_center);
        line_platform = findViewById(R.id.line_platform);
        platform_message.setOnClickListener(this);
        center_message.setOnClickListener(this);

        viewpager = findViewById(R.id.in_viewpager);
        viewpager.setAdapter(mAdapter);
        // The listener is added only after this call, so no scroll-state event marks page one; its
        // underline is shown directly on the next line.
        viewpager.setCurrentItem(PAGE_ONE);
        line_platform.setVisibility(View.VISIBLE);
        // Registered after the initial page is set, so only later swipes and tab taps reach
        // onPageScrollStateChanged.
        viewpager.addOnPageChangeListener(this);

        navigation_back = findViewById(R.id.navigation_back);
        navigation_back.setOnClickListener(this);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // While settling, getCurrentItem() already returns the
        // target page, so the indicator moves once per swipe rather than on every drag step.
        if (state == ViewPager.SCROLL_STATE_SETTLING) {
            // Only the two page constants are handled; any other index leaves the underlines
            // unchanged.
            switch (viewpager.getCurrentItem()) {
                case PAGE_ONE:
                    clearSelected();
                    line_platform.setVisibility(View.VISIBLE);
                    break;
                case PAGE_TWO:
                    clearSelected();
                    line_center.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:
                finish();
                break;
            case R.id.platform_message://平台消息
                // Each tab tap hides both underlines, shows its own, then moves the pager to the
                // matching page.
                clearSelected();
                line_platform.setVisibility(View.VISIBLE);
                viewpager.setCurrentItem(PAGE_ONE);
                break;
            case R.id.center_message://个人中心
                clearSelected();
                line_center.setVisibility(View.VISIBLE);
                viewpager.setCurrentItem(PAGE_TWO);
                break;
        }
    }

    /**
     * Callers show exactly one underline right after this, so at most one tab looks selected.
     */
    private void clearSelected() {
        line_center.setVisibility(View.GONE);
        line_platform.setVisibility(View.GONE);
    }
}
