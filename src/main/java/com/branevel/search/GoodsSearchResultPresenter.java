/*
 * Runs a paged goods search through SearchGoodsReq and reports the list to one
 * WholeSearchListener. requestWholeSearch always sends hasCoupon false, while
 * requestAloneWholeSearch lets the caller choose it. Both go through request, so that flag is
 * their only difference. Each reply ends as onWholeSearcheBack or onWholeSearchError, or is
 * dropped if no listener is set when it arrives.
 */
package com.branevel.search;

import com.branevel.AccountUtil;

import net.InterfaceManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Goods search: a page of goods for a keyword, platform type, category and sort order.
 */
public class GoodsSearchResultPresenter {
    private WholeSearchListener wholeSearchListener;

    /**
     * Same as requestAloneWholeSearch with hasCoupon fixed to false.
     */
    public void requestWholeSearch(int pageNo, String sord, String type, String keyword, String cat, String sidx, int isMall) {
        request(pageNo, sord, type, keyword, cat, sidx, false, isMall);
    }

    public void requestAloneWholeSearch(int pageNo, String sord, String type, String keyword, String cat, String sidx, boolean hasCoupon, int isMall) {
        request(pageNo, sord, type, keyword, cat, sidx, hasCoupon, isMall);
    }

    /**
     * Passes the arguments to SearchGoodsReq.get in the order received. The keyword fills the slot
     * that SearchLivePresenter.requestBusiness fills with its itemTitle.
     */
    private void request(int pageNo, String sord, String type, String keyword, String cat, String sidx, boolean hasCoupon, int isMall) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AccountUtil.getBaseIp())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        InterfaceManager.SearchGoodsReq req = retrofit.create(InterfaceManager.SearchGoodsReq.class);
        req.get(pageNo, sord, type, keyword, cat, sidx, hasCoupon, isMall).enqueue(new Callback<InterfaceManager.GoodsListResponse>() {
            @Override
            public void onResponse(Call<InterfaceManager.GoodsListResponse> call, Response<InterfaceManager.GoodsListResponse> response) {
                if (wholeSearchListener == null) {
                    return;
                }
                // Success needs a body, status 1 and a result. A missing body from an HTTP error,
                // another status or a null list all become onWholeSearchError. An empty list is
                // still success.
                if (response.body() != null && response.body().status == 1 && response.body().result != null) {
                    wholeSearchListener.onWholeSearcheBack(response.body().result);
                } else {
                    wholeSearchListener.onWholeSearchError();
                }
            }

            @Override
            public void onFailure(Call<InterfaceManager.GoodsListResponse> call, Throwable t) {
                // Network or conversion failure; it is skipped when no listener is set.
                if (wholeSearchListener != null) {
                    wholeSearchListener.onWholeSearchError();
                }
            }
        });
    }

    public void setWholeSearchListener(WholeSearchListener wholeSearchListener) {
        this.wholeSearchListener = wholeSearchListener;
    }

    public interface WholeSearchListener {
        void onWholeSearcheBack(List<InterfaceManager.SearchProductInfoEx> result);

        void onWholeSearchError();
    }
}
