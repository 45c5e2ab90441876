/*
 * Hands the rating item to MainActivity.openAppStore, which decides how the store page is reached.
 * This listener keeps no state of its own.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main;

import android.view.View;

/**
 * Drawer item: rate the app on its store page.
 */
class ReviewClickListener extends BaseActivity.DebouncedClickListener {
    final MainActivity activity;

    ReviewClickListener(MainActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSafeClick(View v) {
        activity.openAppStore();
    }
}
