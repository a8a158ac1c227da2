/*
 * Checks that GeTuiMediaPlay drives Android's MediaPlayer correctly under Robolectric's shadow
 * player. Each test first registers fake media info for a path, then installs a create listener so
 * the player the class builds internally can be reached and made to act like a device in wrong
 * states. Time is advanced on the main looper, because preparation and scheduled errors are
 * delivered as looper tasks.
 */
package com.branevel.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GeTuiMediaPlayTest {
    /**
     * Shadow of the player that GeTuiMediaPlay creates, captured by the create listener; it stays
     * null until musicPlay builds a player.
     */
    private ShadowMediaPlayer player;

    @Test
    public void playsTheFileAndStops() {
        String path = "/sdcard/push.mp3";
        // Duration 3000 ms and preparation delay 100 ms, so the player only becomes prepared once
        // the looper has run past 100 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new MediaInfo(3000, 100));
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
                player = shadow;
                // EMULATE makes calls made in an invalid state behave as on a device rather than
                // throwing inside the test.
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            }
        });
        GeTuiMediaPlay play = new GeTuiMediaPlay(RuntimeEnvironment.getApplication(), path);
        play.musicPlay();
        // Idling 500 ms passes the 100 ms preparation delay, so the prepared callback has already
        // started playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(State.STARTED, player.getState());
        play.destory();
        assertEquals(State.END, player.getState());
    }

    @Test
    public void playbackErrorEndsWithoutRepeatingErrors() {
        String path = "/sdcard/broken.mp3";
        MediaInfo info = new MediaInfo(3000, 100);
        // Raises an I/O error 200 ms into playback.
        info.scheduleErrorAtOffset(200, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            }
        });
        new GeTuiMediaPlay(RuntimeEnvironment.getApplication(), path).musicPlay();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs queued tasks one at a time until none are left. The cap of 100 stops the loop if
        // errors keep scheduling new work.
        for (int i = 0; i < 100 && !looper.getNextScheduledTaskTime().isZero(); i++) {
            looper.runOneTask();
        }
        // A zero next-task time means the queue is empty, so the error did not cause an endless
        // chain of retries or error callbacks.
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    }
}
