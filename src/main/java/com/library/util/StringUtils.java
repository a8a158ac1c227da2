/*
 * Small static helpers: number parsing that never throws, copying text to the clipboard, and
 * dp-to-px conversion.
 */
package com.library.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;

public class StringUtils {

    /**
     * The number the text holds, or 0 when it holds none (e.g. no uid while logged out).
     */
    public static long valueOfLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            // A null argument lands here as well, since parseLong throws NumberFormatException for
            // null.
            return 0;
        }
    }

    public static void copyToClipBoard(String text, Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * Uses the system display density and adds 0.5 before truncating, which rounds to the nearest
     * px: 10dp at density 2.75 gives 27.5 + 0.5, which is 28.
     */
    public static int dipToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
