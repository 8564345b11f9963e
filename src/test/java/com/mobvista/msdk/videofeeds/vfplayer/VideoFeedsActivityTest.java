/*
 * Drives VideoFeedsActivity under Robolectric from an intent that carries a campaign, a local play
 * path, a unit id and a start position. The tests then check the views it fills, the video it
 * plays, and what it does on click, pause, resume, close and destroy. Each test that expects the
 * screen to stay up first constructs a FeedsManager for the same unit id, because an unregistered
 * unit makes the activity finish at once. Helpers build the intent, wait for the icon to load and
 * count the filled rating stars. The safedk.disabled system property, set by one test, switches
 * the activity off and is cleared after every test.
 */
package com.mobvista.msdk.videofeeds.vfplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.adsdks.R;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.videofeeds.manager.FeedsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoFeedsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // System properties live for the whole JVM, so without this the switched-off state would
        // leak into later tests in the same run.
        System.clearProperty("safedk.disabled");
    }

    private File file(String name) throws IOException {
        // Writes a 4x4 PNG into the app's files directory; the same bytes serve as the icon and as
        // feed.mp4, whose path is all the video shadow records.
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the returned controller
     * already shows the activity; only the unit id, icon URL and rating vary, while the other
     * campaign fields and the 1500 start position stay fixed.
     */
    private ActivityController<VideoFeedsActivity> start(String unitId, String iconUrl, double rating) throws IOException {
        CampaignEx campaign = new CampaignEx("Space Game", "Fly far", iconUrl, "Install", rating, "https://ads.test/click?c=1");
        Intent intent = new Intent(context, VideoFeedsActivity.class)
                .putExtra(VideoFeedsActivity.INTENT_CAMPAIGN, campaign)
                .putExtra(VideoFeedsActivity.INTENT_PLAY_URL, file("feed.mp4").getPath())
                .putExtra(VideoFeedsActivity.INTENT_UNIT_ID, unitId)
                .putExtra(VideoFeedsActivity.INTENT_CUR_PLA_POSSITION, 1500);
        return Robolectric.buildActivity(VideoFeedsActivity.class, intent).setup();
    }

    /**
     * The icon arrives asynchronously, so this polls up to 200 times, sleeping 10 ms and draining
     * the main looper each time, about two seconds in all, and returns null if nothing came.
     */
    private static Drawable iconOf(VideoFeedsActivity activity) throws InterruptedException {
        ImageView icon = activity.findViewById(R.id.mobvista_feeds_iv_icon);
        for (int i = 0; i < 200 && icon.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return icon.getDrawable();
    }

    /**
     * Counts the stars in the five-star row that were created from the filled-star drawable; the
     * tests expect a rating of 3.6 to give 4 and a rating of 0 to give all 5.
     */
    private static int filledStars(VideoFeedsActivity activity) {
        ViewGroup stars = activity.findViewById(R.id.mobvista_feeds_sv_level);
        assertEquals(5, stars.getChildCount());
        int filled = 0;
        for (int i = 0; i < 5; i++) {
            Drawable star = ((ImageView) stars.getChildAt(i)).getDrawable();
            if (shadowOf(star).getCreatedFromResId() == R.drawable.mobvista_feeds_star_filled) {
                filled++;
            }
        }
        return filled;
    }

    private static String text(VideoFeedsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsCampaignVideoAndHandlesClickCloseAndDestroy() throws Exception {
        // Constructing the manager registers unit-1; without it the activity finishes during
        // setup, as unregisteredUnitFinishes shows.
        new FeedsManager("unit-1");
        ActivityController<VideoFeedsActivity> controller = start("unit-1", Uri.fromFile(file("icon.png")).toString(), 3.6);
        VideoFeedsActivity activity = controller.get();
        assertFalse(activity.isFinishing());
        assertEquals("Space Game", text(activity, R.id.mobvista_feeds_tv_appName));
        assertEquals("Fly far", text(activity, R.id.mobvista_feeds_tv_desc));
        assertEquals("Install", text(activity, R.id.mobvista_feeds_tv_cta));
        assertEquals(4, filledStars(activity));
        // The icon URL is a file URI pointing at the 4x4 PNG, so it decodes to a BitmapDrawable.
        assertTrue(iconOf(activity) instanceof BitmapDrawable);

        VideoFeedsPlayerView player = activity.findViewById(R.id.mobvista_feeds_vfpv);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().height);
        // The player's first child is the VideoView, whose shadow records the path it was given
        // and its last play state.
        ShadowVideoView video = shadowOf((VideoView) player.getChildAt(0));
        assertEquals(new File(context.getFilesDir(), "feed.mp4").getPath(), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // 1500 is the INTENT_CUR_PLA_POSSITION extra passed through unchanged.
        assertEquals(1500, player.getCurPosition());

        // Clicking the main area opens the campaign's click URL in a VIEW intent and logs a click
        // event for the unit under the FeedsReporter tag.
        activity.findViewById(R.id.mobvista_feeds_rl_main).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://ads.test/click?c=1", opened.getDataString());
        assertTrue(ShadowLog.getLogsForTag("FeedsReporter").get(0).msg.contains("unit-1 event: click_1"));

        // Pausing the activity pauses the video, and resuming starts it again.
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        controller.resume();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Closing only marks the activity finishing; the video stops and the broadcast is sent
        // when the controller then runs it through destroy.
        activity.findViewById(R.id.mobvista_rl_close).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.mobvista.msdk.adview", last.getAction());
        // The last broadcast carries the position the player held, 1500.
        assertEquals(1500, last.getIntExtra("cur_position", -1));
        // After destroy, the icon drawable no longer holds a bitmap.
        assertNull(((BitmapDrawable) iconOf(activity)).getBitmap());
    }

    @Test
    public void unreadableIconShowsDefaultAndNoRatingShowsFullStars() throws Exception {
        new FeedsManager("unit-1");
        // The icon path does not exist, so the default picture is shown, and a rating of 0 fills
        // all five stars.
        VideoFeedsActivity activity = start("unit-1", "file:///no/such/icon.png", 0).get();
        assertEquals(R.drawable.mobvista_feeds_default_pic, shadowOf(iconOf(activity)).getCreatedFromResId());
        assertEquals(5, filledStars(activity));
    }

    @Test
    public void unregisteredUnitFinishes() throws Exception {
        // No FeedsManager has been made for unit-unknown, so the activity finishes during setup.
        assertTrue(start("unit-unknown", null, 4).get().isFinishing());
    }

    @Test
    public void switchedOffFinishesAtOnce() throws Exception {
        // Naming the com.mobvista prefix turns the activity off: it finishes at once, never
        // inflates the player, and sends no broadcast when destroyed.
        System.setProperty("safedk.disabled", "com.mobvista");
        new FeedsManager("unit-1");
        ActivityController<VideoFeedsActivity> controller = start("unit-1", null, 4);
        assertTrue(controller.get().isFinishing());
        assertNull(controller.get().findViewById(R.id.mobvista_feeds_vfpv));
        controller.destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }
}
