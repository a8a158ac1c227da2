/*
 * Base for pull-down headers: mMainView starts full width at height 0, and subclasses implement
 * the three state callbacks that PullRecyclerView calls each time it sets the header height.
 */
package com.zaldelia.pull;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Pull-down header; PullRecyclerView sets the height of mMainView while it is pulled.
 */
public abstract class AbRefreshHeadView extends AbRefreshView {
    public AbRefreshHeadView(Context context) {
        super(context);
        mMainView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
    }

    /** 下拉中 */
    protected abstract void onPullingDown();

    /** 松开可刷新 */
    protected abstract void onReleaseState();

    /** 正在刷新 */
    protected abstract void onRefreshing();
}
