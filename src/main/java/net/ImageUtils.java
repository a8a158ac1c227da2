/*
 * Captures the activity's window by turning on the decor view's drawing cache, copying the cached
 * bitmap, then turning the cache off again; the copy stays valid after the cache is released.
 */
package net;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

public class ImageUtils {

    /**
     * A copy of what the activity's window shows, or null when it has nothing drawn yet.
     */
    public static Bitmap takeScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap cache = view.getDrawingCache();
        Bitmap bitmap = cache == null ? null : Bitmap.createBitmap(cache);
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }
}
