/*
 * Shared setup for the Robolectric tests. startSignedIn starts a fresh StubServer and writes its
 * address and seeded user into SharedPreferencesUtil as though that user had signed in, so the
 * program's requests reach the stub. settle and idleUntil pump the main looper while the server
 * answers on its own threads. A test calls startSignedIn before building any activity and stops
 * the returned server when done.
 */
package com.branevel;

import android.support.v4.content.FileProvider;

import com.branevel.server.StubServer;
import com.branevel.util.SharedPreferencesUtil;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Starts the stub server and signs its first seeded user in; waits for the looper.
 */
public class TestSupport {
    /**
     * The seeded user's id. Tests also pass it when reading server-side counts such as shares.
     */
    public static final String UID = "10001";

    /** Also drops the FileProvider roots an earlier test cached (each test has its own data folder). */
    public static StubServer startSignedIn() throws Exception {
        // sCache is a private static field read by reflection. If FileProvider has no field of
        // that name, getDeclaredField throws NoSuchFieldException and setup fails.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        StubServer server = new StubServer();
        server.start();
        JsonObject user = server.user(UID);
        SharedPreferencesUtil settings = SharedPreferencesUtil.getInstance();
        // The stub's base URL, the uid, the invite code and the proxy flag all come from the
        // seeded user's JSON. getAsString and getAsBoolean throw if that JSON lacks inviteCode or
        // proxy.
        settings.saveString(AccountUtil.KEY_BASE_IP, server.baseUrl());
        settings.saveString(AccountUtil.KEY_UID, UID);
        settings.saveString(AccountUtil.KEY_INVITE_CODE, user.get("inviteCode").getAsString());
        settings.saveBoolean(AccountUtil.KEY_PROXY, user.get("proxy").getAsBoolean());
        return server;
    }

    /** Lets the main looper and the server's threads run for a while (about 0.3 s). */
    public static void settle() throws Exception {
        for (int i = 0; i < 6; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Runs the main looper until the condition holds or about 5 s have passed; returns the condition. */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        // The condition is checked first, so one that already holds returns without sleeping. 100
        // rounds of 50 ms give the 5 s bound. The final call evaluates the condition afresh after
        // the last idle.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return condition.call();
    }
}
