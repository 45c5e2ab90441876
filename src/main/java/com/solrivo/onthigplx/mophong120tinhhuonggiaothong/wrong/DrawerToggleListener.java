package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.wrong;

import android.view.View;

import androidx.core.view.GravityCompat;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;

/**
 * Opens the END drawer when it is closed, and otherwise closes it. Nothing happens while the
 * drawer layout is null.
 */
class DrawerToggleListener extends BaseActivity.DebouncedClickListener {
    @Override
    public void onSafeClick(View v) {
        if (activity.getDrawerLayout() != null) {
            if (!activity.getDrawerLayout().isDrawerOpen(GravityCompat.END)) {
                activity.getDrawerLayout().openDrawer(GravityCompat.END);
            } else {
                activity.getDrawerLayout().closeDrawer(GravityCompat.END);
            }
        }
    }
    final WrongQuestAcitivty activity;
    DrawerToggleListener(WrongQuestAcitivty activity) {
        // The qualified super call binds BaseActivity's inner listener class to this activity.
        activity.super();
        this.activity = activity;
    }
}
