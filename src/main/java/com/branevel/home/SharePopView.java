/*
 * A full-width share popup wrapping a ShareContentView, shown at the bottom of the Activity's
 * window. The content view's cancel button dismisses the popup, and share clicks go to whatever
 * listener setOnShareClickListener hands on to that view.
 */
package com.branevel.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.branevel.widget.ShareContentView;

/**
 * Share targets in a popup at the bottom of the Activity; its cancel button closes it.
 */
public class SharePopView extends PopupWindow {
    private final Context context;

    public SharePopView(Context context) {
        // The final true makes the window focusable, so it takes key input and the back key can
        // close it.
        super(new ShareContentView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        // A background together with outside touchable lets a tap outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        ((ShareContentView) getContentView()).setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnShareClickListener(ShareContentView.OnShareClickListener listener) {
        ((ShareContentView) getContentView()).setOnShareClickListener(listener);
    }

    public void showPopView() {
        // The context given to the constructor must be an Activity, or this cast throws; the popup
        // is anchored to its decor view at the bottom edge.
        showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void dimiss() {
        dismiss();
    }
}
