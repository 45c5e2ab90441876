/*
 * Hands the drawer's other-apps item to MainActivity.showMoreAppDialog with false; what that flag
 * selects is decided inside that method.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main;

import android.view.View;

/**
 * Drawer item: the more-app dialog, which only postpones when dismissed.
 */
class OtherAppsClickListener extends BaseActivity.DebouncedClickListener {
    final MainActivity activity;

    OtherAppsClickListener(MainActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSafeClick(View v) {
        activity.showMoreAppDialog(false);
    }
}
