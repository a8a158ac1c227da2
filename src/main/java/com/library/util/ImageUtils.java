/*
 * Downloads images into a folder of the app's cache, shrinks large ones, and tells one listener on
 * the main thread about each result. Callers set the path, scale size and listener on the shared
 * instance, then call download, which copies the path and size at that moment so later setter
 * calls leave queued jobs unchanged. Jobs from every instance run one at a time on a single static
 * worker thread, and each posts its own result, so callbacks come in the order of the URLs.
 */
package com.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads pictures, one after another on a background thread, into the cache folder named by
 * the picture path; each picture is shrunk to fit the scale size and reported to the listener on
 * the main thread.
 */
public class ImageUtils {
    private static ImageUtils instance;
    /**
     * Static, so queued downloads keep running when the instance is replaced, and no two downloads
     * ever run at once.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String picPath;
    private int scaleSize;
    private OnDownLoadListener listener;

    public interface OnDownLoadListener {
        void onDownLoadBack(File file);

        void onDownLoadError();
    }

    private ImageUtils(Context context) {
        this.context = context;
    }

    public static synchronized ImageUtils getInstance(Context context) {
        // A new instance, with path, size and listener unset, is made whenever the given
        // application context differs from the one kept.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ImageUtils(context.getApplicationContext());
        }
        return instance;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public void setScaleSize(int scaleSize) {
        this.scaleSize = scaleSize;
    }

    public void setOnDownLoadListener(OnDownLoadListener listener) {
        this.listener = listener;
    }

    public void download(List<String> urls) {
        final String path = picPath;
        final int size = scaleSize;
        // Iterates over a copy, so the caller may change its list after this returns.
        for (final String url : new ArrayList<String>(urls)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    report(load(url, path, size));
                }
            });
        }
    }

    private File load(String url, String path, int size) {
        try {
            InputStream in = new URL(url).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                return null;
            }
            // Scales by the longer side, keeping proportions: e.g. 2000x1000 with size 500 becomes
            // 500x250; a size of 0 or less, or an image no larger than size, is kept as is.
            int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (size > 0 && side > size) {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * size / side, bitmap.getHeight() * size / side, true);
            }
            // The file name is the hex hash code of the URL, so downloading the same URL again
            // overwrites the same file.
            File file = new File(StorageUtils.getOwnCacheDirectory(context, path), Integer.toHexString(url.hashCode()) + ".jpg");
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void report(final File file) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the posted runnable runs, not when it is queued; if
                // none is set then, the result is dropped.
                OnDownLoadListener l = listener;
                if (l == null) {
                    return;
                }
                if (file != null) {
                    l.onDownLoadBack(file);
                } else {
                    l.onDownLoadError();
                }
            }
        });
    }
}
