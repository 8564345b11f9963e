/*
 * Adapts an IQzone interstitial ad to the MoPub custom-event interstitial contract.
 * loadInterstitial checks the server extras for a placement ID, passes optional age, gender and
 * marital values from the local extras as user data, and builds one ad object. That ad's event
 * callbacks are reposted to the main thread and relayed to the stored listener. showInterstitial
 * and onInvalidate act on that same ad object, so a load must run first for either to do anything.
 * Each call into the ad library goes through a static wrapper that logs, skips the call when
 * DexBridge reports the SDK disabled, and brackets it with StartTimeStats timing.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.iqzone.android.AdEventsListener;
import com.iqzone.android.IQzoneInterstitialAd;
import com.iqzone.postitial.AdEngine;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.Map;

class IQzoneIMDInterstitial extends CustomEventInterstitial{

    private static final String TAG = IQzoneIMDInterstitial.class.getSimpleName();

    // Server Extras
    public static final String PID_KEY = "PLACEMENT_ID";

    // Local Extras
    public static final String AGE_KEY = "age";
    public static final String GENDER_KEY = "gender";
    public static final String MARITAL_KEY = "marital";

    /**
     * Built by the first successful load and null until then; it returns to null after a no-fill
     * callback or onInvalidate, and it is what show and invalidate act on.
     */
    private IQzoneInterstitialAd currentInterstitial;
    private Context mContext;
    /**
     * The posted callbacks read this field when they run rather than capturing it, so a later load
     * that passes a new listener also redirects events from the existing ad object.
     */
    private CustomEventInterstitialListener mInterstitialListener;
    /**
     * Shared by all instances; listener callbacks are posted through it so that they run on the
     * main looper's thread.
     */
    private static Handler UI_THREAD_HANDLER = null;

    static {
        Logger.d("MoPub|SafeDK: Execution> Lcom/mopub/mobileads/IQzoneIMDInterstitial;-><clinit>()V");
        // The handler is only created when SafeDK has the MoPub SDK enabled
        if (DexBridge.isSDKEnabled("com.mopub")) {
            // Class initialization is timed under the MoPub key around the handler setup.
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/IQzoneIMDInterstitial;-><clinit>()V");
            safedk_IQzoneIMDInterstitial_clinit_2ed29ef244d7ffbb5c230fd69dcbd35a();
            instance.stopMeasure("Lcom/mopub/mobileads/IQzoneIMDInterstitial;-><clinit>()V");
        }
    }

    static void safedk_IQzoneIMDInterstitial_clinit_2ed29ef244d7ffbb5c230fd69dcbd35a() {
        UI_THREAD_HANDLER = new Handler(Looper.getMainLooper());
    }

    public IQzoneIMDInterstitial(){
    }

    @Override
    protected void loadInterstitial(Context context,
                                    CustomEventInterstitialListener customEventInterstitialListener,
                                    final Map<String, Object> localExtras, final Map<String, String> serverExtras) {
        Log.d(TAG, "loadInterstitial");

        // Both fields are overwritten on every call, even when an ad object already exists and no
        // new one is built.
        mInterstitialListener = customEventInterstitialListener;
        mContext = context;

        // A missing placement key takes the else branch; a key present with a null value passes
        // here but builds no ad below.
        if (extrasAreValid(serverExtras)) {
            final String placementId = serverExtras.get(PID_KEY);
            // Demographics go to the library through a static call before the ad object is
            // created.
            addDemographics(localExtras);

            // Only the first load builds an ad; a repeat call while one exists registers no new
            // listener and starts no new request.
            if (currentInterstitial == null) {

                // Each callback logs and posts its work to the main thread; video start and
                // completion post empty runnables, so only load, impression, failure and dismissal
                // reach the listener.
                AdEventsListener listener = new AdEventsListener() {
                    @Override
                    public void adLoaded() {
                        Log.d(TAG, "adLoaded");
                        UI_THREAD_HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                mInterstitialListener.onInterstitialLoaded();
                            }
                        });
                    }

                    @Override
                    public void adImpression() {
                        Log.d(TAG, "adImpression");
                        UI_THREAD_HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                mInterstitialListener.onInterstitialShown();
                            }
                        });
                    }

                    @Override
                    public void adFailedToLoad() {
                        Log.d(TAG, "adFailedToLoad");
                        UI_THREAD_HANDLER.post(new Runnable() {
                            @Override
                            public void run() {

                                // After no fill is reported, the ad reference is dropped on the
                                // main thread so that the next load builds a fresh ad object.
                                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
                                currentInterstitial = null;
                            }
                        });
                    }

                    @Override
                    public void videoStarted() {
                        Log.d(TAG, "videoStarted");
                        UI_THREAD_HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }

                    @Override
                    public void videoCompleted(boolean wasFalseClick) {
                        Log.d(TAG, "videoCompleted");
                        UI_THREAD_HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }

                    @Override
                    public void adDismissed() {
                        Log.d(TAG, "adDismissed");
                        UI_THREAD_HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                mInterstitialListener.onInterstitialDismissed();
                            }
                        });
                    }
                };

                // With a null value for the key, no ad is built and this call gives the listener
                // no callback.
                if (placementId != null) {
                    // The wrapper returns null when the library is disabled, which leaves the
                    // field null as well.
                    currentInterstitial = safedk_IQzoneInterstitialAd_init_866d1d5c25868eb533771bb895850a64(mContext, placementId, listener);
                }
            }
        } else {
            final String errorMessage = "Invalid extras - Be sure you have an placement ID specified.";
            Log.e(TAG, errorMessage);
            // The failure is posted rather than called directly, so the listener hears it on the
            // main thread, as it does the ad callbacks.
            UI_THREAD_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                }
            });
        }
    }

    /**
     * Values are read with toString, so an Integer age of 30 becomes "30"; a missing key yields
     * null, whose toString throws, and the catch turns that into a skipped field.
     */
    private void addDemographics(final Map<String, Object> localExtras) {

        Log.d(TAG, "addDemographics");

        String ageStr = null;
        String genderStr = null;
        String maritalStr = null;

        // A null map skips all three reads, so every value stays null and nothing is sent.
        if (localExtrasAreValid(localExtras)) {
            try {
                ageStr = localExtras.get(AGE_KEY).toString();
            } catch (Exception e ){
                // do nothing
            }

            try {
                genderStr = localExtras.get(GENDER_KEY).toString();
            } catch (Exception e ){
                // do nothing
            }

            try {
                maritalStr = localExtras.get(MARITAL_KEY).toString();
            } catch (Exception e ){
                // do nothing
            }
        }

        // Empty strings are skipped as well as nulls, and the local keys are sent to the library
        // as AGE, GENDER and MARITAL_STATUS.
        if (!TextUtils.isEmpty(ageStr)){ safedk_AdEngine_addUserData_97e3a466d3054de98e246f96424bb5d4("AGE", ageStr); }
        if (!TextUtils.isEmpty(genderStr)){ safedk_AdEngine_addUserData_97e3a466d3054de98e246f96424bb5d4("GENDER", genderStr); }
        if (!TextUtils.isEmpty(maritalStr)){ safedk_AdEngine_addUserData_97e3a466d3054de98e246f96424bb5d4("MARITAL_STATUS", maritalStr); }

    }

    @Override
    protected void showInterstitial() {
        Log.d(TAG, "showInterstitial");
        // Before any successful load, or after invalidate or a no-fill, this does nothing and the
        // listener is not told.
        if (currentInterstitial != null) {
            safedk_IQzoneInterstitialAd_presentIfLoaded_c0e50952eb6fbd7e1ee7e6ebf2ae954c(currentInterstitial);
        }
    }

    @Override
    protected void onInvalidate() {
        Log.d(TAG, "onInvalidate");
        if (currentInterstitial != null) {
            // The ad is cancelled before its reference is dropped, so the next load builds a new
            // one.
            safedk_IQzoneInterstitialAd_cancel_765168fac90be17f581ae092ccf4e26b(currentInterstitial);
            currentInterstitial = null;
        }
    }

    private boolean extrasAreValid(final Map<String, String> serverExtras) {
        // Only the presence of the key is checked, not its value.
        return serverExtras.containsKey(PID_KEY);
    }

    private boolean localExtrasAreValid(final Map<String, Object> localExtras) {
        return localExtras != null;
    }

    /**
     * Passes the key and value to AdEngine only when DexBridge reports the IQzone SDK enabled,
     * otherwise it returns without sending anything; the call is timed between startMeasure and
     * stopMeasure.
     */
    public static void safedk_AdEngine_addUserData_97e3a466d3054de98e246f96424bb5d4(String key, String value) {
        Logger.d("IQzone|SafeDK: Call> Lcom/iqzone/postitial/AdEngine;->addUserData(Ljava/lang/String;Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.IQzone")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.IQzone",
                "Lcom/iqzone/postitial/AdEngine;->addUserData(Ljava/lang/String;Ljava/lang/String;)V");
        AdEngine.addUserData(key, value);
        instance.stopMeasure("Lcom/iqzone/postitial/AdEngine;->addUserData(Ljava/lang/String;Ljava/lang/String;)V");
    }

    /**
     * Same guard pattern for cancel; when the SDK is disabled the ad is not cancelled, though
     * onInvalidate still clears its reference.
     */
    public static void safedk_IQzoneInterstitialAd_cancel_765168fac90be17f581ae092ccf4e26b(IQzoneInterstitialAd ad) {
        Logger.d("IQzone|SafeDK: Call> Lcom/iqzone/android/IQzoneInterstitialAd;->cancel()V");
        if (!DexBridge.isSDKEnabled("com.IQzone")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.IQzone", "Lcom/iqzone/android/IQzoneInterstitialAd;->cancel()V");
        ad.cancel();
        instance.stopMeasure("Lcom/iqzone/android/IQzoneInterstitialAd;->cancel()V");
    }

    /**
     * Returns null instead of an ad when the SDK is disabled, so loadInterstitial ends up with no
     * ad object.
     */
    public static IQzoneInterstitialAd safedk_IQzoneInterstitialAd_init_866d1d5c25868eb533771bb895850a64(Context context,
            String placementId, AdEventsListener listener) {
        Logger.d("IQzone|SafeDK: Call> Lcom/iqzone/android/IQzoneInterstitialAd;-><init>(Landroid/content/Context;Ljava/lang/String;Lcom/iqzone/android/AdEventsListener;)V");
        if (!DexBridge.isSDKEnabled("com.IQzone")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.IQzone",
                "Lcom/iqzone/android/IQzoneInterstitialAd;-><init>(Landroid/content/Context;Ljava/lang/String;Lcom/iqzone/android/AdEventsListener;)V");
        IQzoneInterstitialAd ad = new IQzoneInterstitialAd(context, placementId, listener);
        instance.stopMeasure("Lcom/iqzone/android/IQzoneInterstitialAd;-><init>(Landroid/content/Context;Ljava/lang/String;Lcom/iqzone/android/AdEventsListener;)V");
        return ad;
    }

    /**
     * Guarded like the other wrappers, so showInterstitial has no effect when the SDK is disabled.
     */
    public static void safedk_IQzoneInterstitialAd_presentIfLoaded_c0e50952eb6fbd7e1ee7e6ebf2ae954c(IQzoneInterstitialAd ad) {
        Logger.d("IQzone|SafeDK: Call> Lcom/iqzone/android/IQzoneInterstitialAd;->presentIfLoaded()V");
        if (!DexBridge.isSDKEnabled("com.IQzone")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.IQzone", "Lcom/iqzone/android/IQzoneInterstitialAd;->presentIfLoaded()V");
        ad.presentIfLoaded();
        instance.stopMeasure("Lcom/iqzone/android/IQzoneInterstitialAd;->presentIfLoaded()V");
    }
}
