// Stand-in for UMeng social share's ShareAction (not served by any registry): share() hands the pictures
// to the platform's app with an Android ACTION_SEND / ACTION_SEND_MULTIPLE Intent, or to a chooser
// when that app is not installed.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMImage[] medias;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedias(UMImage... medias) {
        this.medias = medias;
        return this;
    }

    public void share() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (UMImage image : medias) {
            uris.add(image.getUri());
        }
        Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        if (uris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(new Intent(intent).setPackage(platform.getPackageName()));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(Intent.createChooser(intent, null));
        }
    }
}
