/*
 * Opens a mail app with no recipient and the app name as subject, for feedback. When the device
 * has no app for mailto, the tap does nothing instead of crashing the home screen.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;

/**
 * Drawer item: starts a feedback mail about the app.
 */
class EmailClickListener extends BaseActivity.DebouncedClickListener {
    final MainActivity activity;

    EmailClickListener(MainActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSafeClick(View v) {
        // ACTION_SENDTO with a bare mailto: URI matches only mail apps and leaves the recipient
        // empty for the user to fill in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        try {
            // startActivity throws ActivityNotFoundException when nothing handles the intent, and
            // that is the case the catch below absorbs.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No mail app on the device: nothing to open.
        }
    }
}
