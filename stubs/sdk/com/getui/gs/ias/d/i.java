// Stand-in for the Getui GS SDK's logger i (not served by any registry): writes to android.util.Log.
package com.getui.gs.ias.d;

import android.util.Log;

public class i {
    private static final String TAG = "GS";

    public static void b(String msg) {
        Log.d(TAG, msg);
    }

    public static void a(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
