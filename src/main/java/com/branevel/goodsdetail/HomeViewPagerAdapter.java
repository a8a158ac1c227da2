/*
 * Pager adapter that fills each page's ImageView from an image URL with Glide, showing
 * img_default_contract while the image loads. loadImage receives the view, the page position and
 * its data object, and ignores anything other than a non-null String.
 */
package com.branevel.goodsdetail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.branevel.R;
import com.branevel.widget.AutoScrollViewPager.BaseViewPagerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class HomeViewPagerAdapter<T> extends BaseViewPagerAdapter {
    private Context context;

    DisplayImageOptions optionsSmall = new DisplayImageOptions.Builder()
        .cacheInMemory(false)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .showImageOnLoading(R.drawable.img_default_contract)
        .showImageOnFail(R.drawable.img_default_contract)
        .considerExifParams(true)
        .build();

    private int maxHeight;

    public HomeViewPagerAdapter(Context context, List mListViews) {
        super(context, mListViews);
        this.context = context;
    }

    public HomeViewPagerAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void loadImage(ImageView imgView, int position, Object obj) {
        // Each guard returns silently and leaves the view unchanged, so a page whose data is not a
        // URL string keeps whatever image it already shows.
        if (obj == null) return;
        if (!(obj instanceof String)) return;
        if (imgView == null || context == null) return;
        // Skips the load for an activity that is finishing; Glide.with throws for an activity that
        // has already been destroyed.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        String url = (String) obj;
        Glide.with(context).load(url).placeholder(R.drawable.img_default_contract).into(imgView);

    }

}
