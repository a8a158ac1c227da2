/*
 * Adds a WebView to the base content frame and asks HomeRequestPresenter for the activity's
 * details with the current uid. When the details arrive it sets the bar title and loads the
 * returned link; a failed request leaves the page blank.
 */
package com.branevel;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;

import base.BaseActivity;

import com.branevel.home.HomeRequestPresenter;
import com.library.util.StringUtils;

import net.InterfaceManager;

/**
 * The goods page of an activity ("ACTIVITY_ID"): its link as the server holds it, under its title.
 */
public class AdsGoodsListActivity1 extends BaseActivity implements HomeRequestPresenter.GetRequestDetailsListener {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        ((FrameLayout) findViewById(R.id.base_content)).addView(webView);
        HomeRequestPresenter presenter = new HomeRequestPresenter();
        presenter.setRequestDetailsListener(this);
        // The "ACTIVITY_ID" extra is passed as given; the stored uid is parsed by
        // StringUtils.valueOfLong and narrowed to int for the request.
        presenter.getRequestDetails(getIntent().getStringExtra("ACTIVITY_ID"), (int) StringUtils.valueOfLong(AccountUtil.getUID()));
    }

    @Override
    public void onSuccess(InterfaceManager.GetAdvertisingDetailsResponse result) {
        setTitle(result.result.activityTitle);
        webView.loadUrl(result.result.activityLink);
    }

    @Override
    public void onErrors() {
    }
}
