/*
 * Downloads the picture at a URL on a new thread and writes it as a .jpg into the device's public
 * Pictures directory. It then asks the media scanner to index the file so gallery apps can list
 * it. The directory is resolved on the calling thread, while all network and file work runs on the
 * worker thread, and any exception there is only printed.
 */
package com.branevel.friends;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Saves a picture from the net into the shared Pictures folder, on a background thread.
 */
public class SDFileHelper {

    public static void savePicture(final String url, final Activity activity) {
        final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    dir.mkdirs();
                    // The name is the URL's hash code in hex, so the same URL always maps to the
                    // same file and saving it again overwrites that file.
                    File file = new File(dir, Integer.toHexString(url.hashCode()) + ".jpg");
                    InputStream in = new URL(url).openStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int n;
                    // Copies in chunks of up to 8192 bytes until read reports the end of the
                    // stream.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    out.close();
                    // Runs only after both streams are closed, so the scanner indexes the complete
                    // file; the application context is used rather than the Activity itself.
                    MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{file.getPath()}, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
