/*
 * Base for custom load-more footers, whose subclasses render each stage from idle and loading
 * through success, failure and finished.
 */
package com.zaldelia.pull;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 加载更多定制布局
 */

public abstract class AbRefreshMoreView extends AbRefreshView {
    public AbRefreshMoreView(Context context) {
        super(context);
        // The inherited main view spans the parent's width and is only as tall as its content.
        mMainView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 正常状态 - 上拉加载更多
     */
    protected abstract void onNormalState();

    /**
     * 正在加载
     */
    protected abstract void onLoadingMore();

    /**
     * 加载成功
     */
    protected abstract void onResultSuccess();

    /**
     * 加载失败
     */
    protected abstract void onResultFail();

    /**
     * 加载结束
     */
    protected abstract void onFinishState();
}
