/*
 * Reads and writes the signed-in state in SharedPreferencesUtil. A non-empty uid counts as signed
 * in, and logout clears the uid, invite code and proxy flag while the base address stays.
 */
package com.branevel;

import android.content.Context;
import android.text.TextUtils;

import com.branevel.util.SharedPreferencesUtil;
import com.library.util.ToastTools;

/**
 * The signed-in user and the server's base URL, kept in the app's settings. Sign-in itself is
 * not in this app: the user is stored by whoever signs in.
 */
public class AccountUtil {
    public static final String KEY_BASE_IP = "base_ip";
    public static final String KEY_UID = "uid";
    public static final String KEY_INVITE_CODE = "invite_code";
    public static final String KEY_PROXY = "is_proxy";
    public static final String DEFAULT_BASE_IP = "http://127.0.0.1:8080/";

    public static String getBaseIp() {
        String baseIp = SharedPreferencesUtil.getInstance().getString(KEY_BASE_IP);
        // An empty or missing setting falls back to DEFAULT_BASE_IP, so callers always get a
        // non-empty base address.
        return TextUtils.isEmpty(baseIp) ? DEFAULT_BASE_IP : baseIp;
    }

    public static String getUID() {
        return SharedPreferencesUtil.getInstance().getString(KEY_UID);
    }

    public static String getInviteCode() {
        return SharedPreferencesUtil.getInstance().getString(KEY_INVITE_CODE);
    }

    public static boolean isLogin() {
        // isEmpty is true for both null and "", so a uid that was never stored counts as signed
        // out.
        return !TextUtils.isEmpty(getUID());
    }

    public static boolean isProxy() {
        return SharedPreferencesUtil.getInstance().getBoolean(KEY_PROXY, false);
    }

    /**
     * Shows a short toast and returns false when no uid is stored, so callers can stop early on
     * false.
     */
    public static boolean checkLogin(Context context) {
        if (!isLogin()) {
            ToastTools.showShort(context, "请先登录");
            return false;
        }
        return true;
    }

    public static void logout() {
        SharedPreferencesUtil preferences = SharedPreferencesUtil.getInstance();
        // KEY_BASE_IP is not removed, so a chosen server survives logout.
        preferences.remove(KEY_UID);
        preferences.remove(KEY_INVITE_CODE);
        preferences.remove(KEY_PROXY);
    }
}
