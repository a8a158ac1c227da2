/*
 * Category screen that colours the status bar black, titles the page 分类 and shows a
 * GoodsCatFragment as its content.
 */
package com.branevel.home;

import android.graphics.Color;
import android.os.Bundle;

import base.BaseActivity;

import com.branevel.util.StatusBarCompat;

/**
 * 商品分类页面
 */
public class GoodsCatActivity extends BaseActivity {


    protected void onCreate(Bundle savedInstanceState) {
        StatusBarCompat.setStatusBarColor(this, Color.BLACK);
        super.onCreate(savedInstanceState);
        setTitle("分类");
        showFragment(new GoodsCatFragment());
    }

}
