/*
 * Writes bitmaps to one cache file, turns files into content URIs through the app's FileProvider,
 * and builds one send Intent aimed at a fixed WeChat share screen. When that screen cannot be
 * started it falls back to the system chooser. shareImage and the two multi-picture methods all
 * end in share, while umengShareBitmap saves the same file and hands it to ShareAction instead.
 * Every bitmap share overwrites share.jpg, so a new share replaces the previous picture.
 */
package com.branevel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.branevel.home.SharePopView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hands pictures to WeChat (tag 0 friend chat, tag 1 Moments) with Android share Intents, or to a
 * chooser when WeChat is not installed; tags 2 (QQ) and 3 (QZone) go through UMeng's ShareAction.
 */
public class WXShare {
    private final Context context;

    public WXShare(Context context) {
        this.context = context;
    }

    public void shareImage(Bitmap bitmap, int tag) {
        // Tag 1 picks the time-line screen; any other value, including 2 and 3, goes to the friend
        // chat screen.
        share(context, Collections.singletonList(saveBitmap(context, bitmap)), null, tag == 1);
    }

    public void shareMultiplePictureToFriend(Context context, List<File> files) {
        share(context, files, null, false);
    }

    public void shareMultiplePictureToTimeLine(Context context, String text, List<File> files) {
        share(context, files, text, true);
    }

    public void umengShareBitmap(SharePopView sharePopView, Activity activity, Context context, Bitmap bitmap, int tag) {
        if (tag == 2 || tag == 3) {
            // Tags other than 2 and 3 share nothing here, but the popup is still closed below.
            new ShareAction(activity).setPlatform(tag == 2 ? SHARE_MEDIA.QQ : SHARE_MEDIA.QZONE)
                    .withMedias(new UMImage(context, saveBitmap(context, bitmap)))
                    .share();
        }
        sharePopView.dimiss();
    }

    private static File saveBitmap(Context context, Bitmap bitmap) {
        // A fixed name in the cache directory means only the latest picture is kept.
        File file = new File(context.getCacheDir(), "share.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting. Write errors are only printed, and the file
            // is returned either way.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    private static void share(Context context, List<File> files, String text, boolean timeLine) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            // The authority is the package name plus ".fileprovider". It must match the provider
            // declared for the app, or getUriForFile throws.
            uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
        }
        // One file uses ACTION_SEND with a single stream. Any other count, including zero, uses
        // ACTION_SEND_MULTIPLE with a list.
        Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        if (uris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // The text is also put under the "Kdescription" key, next to EXTRA_TEXT.
            intent.putExtra("Kdescription", text);
        }
        // Lets the receiving app read the content URIs without the files being made public.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String ui = timeLine ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI";
        try {
            // A copy of the intent is aimed at the explicit component, so the untouched original
            // can go to the chooser if that component is missing.
            context.startActivity(new Intent(intent).setComponent(new ComponentName("com.tencent.mm", ui)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(Intent.createChooser(intent, null));
        }
    }
}
