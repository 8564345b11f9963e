/*
 * Robolectric tests of both video views through the PlaybackControl interface, run against
 * ShadowMediaPlayer instead of a real decoder. listen attaches each view to the activity and
 * records prepared players, completions and errors in the fields. surfaceArrives then plays the
 * part of the window system handing over a surface. idle moves the main looper's clock forward so
 * that preparation, seeks and completion take place.
 */
package com.chartboost.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoViewsTest {
    private Activity activity;
    private Uri video;
    private int completions;
    private int errors;
    /**
     * Set by the prepared listener and left null while no view prepares; JUnit makes a new
     * instance per test, so it starts out null.
     */
    private MediaPlayer player;

    @Before
    public void setUp() throws IOException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The file has to exist, because the unreadable-file test expects a path with no file
        // behind it to fail.
        File file = new File(activity.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        video = Uri.parse(file.getPath());
        // The device's decoder: any source is a 2 s video, prepared after 10 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 10));
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide; clearing this one keeps the switch-off test from
        // affecting other tests.
        System.clearProperty("safedk.disabled");
    }

    /**
     * The intersection type lets one helper take either view as both a View and a PlaybackControl.
     */
    private <T extends View & MediaControl.PlaybackControl> T listen(T view) {
        activity.setContentView(view);
        view.setOnCompletionListener(mp -> completions++);
        // Returns false, which reports the error as not handled.
        view.setOnErrorListener((mp, what, extra) -> {
            errors++;
            return false;
        });
        // Keeping the player lets tests see that preparation happened, and whether a new player
        // replaced the old one.
        view.setOnPreparedListener(mp -> player = mp);
        return view;
    }

    private VideoSurfaceView surfaceView() {
        return listen(new VideoSurfaceView(activity));
    }

    private VideoTextureView textureView() {
        return listen(new VideoTextureView(activity));
    }

    /**
     * Calls the surface callback each view implements, as the window system would once the surface
     * exists.
     */
    private static void surfaceArrives(View view) {
        if (view instanceof VideoSurfaceView) {
            VideoSurfaceView surfaceView = (VideoSurfaceView) view;
            surfaceView.surfaceCreated(surfaceView.getHolder());
        } else {
            ((VideoTextureView) view).onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        }
    }

    private static void idle(long millis) {
        // Moves the paused main looper's clock forward and runs every task due by then; 0 runs
        // only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A player whose decoder reports the given video size. */
    private static MediaPlayer sized(int width, int height) {
        // Overriding the size getters gives onVideoSizeChanged a player that agrees with its width
        // and height arguments.
        return new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return width;
            }

            @Override
            public int getVideoHeight() {
                return height;
            }
        };
    }

    private <T extends View & MediaControl.PlaybackControl> void playsThrough(T view) {
        view.setVideoUri(video);
        surfaceArrives(view);
        // 20 ms is past the 10 ms preparation delay.
        idle(20);
        assertNotNull(player);
        assertFalse(view.isPlaying());
        assertEquals(2000, view.getDuration());

        view.start();
        assertTrue(view.isPlaying());
        view.seekTo(500);
        // idle(0) lets the posted seek finish before the position is read.
        idle(0);
        assertEquals(500, view.getCurrentPosition());
        view.pause();
        assertFalse(view.isPlaying());
        view.start();
        // Resuming from 500 ms leaves 1500 ms, so 3000 ms reaches the end: playback stops and
        // exactly one completion is counted.
        idle(3000);
        assertFalse(view.isPlaying());
        assertEquals(1, completions);
        assertEquals(0, errors);
    }

    @Test
    public void surfaceViewPlaysLocalFile() {
        playsThrough(surfaceView());
    }

    @Test
    public void textureViewPlaysLocalFile() {
        playsThrough(textureView());
    }

    @Test
    public void startAndSeekAskedBeforePreparingApplyWhenPrepared() {
        for (View view : new View[] {surfaceView(), textureView()}) {
            MediaControl.PlaybackControl control = (MediaControl.PlaybackControl) view;
            // This start and seek arrive before any URI is set.
            control.start();
            control.seekTo(700);
            control.setVideoUri(video);
            control.seekTo(700);
            surfaceArrives(view);
            assertFalse(control.isPlaying());
            // Before the 10 ms delay has passed nothing is prepared, so the requested start and
            // seek are not applied yet.
            assertEquals(0, control.getCurrentPosition());
            idle(20);
            assertTrue(control.isPlaying());
            int position = control.getCurrentPosition();
            // Prepared at 10 ms and then playing for at most 10 ms from 700, the position lies
            // between 700 and 710; the bound of 720 leaves slack.
            assertTrue(position >= 700 && position < 720);
        }
    }

    @Test
    public void unreadableFileEndsInErrorState() {
        // A path inside the files directory where no file was ever written.
        Uri missing = Uri.parse(new File(activity.getFilesDir(), "missing.mp4").getPath());
        for (View view : new View[] {surfaceView(), textureView()}) {
            MediaControl.PlaybackControl control = (MediaControl.PlaybackControl) view;
            control.setVideoUri(missing);
            surfaceArrives(view);
            control.start();
            idle(20);
            assertFalse(control.isPlaying());
            // The test expects -1 as the duration when nothing could be prepared.
            assertEquals(-1, control.getDuration());
        }
        // One error per view.
        assertEquals(2, errors);
    }

    @Test
    public void surfaceViewMeasuresToVideoAspectRatio() {
        VideoSurfaceView view = surfaceView();
        int spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        // With no video size known yet, the test expects the view to fill the exact spec.
        assertEquals(1000, view.getMeasuredHeight());

        view.onVideoSizeChanged(sized(1920, 1080), 1920, 1080);
        view.measure(spec, spec);
        assertEquals(1000, view.getMeasuredWidth());
        // 1000 × 1080 / 1920 = 562.5, which the test expects rounded up to 563, with the width
        // kept at 1000.
        assertEquals(563, view.getMeasuredHeight());
    }

    @Test
    public void textureViewScalesVideoToFitCentred() {
        VideoTextureView view = textureView();
        // A portrait 1080x1920 view showing a landscape 1920x1080 video.
        view.layout(0, 0, 1080, 1920);
        view.onVideoSizeChanged(sized(1920, 1080), 1920, 1080);
        float[] values = new float[9];
        view.getTransform(new Matrix()).getValues(values);
        assertEquals(1f, values[Matrix.MSCALE_X], 1e-4);
        // The fit scale is min(1080/1920, 1920/1080) = 0.5625, so the video shows at 1080 x 607.5;
        // relative to the view, that is 1 in x and 607.5/1920 in y.
        assertEquals(607.5f / 1920, values[Matrix.MSCALE_Y], 1e-4);
        // Centring moves the video down by (1920 - 607.5) / 2 = 656.25, which equals 960 × (1 -
        // 607.5/1920).
        assertEquals(960 * (1 - 607.5f / 1920), values[Matrix.MTRANS_Y], 1e-2);
    }

    @Test
    public void textureViewReopensWhenMediaServerDies() {
        VideoTextureView view = textureView();
        view.setVideoUri(video);
        surfaceArrives(view);
        view.start();
        idle(20);
        MediaPlayer dead = player;
        // The test expects the view to treat the server-died error as handled, so the error
        // listener is never told.
        assertTrue(view.onError(dead, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0));
        assertFalse(view.isPlaying());
        idle(20);
        // A different prepared player shows that the view opened the video again and went back to
        // playing.
        assertTrue(player != dead);
        assertTrue(view.isPlaying());
        assertEquals(0, errors);
    }

    @Test
    public void switchedOffViewsMeasureNothingAndPlayNothing() {
        // With the property set as here, the test expects both views to stay inert: a 0x0 size, no
        // playback, and no player ever prepared.
        System.setProperty("safedk.disabled", "com.chartboost");
        int spec = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY);
        for (View view : new View[] {surfaceView(), textureView()}) {
            MediaControl.PlaybackControl control = (MediaControl.PlaybackControl) view;
            control.setVideoUri(video);
            surfaceArrives(view);
            control.start();
            idle(20);
            view.measure(spec, spec);
            assertEquals(0, view.getMeasuredWidth());
            assertEquals(0, view.getMeasuredHeight());
            assertFalse(control.isPlaying());
        }
        assertEquals(null, player);
    }
}
