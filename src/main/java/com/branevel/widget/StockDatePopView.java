/*
 * The constructor makes a focusable, wrap-content popup whose content is a vertical LinearLayout,
 * with a background drawable, which older platform versions need before an outside touch dismisses
 * a popup. setData fills models and the list's children in the same order, which setSelectOption
 * relies on to colour child i from models.get(i). A tap colours the chosen option, dismisses the
 * popup, then calls the listener.
 */
package com.branevel.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of options; a tap selects the option, closes the list and reports it.
 */
public class StockDatePopView extends PopupWindow {

    public interface OnDateClickListener {
        void onDateItemClick(StockDatePopModel model);
    }

    private final LinearLayout list;
    private final List<StockDatePopModel> models = new ArrayList<>();
    private OnDateClickListener listener;

    public StockDatePopView(Context context) {
        super(new LinearLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The LinearLayout given to super is read back to keep a typed reference to it.
        list = (LinearLayout) getContentView();
        list.setOrientation(LinearLayout.VERTICAL);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
    }

    /**
     * labels and values are read at the same index, so values must be at least as long as labels.
     */
    public void setData(String[] labels, int[] values) {
        models.clear();
        list.removeAllViews();
        int padding = (int) (10 * list.getResources().getDisplayMetrics().density);
        for (int i = 0; i < labels.length; i++) {
            final StockDatePopModel model = new StockDatePopModel(labels[i], values[i]);
            models.add(model);
            TextView option = new TextView(list.getContext());
            option.setText(labels[i]);
            option.setPadding(padding * 2, padding, padding * 2, padding);
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks by index value, so options sharing a value are all coloured.
                    setSelectOption(model.getIndex());
                    dismiss();
                    if (listener != null) {
                        listener.onDateItemClick(model);
                    }
                }
            });
            list.addView(option);
        }
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        this.listener = listener;
    }

    /** Marks the option whose index value is index. */
    public void setSelectOption(int index) {
        // Example: values {7, 30} and index 30 colour the second option #ff3b42 and the first
        // #333333; an index matching no option leaves them all #333333.
        for (int i = 0; i < models.size(); i++) {
            ((TextView) list.getChildAt(i)).setTextColor(models.get(i).getIndex() == index ? Color.parseColor("#ff3b42") : Color.parseColor("#333333"));
        }
    }

    public void showPopView(View anchor) {
        // Shown below anchor, lined up with its left edge.
        showAsDropDown(anchor);
    }
}
