/*
 * Posts a study reminder when its alarm broadcast arrives, if the reminder preference is on. Each
 * broadcast records the current HH:mm time, then showNotification builds a high-priority
 * notification with a custom view filled with one of four randomly chosen message pairs. Tapping
 * it, or its button, opens SplashActivity; the button intent also carries the chosen index. After
 * posting, the next reminder is scheduled, so the chain of alarms continues only while the
 * preference stays on.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.SplashActivity;

import scheduler.AlarmScheduler;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import app.common.Preferences;

public class ReminderNotifierReceiver extends BroadcastReceiver {
    /**
     * Replaced with a fresh instance on every broadcast and used only to format the current time.
     */
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

    /**
     * The single key Current is overwritten on each broadcast, so the map holds at most one entry;
     * nothing in this class reads it back.
     */
    private Map<String, String> lastTimes = new HashMap<>();

    public void showNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Opens SplashActivity as a new task, clearing activities above it, both on tap and as the
        // full-screen intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 12, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String channelId = String.valueOf(12345);

        // Channels exist only from API 26; re-creating the channel with the same id does not
        // change the importance of one that already exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Notification";
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.setLightColor(Color.BLUE);
            channel.enableLights(true);
            channel.setShowBadge(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_custom_view);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setCustomContentView(remoteViews)
                .setFullScreenIntent(pendingIntent, true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText("Học ngay 120 tình huống")
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // nextInt(4) already yields 0 to 3, so the modulo leaves the value unchanged and exactly
        // one of the four branches below fills the custom view.
        int notifierId = new Random().nextInt(4) % 4;

        if (notifierId == 0) {
            remoteViews.setTextViewText(R.id.tv_notifier_title, "Bạn có một đề thi đang làm dở");
            remoteViews.setTextViewText(R.id.tv_notifier_content, "Hoàn thành nốt đề thi nào!");
        } else if (notifierId == 1) {
            remoteViews.setTextViewText(R.id.tv_notifier_title, "Bạn có 1 tình huống làm sai nhiều lần");
            remoteViews.setTextViewText(R.id.tv_notifier_content, "Hãy đọc kỹ mẹo và làm lại tình huống này!");
        } else if (notifierId == 2) {
            remoteViews.setTextViewText(R.id.tv_notifier_title, "Bạn còn nhiều tình huống chưa làm?");
            remoteViews.setTextViewText(R.id.tv_notifier_content, "Học các tình huống để còn lấy bằng lái xe nào!");
        } else if (notifierId == 3) {
            remoteViews.setTextViewText(R.id.tv_notifier_title, "Làm đề thi mô phỏng như thật");
            remoteViews.setTextViewText(R.id.tv_notifier_content, "Thử làm đề thi mô phỏng xem thế nào nhé!");
        }

        // Its action makes this intent differ from the tap intent, so the two PendingIntents with
        // request code 12 stay separate, and FLAG_UPDATE_CURRENT replaces the ACTION_APP index on
        // each reminder.
        Intent buttonIntent = new Intent(context, SplashActivity.class);
        buttonIntent.setAction("write_diary");
        buttonIntent.putExtra("ACTION_APP", notifierId);
        buttonIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        remoteViews.setOnClickPendingIntent(R.id.btn_drink_notifier, PendingIntent.getActivity(context, 12, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        }
        if (notificationManager != null) {
            // The fixed id 12345 means each reminder replaces the previous one rather than
            // stacking.
            notificationManager.notify(12345, builder.build());
        }
        // The next reminder is scheduled only from here, so when the preference is off this
        // receiver sets no further alarm.
        AlarmScheduler.scheduleReminder(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        lastTimes.put("Current", timeFormat.format(System.currentTimeMillis()));
        Log.e("ReminderNotifierReceive", "onReceive: ");
        // When the reminder setting is off, nothing is posted and the time is still recorded.
        if (Preferences.isReminderOn()) {
            showNotification(context);
        }
    }
}
