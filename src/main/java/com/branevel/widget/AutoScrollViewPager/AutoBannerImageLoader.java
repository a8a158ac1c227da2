/*
 * Banner image loader that uses Glide to put either a bundled default drawable or the image at the
 * given path into each slide.
 */
package com.branevel.widget.AutoScrollViewPager;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.branevel.R;
import com.youth.banner.loader.ImageLoader;

/**
 * 自动滚动banner展示图片
 */

public class AutoBannerImageLoader extends ImageLoader {

    private int type;

    public AutoBannerImageLoader(int type) {
        this.type = type;
    }

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // The literal "defaultBanner" selects the packaged placeholder, and path must be non-null
        // because equals is called on it.
        if (path.equals("defaultBanner")) {
            Glide.with(context).load(R.drawable.default_banner).into(imageView);
        } else {
            Glide.with(context).load(path).into(imageView);
        }
    }
}
