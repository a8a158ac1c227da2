/*
 * Hides the bar and fills a ViewPager with one ImageView per URL. Each view is built when the
 * pager asks for its page and removed when the pager drops it. Each view is its own page key,
 * which is why isViewFromObject compares identity.
 */
package com.branevel.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import base.BaseActivity;

import com.branevel.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Pages through the pictures of the "URL" extra, starting at the "INDEX" extra.
 */
public class ImageBrowserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browser);
        hideNavigationBar(true);
        final ArrayList<String> urls = getIntent().getStringArrayListExtra("URL");
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A missing "URL" extra gives an empty pager instead of failing on a null list.
                return urls == null ? 0 : urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                // Glide shows the default picture until the load finishes, and tying the load to
                // the activity ends it when the screen closes.
                Glide.with(ImageBrowserActivity.this).load(urls.get(position)).placeholder(R.drawable.img_default_contract).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view frees pages the pager no longer keeps near the current one.
                container.removeView((View) object);
            }
        });
        // Called after setAdapter, so the index is checked against the page count; ViewPager
        // clamps an index past the end to the last page.
        viewPager.setCurrentItem(getIntent().getIntExtra("INDEX", 0));
    }
}
