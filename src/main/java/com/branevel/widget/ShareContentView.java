/*
 * The constructor builds a row of five equal-width buttons, one per TARGETS entry, with a
 * full-width cancel button below it. Each target's tag is its index in TARGETS, and its handler
 * reports that tag to the listener set by setOnShareClickListener; the cancel button reports only
 * through the OnClickListener given to setOnCancelClickListener. Handlers read the listener field
 * at click time, so it may be set after construction.
 */
package com.branevel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Share targets, reported by tag: 0 WeChat friend, 1 Moments, 2 QQ, 3 QZone, 4 save; and a
 * cancel button.
 */
public class ShareContentView extends LinearLayout {

    public interface OnShareClickListener {
        void onShareClick(int tag);
    }

    private static final String[] TARGETS = {"微信好友", "朋友圈", "QQ", "QQ空间", "保存图片"};
    private final TextView cancel;
    private OnShareClickListener listener;

    public ShareContentView(Context context) {
        // For building in code; attrs is null.
        this(context, null);
    }

    public ShareContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < TARGETS.length; i++) {
            TextView target = newButton(context, TARGETS[i]);
            // The tag is the index, so reordering TARGETS changes what each tag means to
            // listeners.
            target.setTag(i);
            target.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // setTag boxed the index as an Integer; it is unboxed here.
                        listener.onShareClick((Integer) v.getTag());
                    }
                }
            });
            row.addView(target, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(row);
        cancel = newButton(context, "取消");
        cancel.setBackgroundColor(Color.parseColor("#f5f5f5"));
        addView(cancel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView newButton(Context context, String text) {
        TextView button = new TextView(context);
        // 15 dp above and below the text, in pixels.
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        button.setPadding(0, padding, 0, padding);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.parseColor("#333333"));
        button.setText(text);
        return button;
    }

    public void setCancelVisiblity(boolean visible) {
        // GONE also frees the space the cancel button took.
        cancel.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnShareClickListener(OnShareClickListener listener) {
        this.listener = listener;
    }

    public void setOnCancelClickListener(OnClickListener listener) {
        cancel.setOnClickListener(listener);
    }
}
