// Stand-in for UMeng social share's UMImage (not served by any registry): one picture to share, as a Uri.
package com.umeng.socialize.media;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class UMImage {
    final Uri uri;

    public UMImage(Context context, String url) {
        uri = Uri.parse(url);
    }

    public UMImage(Context context, File file) {
        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public Uri getUri() {
        return uri;
    }
}
