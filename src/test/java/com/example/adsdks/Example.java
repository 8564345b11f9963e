/*
 * Drives each part once from a single Robolectric test and prints what came back. It runs in this
 * order: the video feed activity, both video views, the web view, an interstitial inside its
 * orientation layout, the campaign cache over simulated downloads, and an ad adapter created and
 * called by reflection. Every step uses the activity built first as its context and content host.
 * idle() runs the tasks that those parts post to the main looper.
 */
package com.example.adsdks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chartboost.sdk.impl.VideoSurfaceView;
import com.chartboost.sdk.impl.VideoTextureView;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.videofeeds.manager.FeedsManager;
import com.mobvista.msdk.videofeeds.vfplayer.VideoFeedsActivity;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.tapjoy.internal.AdContent;
import com.tapjoy.internal.Hotspot;
import com.tapjoy.internal.InterstitialLayout;
import com.tapjoy.internal.OrientationLayout;
import com.tapjoy.internal.SoundToggleView;
import com.tapjoy.mraid.view.BasicWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import ad.campaign.asset.Asset;
import ad.campaign.asset.AssetList;
import io.presage.download.AssetDownloader;
import io.presage.util.CampaignCache;

/**
 * The example: the app's use of each part, once, with Robolectric as the Android host. Started by
 * mvn -q test -Dtest=Example; it prints what each part returned.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    private static void idle() {
        // Runs only the tasks already due and does not move the clock; that is enough here because
        // the media info below prepares with no delay.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * path is relative to the files directory; parent folders are created first, so nested task
     * paths work.
     */
    private static File write(Context context, String path, String text) throws IOException {
        File file = new File(context.getFilesDir(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The text does not matter: the media info provider below answers the same for any source.
        File video = write(activity, "clip.mp4", "video");
        // The device's decoder plays any file as a 3 s video.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));

        // The video feed screen, started with the app's intent.
        new FeedsManager("unit-1");
        // The FeedsManager just above has already put unit-1's controller into the shared map
        // before this activity is built.
        CampaignEx campaign = new CampaignEx("Space Game", "Fly far", null, "Install", 4.5, "https://ads.test/click");
        // The campaign goes in as a Serializable extra, and the play URL is the local file's path.
        Intent intent = new Intent(activity, VideoFeedsActivity.class)
                .putExtra("campaign", campaign).putExtra("playurl", video.getPath())
                .putExtra("unitId", "unit-1").putExtra("CurrentionPlayPosition", 1200);
        // setup() runs create, start and resume.
        VideoFeedsActivity feed = Robolectric.buildActivity(VideoFeedsActivity.class, intent).setup().get();
        System.out.println("VideoFeedsActivity: shows '" + ((TextView) feed.findViewById(R.id.mobvista_feeds_tv_appName)).getText()
                + "', call to action '" + ((TextView) feed.findViewById(R.id.mobvista_feeds_tv_cta)).getText() + "'");
        feed.findViewById(R.id.mobvista_feeds_rl_main).performClick();
        // Robolectric records started activities instead of launching them; the data of the next
        // recorded intent is the URL the click opened.
        System.out.println("VideoFeedsActivity: click opens " + shadowOf(feed).getNextStartedActivity().getDataString());
        feed.findViewById(R.id.mobvista_rl_close).performClick();
        System.out.println("VideoFeedsActivity: finishing after close = " + feed.isFinishing());

        // A video file in each video view; the host hands each its surface.
        VideoSurfaceView surfaceView = new VideoSurfaceView(activity);
        activity.setContentView(surfaceView);
        surfaceView.setVideoUri(Uri.parse(video.getPath()));
        surfaceView.surfaceCreated(surfaceView.getHolder());
        surfaceView.start();
        // With no preparation delay, one idle() runs the preparation.
        idle();
        System.out.println("VideoSurfaceView: playing = " + surfaceView.isPlaying() + ", duration = " + surfaceView.getDuration());
        VideoTextureView textureView = new VideoTextureView(activity);
        activity.setContentView(textureView);
        textureView.setVideoUri(Uri.parse(video.getPath()));
        textureView.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        textureView.start();
        idle();
        textureView.seekTo(1000);
        // The seek completes on the looper, so idle() runs before the position is read.
        idle();
        System.out.println("VideoTextureView: playing = " + textureView.isPlaying() + ", position = " + textureView.getCurrentPosition());

        // Ad HTML in the web view.
        BasicWebView webView = new BasicWebView(activity);
        // Uses a null base URL; Robolectric's shadow records the loaded data for the print below.
        webView.loadDataWithBaseURL(null, "<html><body>Ad</body></html>", "text/html", "utf-8", null);
        System.out.println("BasicWebView: JavaScript = " + webView.getSettings().getJavaScriptEnabled()
                + ", loaded '" + shadowOf(webView).getLastLoadDataWithBaseURL().data + "'");

        // An interstitial in its orientation layout.
        AdContent content = new AdContent();
        // One 8x8 bitmap serves for every image; only portrait images are set, so
        // supportsPortrait() is true and supportsLandscape() is false.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        content.portraitBackground = new AdContent.Image(bitmap);
        content.portraitContent = new AdContent.Image(bitmap);
        content.closeButtonImage = new AdContent.Image(bitmap);
        // Hotspot rectangles are given in content-image coordinates.
        content.portraitHotspots.add(new Hotspot(new Rect(20, 380, 270, 430)));
        content.portraitHotspots.add(new Hotspot(new Rect(20, 20, 120, 60)));
        content.soundToggle = new AdContent.SoundToggle();
        content.soundToggle.image = new AdContent.Image(bitmap);
        // Only a portrait position is set, to match the portrait-only content.
        content.soundToggle.portraitPosition = new Point(0, 0);
        InterstitialLayout interstitial = new InterstitialLayout(activity, content, new InterstitialLayout.Listener() {
            @Override
            public void onCloseClicked() {
                System.out.println("InterstitialLayout: close clicked");
            }

            @Override
            public void onHotspotClicked(Hotspot hotspot) {
                System.out.println("InterstitialLayout: hotspot " + hotspot.bounds + " clicked");
            }

            @Override
            public void onMuteChanged() {
                System.out.println("InterstitialLayout: mute changed");
            }
        });
        activity.setContentView(new OrientationLayout(activity, content, interstitial));
        // idle() lets the posted layout pass run, so child sizes are set before they are printed.
        idle();
        // Parts are reached by child index; the cast below needs child 4 to be the
        // SoundToggleView.
        System.out.println("OrientationLayout: background " + interstitial.getChildAt(0).getWidth() + "x"
                + interstitial.getChildAt(0).getHeight() + ", rotation " + interstitial.getRotation());
        ((ViewGroup) interstitial.getChildAt(2)).getChildAt(0).performClick();
        SoundToggleView toggle = (SoundToggleView) interstitial.getChildAt(4);
        toggle.performClick();
        System.out.println("InterstitialLayout: muted = " + toggle.muted);
        interstitial.getChildAt(3).performClick();

        // The campaign cache on files written as a download would.
        CampaignCache cache = new CampaignCache(activity, "placement-1");
        AssetList assets = new AssetList(Arrays.asList(new Asset("https://cdn.test/c1/index.html"), new Asset("https://cdn.test/c1/img/logo.png")));
        // toCachedAssets turns each asset into a DownloadTask for campaign c1 of placement-1.
        for (AssetDownloader.DownloadTask task : cache.toCachedAssets(assets, "c1", "placement-1", true)) {
            System.out.println("CampaignCache: download " + task.url + " to " + task.destinationDir + "/" + task.fileName);
            // write takes a path under the files directory, so the files directory and its
            // separator are cut off the front of destinationDir. With a files directory of /f and
            // a destinationDir of /f/c1, this leaves c1. The URL itself is written as the file's
            // content.
            write(activity, task.destinationDir.substring(activity.getFilesDir().getPath().length() + 1) + "/" + task.fileName, task.url);
        }
        // Unlocked only after every file has been written.
        cache.unlockCampaign("c1");
        // The suffix list matches the .html and .png assets written above.
        System.out.println("CampaignCache: campaigns " + cache.listOwnCampaigns() + ", complete = "
                + cache.isCampaignComplete("c1", new String[] {".html", ".png"}));

        // The interstitial adapter, loaded by class name and driven as its host does.
        CustomEventInterstitial adapter = (CustomEventInterstitial) host("com.mopub.mobileads.IQzoneIMDInterstitial");
        CustomEventInterstitial.CustomEventInterstitialListener listener = new CustomEventInterstitial.CustomEventInterstitialListener() {
            @Override
            public void onInterstitialLoaded() {
                System.out.println("IQzoneIMDInterstitial: loaded");
            }

            @Override
            public void onInterstitialShown() {
                System.out.println("IQzoneIMDInterstitial: shown");
            }

            @Override
            public void onInterstitialFailed(MoPubErrorCode errorCode) {
                System.out.println("IQzoneIMDInterstitial: failed " + errorCode);
            }

            @Override
            public void onInterstitialDismissed() {
                System.out.println("IQzoneIMDInterstitial: dismissed");
            }
        };
        // Local extras carry age and gender; server extras carry the placement id.
        call(adapter, "loadInterstitial", activity, listener, Map.<String, Object>of("age", 30, "gender", "male"),
                Collections.singletonMap("PLACEMENT_ID", "placement-1"));
        // idle() between calls runs what each step posted, so load's callback prints before show
        // is called.
        idle();
        call(adapter, "showInterstitial");
        idle();
        call(adapter, "onInvalidate");
    }

    private static Object host(String className) throws ReflectiveOperationException {
        // getDeclaredConstructor together with setAccessible reaches a non-public no-argument
        // constructor; it throws if there is none.
        java.lang.reflect.Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static void call(CustomEventInterstitial adapter, String name, Object... args) throws ReflectiveOperationException {
        // The method is looked up on CustomEventInterstitial, and invoke still dispatches to the
        // adapter's override. Every declared method with this name is called with the same
        // arguments, and an unknown name does nothing.
        for (Method method : CustomEventInterstitial.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                // setAccessible allows the call even when the method is not public.
                method.setAccessible(true);
                method.invoke(adapter, args);
            }
        }
    }
}
