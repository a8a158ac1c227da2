/*
 * Static helpers that build an Intent for a target screen, put a key or url and a few flags into
 * its extras, and start it from the given Context. adsToActivity chooses the target by the
 * activity_type string: "0" opens the goods list screen, "1" opens the web view with type 1, and
 * "2" opens the image screen. Any other value, including null, starts nothing.
 */
package com.branevel.home;

import android.content.Context;
import android.content.Intent;

import com.branevel.AdsGoodsListActivity1;
import com.branevel.activity.ImageBigActivityEx1;
import com.branevel.mine.MinePresenter.NewWebViewActivity;

/**
 * 按活动类型跳转到对应页面
 */
public class RequestUtil {

    /**
     * Type codes matched against activity_type. equals is called on the constant, so a null
     * activity_type matches none of them and does not throw.
     */
    private static final String VALUE_0 = "0";
    private static final String VALUE_1 = "1";
    private static final String VALUE_2 = "2";
    private static final String VALUE_3 = "3";

    public static void adsToActivity(Context context, String activity_type, String activity_key, boolean isFromH5Acyivity) {
        if (VALUE_0.equals(activity_type)) {
            toGoodsDetailListActivity(context, activity_key, isFromH5Acyivity);
        } else if (VALUE_1.equals(activity_type)) {
            toH5Activity(context, activity_key, isFromH5Acyivity);
        } else if (VALUE_2.equals(activity_type)) {
            toGoodsDetailActivity(context, activity_key, isFromH5Acyivity);
        }
    }

    public static void toBigImgActivity(Context context, String key) {
        Intent intent = new Intent(context, ImageBigActivityEx1.class);
        intent.putExtra("ACTIVITY_ID", key);
        context.startActivity(intent);
    }

    /**
     * Opens the web view by activity id rather than by url, with type fixed at 1.
     * toNomalH5Activity is the url-based variant, and there the caller chooses the type.
     */
    public static void toH5Activity(Context context, String key, boolean isFromH5Acyivity) {
        Intent intent = new Intent(context, NewWebViewActivity.class);
        intent.putExtra("ACTIVITY_ID", key);
        intent.putExtra("isFromH5Acyivity", isFromH5Acyivity);
        intent.putExtra("type", 1);
        context.startActivity(intent);
    }

    /**
     * Starts the same screen as toBigImgActivity with the same ACTIVITY_ID extra, and adds only
     * the isFromH5Acyivity flag.
     */
    public static void toGoodsDetailActivity(Context context, String key, boolean isFromH5Acyivity) {
        Intent intent = new Intent(context, ImageBigActivityEx1.class);
        intent.putExtra("isFromH5Acyivity", isFromH5Acyivity);
        intent.putExtra("ACTIVITY_ID", key);
        context.startActivity(intent);
    }

    public static void toGoodsDetailListActivity(Context context, String key, boolean isFromH5Acyivity) {
        Intent intent = new Intent(context, AdsGoodsListActivity1.class);
        intent.putExtra("ACTIVITY_ID", key);
        intent.putExtra("isFromH5Acyivity", isFromH5Acyivity);
        context.startActivity(intent);
    }

    public static void toNomalH5Activity(Context contxt, String url, String title, int Type) {
        Intent intent = new Intent(contxt, NewWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", Type);
        intent.putExtra("title", title);
        contxt.startActivity(intent);
    }
}
