/*
 * Backs an eleven-page goods pager: page 0 shows all goods, and pages 1 to 10 each show one
 * category fragment. As a FragmentStatePagerAdapter, it lets off-screen pages be destroyed with
 * their state saved, then calls getItem again to rebuild them. Tab labels come from the array set
 * through setPageTitles, with a built-in list used when that array is empty.
 */
package com.branevel.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

public class GoodsAllFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * Must match cases 0 to 10 in getItem; any position past them gets a null fragment.
     */
    private final int PAGER_COUNT = 11;
    /**
     * Twelve slots, all null until setPageTitles replaces the array. Because the array is not
     * empty, getPageTitle reads from it by default.
     */
    String[] pageTitles = new String[PAGER_COUNT + 1];

    public GoodsAllFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public int getCount() {
        return PAGER_COUNT;
    }

    public Object instantiateItem(ViewGroup vg, int position) {
        return super.instantiateItem(vg, position);
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        System.out.println("position Destory" + position);
        super.destroyItem(container, position, object);
    }

    /**
     * Builds a new fragment on each call, and each category fragment is created with its own page
     * position; for example, position 4 gives GoodsCatFragmentEx04.newInstance(4).
     */
    public Fragment getItem(int position) {
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = new GoodsAllFragmentEx();
                break;
            case 1:
                fragment = GoodsCatFragmentEx01.newInstance(1);
                break;
            case 2:
                fragment = GoodsCatFragmentEx02.newInstance(2);
                break;
            case 3:
                fragment = GoodsCatFragmentEx03.newInstance(3);
                break;
            case 4:
                fragment = GoodsCatFragmentEx04.newInstance(4);
                break;
            case 5:
                fragment = GoodsCatFragmentEx05.newInstance(5);
                break;
            case 6:
                fragment = GoodsCatFragmentEx06.newInstance(6);
                break;
            case 7:
                fragment = GoodsCatFragmentEx07.newInstance(7);
                break;
            case 8:
                fragment = GoodsCatFragmentEx08.newInstance(8);
                break;
            case 9:
                fragment = GoodsCatFragmentEx09.newInstance(9);
                break;
            case 10:
                fragment = GoodsCatFragmentEx10.newInstance(10);
                break;
        }
        return fragment;
    }


    /**
     * Keeps the caller's array itself. Entry i is the title of page i + 1, so the array needs at
     * least 10 entries to cover pages 1 to 10, and a null array makes getPageTitle throw.
     */
    public void setPageTitles(String[] pageTitle) {
        this.pageTitles = pageTitle;
    }

    public CharSequence getPageTitle(int position) {
        String title = "分类";
        if (pageTitles.length != 0) {
            if (position == 0) {
                title = "精选";
            } else {
                // Shifted by one because page 0 is fixed: with titles {食品, 洗护, ...}, position 2
                // reads index 1 and gives 洗护.
                title = pageTitles[position - 1];
            }
        } else {
            switch (position) {
                case 0:
                    title = "精选";
                    break;
                case 1:
                    title = "食品";
                    break;
                case 2:
                    title = "洗护";
                    break;
                case 3:
                    title = "内衣";
                    break;
                case 4:
                    title = "家电";
                    break;
                case 5:
                    title = "家居";
                    break;
                case 6:
                    title = "彩妆";
                    break;
                case 7:
                    title = "百货";
                    break;
                case 8:
                    title = "女装";
                    break;
                case 9:
                    title = "母婴";
                    break;
                case 10:
                    title = "数码";
                    break;
            }
        }
        return title;
    }

}
