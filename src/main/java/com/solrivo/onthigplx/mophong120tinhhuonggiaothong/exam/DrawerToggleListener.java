package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.exam;

import android.view.View;

import androidx.core.view.GravityCompat;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;

/**
 * Debounced toolbar list button. It opens the right drawer while it is closed, and closes it
 * otherwise.
 */
class DrawerToggleListener extends BaseActivity.DebouncedClickListener {

    private final ExamQuestAcitivty activity;

    DrawerToggleListener(ExamQuestAcitivty activity) {
        // DebouncedClickListener is an inner class of BaseActivity, so its constructor needs an
        // enclosing instance.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSafeClick(View v) {
        if (activity.getDrawer() != null) {
            if (!activity.getDrawer().isDrawerOpen(GravityCompat.END)) {
                activity.getDrawer().openDrawer(GravityCompat.END);
            } else {
                activity.getDrawer().closeDrawer(GravityCompat.END);
            }
        }
    }
}
