/*
 * Wraps three account calls: push-notification registration, sending a verification code to a
 * phone number, and fetching user information. Each builds a fresh Retrofit client with a Gson
 * converter and runs the request asynchronously with enqueue. Results are not returned. Each call
 * reports through its own single listener field, set with the matching setter. That field is read
 * only when the reply arrives, so it may be set after the request starts, and a missing listener
 * means the reply is dropped. Only the phone-code call also shows toasts, using the context passed
 * to the constructor.
 */
package com.branevel.mine.MinePresenter;

import android.content.Context;
import android.widget.Toast;

import com.branevel.AccountUtil;
import com.library.util.StringUtils;

import net.MineInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MinePresenter {

    /**
     * Read once when the presenter is built, so getPushNotificationReq keeps using the base
     * address and user id captured then even if the account changes later; the other two calls
     * read the base address again on every call.
     */
    private String baseIP = AccountUtil.getBaseIp();
    private long uid = StringUtils.valueOfLong(AccountUtil.getUID());
    private getPushNotificationListener getPushNotificationListener;
    /**
     * Used only for the toasts in getPhoneCode, and held for the presenter's whole life.
     */
    private Context mContext;

    public MinePresenter(Context context) {
        mContext = context;
    }

    /**
     * 接收推送信息接口
     */
    public void getPushNotificationReq(String cid, final int check) {
        // Sends the cached uid with the given cid and check values. A reply counts as success only
        // when it has a body whose status is 1. An empty body, any other status, or a network
        // failure all end in getError.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseIP)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MineInterface.PushNotificationReq req = retrofit.create(MineInterface.PushNotificationReq.class);
        Call<MineInterface.GetPushNotificationResponse> responseCall = req.get(uid, cid, check);
        responseCall.enqueue(new Callback<MineInterface.GetPushNotificationResponse>() {
            @Override
            public void onResponse(Call<MineInterface.GetPushNotificationResponse> call, Response<MineInterface.GetPushNotificationResponse> response) {
                if (response.body() != null && response.body().status == 1) {
                    if (getPushNotificationListener != null) {
                        getPushNotificationListener.getSuccess();
                    }
                } else {
                    if (getPushNotificationListener != null) {
                        getPushNotificationListener.getError();

                    }
                }
            }

            @Override
            public void onFailure(Call<MineInterface.GetPushNotificationResponse> call, Throwable t) {
                if (getPushNotificationListener != null) {
                    getPushNotificationListener.getError();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null silences replies from calls already in flight,
     * because the callbacks look at this field only when they run.
     */
    public void setGetPushNotificationListener(MinePresenter.getPushNotificationListener getPushNotificationListener) {
        this.getPushNotificationListener = getPushNotificationListener;
    }

    /**
     * When a listener is set, each push request ends in exactly one of these two calls.
     */
    public interface getPushNotificationListener{
        void getSuccess();
        void getError();
    }

    //请求openID接口
    private getPhoneCodeListener getPhoneCodeListener;

    public void getPhoneCode(String phone) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AccountUtil.getBaseIp())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        MineInterface.SendCodeForOpenIdReq send = retrofit.create(MineInterface.SendCodeForOpenIdReq.class);
        // Sends only the phone number; the reply's status then selects one of three outcomes, each
        // with its own toast and listener method.
        Call<MineInterface.BaseRsp> call = send.get(phone);
        call.enqueue(new Callback<MineInterface.BaseRsp>() {
            @Override
            public void onResponse(Call<MineInterface.BaseRsp> call, Response<MineInterface.BaseRsp> response) {
                // No body or status -1 gives the system-error toast and OnSystemError, and status
                // 1 gives the code-sent toast and OnSendSuccess. Any other status, e.g. 0, gives
                // the retry toast and OnSendFail. Retrofit on Android runs these callbacks on the
                // main thread, which the toasts require.
                if (response.body() == null){
                    Toast.makeText(mContext,"系统错误",Toast.LENGTH_SHORT).show();
                    if (getPhoneCodeListener != null) {
                        getPhoneCodeListener.OnSystemError();
                    }
                }else if (response.body() != null && response.body().status == 1){
                    Toast.makeText(mContext,"验证码已发送",Toast.LENGTH_SHORT).show();
                    if (getPhoneCodeListener != null) {
                        getPhoneCodeListener.OnSendSuccess();
                    }
                }else if (response.body() != null && response.body().status == -1){
                    Toast.makeText(mContext,"系统错误",Toast.LENGTH_SHORT).show();
                    if (getPhoneCodeListener != null) {
                        getPhoneCodeListener.OnSystemError();
                    }
                }else {
                    Toast.makeText(mContext,"验证码发送失败，请稍后再试！",Toast.LENGTH_SHORT).show();
                    if (getPhoneCodeListener != null) {
                        getPhoneCodeListener.OnSendFail();
                    }
                }
            }

            @Override
            public void onFailure(Call<MineInterface.BaseRsp> call, Throwable t) {
                // A network or conversion failure is treated like an unsuccessful status, not as a
                // system error, so the caller sees OnSendFail.
                Toast.makeText(mContext,"验证码发送失败，请稍后再试！",Toast.LENGTH_SHORT).show();
                if (getPhoneCodeListener != null) {
                    getPhoneCodeListener.OnSendFail();
                }
                t.printStackTrace();
            }
        });
    }

    public void setGetPhoneCodeListener(MinePresenter.getPhoneCodeListener getPhoneCodeListener) {
        this.getPhoneCodeListener = getPhoneCodeListener;
    }

    /**
     * When a listener is set, each send request ends in exactly one of these three calls.
     */
    public interface getPhoneCodeListener {
        void OnSendSuccess();
        void OnSendFail();
        void OnSystemError();
    }

    //获取用户信息接口
    private getUserInformationListener getUserInformationListener;

    /**
     * Looks up the user given by the uid argument, not the cached uid field. On status 1 the
     * listener receives the reply's result object; any other status, a missing body or a network
     * failure gives OnGetFail.
     */
    public void getUserInformation(String uid) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AccountUtil.getBaseIp())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        MineInterface.SearchUserInfoReq send = retrofit.create(MineInterface.SearchUserInfoReq.class);
        Call<MineInterface.SearchUserInfoRsp> call = send.get(uid);
        call.enqueue(new Callback<MineInterface.SearchUserInfoRsp>() {
            @Override
            public void onResponse(Call<MineInterface.SearchUserInfoRsp> call, Response<MineInterface.SearchUserInfoRsp> response) {
                if (response.body() != null && response.body().status == 1) {
                    if (getUserInformationListener != null) {
                        getUserInformationListener.OnGetSuccess(response.body().result);
                    }
                } else {
                    if (getUserInformationListener != null) {
                        getUserInformationListener.OnGetFail();
                    }
                }
            }

            @Override
            public void onFailure(Call<MineInterface.SearchUserInfoRsp> call, Throwable t) {
                if (getUserInformationListener != null) {
                    getUserInformationListener.OnGetFail();
                }
            }
        });
    }
    public void setGetUserInformationListener(MinePresenter.getUserInformationListener getUserInformationListener) {
        this.getUserInformationListener = getUserInformationListener;
    }

    /**
     * When a listener is set, each lookup ends in exactly one of these two calls.
     */
    public interface getUserInformationListener{
        void OnGetSuccess(MineInterface.SearchUserInfoRsp.UserInfo result);
        void OnGetFail();
    }



}
