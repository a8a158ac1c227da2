/*
 * Footer shown under a pull-up list to report loading progress. onCreateView inflates
 * friend_refresh_footer, initView finds its tip text and refresh image, and each state callback
 * from the base class sets a matching tip message. The image is set to GONE in every state, so
 * only the text changes.
 */
package com.branevel.friends;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevel.R;
import com.zaldelia.pull.AbRefreshMoreView;

/**
 * 上拉加载更多的底部视图，根据各个状态切换提示文字。
 *
 * @see AbRefreshMoreView#onResultSuccess()
 * @see AbRefreshMoreView#onResultFail()
 */
public class FriendsRefreshMoreView extends AbRefreshMoreView {

    /**
     * Null until initView runs. Every state callback dereferences both fields, so those callbacks
     * rely on initView having been called first.
     */
    private TextView mTvTip;
    private ImageView iv_refreshing;

    public FriendsRefreshMoreView(Context context) {
        super(context);
    }

    @Override
    protected void onNormalState() {
        mTvTip.setVisibility(View.VISIBLE);
        mTvTip.setText("上拉加载");
        iv_refreshing.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishState() {
        mTvTip.setVisibility(View.VISIBLE);
        mTvTip.setText("已加载全部");
        iv_refreshing.setVisibility(View.GONE);
    }

    @Override
    protected void onLoadingMore() {
        mTvTip.setVisibility(View.VISIBLE);
        mTvTip.setText("正在刷新");
        iv_refreshing.setVisibility(View.GONE);
    }

    @Override
    protected void onResultSuccess() {
        mTvTip.setText("刷新成功");
        mTvTip.setVisibility(View.VISIBLE);
        iv_refreshing.setVisibility(View.GONE);
    }

    @Override
    protected void onResultFail() {
        mTvTip.setVisibility(View.VISIBLE);
        mTvTip.setText("加载失败");
        iv_refreshing.setVisibility(View.GONE);
    }

    @Override
    protected View onCreateView(Context context) {
        // With a null parent, the inflater applies no layout params from the root element of the
        // layout.
        View view = LayoutInflater.from(context).inflate(R.layout.friend_refresh_footer, null);
        return view;
    }

    @Override
    protected void initView() {
        mTvTip = (TextView) findViewFromId(R.id.tv_tip);
        iv_refreshing = (ImageView) findViewFromId(R.id.iv_refreshing);
    }

}
