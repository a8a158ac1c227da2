/*
 * A full-width dropdown that lists platforms as text rows, showing in red the one whose selectTag
 * is 1. refreshListData rebuilds the rows from the given models. A tap marks only the tapped model
 * as selected, rebuilds the rows so their colors follow, closes the popup and then reports the
 * model to the listener.
 */
package com.branevel.live;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Platform picker dropped below an anchor; a tap selects the platform, closes and reports it.
 */
public class GoodsBusinessPopView extends PopupWindow {

    public interface OnBusinessPopListener {
        void onBusinessClick(GoodsBusinessModel businessModel);
    }

    private final LinearLayout list;
    private OnBusinessPopListener listener;

    public GoodsBusinessPopView(Context context) {
        // The true argument makes the window focusable; with the background and outside touchable
        // set below, a tap outside closes it.
        super(new LinearLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        list = (LinearLayout) getContentView();
        list.setOrientation(LinearLayout.VERTICAL);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
    }

    public void setOnPopListener(OnBusinessPopListener listener) {
        this.listener = listener;
    }

    public void refreshListData(final List<GoodsBusinessModel> models) {
        // Each call rebuilds every row, so it needs the full list; the models are shared with the
        // caller, and their selectTag values change on taps.
        list.removeAllViews();
        // 12dp converted to pixels; for example, 24 px at density 2.0.
        int padding = (int) (12 * list.getResources().getDisplayMetrics().density);
        for (final GoodsBusinessModel model : models) {
            TextView option = new TextView(list.getContext());
            option.setText(model.getName());
            option.setPadding(padding, padding, padding, padding);
            option.setTextColor(model.selectTag == 1 ? Color.parseColor("#ff3b42") : Color.parseColor("#333333"));
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Identity comparison leaves exactly one model with tag 1 and sets every other
                    // one, including any earlier choice, to 0.
                    for (GoodsBusinessModel m : models) {
                        m.setSelectTag(m == model ? 1 : 0);
                    }
                    refreshListData(models);
                    dismiss();
                    // The listener is optional and runs after the popup has closed.
                    if (listener != null) {
                        listener.onBusinessClick(model);
                    }
                }
            });
            list.addView(option);
        }
    }

    public void showPopView(View anchor) {
        showAsDropDown(anchor);
    }
}
