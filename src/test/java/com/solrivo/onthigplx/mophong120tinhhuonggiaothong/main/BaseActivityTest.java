/*
 * Tests BaseActivity's shared helpers and the upgrade screen. DebouncedClickListener drops a quick
 * second tap. showInterstitialWithCooldown calls back without an ad when none fills, and makes no
 * request inside the cooldown that countAdShow starts. On UnlockProActivity the purchase outcome
 * comes from BillingService's test answer, which tearDown puts back to unpaid after each test.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionVideo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.common.AdHelper;
import billing.BillingService;
import quiz.data.QuizDatabase;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @After
    public void tearDown() {
        // No test starts with a paid answer left behind by another.
        BillingService.answerPaidForTest(false);
    }

    @Test
    public void doubleTapReachesOnSafeClickOnce() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        final int[] clicks = {0};
        View button = new View(activity);
        button.setOnClickListener(activity.new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                clicks[0]++;
            }
        });
        // Two taps with no looper time between them reach onSafeClick once.
        button.performClick();
        button.performClick();
        assertEquals(1, clicks[0]);
        // After 1 s the window has passed and a tap counts again, so the debounce window is over 0
        // and at most 1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        button.performClick();
        assertEquals(2, clicks[0]);
    }

    @Test
    public void interstitialWithCooldownCallsBackWithoutAdAndHonoursCooldown() {
        // Enough selected situations for shouldShowAd: interstitials apply to this user.
        QuizDatabase db = new QuizDatabase(RuntimeEnvironment.getApplication());
        // Eleven situations, ids 1 to 11, each get a selected time.
        for (int id = 1; id <= 11; id++) {
            QuestionVideo question = db.getQuestion(RuntimeEnvironment.getApplication(), id);
            question.setTimeSelected(1);
            db.saveQuestionScore(question);
        }
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        final List<Boolean> results = new ArrayList<>();
        BaseActivity.AdCloseCallback callback = results::add;

        activity.showInterstitialWithCooldown(callback);
        assertTrue(results.isEmpty()); // an ad is requested
        // Idling lets the ad load finish with no fill.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false), results); // none fills: called back, no ad shown

        activity.countAdShow();
        // Right after countAdShow the callback runs at once, with false, and no request is made.
        activity.showInterstitialWithCooldown(callback);
        assertEquals(List.of(false, false), results); // within the cooldown: no request at all

        // Waiting the full adIntervalSeconds ends the cooldown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AdHelper.adIntervalSeconds));
        activity.showInterstitialWithCooldown(callback);
        assertEquals(2, results.size()); // cooldown over: an ad is requested again
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false, false, false), results);
    }

    @Test
    public void purchaseAnsweredUnpaidKeepsUserFreeAndPaidUnlocksPro() {
        UnlockProActivity activity = Robolectric.buildActivity(UnlockProActivity.class).setup().get();
        View action = activity.findViewById(R.id.rltButtonAction);

        // With the default unpaid answer the purchase leaves the user free.
        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AdHelper.isPro(activity));

        BillingService.answerPaidForTest(true);
        // A full second passes before the next tap. That is the gap after which
        // doubleTapReachesOnSafeClickOnce sees a second tap count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdHelper.isPro(activity));
        // Once pro, the button's title changes to the continue text.
        assertEquals("Tiếp tục sử dụng ứng dụng", ((TextView) activity.findViewById(R.id.tvBtnTitle)).getText().toString());
    }
}
