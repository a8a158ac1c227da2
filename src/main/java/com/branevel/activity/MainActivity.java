package com.branevel.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import base.BaseActivity;

import com.branevel.R;
import com.branevel.video.VideoFragment;

/**
 * The launcher: the main pages under a bottom tab bar.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private TextView[] tabs;
    private Fragment[] pages;
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        hideNavigationBar(true);
        int[] tabIds = {R.id.tab_video};
        tabs = new TextView[tabIds.length];
        pages = new Fragment[tabIds.length];
        for (int i = 0; i < tabIds.length; i++) {
            tabs[i] = (TextView) findViewById(tabIds[i]);
            tabs[i].setOnClickListener(this);
        }
        showPage(0);
    }

    private Fragment createPage(int index) {
        switch (tabs[index].getId()) {
            default:
                return new VideoFragment();
        }
    }

    private void showPage(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(pages[current]);
        }
        if (pages[index] == null) {
            pages[index] = createPage(index);
            transaction.add(R.id.main_content, pages[index]);
        } else {
            transaction.show(pages[index]);
        }
        transaction.commitAllowingStateLoss();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.red : R.color.black));
        }
        current = index;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i]) {
                showPage(i);
            }
        }
    }
}
