/*
 * Maps the search screen's two pager positions to GoodsSuperSearchFragment pages, passing true
 * only for the PAGE_ONE inner-search page.
 */
package com.branevel.search;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The two pages of the search screen: inner search (PAGE_ONE) and super search (PAGE_TWO).
 */
public class GoodsSearchAdapter extends FragmentPagerAdapter {

    public GoodsSearchAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        // Creates a new fragment on each call; FragmentPagerAdapter calls this only when it holds
        // no fragment for the position.
        return new GoodsSuperSearchFragment(position == GoodsSearchActivityEx.PAGE_ONE);
    }
}
