/*
 * Builds a plain-text share whose subject is the app name and whose text is the store page address
 * for the running package. It is always shown through the system chooser.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main;

import android.content.Intent;
import android.view.View;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;

/**
 * Drawer item: shares the app's store link.
 */
class ShareClickListener extends BaseActivity.DebouncedClickListener {
    final MainActivity activity;

    ShareClickListener(MainActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSafeClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        // getPackageName returns the installed application id, so the shared link follows the
        // build's id rather than a fixed value.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // createChooser makes the system show its picker every time instead of going straight to a
        // remembered default app.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }
}
