/*
 * Plays one audio source, either a file path or a content Uri, through a single MediaPlayer
 * created in the constructor. musicPlay attaches the data source and starts asynchronous
 * preparation. When preparation completes, the prepared listener calls setStart, so playback
 * begins without blocking the caller. destory stops and releases the player, so it follows
 * musicPlay, and the instance cannot be played again afterwards.
 */
package com.branevel.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class GeTuiMediaPlay {
    private Context mContext = null;
    /**
     * Each constructor sets only one of url and filePath and leaves the other at its initial null,
     * so musicPlay takes only the matching data-source branch.
     */
    private Uri url = null;
    private String filePath;
    private MediaPlayer mediaPlayer;

    public GeTuiMediaPlay(Context context,String filePath) {
        mContext = context;
        this.filePath = filePath;
        mediaPlayer = new MediaPlayer();
    }

    public GeTuiMediaPlay(Context context, Uri url) {
        mContext = context;
        this.url = url;
        mediaPlayer = new MediaPlayer();
    }

    public void musicPlay() {
        if (mediaPlayer != null) {
            // The listener is registered before prepareAsync so that it is already in place when
            // preparation finishes.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    setStart();
                }
            });
            if (filePath != null){
                try {
                    mediaPlayer.setDataSource(filePath);
                    mediaPlayer.prepareAsync();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
            if (url != null){
                try {
                    mediaPlayer.setDataSource(mContext, url);
                    mediaPlayer.prepareAsync();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        // start is not allowed in the Error state (it only raises another error), so the player
        // is reset. Returning false from onError tells MediaPlayer the error was not handled, so
        // the completion listener is also called.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.reset();
                return false;
            }
        });
    }

    private void setStart() {
        // Skips start when the player is already playing.
        if (!mediaPlayer.isPlaying())
            mediaPlayer.start();

    }

    public void destory() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }
}
