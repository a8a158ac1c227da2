/*
 * Maps pager positions to MessageFragment instances: position PAGE_ONE gets the "platform" type
 * and every other position gets "personal".
 */
package com.branevel.mine;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The two pages of the message centre: platform messages, then personal messages.
 */
public class MessageCenterAdapter extends FragmentPagerAdapter {

    public MessageCenterAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return MessageFragment.newInstance(position == MessageCenterActivityEx.PAGE_ONE ? "platform" : "personal");
    }

    @Override
    public int getCount() {
        // Fixed at two, matching the two types getItem hands out.
        return 2;
    }
}
