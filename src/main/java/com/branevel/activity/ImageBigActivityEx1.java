/*
 * Shows activity_goods_detail and asks HomeRequestPresenter for the activity's details using the
 * current uid. On success it puts the title in the bar and loads the returned link as a picture
 * into iv_goods with Glide.
 */
package com.branevel.activity;

import android.os.Bundle;
import android.widget.ImageView;

import base.BaseActivity;

import com.branevel.AccountUtil;
import com.branevel.R;
import com.branevel.home.HomeRequestPresenter;
import com.bumptech.glide.Glide;
import com.library.util.StringUtils;

import net.InterfaceManager;

/**
 * The picture of an activity ("ACTIVITY_ID"): its link as the server holds it, under its title.
 */
public class ImageBigActivityEx1 extends BaseActivity implements HomeRequestPresenter.GetRequestDetailsListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        HomeRequestPresenter presenter = new HomeRequestPresenter();
        presenter.setRequestDetailsListener(this);
        // The "ACTIVITY_ID" extra is passed as given; the stored uid is parsed by
        // StringUtils.valueOfLong and narrowed to int.
        presenter.getRequestDetails(getIntent().getStringExtra("ACTIVITY_ID"), (int) StringUtils.valueOfLong(AccountUtil.getUID()));
    }

    @Override
    public void onSuccess(InterfaceManager.GetAdvertisingDetailsResponse result) {
        setTitle(result.result.activityTitle);
        // Glide is tied to this activity, so the load follows the activity's lifecycle.
        Glide.with(this).load(result.result.activityLink).into((ImageView) findViewById(R.id.iv_goods));
    }

    @Override
    public void onErrors() {
    }
}
