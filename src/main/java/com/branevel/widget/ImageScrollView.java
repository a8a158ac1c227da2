/*
 * setData rebuilds the row from the list: one 100 dp square CENTER_CROP picture per model, with a
 * text badge in its top-right corner. Each click handler holds its own model, badge and position,
 * so a tap flips that model's isChecked, redraws only that badge and reports the new state. The
 * models are the caller's own objects, so the caller's list sees the change.
 */
package com.branevel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Horizontal row of pictures with check marks; a tap flips the picture's isChecked.
 */
public class ImageScrollView extends HorizontalScrollView {

    public static class ImageModel {
        public String url;
        public boolean isChecked;
    }

    public interface OnCheckListener {
        void onCheck(int position, boolean isChecked);
    }

    private final LinearLayout row;
    private OnCheckListener listener;

    public ImageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        // The single child a HorizontalScrollView allows; all items go into this row.
        addView(row);
    }

    public void setOnCheckListener(OnCheckListener listener) {
        this.listener = listener;
    }

    public void setData(List<ImageModel> list) {
        // Old items and their handlers go first, so calling setData again replaces the row instead
        // of adding to it.
        row.removeAllViews();
        int size = (int) (100 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < list.size(); i++) {
            final ImageModel model = list.get(i);
            final int position = i;
            FrameLayout item = new FrameLayout(getContext());
            ImageView picture = new ImageView(getContext());
            picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            item.addView(picture, new FrameLayout.LayoutParams(size, size));
            final TextView check = new TextView(getContext());
            check.setTextColor(Color.WHITE);
            item.addView(check, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            // The badge starts from the model's current isChecked, so earlier choices show again
            // after a rebuild.
            showCheck(check, model.isChecked);
            Glide.with(getContext()).load(model.url).into(picture);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model changes before the listener runs, so the listener reads the new
                    // value.
                    model.isChecked = !model.isChecked;
                    showCheck(check, model.isChecked);
                    if (listener != null) {
                        listener.onCheck(position, model.isChecked);
                    }
                }
            });
            // Right padding of a tenth of the picture size, 10 dp, separates the items.
            item.setPadding(0, 0, size / 10, 0);
            row.addView(item);
        }
    }

    private void showCheck(TextView check, boolean checked) {
        // A checked badge gets the #ff3b42 background, an unchecked one gray.
        check.setText(checked ? "已选" : "未选");
        check.setBackgroundColor(checked ? Color.parseColor("#ff3b42") : Color.GRAY);
    }
}
