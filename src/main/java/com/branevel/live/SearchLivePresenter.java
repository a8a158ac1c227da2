/*
 * Fetches pages of goods lists over Retrofit and hands each reply to one registered listener. The
 * three fixed-list methods differ only in the first argument they pass to SearchLiveReq.get.
 * requestBusiness instead goes through SearchGoodsReq with hasCoupon false and isMall 0. All four
 * share enqueue, so every reply ends as exactly one of onSearchLiveBack or onSearchLiveError. The
 * listener is read only when the callback fires, so it must be set before a reply arrives.
 */
package com.branevel.live;

import com.branevel.AccountUtil;

import net.InterfaceManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Goods grids: today's hot goods, ¥100 coupons, the live feed, or one platform's goods.
 */
public class SearchLivePresenter {
    /**
     * Read when each callback runs, not when the request starts; if it is null at that moment, the
     * reply is dropped without any call.
     */
    private SearchLiveListener searchLiveListener;

    /**
     * Builds a new client on every request, so a base address changed in AccountUtil takes effect
     * on the next call.
     */
    private Retrofit retrofit() {
        return new Retrofit.Builder().baseUrl(AccountUtil.getBaseIp())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public void requestSeachHot(int pageNo, String sord, String itemTitle, String sidx) {
        enqueue(retrofit().create(InterfaceManager.SearchLiveReq.class).get("hot", pageNo, sord, itemTitle, sidx));
    }

    public void requestSearchCoupons(int pageNo, String sord, String itemTitle, String sidx) {
        enqueue(retrofit().create(InterfaceManager.SearchLiveReq.class).get("coupons", pageNo, sord, itemTitle, sidx));
    }

    public void requestSeachLive(int pageNo, String sord, String itemTitle, String sidx) {
        enqueue(retrofit().create(InterfaceManager.SearchLiveReq.class).get("live", pageNo, sord, itemTitle, sidx));
    }

    public void requestBusiness(int pageNo, String sord, String type, String itemTitle, String cat, String sidx) {
        // false and 0 fill the hasCoupon and isMall slots, the same slots
        // GoodsSearchResultPresenter.request fills from its arguments.
        enqueue(retrofit().create(InterfaceManager.SearchGoodsReq.class).get(pageNo, sord, type, itemTitle, cat, sidx, false, 0));
    }

    private void enqueue(Call<InterfaceManager.GoodsListResponse> call) {
        call.enqueue(new Callback<InterfaceManager.GoodsListResponse>() {
            @Override
            public void onResponse(Call<InterfaceManager.GoodsListResponse> call, Response<InterfaceManager.GoodsListResponse> response) {
                if (searchLiveListener == null) {
                    return;
                }
                // Success needs a body, status 1 and a non-null result. An HTTP error with no
                // body, any other status or a missing list all become onSearchLiveError. An empty
                // list still counts as success.
                if (response.body() != null && response.body().status == 1 && response.body().result != null) {
                    searchLiveListener.onSearchLiveBack(response.body().result);
                } else {
                    searchLiveListener.onSearchLiveError();
                }
            }

            @Override
            public void onFailure(Call<InterfaceManager.GoodsListResponse> call, Throwable t) {
                // Network or conversion failure; it is reported the same way as a rejected reply.
                if (searchLiveListener != null) {
                    searchLiveListener.onSearchLiveError();
                }
            }
        });
    }

    public void setSearchLiveListener(SearchLiveListener searchLiveListener) {
        this.searchLiveListener = searchLiveListener;
    }

    public interface SearchLiveListener {
        void onSearchLiveBack(List<InterfaceManager.SearchProductInfoEx> result);

        void onSearchLiveError();
    }
}
