/*
 * Supplies AbRefreshHeadView with a header that is a single centred grey TextView, and swaps its
 * tip text as the base class reports the pulling, release-ready and refreshing states.
 */
package com.branevel.live;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zaldelia.pull.AbRefreshHeadView;

/**
 * Pull-down head whose tip text follows the pull state.
 */
public class SimpleRefreshHeadView extends AbRefreshHeadView {
    private TextView mTvTip;

    public SimpleRefreshHeadView(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        return tv;
    }

    @Override
    protected void initView() {
        // The cast holds because mMainView is the view onCreateView returned. The state callbacks
        // write to mTvTip, so they depend on this having run first.
        mTvTip = (TextView) mMainView;
    }

    @Override
    protected void onPullingDown() {
        mTvTip.setText("下拉刷新");
    }

    @Override
    protected void onReleaseState() {
        mTvTip.setText("松开刷新");
    }

    @Override
    protected void onRefreshing() {
        mTvTip.setText("正在刷新");
    }
}
