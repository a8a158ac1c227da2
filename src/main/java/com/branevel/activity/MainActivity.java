/*
 * Sets up four bottom tabs, each with a matching page slot. A tap finds the tapped tab's index,
 * and showPage hides the current page and shows the chosen one in one transaction, creating it on
 * first use, so pages keep their state between switches. current starts at -1, so the first
 * showPage(0) has nothing to hide. Scanner results returned to this activity open a web page for
 * network URLs or a goods search for any other text.
 */
package com.branevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import base.BaseActivity;

import com.branevel.R;
import com.branevel.friends.DayFriendsFragmentEx;
import com.branevel.home.GoodsMainFragment;
import com.branevel.home.RequestUtil;
import com.branevel.live.SearchLiveFragmentex1;
import com.branevel.search.GoodsSearchResultActivity;
import com.branevel.video.VideoFragment;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * The launcher: the main pages under a bottom tab bar.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * tabs and pages share indexes; pages[i] stays null until tab i is first shown.
     */
    private TextView[] tabs;
    private Fragment[] pages;
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        hideNavigationBar(true);
        int[] tabIds = {R.id.tab_home, R.id.tab_live, R.id.tab_friends, R.id.tab_video};
        tabs = new TextView[tabIds.length];
        pages = new Fragment[tabIds.length];
        for (int i = 0; i < tabIds.length; i++) {
            tabs[i] = (TextView) findViewById(tabIds[i]);
            tabs[i].setOnClickListener(this);
        }
        showPage(0);
    }

    private Fragment createPage(int index) {
        // Pages are chosen by the tab's view id, not by index, so reordering tabIds moves each
        // page with its tab.
        switch (tabs[index].getId()) {
            case R.id.tab_home:
                return new GoodsMainFragment();
            case R.id.tab_live:
                SearchLiveFragmentex1 live = new SearchLiveFragmentex1();
                Bundle arguments = new Bundle();
                // The live page gets its "title" argument before it is attached.
                arguments.putString("title", "实时播");
                live.setArguments(arguments);
                return live;
            case R.id.tab_friends:
                return new DayFriendsFragmentEx();
            default:
                return new VideoFragment();
        }
    }

    private void showPage(int index) {
        // Tapping the tab that is already showing does nothing.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(pages[current]);
        }
        // The first visit adds the page to main_content; later visits only show it again, so it is
        // not rebuilt.
        if (pages[index] == null) {
            pages[index] = createPage(index);
            transaction.add(R.id.main_content, pages[index]);
        } else {
            transaction.show(pages[index]);
        }
        transaction.commitAllowingStateLoss();
        for (int i = 0; i < tabs.length; i++) {
            // Example: index 2 colours tab_friends red and the other three tabs black.
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.red : R.color.black));
        }
        // Recorded last, so the next call hides this page.
        current = index;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null when the result is not a scan, so other activity
        // results skip both branches.
        IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scan != null && URLUtil.isNetworkUrl(scan.getContents())) {
            // Only network URLs open as a web page; the 8 is passed on to RequestUtil unchanged.
            RequestUtil.toNomalH5Activity(this, scan.getContents(), "扫一扫", 8);
        } else if (scan != null && scan.getContents() != null) {
            // Any other non-null contents are searched as a goods title.
            startActivity(new Intent(this, GoodsSearchResultActivity.class).putExtra("title", scan.getContents()));
        }
    }

    @Override
    public void onClick(View v) {
        // The loop has no break, but the tab views are distinct, so at most one index matches.
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i]) {
                showPage(i);
            }
        }
    }
}
