// Stand-in for WeChat OpenSDK sign-in (not rebuilt: the SendAuth request, the WXEntryActivity reply and the
// code exchanged for the user's ids): hands back an openid and unionid for this app at once.
package com.tencent.mm.opensdk;

import android.app.Activity;

public class WXLogin {

    public interface OnLoginListener {
        void onLogin(String openid, String unionid);
    }

    public static void login(Activity activity, OnLoginListener listener) {
        String id = Integer.toHexString(activity.getPackageName().hashCode());
        listener.onLogin("o" + id, "u" + id);
    }
}
