/*
 * Drives one activity under Robolectric by hand. It signs the stub server's user in and builds the
 * activity named by the activity property, with string extras parsed from the extras property. It
 * then lets the main looper run for about two seconds. Finally it prints the text of every visible
 * TextView in the window's view tree, depth-first.
 */
package com.branevel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the stub server, signs its seeded user in and starts the program under Robolectric (not
 * a test: its name keeps it out of mvn test).
 * mvn -q test -Dtest=Start [-Dactivity=com.branevel.mine.SettingActivity] [-Dextras=key=value,...]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        TestSupport.startSignedIn();
        String name = System.getProperty("activity", "com.branevel.activity.MainActivity");
        Intent intent = new Intent();
        String extras = System.getProperty("extras", "");
        // A piece with no '=' is skipped, so an empty property, which splits into one empty piece,
        // adds no extras. Only the first '=' divides key from value, so a=b=c gives key a and
        // value b=c. Every extra is put as a String.
        for (String pair : extras.split(",")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup();
        // Twenty rounds of 100 ms sleep plus an idle give replies from the server's threads time
        // to post back to the main looper before the tree is printed.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("== " + name);
        print(controller.get().getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with its whole subtree, even if a child is
        // marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
