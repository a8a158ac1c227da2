/*
 * clearMemory runs on the calling thread, which Glide requires to be the main thread;
 * clearDiskCache runs on a new thread because Glide forbids it on the main thread.
 */
package com.branevel.util;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Empties Glide's picture caches: memory at once, disk on a background thread.
 */
public class ClearCache {

    public void clearImageAllCache(Context context) {
        final Glide glide = Glide.get(context);
        glide.clearMemory();
        // The method returns before the disk cache is empty, and nothing reports when it is done.
        new Thread(new Runnable() {
            @Override
            public void run() {
                glide.clearDiskCache();
            }
        }).start();
    }
}
