/*
 * Issues three independent GET requests through Retrofit and reports each result to its own
 * listener. Every call builds a fresh client on AccountUtil.getBaseIp with a Gson converter and
 * enqueues the request. On an answer it checks that the body parsed and has status 1; anything
 * else, including HTTP errors and network failures, goes to the listener's error method. A
 * listener must be set before the answer arrives, because the callbacks read the field only then
 * and drop the result if it is null.
 */
package com.branevel.home;

import com.branevel.AccountUtil;

import net.InterfaceManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Home requests: the category list, the spread (banner) switch of a page and an activity's details.
 */
public class HomeRequestPresenter {
    /**
     * Each listener is read when its callback fires, not when the request starts, so replacing or
     * clearing it in between redirects or drops that answer.
     */
    private CatListListener catListListener;
    private HomeRequestSpreadSwitchListener spreadSwitchListener;
    private GetRequestDetailsListener requestDetailsListener;

    /**
     * Called for every request, so a change in the base address from AccountUtil takes effect on
     * the next call.
     */
    private <T> T create(Class<T> service) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AccountUtil.getBaseIp())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(service);
    }

    public void getCatList() {
        create(InterfaceManager.GetCatListReq.class).get().enqueue(new Callback<InterfaceManager.GetCatListResponse>() {
            @Override
            public void onResponse(Call<InterfaceManager.GetCatListResponse> call, Response<InterfaceManager.GetCatListResponse> response) {
                if (catListListener == null) {
                    return;
                }
                // Retrofit gives a null body for non-2xx replies, so those replies count as
                // errors, just like a status other than 1.
                if (response.body() != null && response.body().status == 1) {
                    catListListener.onCatListBack(response.body());
                } else {
                    catListListener.onCatListError();
                }
            }

            @Override
            public void onFailure(Call<InterfaceManager.GetCatListResponse> call, Throwable t) {
                if (catListListener != null) {
                    catListListener.onCatListError();
                }
            }
        });
    }

    public void getAppSpreadSwitch(String key) {
        create(InterfaceManager.AppSpreadSwitchReq.class).get(key).enqueue(new Callback<InterfaceManager.AppSpreadSwitchResponse>() {
            @Override
            public void onResponse(Call<InterfaceManager.AppSpreadSwitchResponse> call, Response<InterfaceManager.AppSpreadSwitchResponse> response) {
                if (spreadSwitchListener == null) {
                    return;
                }
                // A null or empty result list also counts as an error here, so
                // onAppSpreadSwitchBack always receives at least one entry.
                if (response.body() != null && response.body().status == 1 && response.body().result != null && !response.body().result.isEmpty()) {
                    spreadSwitchListener.onAppSpreadSwitchBack(response.body().result);
                } else {
                    spreadSwitchListener.onappSpreadSwitchError();
                }
            }

            @Override
            public void onFailure(Call<InterfaceManager.AppSpreadSwitchResponse> call, Throwable t) {
                if (spreadSwitchListener != null) {
                    spreadSwitchListener.onappSpreadSwitchError();
                }
            }
        });
    }

    /**
     * activityId and uid are passed to the request unchanged, and onSuccess receives the whole
     * response rather than just its result.
     */
    public void getRequestDetails(String activityId, int uid) {
        create(InterfaceManager.AdvertisingDetailsReq.class).get(activityId, uid).enqueue(new Callback<InterfaceManager.GetAdvertisingDetailsResponse>() {
            @Override
            public void onResponse(Call<InterfaceManager.GetAdvertisingDetailsResponse> call, Response<InterfaceManager.GetAdvertisingDetailsResponse> response) {
                if (requestDetailsListener == null) {
                    return;
                }
                if (response.body() != null && response.body().status == 1) {
                    requestDetailsListener.onSuccess(response.body());
                } else {
                    requestDetailsListener.onErrors();
                }
            }

            @Override
            public void onFailure(Call<InterfaceManager.GetAdvertisingDetailsResponse> call, Throwable t) {
                if (requestDetailsListener != null) {
                    requestDetailsListener.onErrors();
                }
            }
        });
    }

    public void setCatListListener(CatListListener catListListener) {
        this.catListListener = catListListener;
    }

    public void setHomeRequestSpreadSwitchListener(HomeRequestSpreadSwitchListener spreadSwitchListener) {
        this.spreadSwitchListener = spreadSwitchListener;
    }

    public void setRequestDetailsListener(GetRequestDetailsListener requestDetailsListener) {
        this.requestDetailsListener = requestDetailsListener;
    }

    public interface CatListListener {
        void onCatListBack(InterfaceManager.GetCatListResponse response);

        void onCatListError();
    }

    public interface HomeRequestSpreadSwitchListener {
        void onAppSpreadSwitchBack(List<InterfaceManager.AppSpreadSwitchResponse.AppSpreadSwitchInfo> list);

        void onappSpreadSwitchError();
    }

    public interface GetRequestDetailsListener {
        void onSuccess(InterfaceManager.GetAdvertisingDetailsResponse result);

        void onErrors();
    }
}
