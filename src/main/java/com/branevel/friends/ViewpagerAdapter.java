/*
 * Supplies the three tabs of the daily sharing pager. The constructor builds one fragment per tab,
 * getItem maps positions 0 to 2 onto them, and getPageTitle gives each tab its label.
 */
package com.branevel.friends;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public class ViewpagerAdapter extends FragmentPagerAdapter {

    /**
     * Must stay equal to the number of cases handled in getItem and getPageTitle; a larger count
     * would let getItem return null for the extra page.
     */
    private final int PAGER_COUNT = 3;
    private DayFriendsRecommendFragmentEx dayFriendsRecommendFragmentEx = null;
    private DayFriendsMaterialFragmentEx dayFriendsMaterialFragmentEx = null;
    private DayFriendsNewcomersFragmentEx dayFriendsNewcomersFragmentEx = null;

    public ViewpagerAdapter(FragmentManager fm) {

        super(fm);

        // Created eagerly, once per adapter, so getItem always returns the same instance for a
        // position rather than a new fragment. FragmentPagerAdapter only asks getItem when the
        // manager holds no fragment for that page yet.
        dayFriendsRecommendFragmentEx = new DayFriendsRecommendFragmentEx();
        dayFriendsMaterialFragmentEx = new DayFriendsMaterialFragmentEx();
        dayFriendsNewcomersFragmentEx = new DayFriendsNewcomersFragmentEx();

    }

    @Override
    public int getCount() {
        return PAGER_COUNT;
    }

    /**
     * Both overrides only delegate to FragmentPagerAdapter, which detaches a destroyed page's
     * fragment rather than removing it.
     */
    @Override
    public Object instantiateItem(ViewGroup vg, int position) {
        return super.instantiateItem(vg, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    /**
     * 0 gives the DayFriendsRecommendFragmentEx, 1 the DayFriendsMaterialFragmentEx, 2 the
     * DayFriendsNewcomersFragmentEx; any other position gives null.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        switch (position) {

            case 0:

                fragment = dayFriendsRecommendFragmentEx;

                break;

            case 1:

                fragment = dayFriendsMaterialFragmentEx;

                break;

            case 2:

                fragment = dayFriendsNewcomersFragmentEx;

                break;

            default:

                break;

        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Fallback label for any position outside 0 to 2.
        String title = "每日发圈";
        switch (position) {

            case 0:
                title = "商品推荐";
                break;

            case 1:
                title = "营销素材";
                break;

            case 2:
                title = "商学院";
                break;

            default:
                break;

        }
        return title;
    }

}
