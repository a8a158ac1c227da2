/*
 * Fetches a product's share detail and passes it to one listener. Each public method names a
 * channel by the first argument it gives request: "detail", "super", "yx", "tbActivity", "brand"
 * or "collection". All of them share the same request, reply check and listener. Only
 * superShareProductDetail sends a search flag; the others send null.
 */
package com.branevel.share;

import com.branevel.AccountUtil;

import net.InterfaceManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A product's share detail (pictures and text) for each channel the product was found in.
 */
public class GoodsSharePresenter {
    /**
     * Read on each reply; if it is null then, the result is dropped.
     */
    private IGoodsShareDetailListener shareDetailListener;

    public void shareProductDetail(String itemId, long uid) {
        request("detail", itemId, uid, null);
    }

    /**
     * searchFlag is sent exactly as given, including null.
     */
    public void superShareProductDetail(String itemId, long uid, String searchFlag) {
        request("super", itemId, uid, searchFlag);
    }

    public void shareProductYxDetail(String itemId, long uid) {
        request("yx", itemId, uid, null);
    }

    public void shareTbActivityProductDetail(String itemId, long uid) {
        request("tbActivity", itemId, uid, null);
    }

    public void shareProductBrandDetail(String itemId, long uid) {
        request("brand", itemId, uid, null);
    }

    public void shareProductCollectionDetail(String itemId, long uid) {
        request("collection", itemId, uid, null);
    }

    /**
     * kind becomes the first argument of ShareProductDetailReq.get, and itemId, uid and searchFlag
     * follow unchanged.
     */
    private void request(String kind, String itemId, long uid, String searchFlag) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AccountUtil.getBaseIp())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        InterfaceManager.ShareProductDetailReq req = retrofit.create(InterfaceManager.ShareProductDetailReq.class);
        req.get(kind, itemId, uid, searchFlag).enqueue(new Callback<InterfaceManager.ShareProductDetailResponse>() {
            @Override
            public void onResponse(Call<InterfaceManager.ShareProductDetailResponse> call, Response<InterfaceManager.ShareProductDetailResponse> response) {
                if (shareDetailListener == null) {
                    return;
                }
                // Success needs a body, status 1 and a non-null detail. Everything else, including
                // an HTTP error with no body, goes to onShareDetailError.
                if (response.body() != null && response.body().status == 1 && response.body().result != null) {
                    shareDetailListener.onShareDetailBack(response.body().result);
                } else {
                    shareDetailListener.onShareDetailError();
                }
            }

            @Override
            public void onFailure(Call<InterfaceManager.ShareProductDetailResponse> call, Throwable t) {
                // Network or conversion failure; it is skipped when no listener is set.
                if (shareDetailListener != null) {
                    shareDetailListener.onShareDetailError();
                }
            }
        });
    }

    public void setShareDetailListener(IGoodsShareDetailListener shareDetailListener) {
        this.shareDetailListener = shareDetailListener;
    }

    public interface IGoodsShareDetailListener {
        void onShareDetailBack(InterfaceManager.ShareProductDetailInfo shareProductDetailInfo);

        void onShareDetailError();
    }
}
