/*
 * Computes the next moment of the stored reminder time of day and sets one RTC_WAKEUP alarm for
 * it. The alarm carries a broadcast PendingIntent aimed at ReminderNotifierReceiver. The alarm
 * does not repeat, and calling this again replaces the earlier alarm.
 */
package scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.helper.ReminderNotifierReceiver;

import java.util.Calendar;

import app.common.Preferences;

/**
 * Arms the daily reminder: a one-shot alarm at the stored reminder time that broadcasts to
 * ReminderNotifierReceiver, which re-arms it after each notification.
 */
public class AlarmScheduler {

    public static void scheduleReminder(Context context) {
        Calendar stored = Calendar.getInstance();
        // The stored value is epoch milliseconds. Its date part is dropped, and only the local
        // hour and minute are read from it.
        stored.setTimeInMillis(Preferences.getReminderTime());
        // Only the hour and minute count: the next time of day at or after now, today or tomorrow.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, stored.get(Calendar.HOUR_OF_DAY));
        next.set(Calendar.MINUTE, stored.get(Calendar.MINUTE));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Stored 07:30 at 08:00 now gives tomorrow 07:30; at 07:29:59 it gives today. A time
        // exactly equal to now also moves to tomorrow, because the test is <=.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        // The explicit component sends the broadcast straight to the receiver class.
        Intent intent = new Intent(context, ReminderNotifierReceiver.class);
        // The same request code replaces any alarm armed before.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // set is inexact on current Android, so the system may batch the alarm and fire it
        // somewhat late.
        alarmManager.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), pendingIntent);
    }
}
