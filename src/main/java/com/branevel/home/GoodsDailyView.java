/*
 * A horizontal row that setData fills with one vertical cell per product. Each cell holds a
 * picture 100dp tall cropped to fill, a title of at most two lines and the price after coupon in
 * red. Every cell gets zero width and weight 1, so the products share the row width equally.
 */
package com.branevel.home;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.library.util.CommonFunc;

import java.util.List;

import net.InterfaceManager;

/**
 * One page of daily goods: the given products side by side, each with picture, title and price.
 */
public class GoodsDailyView extends LinearLayout {

    public GoodsDailyView(Context context) {
        super(context);
    }

    public void setData(List<InterfaceManager.SearchProductInfo> list) {
        // Clears the cells of any earlier call, so setData replaces the row rather than appending
        // to it.
        removeAllViews();
        // 100dp converted to pixels; for example, at density 3.0 the picture is 300 px tall.
        int size = (int) (100 * getResources().getDisplayMetrics().density);
        for (InterfaceManager.SearchProductInfo info : list) {
            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(VERTICAL);
            ImageView picture = new ImageView(getContext());
            picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(picture, new LayoutParams(LayoutParams.MATCH_PARENT, size));
            Glide.with(getContext()).load(info.pictUrl).into(picture);
            TextView title = new TextView(getContext());
            title.setMaxLines(2);
            title.setText(info.itemTitle);
            cell.addView(title);
            TextView price = new TextView(getContext());
            price.setTextColor(Color.parseColor("#ff3b42"));
            price.setText("¥" + CommonFunc.fixText(info.afterQuan, 2));
            cell.addView(price);
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
