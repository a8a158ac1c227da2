/*
 * Requests keyword suggestions for the super search box and passes them to one listener.
 * getSuperSearchKeywords sends the typed keyword through SuperSearchKeywordsReq. Each request ends
 * in exactly one of onSuccess or onFail, or in nothing if no listener is set when the reply lands.
 * Because the listener is read at reply time, setting it after the call but before the reply still
 * works.
 */
package com.branevel.search;

import com.alibaba.fastjson.JSONArray;
import com.branevel.AccountUtil;

import net.InterfaceManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Keyword suggestions for the super search box.
 */
public class GoodsSearchPresenter {
    private OnSuperSearchListener onSuperSearchListener;

    /**
     * Each call is a separate asynchronous request, so with several in flight the listener
     * receives replies in arrival order, not in call order.
     */
    public void getSuperSearchKeywords(String keyword) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AccountUtil.getBaseIp())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        InterfaceManager.SuperSearchKeywordsReq req = retrofit.create(InterfaceManager.SuperSearchKeywordsReq.class);
        req.get(keyword).enqueue(new Callback<InterfaceManager.SuperSearchKeywordsResponse>() {
            @Override
            public void onResponse(Call<InterfaceManager.SuperSearchKeywordsResponse> call, Response<InterfaceManager.SuperSearchKeywordsResponse> response) {
                if (onSuperSearchListener == null) {
                    return;
                }
                // Status 1 with a non-null array counts as success; an empty array is passed on as
                // success too.
                if (response.body() != null && response.body().status == 1 && response.body().result != null) {
                    onSuperSearchListener.onSuccess(response.body().result);
                } else {
                    onSuperSearchListener.onFail();
                }
            }

            @Override
            public void onFailure(Call<InterfaceManager.SuperSearchKeywordsResponse> call, Throwable t) {
                // Network or conversion failure; it is skipped when no listener is set.
                if (onSuperSearchListener != null) {
                    onSuperSearchListener.onFail();
                }
            }
        });
    }

    public void setSuperSearchlistener(OnSuperSearchListener onSuperSearchListener) {
        this.onSuperSearchListener = onSuperSearchListener;
    }

    public interface OnSuperSearchListener {
        void onSuccess(JSONArray model);

        void onFail();
    }
}
