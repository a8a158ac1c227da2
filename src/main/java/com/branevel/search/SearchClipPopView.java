/*
 * Builds, entirely in code, a focusable popup with a prompt, the clipboard text and a row of five
 * equal-width platform buttons. showClipContent sets the text, and showPopView centres the popup
 * in the anchor's window. A button tap dismisses the popup first, then hands the shown text and
 * that button's label to the listener.
 */
package com.branevel.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Offers the clipboard text for a search; each platform button searches it on that platform.
 */
public class SearchClipPopView extends PopupWindow {

    public interface onClipClickListener {
        void onClipClick(String content, String plat);
    }

    private static final String[] PLATS = {"淘宝", "京东", "拼多多", "蘑菇街", "苏宁"};
    private final TextView contentText;
    private onClipClickListener listener;

    public SearchClipPopView(Context context) {
        // A bare LinearLayout is the content. The true flag makes the popup focusable, so it takes
        // touches and the back key.
        super(new LinearLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LinearLayout layout = (LinearLayout) getContentView();
        layout.setOrientation(LinearLayout.VERTICAL);
        // 12 dp in pixels, for example 36 px at density 3.0, used for the outer padding and the
        // text's vertical gap.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        // Together with setOutsideTouchable, a background lets a touch outside the popup dismiss
        // it.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        TextView title = new TextView(context);
        title.setText("你是否要搜索：");
        layout.addView(title);
        contentText = new TextView(context);
        contentText.setTextColor(Color.parseColor("#333333"));
        contentText.setPadding(0, padding, 0, padding);
        layout.addView(contentText);
        LinearLayout row = new LinearLayout(context);
        // One button per label; each listener captures its own final plat, so every button reports
        // its own label.
        for (final String plat : PLATS) {
            TextView button = new TextView(context);
            button.setText(plat);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(Color.parseColor("#ff3b42"));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        // Read at tap time, so the listener gets the text showClipContent set
                        // last.
                        listener.onClipClick(contentText.getText().toString(), plat);
                    }
                }
            });
            // Width 0 with weight 1 splits the row equally among the five buttons.
            row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        layout.addView(row);
    }

    public void setOnClipClickListener(onClipClickListener listener) {
        this.listener = listener;
    }

    public void showClipContent(String content) {
        contentText.setText(content);
    }

    public void showPopView(View anchor) {
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
