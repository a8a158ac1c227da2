/*
 * setDataArray rebuilds the tabs and resets flags; each tab is a label plus a second TextView for
 * the arrow. A tap goes to onTab, which updates flags and reports to the listener, and showFlags
 * paints labels and arrows from flags. types and flags are indexed alike and cover only the given
 * labels, so the platform tab never gets a flag.
 */
package com.branevel.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevel.R;

import java.util.Arrays;

/**
 * Row of sort tabs, followed by a platform tab where the layout sets app:businessTab. A type 0 tab
 * is shown selected (flag 1) and reports 2, the descending order the pages open with; a type 1 tab
 * reports 2 (descending) when tapped and flips between 2 and 3 (ascending) on repeated taps. The
 * platform tab reports the index after the given labels with flag 0 and keeps the sort.
 */
public class UISortTabView extends LinearLayout {

    public interface OnTabClickListener {
        void onTabClick(int index, int flag);
    }

    private OnTabClickListener listener;
    private int[] types;
    private int[] flags;
    private boolean businessTab;

    public UISortTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.UISortTabView);
        // Read once at construction; setDataArray adds the extra tab only when this is true.
        businessTab = array.getBoolean(R.styleable.UISortTabView_businessTab, false);
        array.recycle();
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    public void setDataArray(int selected, int[] tabTypes, String[] labels) {
        removeAllViews();
        types = tabTypes;
        // Sized to the labels only; tabTypes needs at least as many entries, since it is read at
        // the same indexes.
        flags = new int[labels.length];
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < (businessTab ? labels.length + 1 : labels.length); i++) {
            LinearLayout tab = new LinearLayout(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            TextView label = new TextView(getContext());
            label.setText(i < labels.length ? labels[i] : "平台");
            tab.addView(label);
            tab.addView(new TextView(getContext()));
            // Copied into a final local so each click handler keeps its own index.
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTab(index);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Example: selected 1 with types[1] = 1 starts that tab at flag 2 with a down arrow; with
        // types[1] = 0 it starts at flag 1, coloured but with no arrow. selected must be below
        // labels.length.
        flags[selected] = types[selected] == 1 ? 2 : 1;
        showFlags();
    }

    /**
     * Child 0 of a tab is its label; index may also reach the platform tab.
     */
    public void setTabText(int index, String text) {
        ((TextView) ((ViewGroup) getChildAt(index)).getChildAt(0)).setText(text);
    }

    private void onTab(int index) {
        int flag = 0;
        // Only sort tabs change flags; the platform tab skips this, reports flag 0 and leaves the
        // current highlight.
        if (index < flags.length) {
            int old = flags[index];
            // Clearing every flag first keeps only one tab highlighted.
            Arrays.fill(flags, 0);
            // Example: a type 1 tab at 2 goes to 3, and at 3 or 0 goes to 2; a type 0 tab always
            // goes to 1.
            flag = types[index] == 1 ? (old == 2 ? 3 : 2) : 1;
            flags[index] = flag;
            showFlags();
        }
        if (listener != null) {
            // Flag 1 is stored for the colour but reported as 2, so listeners only ever see 0, 2
            // or 3.
            listener.onTabClick(index, flag == 1 ? 2 : flag);
        }
    }

    private void showFlags() {
        // Runs over flags only, so the platform tab keeps its default label colour and an empty
        // arrow.
        for (int i = 0; i < flags.length; i++) {
            ViewGroup tab = (ViewGroup) getChildAt(i);
            ((TextView) tab.getChildAt(0)).setTextColor(flags[i] == 0 ? Color.parseColor("#333333") : Color.parseColor("#ff3b42"));
            ((TextView) tab.getChildAt(1)).setText(flags[i] == 2 ? "↓" : flags[i] == 3 ? "↑" : "");
        }
    }
}
