/*
 * Shows one campaign's video ad full screen. onCreateInternal reads the unit id, campaign, play
 * URL and start position from the launching intent, then binds them to a player view and to labels
 * for the icon, app name, description, call to action and rating. The controller for the unit id,
 * found in FeedsManager's static controllers map, supplies the reporter used for failure and click
 * events. The lifecycle methods pause, resume and release the player, and on destroy the last
 * position is broadcast. onCreate and onDestroy check whether the SDK is enabled and time the
 * internal method.
 */
package com.mobvista.msdk.videofeeds.vfplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobvista.msdk.base.common.image.ImageLoader;
import com.mobvista.msdk.base.common.image.listener.ImageLoaderListener;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.base.utils.LogUtil;
import com.mobvista.msdk.base.utils.ResourceUtil;
import com.mobvista.msdk.click.ClickHandler;
import com.mobvista.msdk.videocommon.view.MyImageView;
import com.mobvista.msdk.videocommon.view.StarLevelView;
import com.mobvista.msdk.videofeeds.controller.FeedsController;
import com.mobvista.msdk.videofeeds.controller.FeedsReporter;
import com.mobvista.msdk.videofeeds.manager.FeedsManager;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.LocationBridge;
import com.safedk.android.utils.Logger;

import java.io.Serializable;

public class VideoFeedsActivity extends Activity {
    /**
     * Extra keys that readIntentExtras looks up; whoever starts this activity must use these exact
     * strings.
     */
    public static final String INTENT_CUR_PLA_POSSITION = "CurrentionPlayPosition";
    public static final String INTENT_CAMPAIGN = "campaign";
    public static final String INTENT_PLAY_URL = "playurl";
    public static final String INTENT_UNIT_ID = "unitId";
    public static final String INTENT_TASK = "camapignTask";
    public static final String TAG = "VideoFeedsActivity";

    /**
     * Keeps the icon bitmap from the image loader so onDestroyInternal can detach it from
     * iconView.
     */
    Bitmap bitmap;
    private TextView descView;
    private TextView ctaView;
    private TextView appNameView;
    MyImageView iconView;
    private StarLevelView starLevelView;
    CampaignEx campaign;
    private VideoFeedsPlayerView player;
    private String playUrl;
    private int playPosition;
    ClickHandler clickHandler;
    private String unitId;
    FeedsReporter reporter;
    private RelativeLayout closeLayout;
    private RelativeLayout mainLayout;

    /**
     * Controller for unitId, or null when the map has no entry; it is handed to the player through
     * initVFPData.
     */
    private FeedsController feedsEntry;

    /**
     * The stats argument is not stored: taking it only forces logConstruction to run before
     * super(). When the SDK is enabled this starts the construction timing.
     */
    private VideoFeedsActivity(StartTimeStats stats) {
        super();
        Logger.d("Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/videofeeds/vfplayer/VideoFeedsActivity;-><init>()V");
        DexBridge.startMeasureIfSDKEnabled("com.mobvista|Lcom/mobvista/msdk/videofeeds/vfplayer/VideoFeedsActivity;-><init>()V");
    }

    public VideoFeedsActivity() {
        this(logConstruction());
        // Ends the construction timing that the private constructor started.
        StartTimeStats.getInstance().stopMeasure("Lcom/mobvista/msdk/videofeeds/vfplayer/VideoFeedsActivity;-><init>()V");
    }

    // Logs before the delegating constructor runs, as the measured construction expects
    private static StartTimeStats logConstruction() {
        Logger.d("Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/videofeeds/vfplayer/VideoFeedsActivity;-><init>()V");
        return StartTimeStats.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/videofeeds/vfplayer/VideoFeedsActivity;->onCreate(Landroid/os/Bundle;)V");
        // Close the screen right away when the SDK is disabled
        if (!DexBridge.isSDKEnabled("com.mobvista")) {
            // Activity.onCreate must still run through super, or the platform rejects the
            // activity, even though it finishes at once.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        LocationBridge.monitorLocationAccess("com.mobvista", getIntent(), "onCreate");
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mobvista",
                "Lcom/mobvista/msdk/videofeeds/vfplayer/VideoFeedsActivity;->onCreate(Landroid/os/Bundle;)V");
        // All real setup happens here, so its time is recorded under this onCreate.
        onCreateInternal(savedInstanceState);
        instance.stopMeasure("Lcom/mobvista/msdk/videofeeds/vfplayer/VideoFeedsActivity;->onCreate(Landroid/os/Bundle;)V");
    }

    /**
     * Calls super.onCreate itself, so onCreate calls it exactly once on either path.
     */
    protected void onCreateInternal(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	try {
            int vfLayout = ResourceUtil.getResourceId(getApplicationContext(), "mobvista_feeds_activity", "layout");

            // -1 means the layout name did not resolve. Extras are still read so the failure can
            // be reported to that unit's controller before closing.
            if(vfLayout==-1){
                readIntentExtras();
                if (FeedsManager.controllers != null && !TextUtils.isEmpty(unitId) && FeedsManager.controllers.containsKey(unitId)) {
                    feedsEntry = FeedsManager.controllers.get(unitId);
                    reporter = feedsEntry.getReporter();
                    reporter.reportFailure("not found resource");
                }
                finish();
                return;
            }
            setContentView(vfLayout);
            readIntentExtras();

            // Views are found through resource ids resolved by name at runtime, so the layout must
            // define every one of these names.
            player = (VideoFeedsPlayerView) findViewById(ResourceUtil.getResourceId(getApplicationContext(), "mobvista_feeds_vfpv", "id"));
            iconView = (MyImageView) findViewById(ResourceUtil.getResourceId(getApplicationContext(), "mobvista_feeds_iv_icon", "id"));
            appNameView = (TextView) findViewById(ResourceUtil.getResourceId(getApplicationContext(), "mobvista_feeds_tv_appName", "id"));
            starLevelView = (StarLevelView) findViewById(ResourceUtil.getResourceId(getApplicationContext(), "mobvista_feeds_sv_level", "id"));
            descView = (TextView) findViewById(ResourceUtil.getResourceId(getApplicationContext(), "mobvista_feeds_tv_desc", "id"));
            ctaView = (TextView) findViewById(ResourceUtil.getResourceId(getApplicationContext(), "mobvista_feeds_tv_cta", "id"));
            mainLayout = (RelativeLayout) findViewById(ResourceUtil.getResourceId(getApplicationContext(), "mobvista_feeds_rl_main", "id"));
            closeLayout = (RelativeLayout) findViewById(ResourceUtil.getResourceId(getApplicationContext(), "mobvista_rl_close", "id"));
            
			// Without a campaign in the intent, the labels keep their layout defaults and no
			// reporter is set.
			if(campaign != null){
				if (!TextUtils.isEmpty(campaign.getIconUrl())) {
                    ImageLoader.getInstance(this).load(campaign.getIconUrl(), new ImageLoaderListener() {
                        @Override
                        public void onFailedLoad(String message, String id) {
                            // On a failed icon load the default drawable is shown instead.
                            iconView.setImageResource(ResourceUtil.getResourceId(VideoFeedsActivity.this.getApplicationContext(), "mobvista_feeds_default_pic", "drawable"));
                        }

                        @Override
                        public void onSuccessLoad(final Bitmap bitmap, String id) {

                            if (bitmap != null) {
                                // The field reference lets onDestroyInternal clear the view later.
                                // prepareToDraw readies the bitmap before it is shown.
                                VideoFeedsActivity.this.bitmap = bitmap;
                                bitmap.prepareToDraw();
                                iconView.setImageBitmap(bitmap);
                                LogUtil.debug(TAG, "setimage");
                            }
                        }
                    });
                }
                ctaView.setText(campaign.getAdCall() + "");
                appNameView.setText(campaign.getAppName() + "");
                descView.setText(campaign.getAppDesc() + "");
                double rating = campaign.getRating();
                // A rating of zero or less (for example 0 or -2.5) shows as 5 stars, while 3.5
                // passes unchanged.
                if (rating <= 0) {
                    rating = 5;
                }
                starLevelView.initScore(rating);
                
                if (FeedsManager.controllers != null && !TextUtils.isEmpty(unitId) && FeedsManager.controllers.containsKey(unitId)) {
                    feedsEntry = FeedsManager.controllers.get(unitId);
                    reporter = feedsEntry.getReporter();
                } else {
                    // finish() does not stop this method, so click wiring and playback setup below
                    // still run before the activity closes.
                    finish();
                }
			}

			// This try is separate so a failure while wiring clicks still lets playback start
			// below.
			try {
				if (campaign != null && !TextUtils.isEmpty(unitId)) {
					// The main-area click needs both a campaign and a unit id, but the close
					// button is wired in every case.
					clickHandler = new ClickHandler(this, unitId);
					mainLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						    // The same value 1 goes to the handler and to the event-name lookup,
						    // so the reported event matches the handled click.
						    clickHandler.handleClick(1, campaign, null);
						    reporter.reportEvent(FeedsReporter.getClickEventName(1));
						}
					});
				}
				closeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
		    }
            
            // Playback needs a URL, a campaign and a true result from initVFPData. It then resumes
            // at playPosition, which is 0 when the intent had none.
            if (!TextUtils.isEmpty(playUrl) && campaign != null && player.initVFPData(playUrl, campaign, feedsEntry, unitId)) {
                player.setFullScreen();
                player.playVideo(this.playPosition);
            }
   		} catch (Exception e) {
   			// Any setup exception is printed and swallowed, and the activity stays open with
   			// whatever was bound so far.
   			e.printStackTrace();
   		}
   		LogUtil.debug(TAG, "onCreate");
    }

	/**
	 * A missing key leaves the strings and campaign null and the position 0. The fields fill in
	 * order, so if the campaign cast throws, playUrl stays unset.
	 */
	private void readIntentExtras() {
		try{
        	if(getIntent()!=null){
        		unitId = getStringExtraSafely(getIntent(), INTENT_UNIT_ID);
                playPosition = getIntExtraSafely(getIntent(), INTENT_CUR_PLA_POSSITION, 0);
                campaign = (CampaignEx) getSerializableExtraSafely(getIntent(), INTENT_CAMPAIGN);
                playUrl = getStringExtraSafely(getIntent(), INTENT_PLAY_URL);
        	}        	
        } catch(Exception e){
        	e.printStackTrace();
        }
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
    	try {
	        LogUtil.debug(TAG, "onPause activity");
	        // player is null when the layout was missing or setup failed before the view lookup.
	        if (player != null) {
	            player.pause();
	        }
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }
        
    @Override
    protected void onResume() {
    	super.onResume();
    	try {
    		LogUtil.debug(TAG, "onResume");
	        // Resumes the player paused in onPause, if there is one.
	        if(player != null){
	            player.onResume();
	        }
    	} catch(Exception e) {
    		e.printStackTrace();
    	}    	
    }

    @Override
    protected void onDestroy() {
        Logger.d("Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/videofeeds/vfplayer/VideoFeedsActivity;->onDestroy()V");
        if (!DexBridge.isSDKEnabled("com.mobvista")) {
            // With the SDK disabled, only the platform teardown runs, with no player release and
            // no broadcast.
            super.onDestroy();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mobvista",
                "Lcom/mobvista/msdk/videofeeds/vfplayer/VideoFeedsActivity;->onDestroy()V");
        onDestroyInternal();
        instance.stopMeasure("Lcom/mobvista/msdk/videofeeds/vfplayer/VideoFeedsActivity;->onDestroy()V");
    }
        
    protected void onDestroyInternal() {
    	// Platform teardown runs first; the cleanup below is wrapped so an error cannot escape
    	// onDestroy.
    	super.onDestroy();
    	LogUtil.info(TAG, "onDestroy");
    	try { 
	        // Only the view's and the field's references are dropped; recycle() is not called on
	        // the bitmap.
	        if(bitmap != null && !bitmap.isRecycled()){
	            iconView.setImageBitmap(null);
	            bitmap = null;
	        }
	        if(player != null){
	            player.release();
	            Intent intent = new Intent("com.mobvista.msdk.adview");
	            // The position is read after release and sent as the int extra "cur_position" on
	            // this broadcast.
	            int curPosition = player.getCurPosition();
	            putExtraSafely(intent, "cur_position", curPosition);
	            sendBroadcastSafely(this, intent);
	            LogUtil.debug(TAG, "onDestory curPosition:"+curPosition);
	        }
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }

    public static int getIntExtraSafely(Intent intent, String name, int defaultValue) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getIntExtra(Ljava/lang/String;I)I");
        // With a null intent this returns 0 rather than defaultValue; otherwise the platform
        // default applies when the key is missing.
        if (intent == null) {
            return 0;
        }
        return intent.getIntExtra(name, defaultValue);
    }

    public static Serializable getSerializableExtraSafely(Intent intent, String name) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getSerializableExtra(Ljava/lang/String;)Ljava/io/Serializable;");
        if (intent == null) {
            // For a null intent the result comes from DexBridge.generateEmptyObject for the given
            // type descriptor.
            return (Serializable) DexBridge.generateEmptyObject("Ljava/io/Serializable;");
        }
        return intent.getSerializableExtra(name);
    }

    public static String getStringExtraSafely(Intent intent, String name) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
        if (intent == null) {
            // Same null handling as above, with the String descriptor.
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return intent.getStringExtra(name);
    }

    public static Intent putExtraSafely(Intent intent, String name, int value) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;I)Landroid/content/Intent;");
        if (intent == null) {
            // Returns the intent itself on success, so calls can be chained like Intent.putExtra.
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtra(name, value);
    }

    public static void sendBroadcastSafely(VideoFeedsActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/mobvista/msdk/videofeeds/vfplayer/VideoFeedsActivity;->sendBroadcast(Landroid/content/Intent;)V");
        // Only the intent is checked for null; the activity must be non-null.
        if (intent == null) {
            return;
        }
        activity.sendBroadcast(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The result of isSDKEnabled is discarded, and every touch goes to DetectTouchUtils and
        // then to normal dispatch.
        DexBridge.isSDKEnabled("com.mobvista");
        DetectTouchUtils.activityOnTouch(event);
        return super.dispatchTouchEvent(event);
    }
}
