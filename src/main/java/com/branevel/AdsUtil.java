/*
 * Delegates to RequestUtil.adsToActivity, always with false as the last argument, so banner clicks
 * use the same routing as the home page.
 */
package com.branevel;

import android.content.Context;

import com.branevel.home.RequestUtil;

/**
 * Opens the target of a banner by its activity type, as RequestUtil does for the home page.
 */
public class AdsUtil {

    public static void adsToActivity(Context context, String activityType, String activityId) {
        RequestUtil.adsToActivity(context, activityType, activityId, false);
    }
}
