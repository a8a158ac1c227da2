/*
 * bindWX runs the WXLogin login and sends the bind request once it yields openid and unionid;
 * unBindWX sends the unbind request with ids the caller already has. Both go through request,
 * which on status 1 saves the ids through DataCenterManager, empty strings after an unbind, and
 * then tells the listener. Any other status or a missing body only shows a toast, leaving the
 * saved ids as they were. The listener must be set before the response arrives to be told.
 */
package com.branevel.util;

import android.app.Activity;

import com.branevel.AccountUtil;
import com.library.util.StringUtils;
import com.library.util.ToastTools;
import com.tencent.mm.opensdk.WXLogin;

import net.DataCenterManager;
import net.KeyFlag;
import net.MineInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Binds the WeChat account to the user on the server and keeps its ids under KeyFlag.
 */
public class WeiXinUtil {
    private Activity activity;
    private OnRefreshViewListener listener;

    public WeiXinUtil(Activity activity) {
        this.activity = activity;
    }

    public void bindWX() {
        // The bind request starts only from this callback, so nothing is sent until the login
        // yields both ids.
        WXLogin.login(activity, new WXLogin.OnLoginListener() {
            @Override
            public void onLogin(final String openid, final String unionid) {
                request(true, openid, unionid);
            }
        });
    }

    public void unBindWX(String openid, String unionid) {
        request(false, openid, unionid);
    }

    private void request(final boolean bind, final String openid, final String unionid) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AccountUtil.getBaseIp())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // The user id comes from AccountUtil as text and is converted to a long by StringUtils.
        long uid = StringUtils.valueOfLong(AccountUtil.getUID());
        // Both endpoints take the same user id, openid and unionid; only the interface differs.
        Call<MineInterface.BaseRsp> call = bind ? retrofit.create(MineInterface.BindWXReq.class).get(uid, openid, unionid)
                : retrofit.create(MineInterface.UnBindWXReq.class).get(uid, openid, unionid);
        call.enqueue(new Callback<MineInterface.BaseRsp>() {
            @Override
            public void onResponse(Call<MineInterface.BaseRsp> call, Response<MineInterface.BaseRsp> response) {
                // Only status 1 counts as success.
                if (response.body() == null || response.body().status != 1) {
                    ToastTools.showShort(activity, bind ? "绑定失败" : "解绑失败");
                    return;
                }
                // After an unbind, empty strings take the place of both saved ids.
                DataCenterManager.Instance().save(activity, KeyFlag.WECHAT_OPON_ID, bind ? openid : "");
                DataCenterManager.Instance().save(activity, KeyFlag.WECHAT_UNION_ID, bind ? unionid : "");
                if (listener != null) {
                    if (bind) {
                        listener.onbindRefresh();
                    } else {
                        listener.onunbindRefresh();
                    }
                }
            }

            @Override
            public void onFailure(Call<MineInterface.BaseRsp> call, Throwable t) {
                // A network failure shows the same toast for bind and unbind, and nothing is
                // saved.
                ToastTools.showShort(activity, "请求失败");
            }
        });
    }

    public void setRefreshViewlistener(OnRefreshViewListener listener) {
        this.listener = listener;
    }

    public interface OnRefreshViewListener {
        void onbindRefresh();

        void onunbindRefresh();
    }
}
