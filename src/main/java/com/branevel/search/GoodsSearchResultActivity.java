/*
 * Opens a GoodsAllFragmentEx for a search and titles the screen with the "title" extra.
 */
package com.branevel.search;

import android.os.Bundle;

import base.BaseActivity;

import com.branevel.home.GoodsAllFragmentEx;

/**
 * The goods found for the "title" keyword (with "platform", "cat" and "isInnerSearch" as sent).
 */
public class GoodsSearchResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        GoodsAllFragmentEx page = new GoodsAllFragmentEx();
        // All extras are forwarded unchanged, so the fragment reads the same keys the caller put
        // in the intent.
        page.setArguments(getIntent().getExtras());
        showFragment(page);
    }
}
