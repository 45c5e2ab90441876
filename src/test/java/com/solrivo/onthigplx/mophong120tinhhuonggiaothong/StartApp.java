/*
 * Runs the app headless from the launcher intent through up to five screen changes. On each screen
 * it prints the visible texts and any open dialog, taps begin and close where they are shown, and
 * accepts the upgrade dialog. It then saves a score for every situation and prints the
 * AppOpenAdManager logs around a stop and restart of the last screen. All helpers share the static
 * last controller: next replaces it, and the final lifecycle steps run on it.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.SplashActivity;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.UnlockProActivity;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import quiz.data.QuizDatabase;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): starts App and the launcher activity
 * in Robolectric with the video server stand-in, lets the clock run, and prints each screen reached
 * with its visible texts. On a first run it taps "begin" on the guide and closes the upgrade screen.
 * Once home is reached, a learner to whom ads apply sends the app to the background and back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Controller of the screen currently in front. next swaps it for the new screen, and the
     * background step at the end drives it.
     */
    private static ActivityController<? extends Activity> last;

    @Test
    public void start() throws Exception {
        VideoServer.start();
        // On a device the manifest's ProcessLifecycleOwnerInitializer starts the process lifecycle
        // before any screen; Robolectric starts no manifest providers.
        if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState() == Lifecycle.State.INITIALIZED) {
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        last = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        Activity screen = last.get();
        print(screen);
        // Five rounds bound the walk. A null from next means no screen started within 20 s, and
        // the loop stops.
        for (int i = 0; i < 5 && screen != null; i++) {
            screen = next();
            if (screen == null) break;
            // Fourteen seconds of paused clock run before printing, so delayed work scheduled by
            // the new screen has had its turn.
            runClock(14);
            print(screen);
            // tap clicks only views that exist and are shown, so both calls do nothing on screens
            // without these buttons.
            tap(screen.getWindow().getDecorView(), R.id.beginUsing);
            tap(screen.getWindow().getDecorView(), R.id.btnClose);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog is accepted only on UnlockProActivity; on any other screen an open dialog
            // is printed but left open.
            if (screen instanceof UnlockProActivity && dialog != null && dialog.isShowing()) {
                System.out.println("  -- dialog");
                texts(dialog.getWindow().getDecorView());
                tap(dialog.getWindow().getDecorView(), R.id.dialog_positive);
            }
        }

        System.out.println("== every situation answered (ads apply); background and back");
        QuizDatabase db = new QuizDatabase(RuntimeEnvironment.getApplication());
        for (QuestionVideo question : db.getAllQuestions(RuntimeEnvironment.getApplication())) {
            // setTimeSelected(1000) followed by saveQuestionScore stores an answer for every
            // situation, which is the state in which ads apply.
            question.setTimeSelected(1000);
            db.saveQuestionScore(question);
        }
        // The log is cleared so that only messages from leaving and returning are printed.
        ShadowLog.clear();
        // pause and stop, then restart and resume, act out leaving and returning. One second of
        // clock after each lets the work posted by those transitions run.
        last.pause().stop();
        runClock(1);
        last.restart().resume();
        runClock(1);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppOpenAdManager")) {
            System.out.println("  [log] " + item.msg);
        }
        print(last.get());
    }

    /**
     * Runs the clock until the app opens another screen (at most 20 s), and builds that screen; the
     * one before is paused, then stopped, and destroyed if it finished, as the host does.
     */
    private static Activity next() {
        // Two hundred rounds of 100 ms give the 20 s limit.
        for (int i = 0; i < 200; i++) {
            // getNextStartedActivity removes the recorded start it returns, so each intent leads
            // to exactly one built screen.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                try {
                    // asSubclass throws when the named class is not an Activity, so such a start
                    // fails at once.
                    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    // The old screen is paused before the new one is set up and stopped after it.
                    // It is destroyed only if it is finishing; otherwise it stays as the system
                    // would keep it on the back stack.
                    ActivityController<? extends Activity> before = last.pause();
                    last = Robolectric.buildActivity(type, intent).setup();
                    if (before.stop().get().isFinishing()) before.destroy();
                    return last.get();
                } catch (ClassNotFoundException e) {
                    // A start naming an unknown class is treated as a failure, not as a screen to
                    // skip.
                    throw new IllegalStateException(e);
                }
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return null;
    }

    private static void runClock(int seconds) {
        // The clock runs seconds × 10 steps of 100 ms each, so 14 gives 140 steps.
        for (int i = 0; i < seconds * 10; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static void tap(View root, int id) {
        View view = root.findViewById(id);
        if (view != null && view.isShown()) {
            // getResourceEntryName prints the id's name, such as beginUsing, rather than its
            // number.
            System.out.println("  [tap] " + root.getResources().getResourceEntryName(id));
            view.performClick();
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        texts(screen.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog that has already been dismissed, so only one still
        // showing is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  -- dialog");
            texts(dialog.getWindow().getDecorView());
        }
    }

    private static void texts(View view) {
        // Hidden subtrees are skipped whole, because isShown is false for every child of a hidden
        // parent.
        if (!view.isShown()) return;
        // Empty texts are skipped so that blank views add no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // The walk is depth-first in child order, so texts print in the order of the view
            // tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i));
        }
    }
}
