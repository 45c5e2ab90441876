package com.solrivo.onthigplx.mophong120tinhhuonggiaothong;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;

import app.common.AdHelper;
import app.common.Preferences;

import videocache.VideoCache;

public class App extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {


    private VideoCache cache;
    private AppOpenAdManager adManager;
    private Activity currentActivity;

    private VideoCache createCache() {
        return new VideoCache.Builder(this)
                .cacheDir(getCacheDir())
                .build();
    }

    /**
     * Creates the cache on first use. Requires onCreate to have set instance, otherwise this
     * throws a NullPointerException.
     */
    public static VideoCache getCache(Context context) {
        if (instance.cache == null) {
            instance.cache = instance.createCache();
        }
        return instance.cache;
    }


    static App instance;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before any code from secondary dex files runs.
        MultiDex.install(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance and getCache work for everything that runs after this.
        instance = this;
        registerActivityLifecycleCallbacks(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        Preferences.init(this);
        // Overwritten on every launch, so any stored value never survives a restart.
        Preferences.putBoolean("show_banner_fan_first", false);
        // A value of -1 means the setting was never stored; the default of 4 is written only then.
        if (Preferences.getInt("font_setting_size", -1) == -1) {
            Preferences.putInt("font_setting_size", 4);
        }
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Observe the process lifecycle so an app open ad can be shown when the app comes to the foreground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // This must exist before any activity starts, because onActivityStarted reads adManager.
        adManager = new AppOpenAdManager();

    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {


    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // While an ad is showing, activities that start do not replace the one the ad was shown
        // on.
        if (!adManager.showingAd) {
            currentActivity = activity;
        }

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    /** LifecycleObserver method that shows the app open ad when the app moves to foreground. */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        // These are the same three gates that loadAd and showAd check.
        if (AdHelper.isPro(currentActivity)) {
            return;
        }
        if(!AdHelper.adsEnabled) {
            return;
        }
        if (!AdHelper.shouldShowAd(currentActivity)) {
            return;
        }
        adManager.showOnForeground(currentActivity);
    }

    /**
     * Returns the application instance.
     *
     */
    public static App getInstance() {
        return instance;
    }


    /**
     * The callback is not invoked if an ad is already showing.
     */
    public void showAdIfAvailable(
            @NonNull final Activity activity,
            @NonNull final ShowCallback callback) {
        adManager.showAd(activity, callback);
    }

    /**
     * Interface definition for a callback to be invoked when an app open ad is complete.
     */
    public interface ShowCallback {

        /**
         * Method that is invoked when an app open ad is complete.
         */
        void onFinished();
    }

    private class AppOpenAdManager {

        private final String adUnitId = AdHelper.getAppOpenAdUnitId();

        private AppOpenAd appOpenAd = null;
        private boolean loadingAd = false;

        /**
         * Keep track of the time an app open ad is loaded to ensure you don't show an expired ad.
         */
        private long loadTime = 0;
        private boolean showingAd = false;


        public AppOpenAdManager() {

        }

        /**
         * Load an ad.
         *
         * @param context the context of the activity that loads the ad
         */
        private void loadAd(Context context) {
            if (AdHelper.isPro(context)) {
                return;
            }
            if(!AdHelper.adsEnabled) {
                return;
            }
            // This check uses currentActivity, not the context passed in.
            if (!AdHelper.shouldShowAd(currentActivity)) {
                return;
            }
            // Do not load ad if there is an unused ad or one is already loading.
            if (loadingAd || isAdAvailable()) {
                return;
            }

            // Set before the asynchronous load so repeated calls return early. Both load callbacks
            // clear it.
            loadingAd = true;
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(
                    context, adUnitId, request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            appOpenAd = ad;
                            loadingAd = false;
                            // Recorded so that isAdAvailable can reject ads older than four hours.
                            loadTime = (new Date()).getTime();

                            Log.d("AppOpenAdManager", "onAdLoaded.");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            loadingAd = false;
                            Log.d("AppOpenAdManager", "onAdFailedToLoad: " + loadAdError.getMessage());
                        }
                    });
        }

        /**
         * Shows the ad if one isn't already showing.
         *
         */
        private void showAd(@NonNull Activity activity, @NonNull ShowCallback callback) {
            if (AdHelper.isPro(activity)) {
                callback.onFinished();
                return;
            }
            if(!AdHelper.adsEnabled) {
                callback.onFinished();
                return;
            }
            if (!AdHelper.shouldShowAd(currentActivity)) {
                callback.onFinished();
                return;
            }
            // If the app open ad is already showing, do not show the ad again.
            if (showingAd) {
                Log.d("AppOpenAdManager", "The app open ad is already showing.");
                return;
            }

            // If the app open ad is not available yet, invoke the callback then load the ad.
            if (!isAdAvailable()) {
                Log.d("AppOpenAdManager", "The app open ad is not ready yet.");

                // The caller continues at once, and the loaded ad is kept for the next call.
                callback.onFinished();
                loadAd(activity);
                return;
            }

            Log.d("AppOpenAdManager", "Will show ad.");
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            showingAd = false;

                            Log.d("AppOpenAdManager", "onAdDismissedFullScreenContent.");

                            callback.onFinished();
                            // After an ad is used or fails, the next one is preloaded.
                            loadAd(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            showingAd = false;

                            Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + adError.getMessage());

                            callback.onFinished();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.");
                        }
                    });
            // Set before show so that onActivityStarted keeps currentActivity and repeated calls
            // are rejected.
            showingAd = true;
            appOpenAd.show(activity);

        }

        /**
         * Check if ad exists and can be shown.
         */
        private boolean isAdAvailable() {
            // An expired ad is still referenced but counts as unavailable, so the next loadAd
            // replaces it.
            return appOpenAd != null && wasLoadedWithin(4);
        }
        /**
         * Utility method to show an app open ad.
         *
         */
        private void showOnForeground(@NonNull Activity activity) {
            // Foreground shows need no follow-up, so the callback does nothing.
            showAd(activity, new ShowCallback() {
                @Override
                public void onFinished() {

                }
            });
        }
        /**
         * Utility method to check if ad was loaded less than n hours ago.
         *
         * @param maxHours the maximum number of hours that is allowed since the ad was loaded
         */
        private boolean wasLoadedWithin(long maxHours) {
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            // For maxHours 4 the limit is 14,400,000 ms. A load 3h59m ago passes, and one exactly
            // 4h ago fails.
            return (dateDifference < (numMilliSecondsPerHour * maxHours));
        }

    }

}
