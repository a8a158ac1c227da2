/*
 * Shows a product's title, price after coupon, sold count and picture. onCreate first checks the
 * product that DataCenterManager holds, and if its itemId equals the intent's "itemId" extra, that
 * product is shown at once and no request is made. Otherwise a GoodsDetailRecommendReq for that id
 * and the signed-in user's UID is queued, and show fills the views when a body with status 1
 * arrives.
 */
package com.branevel.goodsdetail;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseActivity;

import com.branevel.AccountUtil;
import com.branevel.R;
import com.bumptech.glide.Glide;
import com.library.util.CommonFunc;
import com.library.util.StringUtils;

import net.DataCenterManager;
import net.InterfaceManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A product: the one its list saved, or the one the server holds for the "itemId" extra.
 */
public class GoodsDetailActivityEx extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        setTitle("商品详情");
        String itemId = getIntent().getStringExtra("itemId");
        InterfaceManager.SearchProductInfoEx saved = DataCenterManager.Instance().getProductInfo();
        // The comparison starts from the saved id, so a missing extra (null) never matches and the
        // request path is taken.
        if (saved != null && saved.itemId.equals(itemId)) {
            show(saved);
            return;
        }
        // A new Retrofit client is built for this one request, with Gson turning the JSON body
        // into GoodsDetailRecommendResponse.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AccountUtil.getBaseIp())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        InterfaceManager.GoodsDetailRecommendReq req = retrofit.create(InterfaceManager.GoodsDetailRecommendReq.class);
        // enqueue runs the call off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, so show may touch views directly.
        req.get(itemId, StringUtils.valueOfLong(AccountUtil.getUID())).enqueue(new Callback<InterfaceManager.GoodsDetailRecommendResponse>() {
            @Override
            public void onResponse(Call<InterfaceManager.GoodsDetailRecommendResponse> call, Response<InterfaceManager.GoodsDetailRecommendResponse> response) {
                // Retrofit gives a null body for non-2xx replies, so those replies are ignored
                // just like a status other than 1.
                if (response.body() != null && response.body().status == 1) {
                    show(response.body().result);
                }
            }

            // On a network or parse failure nothing is shown, and the layout keeps its initial
            // contents.
            @Override
            public void onFailure(Call<InterfaceManager.GoodsDetailRecommendResponse> call, Throwable t) {
            }
        });
    }

    private void show(InterfaceManager.SearchProductInfoEx info) {
        ((TextView) findViewById(R.id.tv_name)).setText(info.itemTitle);
        ((TextView) findViewById(R.id.tv_price)).setText("券后¥" + CommonFunc.fixText(info.afterQuan, 2) + "  已售 " + info.soldQuantity);
        Glide.with(this).load(info.pictUrl).into((ImageView) findViewById(R.id.iv_goods));
    }
}
