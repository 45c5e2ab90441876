/*
 * Gives every screen its shared behavior: the dark theme, interstitial ads with a callback that
 * always runs and an app-wide cooldown, native ads in a container, the upgrade dialog and purchase
 * flow, and a click listener that drops fast repeat taps. The cooldown starts only when a caller
 * reports a shown ad through countAdShow; showInterstitial itself never records one. A paid
 * purchase unlocks pro through removeAds.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.ConfigAds;

import java.util.List;

import app.common.AdHelper;
import app.common.DialogBuilder;
import app.common.Preferences;
import billing.BillingService;

/**
 * Base of every screen: theme, ads (interstitial with cooldown, native), the upgrade flow and
 * purchases, and debounced clicks.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Minimum gap between two accepted taps on one DebouncedClickListener.
     */
    private static final long CLICK_INTERVAL_MS = 600;
    /**
     * Product ids passed to BillingService; launchPurchase picks one by its trial flag.
     */
    private static final String PRODUCT_PRO = "gplx_pro_lifetime";
    private static final String PRODUCT_PRO_TRIAL = "gplx_pro_year_trial";

    /** Time of the last interstitial the user saw, shared by all screens. */
    private static long lastAdShowTime = -1;

    /**
     * Subclasses set these before super.onCreate. Every screen turns the banner off, so none is
     * shown; with interstitialEnabled false, showInterstitial calls back without an ad.
     */
    public boolean bannerEnabled = true;
    public boolean interstitialEnabled = true;
    /** Promoted apps for the home banner; null until a configuration is loaded. */
    public List<ConfigAds> configAds;

    /** Gets an ad's outcome: adShown is true only when an ad was really shown and closed. */
    public interface AdCloseCallback {
        void onResult(boolean adShown);
    }

    /** Ignores a repeated tap within CLICK_INTERVAL_MS and forwards the rest to onSafeClick. */
    public abstract class DebouncedClickListener implements View.OnClickListener {
        /**
         * Starts at -CLICK_INTERVAL_MS so the first tap always passes, since elapsedRealtime is
         * never negative.
         */
        private long lastClickTime = -CLICK_INTERVAL_MS;

        @Override
        public void onClick(View v) {
            // An uptime clock, so changing the wall clock does not affect the debounce.
            long now = SystemClock.elapsedRealtime();
            // With taps at 1000 and 1400 ms, the second is dropped (400 < 600). A dropped tap
            // leaves lastClickTime alone, so a tap at 1700 passes, 700 ms after the last accepted
            // one. Each listener keeps its own time.
            if (now - lastClickTime < CLICK_INTERVAL_MS) return;
            lastClickTime = now;
            onSafeClick(v);
        }

        public abstract void onSafeClick(View v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any subclass code that follows super.onCreate, so the layouts they inflate
        // later use the dark theme.
        if (Preferences.isDarkMode()) applyDarkTheme();
    }

    public void applyDarkTheme() {
        setTheme(R.style.AppThemeDark);
    }

    /** Gives a toolbar button its pressed-state background. */
    public void styleButton(View button) {
        if (button != null) button.setBackgroundResource(R.drawable.bg_toolbar_button);
    }

    /** Shows an interstitial when ads apply; the callback always runs, after the ad if one shows. */
    public void showInterstitial(final AdCloseCallback callback) {
        // If any of the three checks fails, false is reported at once, without loading an ad.
        if (!interstitialEnabled || !AdHelper.adsEnabled || !AdHelper.shouldShowAd(this)) {
            callback.onResult(false);
            return;
        }
        // The ad is loaded on demand, so the user waits for the load before it shows; the callback
        // runs once the ad is closed, fails to show or fails to load.
        InterstitialAd.load(this, AdHelper.getInterstitialAdUnitId(), new AdRequest.Builder().build(),
                new InterstitialAd.InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                callback.onResult(true);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                callback.onResult(false);
                            }
                        });
                        ad.show(BaseActivity.this);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        callback.onResult(false);
                    }
                });
    }

    /** As showInterstitial, but no ad within AdHelper.adIntervalSeconds of the last one shown. */
    public void showInterstitialWithCooldown(AdCloseCallback callback) {
        // When no ad has been counted yet, lastAdShowTime stays at -1 and the check is skipped.
        // With an interval of 60 s, an ad counted at 10000 ms blocks until 70000 ms: at 50000 the
        // gap is 40000 < 60000, and false is reported.
        if (lastAdShowTime >= 0
                && SystemClock.elapsedRealtime() - lastAdShowTime < AdHelper.adIntervalSeconds * 1000L) {
            callback.onResult(false);
            return;
        }
        showInterstitial(callback);
    }

    /** Records that an ad was shown; starts the cooldown. */
    public void countAdShow() {
        // Static, so an ad on one screen also delays ads on the others.
        lastAdShowTime = SystemClock.elapsedRealtime();
    }

    /** Fills the container with a native ad, or hides it when none loads. */
    public void loadNativeAd(final RelativeLayout container) {
        if (container == null) return;
        // Pro users and disabled ads get a hidden container and no request.
        if (AdHelper.isPro(this) || !AdHelper.adsEnabled) {
            container.setVisibility(View.GONE);
            return;
        }
        new AdLoader.Builder(this, AdHelper.getNativeAdUnitId())
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd ad) {
                        // Inflated without attaching; any earlier ad view is then removed so the
                        // container holds one ad.
                        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_native_view, container, false);
                        AdHelper.populateNativeAdView(ad, adView);
                        container.removeAllViews();
                        container.addView(adView);
                        container.setVisibility(View.VISIBLE);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // A failed load hides the container, and a view from an earlier ad stays
                        // inside it.
                        container.setVisibility(View.GONE);
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    public void openUnlockPro() {
        startActivity(new Intent(this, UnlockProActivity.class));
    }

    /** The upgrade dialog for a feature that needs the pro version. */
    public void showVideoStopDialog() {
        // Cancel only closes the dialog; OK closes it and opens UnlockProActivity.
        new DialogBuilder.Builder(this)
                .setTitle(getString(R.string.upgrade_title))
                .setMessage(getString(R.string.upgrade_message))
                .setNegativeText(getString(R.string.text_cancel))
                .setPositiveText(getString(R.string.text_ok))
                .onPositive(new DialogBuilder.ConfirmListener() {
                    @Override
                    public void onClick() {
                        openUnlockPro();
                    }
                })
                .show();
    }

    public boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // getPackageInfo throws when no package has that name, and any exception counts as not
            // installed.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Leaves the app through an interstitial and the goodbye screen. */
    public void showExitAd() {
        showInterstitial(new AdCloseCallback() {
            @Override
            public void onResult(boolean adShown) {
                // Only an ad that was really shown starts the cooldown; either way the goodbye
                // screen opens and this screen finishes.
                if (adShown) countAdShow();
                startActivity(new Intent(BaseActivity.this, ThankYouActivity.class));
                finish();
            }
        });
    }

    /** Screens that promote other apps override this. */
    public void showMoreAppDialog(boolean isClose) {
    }

    /** Buys the pro version (trial: the yearly subscription with a free trial). */
    public void launchPurchase(boolean trial) {
        BillingService.purchase(this, trial ? PRODUCT_PRO_TRIAL : PRODUCT_PRO, new BillingService.PurchaseListener() {
            @Override
            public void onPurchaseResult(String productId, boolean paid) {
                // An unpaid result changes nothing.
                if (paid) removeAds();
            }
        });
    }

    /** Called when a purchase is paid: the user becomes pro. */
    public void removeAds() {
        // loadNativeAd checks pro status through AdHelper before it requests an ad.
        AdHelper.unlockPro(this);
    }
}
