/*
 * Builds a skin picture address from the stored base address, the number and the file name. It
 * fetches the picture with Glide as a bitmap and sets it as the background of the given view. The
 * four public methods differ only in the view type they accept, and all of them go through
 * display.
 */
package com.branevel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Loads a skin picture (baseIp/skin/number/fileName) from the server as a view's background.
 */
public class AppDynamicUrl {

    public static void DisplayCoordinatorLayoutImg(Context context, String fileName, CoordinatorLayout layout, String number) {
        display(context, fileName, layout, number);
    }

    public static void DisplayTableLayoutImg(Context context, String fileName, TabLayout layout, String number) {
        display(context, fileName, layout, number);
    }

    public static void DisplayLinearLayoutImg(Context context, String fileName, LinearLayout layout, String number) {
        display(context, fileName, layout, number);
    }

    public static void DisplayRelativeLayoutImg(Context context, String fileName, RelativeLayout layout, String number) {
        display(context, fileName, layout, number);
    }

    private static void display(final Context context, String fileName, final View view, String number) {
        // Example: base "B/", number "2" and file "bg.png" give "B/skin/2/bg.png". No slash is
        // inserted after the base, so the base must end with one.
        Glide.with(context).load(AccountUtil.getBaseIp() + "skin/" + number + "/" + fileName).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // Runs only when the load succeeds; on failure the view keeps its current
                // background. The context's resources give the drawable the screen density.
                view.setBackground(new BitmapDrawable(context.getResources(), resource));
            }
        });
    }
}
