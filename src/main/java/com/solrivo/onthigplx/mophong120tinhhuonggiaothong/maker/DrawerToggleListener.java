/*
 * Handles taps on the list button for the activity. It reads the drawer through the activity's
 * static accessor and does nothing while that drawer is still null.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.maker;

import android.view.View;

import androidx.core.view.GravityCompat;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;

/**
 * Opens or closes the END-side drawer holding the question list, by its own state.
 */
class DrawerToggleListener extends BaseActivity.DebouncedClickListener {
    final MakerQuestAcitivty activity;

    DrawerToggleListener(MakerQuestAcitivty activity) {
        // This is a qualified superclass call: the base listener is an inner class of
        // BaseActivity, so the activity is passed as its enclosing instance.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSafeClick(View v) {
        if (MakerQuestAcitivty.getDrawerLayout(activity) != null) {
            if (!MakerQuestAcitivty.getDrawerLayout(activity).isDrawerOpen(GravityCompat.END)) {
                MakerQuestAcitivty.getDrawerLayout(activity).openDrawer(GravityCompat.END);
            } else {
                MakerQuestAcitivty.getDrawerLayout(activity).closeDrawer(GravityCompat.END);
            }
        }
    }
}
