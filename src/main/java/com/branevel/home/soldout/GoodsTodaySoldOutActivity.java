/*
 * Hosts the sold-out screen. It calls StatusBarCompat before the base onCreate, loads the layout,
 * hides the navigation bar and shows a GoodsSoldOutMainFragment, which is created only when the
 * field is still null.
 */
package com.branevel.home.soldout;

import android.os.Bundle;

import base.BaseActivity;

import com.branevel.R;
import com.branevel.util.StatusBarCompat;

public class GoodsTodaySoldOutActivity extends BaseActivity {


    private GoodsSoldOutMainFragment goodsAllFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarCompat.setStatusBarColor(this, 0,0);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_soldout_main);
        hideNavigationBar(true);
        if(goodsAllFragment == null) {
            goodsAllFragment = new GoodsSoldOutMainFragment();
        }
        showFragment(goodsAllFragment);

    }

}
