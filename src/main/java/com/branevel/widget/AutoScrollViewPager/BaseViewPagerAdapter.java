/*
 * Each page is a new CENTER_CROP ImageView added to the pager in instantiateItem and removed in
 * destroyItem; the ImageView is itself the page key, which isViewFromObject checks by identity.
 * loadImage is called after the view is attached, with the list item at that position.
 */
package com.branevel.widget.AutoScrollViewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * One picture page per item of the list; subclasses load the item into the page's ImageView.
 */
public abstract class BaseViewPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<?> list;

    public BaseViewPagerAdapter(Context context, List<?> list) {
        this.context = context;
        // The list is kept by reference; after changing it, the caller must call
        // notifyDataSetChanged for getCount and the pages to follow.
        this.list = list;
    }

    public BaseViewPagerAdapter(Context context) {
        // Starts with an empty list, so the pager shows no pages.
        this(context, new ArrayList<Object>());
    }

    public abstract void loadImage(ImageView imgView, int position, Object item);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(imageView);
        // position indexes the list directly, so pages follow the list order.
        loadImage(imageView, position, list.get(position));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
