/*
 * Base for the pull header and more views. The constructor calls the subclass hooks, onCreateView
 * then initView, before any subclass constructor body or field initializer runs, so these hooks
 * cannot rely on fields the subclass sets there.
 */
package com.zaldelia.pull;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Base of the pull views: builds mMainView from onCreateView, adds it, then runs initView.
 */
public abstract class AbRefreshView extends LinearLayout {
    protected View mMainView;

    public AbRefreshView(Context context) {
        super(context);
        mMainView = onCreateView(context);
        addView(mMainView);
        initView();
    }

    protected abstract View onCreateView(Context context);

    protected abstract void initView();

    protected View findViewFromId(int id) {
        return mMainView.findViewById(id);
    }
}
