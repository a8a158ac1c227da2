/*
 * Footer for the pull grid that shows a tip text for each load-more state: ready to pull, loading,
 * success, failure and all loaded. onCreateView inflates view_refresh_footer, and initView then
 * binds the tip text and the refreshing icon. Every state method uses those two fields, so
 * initView must have run first or they are still null. Every state shows the tip and hides the
 * icon.
 */
package com.branevel.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevel.R;
import com.zaldelia.pull.AbRefreshMoreView;

public class SimpleRefreshMoreView extends AbRefreshMoreView {

    private TextView mTvTip;
    private ImageView iv_refreshing;


    public SimpleRefreshMoreView(Context context) {
        super(context);
    }

    @Override protected void onNormalState() {
        mTvTip.setVisibility(View.VISIBLE);
        mTvTip.setText("上拉可加载");
        iv_refreshing.setVisibility(View.GONE);
    }

    @Override protected void onFinishState() {
        mTvTip.setVisibility(View.VISIBLE);
        mTvTip.setText("已加载全部");
        iv_refreshing.setVisibility(View.GONE);
    }

    @Override protected void onLoadingMore() {
        mTvTip.setVisibility(View.VISIBLE);
        mTvTip.setText("正在刷新");
        iv_refreshing.setVisibility(View.GONE);
    }

    @Override protected void onResultSuccess() {
        mTvTip.setText("刷新成功");
        mTvTip.setVisibility(View.VISIBLE);
        iv_refreshing.setVisibility(View.GONE);
    }

    @Override protected void onResultFail() {
        mTvTip.setVisibility(View.VISIBLE);
        mTvTip.setText("加载失败");
        iv_refreshing.setVisibility(View.GONE);
    }

    @Override protected View onCreateView(Context context) {
        // Inflates with no parent view, so the layout parameters of the layout's root element are
        // not applied here.
        return LayoutInflater.from(context).inflate(R.layout.view_refresh_footer, null);
    }

    @Override protected void initView() {
        mTvTip = (TextView) findViewFromId(R.id.tv_tip);
        iv_refreshing = (ImageView) findViewFromId(R.id.iv_refreshing);
    }
}
