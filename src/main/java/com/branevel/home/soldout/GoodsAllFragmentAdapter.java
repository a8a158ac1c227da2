/*
 * Supplies 17 pages to a ViewPager, creating each on demand; FragmentStatePagerAdapter keeps only
 * the saved state of pages that leave view.
 */
package com.branevel.home.soldout;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * The 17 sold-out category pages. The four page classes take turns, and each page gets its position
 * in its arguments.
 */
public class GoodsAllFragmentAdapter extends FragmentStatePagerAdapter {

    public GoodsAllFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 17;
    }

    @Override
    public Fragment getItem(int position) {
        // The class cycles by position modulo 4: positions 0, 4, 8, 12 and 16 use Ex01, 5 uses
        // Ex02, 14 uses Ex03 and 15 uses Ex04.
        switch (position % 4) {
            case 0:
                return GoodsSoldOutFragmentEx01.newInstance(position);
            case 1:
                return GoodsSoldOutFragmentEx02.newInstance(position);
            case 2:
                return GoodsSoldOutFragmentEx03.newInstance(position);
            default:
                return GoodsSoldOutFragmentEx04.newInstance(position);
        }
    }
}
