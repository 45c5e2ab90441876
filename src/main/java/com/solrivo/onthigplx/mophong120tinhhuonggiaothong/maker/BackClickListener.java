/*
 * Sends a back-button tap to the activity's onBackPressed, so taps follow the same drawer and
 * orientation rules as the system back key.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.maker;

import android.view.View;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;

class BackClickListener extends BaseActivity.DebouncedClickListener {
    final MakerQuestAcitivty activity;

    BackClickListener(MakerQuestAcitivty activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSafeClick(View v) {
        activity.onBackPressed();
    }
}
