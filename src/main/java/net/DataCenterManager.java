/*
 * A singleton store. get and save read and write strings in the private data_center preferences,
 * with save writing in the background through apply; the product info is held only in memory and
 * is lost with the process.
 */
package net;

import android.content.Context;

/**
 * Values the app keeps between screens: strings in a preferences file of their own, and the last
 * product opened from a list (for the detail screen).
 */
public class DataCenterManager {
    private static final DataCenterManager instance = new DataCenterManager();
    private InterfaceManager.SearchProductInfoEx productInfo;

    public static DataCenterManager Instance() {
        return instance;
    }

    public String get(Context context, String key) {
        // Returns null for a key that was never saved.
        return context.getSharedPreferences("data_center", Context.MODE_PRIVATE).getString(key, null);
    }

    public void save(Context context, String key, String value) {
        context.getSharedPreferences("data_center", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public void saveProductInfo(InterfaceManager.SearchProductInfoEx info) {
        productInfo = info;
    }

    public InterfaceManager.SearchProductInfoEx getProductInfo() {
        return productInfo;
    }
}
