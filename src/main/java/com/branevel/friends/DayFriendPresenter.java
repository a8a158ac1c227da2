/*
 * Each request method builds a fresh Retrofit client against the currently stored base address and
 * enqueues one call. The reply goes through Back, which checks the status before calling the
 * matching listener. Listeners are set separately, and each request checks its own listener for
 * null, so a request made before its setter still runs but its result is dropped. On Android,
 * Retrofit delivers these callbacks on the main thread.
 */
package com.branevel.friends;

import com.branevel.AccountUtil;

import net.InterfaceManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 每日发圈 requests: time-line posts, material posts, share counts, composite share pictures and
 * the 淘口令 of a post.
 */
public class DayFriendPresenter {
    private String baseIP;
    private IFriendsListener friendsListener;
    private IFriendsExListener friendsExListener;
    private IFriendsExListenerEx friendsExListenerEx;
    private CountShareTimesListener countShareTimesListener;
    private IFriendsExListenerImageBack imageBackListener;
    private GetTklDataBackListener tklDataBackListener;

    /**
     * Reads the base address on every call, so a settings change takes effect on the next request;
     * the value is also kept for getBaseIP. Retrofit rejects a base URL that does not end with a
     * slash.
     */
    private <T> T create(Class<T> service) {
        baseIP = AccountUtil.getBaseIp();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseIP)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(service);
    }

    /** The base address of the last request. */
    public String getBaseIP() {
        // Null until a request method has run create.
        return baseIP;
    }

    public void requestTimeLineEx(int pageNo) {
        // The page number goes to the request unchanged, and the reply's result list goes to
        // friendsExListener.
        create(InterfaceManager.TimeLineExReq.class).get(pageNo).enqueue(new Back<InterfaceManager.TimeLineExResponse>() {
            void ok(InterfaceManager.TimeLineExResponse body) {
                if (friendsExListener != null) friendsExListener.onFriendsDataExBack(body.result);
            }

            void fail() {
                if (friendsExListener != null) friendsExListener.onFriendsDataExError();
            }
        });
    }

    public void requestMaterialType(int pageNo, int materialType, String materialType2) {
        // The leading 1 separates this request from requestMaterialType2, which sends 2. Each
        // reports through its own pair of callbacks, so both lists can load side by side on one
        // listener.
        create(InterfaceManager.MaterialReq.class).get(1, pageNo, materialType, materialType2).enqueue(new Back<InterfaceManager.MaterialDataResponse>() {
            void ok(InterfaceManager.MaterialDataResponse body) {
                if (friendsExListenerEx != null) friendsExListenerEx.onFriendsDataExBack(body.result);
            }

            void fail() {
                if (friendsExListenerEx != null) friendsExListenerEx.onFriendsDataExError();
            }
        });
    }

    public void requestMaterialType2(int pageNo, int materialType, String materialType2) {
        // Same request with 2 as the first argument; replies use the second pair of callbacks so
        // they are not mixed with requestMaterialType's.
        create(InterfaceManager.MaterialReq.class).get(2, pageNo, materialType, materialType2).enqueue(new Back<InterfaceManager.MaterialDataResponse>() {
            void ok(InterfaceManager.MaterialDataResponse body) {
                if (friendsExListenerEx != null) friendsExListenerEx.onFriendsDataExBack2(body.result);
            }

            void fail() {
                if (friendsExListenerEx != null) friendsExListenerEx.onFriendsData2ExError();
            }
        });
    }

    public void requestCountShareTimes(int clickType) {
        // Uses the stored uid rather than a parameter, so the count is for the signed-in user;
        // success carries no data to the listener.
        create(InterfaceManager.CountShareTimesReq.class).get(AccountUtil.getUID(), clickType).enqueue(new Back<InterfaceManager.Rsp>() {
            void ok(InterfaceManager.Rsp body) {
                if (countShareTimesListener != null) countShareTimesListener.CountShareTimesBack();
            }

            void fail() {
                if (countShareTimesListener != null) countShareTimesListener.CountShareTimesError();
            }
        });
    }

    public void requestCompositeMap(long uid, long sendID) {
        // The whole reply, not just its result, goes to the listener.
        create(InterfaceManager.CompositeMapReq.class).get(uid, sendID).enqueue(new Back<InterfaceManager.SearchMultiTimeLineForPicsResponse>() {
            void ok(InterfaceManager.SearchMultiTimeLineForPicsResponse body) {
                if (imageBackListener != null) imageBackListener.OnImageSuccess(body);
            }

            void fail() {
                if (imageBackListener != null) imageBackListener.OnError();
            }
        });
    }

    public void getTkLData(long uid, long sendID) {
        // Only the reply's result string reaches the listener.
        create(InterfaceManager.TklReq.class).get(uid, sendID).enqueue(new Back<InterfaceManager.TklResponse>() {
            void ok(InterfaceManager.TklResponse body) {
                if (tklDataBackListener != null) tklDataBackListener.OnTKLBackSuccess(body.result);
            }

            void fail() {
                if (tklDataBackListener != null) tklDataBackListener.OnTKLBackError();
            }
        });
    }

    /** Calls ok with a status-1 reply, fail otherwise. */
    private abstract static class Back<T extends InterfaceManager.Rsp> implements Callback<T> {
        abstract void ok(T body);

        abstract void fail();

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // Retrofit gives a null body for non-success HTTP codes. That case and any status
            // other than 1 both count as failure, so listeners see one error path.
            if (response.body() != null && response.body().status == 1) {
                ok(response.body());
            } else {
                fail();
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // Network errors and conversion failures arrive here and take the same path as a bad
            // status.
            fail();
        }
    }

    /**
     * Each setter replaces the single listener for its requests; passing null silences those
     * replies.
     */
    public void setFriendsListener(IFriendsListener friendsListener) {
        this.friendsListener = friendsListener;
    }

    public void setFriendsExListener(IFriendsExListener friendsExListener) {
        this.friendsExListener = friendsExListener;
    }

    public void setFriendsExListenerEx(IFriendsExListenerEx friendsExListenerEx) {
        this.friendsExListenerEx = friendsExListenerEx;
    }

    public void setCountShareTimesListener(CountShareTimesListener countShareTimesListener) {
        this.countShareTimesListener = countShareTimesListener;
    }

    public void setFriendsExListenerImageBack(IFriendsExListenerImageBack imageBackListener) {
        this.imageBackListener = imageBackListener;
    }

    public void setTklDataBackListener(GetTklDataBackListener tklDataBackListener) {
        this.tklDataBackListener = tklDataBackListener;
    }

    public interface IFriendsListener {
        void onFriendsDataBack(List<InterfaceManager.TimeLine> dataList);

        void onFriendsDataError();
    }

    public interface IFriendsExListener {
        void onFriendsDataExBack(List<InterfaceManager.TimeLineEx> dataList);

        void onFriendsDataExError();
    }

    /**
     * The first two callbacks are the successes of the type-1 and type-2 material requests, and
     * the last two are their failures.
     */
    public interface IFriendsExListenerEx {
        void onFriendsDataExBack(List<InterfaceManager.MaterialData> dataList);

        void onFriendsDataExBack2(List<InterfaceManager.MaterialData> dataList);

        void onFriendsDataExError();

        void onFriendsData2ExError();
    }

    public interface CountShareTimesListener {
        void CountShareTimesBack();

        void CountShareTimesError();
    }

    public interface IFriendsExListenerImageBack {
        void OnImageSuccess(InterfaceManager.SearchMultiTimeLineForPicsResponse body);

        void OnError();
    }

    /**
     * result is the reply's result string from getTkLData.
     */
    public interface GetTklDataBackListener {
        void OnTKLBackSuccess(String result);

        void OnTKLBackError();
    }
}
