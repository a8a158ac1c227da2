/*
 * A dialog whose only content is a ProgressBar, styled by the given theme; setOnTouchOutsideCancel
 * turns outside-touch cancelling and back-key cancelling on or off together.
 */
package com.library.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Progress dialog shown while a request or a download runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(new ProgressBar(context));
    }

    public void setOnTouchOutsideCancel(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        setCancelable(cancel);
    }
}
