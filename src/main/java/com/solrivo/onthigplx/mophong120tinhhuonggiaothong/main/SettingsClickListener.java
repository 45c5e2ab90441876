/*
 * Starts SettingsActivity from the drawer. SettingsActivity lives in this package, so it needs no
 * import, and the activity serves as both intent context and enclosing instance.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main;

import android.content.Intent;
import android.view.View;

/**
 * Drawer item: the settings screen.
 */
class SettingsClickListener extends BaseActivity.DebouncedClickListener {
    final MainActivity activity;

    SettingsClickListener(MainActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSafeClick(View v) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }
}
