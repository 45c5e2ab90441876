/*
 * Re-schedules the study reminder after the device finishes booting and ignores every other
 * action; a null action becomes the string null, so the comparison cannot throw.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import scheduler.AlarmScheduler;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        if (("" + action).equals(Intent.ACTION_BOOT_COMPLETED)) {
            AlarmScheduler.scheduleReminder(context);
        }
    }
}
