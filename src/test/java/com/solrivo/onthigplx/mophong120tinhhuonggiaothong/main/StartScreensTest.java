/*
 * Walks the app's start. splashThrough launches the splash as the launcher would and returns the
 * screen it starts. The tests follow a first run through the guide to the upgrade screen, a later
 * run straight home, and an unpaid purchase closing to a tip that leads home. runClock and
 * nextStarted are package-visible so that HomeTest reuses them.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.common.AdHelper;
import app.common.Preferences;

/** The start: splash, the first-run guide, the upgrade screen, and later runs going home. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    static void runClock(long seconds) {
        // Steps in 100 ms slices, ten per second, so runClock(6) is 60 steps and delayed tasks run
        // in order as each comes due.
        for (int i = 0; i < seconds * 10; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    static Intent nextStarted() {
        // The application-level shadow sees starts from any activity. Each call removes the intent
        // it returns, and gives null once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent splashThrough() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // Six seconds covers the splash delay.
        runClock(6);
        return nextStarted();
    }

    @Test
    public void firstRunShowsTheGuideThenTheUpgradeScreen() {
        Intent guideIntent = splashThrough();
        assertEquals(GuideLineScreen.class.getName(), guideIntent.getComponent().getClassName());
        GuideLineScreen guide = Robolectric.buildActivity(GuideLineScreen.class, guideIntent).setup().get();
        View begin = guide.findViewById(R.id.beginUsing);
        assertEquals(View.INVISIBLE, begin.getVisibility());
        // The begin button stays invisible until about 13 s of guide have run.
        runClock(13);
        assertEquals(View.VISIBLE, begin.getVisibility());
        begin.performClick();
        Intent unlock = nextStarted();
        assertEquals(UnlockProActivity.class.getName(), unlock.getComponent().getClassName());
        // The upgrade screen is told this is the first start.
        assertTrue(unlock.getBooleanExtra("first_start", false));
        // The guide's completion is saved, which sends later runs home.
        assertTrue(Preferences.getBoolean("finishguide", false));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterRunGoesHome() {
        Preferences.putBoolean("finishguide", true);
        assertEquals(MainActivity.class.getName(), splashThrough().getComponent().getClassName());
    }

    @Test
    public void unpaidPurchaseLeavesTheUserNotProAndTheTipLeadsHome() {
        Intent intent = new Intent().putExtra("first_start", true);
        UnlockProActivity unlock = Robolectric.buildActivity(UnlockProActivity.class, intent).setup().get();
        unlock.findViewById(R.id.rltSubClick).performClick();
        unlock.findViewById(R.id.rltButtonAction).performClick();
        runClock(1);
        assertFalse(AdHelper.isPro(unlock));
        // Closing a first-start upgrade screen shows a tip dialog rather than leaving at once.
        unlock.findViewById(R.id.btnClose).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.findViewById(R.id.dialog_positive).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(unlock.isFinishing());
    }
}
