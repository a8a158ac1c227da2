/*
 * One eagerly built instance through which pictures are loaded into ImageViews with Glide.
 */
package com.branevel.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageCacheHelper {
    private static final ImageCacheHelper instance = new ImageCacheHelper();

    public static ImageCacheHelper getInstance() {
        return instance;
    }

    /** Loads url into the ImageView view; an empty url clears it. */
    public void loadSmallImage(View view, String url) {
        // Throws ClassCastException unless view is an ImageView.
        ImageView imageView = (ImageView) view;
        if (TextUtils.isEmpty(url)) {
            // Clearing first cancels any load still pending for this view, so a late result cannot
            // refill the emptied picture.
            Glide.clear(imageView);
            imageView.setImageDrawable(null);
        } else {
            Glide.with(imageView.getContext()).load(url).into(imageView);
        }
    }
}
