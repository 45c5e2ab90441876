/*
 * Checks the home screen and the settings screen. Tile counts come from QuizDatabase and refresh
 * on resume, and each tile starts its screen. A reminder time picked in settings schedules an
 * alarm whose broadcast posts a notification that leads back to the splash. ACTION_APP extras
 * route launches through SplashActivity and MainActivity, and the font size setting resizes text.
 * runClock and nextStarted, shared from StartScreensTest, step the main looper and take started
 * intents.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main;

import static com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.StartScreensTest.nextStarted;
import static com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.StartScreensTest.runClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.download.DownloadListActivity;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.exam.ExamQuestAcitivty;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.exam.ExamTestCategory;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.helper.ReminderNotifierReceiver;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.learnquestion.LearnQuestCategoryAcitivty;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.maker.MakerQuestAcitivty;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionVideo;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.tips.TipsActivity;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.CustomTextView;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.wrong.WrongQuestAcitivty;
import com.xw.repo.BubbleSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import app.common.Preferences;
import quiz.data.QuizDatabase;

/** The home screen, its tiles and counts, and the settings: reminder and font size. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The application context, used both for the database and for system services.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void notFirstLaunch() {
        // The one-time settings hint is left out, so that only the dialogs under test show.
        Preferences.putBoolean("show_settings", true);
    }

    /**
     * Marks situation id and gives it one wrong answer, then closes its own database handle. The
     * screens then count one marked and one wrong question.
     */
    private void markAndMissSituation(int id) {
        QuizDatabase db = new QuizDatabase(context);
        QuestionVideo question = db.getQuestion(context, id);
        db.setQuestionMarked(question, true);
        question.setWrong(1);
        db.updateWrongCount(question);
        db.close();
    }

    @Test
    public void countsReflectTheDatabase() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        // With nothing wrong yet, the third tile shows the empty text.
        assertEquals("Chưa có câu hỏi sai", ((TextView) home.findViewById(R.id.tv_sub_3)).getText().toString());
        markAndMissSituation(3);
        // Pause then resume makes the home screen read its counts again.
        controller.pause().resume();
        QuizDatabase db = new QuizDatabase(context);
        // The test count is compared with the database's own count, not with a fixed number.
        assertEquals(db.countTests() + " đề thi", ((TextView) home.findViewById(R.id.tv_sub_1)).getText().toString());
        db.close();
        assertEquals("1 câu hỏi sai", ((TextView) home.findViewById(R.id.tv_sub_3)).getText().toString());
        assertEquals("1 câu hỏi đánh dấu", ((TextView) home.findViewById(R.id.tv_sub_4)).getText().toString());
    }

    @Test
    public void eachTileOpensItsScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wrong-questions tile with no wrong question shows a dialog and starts nothing.
        home.findViewById(R.id.iconHome3).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted());
        ShadowDialog.getLatestDialog().dismiss();

        // After one missed situation, the same tile starts its screen.
        markAndMissSituation(2);
        // tiles and screens are parallel arrays: entry i of one goes with entry i of the other.
        int[] tiles = {R.id.iconHome1, R.id.iconHome2, R.id.iconHome3, R.id.iconHome4, R.id.iconHome5, R.id.iconHome6};
        Class<?>[] screens = {ExamTestCategory.class, LearnQuestCategoryAcitivty.class, WrongQuestAcitivty.class,
                MakerQuestAcitivty.class, TipsActivity.class, DownloadListActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            // A second before each tap keeps successive taps apart, and a second after lets the
            // click's start go through.
            runClock(1);
            home.findViewById(tiles[i]).performClick();
            runClock(1);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void pickedReminderTimeArmsAnAlarmWhoseNotificationOpensTheSplash() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tvTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 45);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        // Hours are shown with two digits.
        assertEquals("06:45", ((TextView) settings.findViewById(R.id.tvTime)).getText().toString());

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Hour and minute are checked in local time through Calendar, and the trigger must lie
        // ahead of now.
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

        // Cancelled first, so the alarm found at the end can only be the one the receiver sets
        // again.
        alarms.cancel(alarm.operation);
        // Sending the operation by hand fires the receiver as the alarm would.
        alarm.operation.send();
        runClock(1);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 12345 is the id the reminder notification is posted under.
        Notification notification = shadowOf(notifications).getNotification(12345);
        // The RemoteViews are inflated into a real view so the button's click intent can be fired.
        View content = notification.contentView.apply(context, new FrameLayout(context));
        content.findViewById(R.id.btn_drink_notifier).performClick();
        Intent opened = nextStarted();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("write_diary", opened.getAction());
        // ACTION_APP carries a non-negative route.
        assertTrue(opened.getIntExtra("ACTION_APP", -1) >= 0);
        // The receiver re-armed the reminder.
        assertEquals(alarm.getTriggerAtMs(), shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void fontSizeSettingResizesText() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CustomTextView label = settings.findViewById(R.id.tvLight);
        float before = label.getTextSize();
        ((BubbleSeekBar) settings.findViewById(R.id.sbChangeFont)).setProgress(8f);
        assertEquals(8, Preferences.getInt("font_setting_size"));
        // The size is compared with a 0.01 tolerance, so any real change passes.
        assertNotEquals(before, label.getTextSize(), 0.01f);
    }

    @Test
    public void launchActionsRouteFromTheNotificationToTheirScreens() {
        // With the guide done, the splash goes home rather than to the guide.
        Preferences.putBoolean("finishguide", true);
        Intent fromNotification = new Intent("write_diary").putExtra("ACTION_APP", 3);
        Robolectric.buildActivity(SplashActivity.class, fromNotification).setup();
        // Six seconds covers the splash delay, the same span splashThrough uses.
        runClock(6);
        Intent home = nextStarted();
        // The route survives the splash into the intent for home.
        assertEquals(3, home.getIntExtra("ACTION_APP", -1));
        Robolectric.buildActivity(MainActivity.class, home).setup();
        // Route 3 opens the exam categories.
        assertEquals(ExamTestCategory.class.getName(), nextStarted().getComponent().getClassName());

        // Action 0 resumes the test in progress, stored as its int id.
        Preferences.putInt("CURRENT_TEST", 1);
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("ACTION_APP", 0)).setup();
        assertEquals(ExamQuestAcitivty.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aNewDayPromptsTheUpgradeAndTheReminderOffPostsNothing() {
        // A stored date in the past counts as a new day, so home opens the upgrade screen.
        Preferences.putString("current_date", "01-01-2000");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(UnlockProActivity.class.getName(), nextStarted().getComponent().getClassName());

        Preferences.putBoolean("show_reminder", false);
        // Called directly with reminders off, the receiver posts no notification.
        new ReminderNotifierReceiver().onReceive(context, new Intent());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
    }
}
