/*
 * Sends clicks on the guide screen's back button to GuideLineScreen.onBackPressed through the
 * onSafeClick hook.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main;

import android.view.View;

class BackClickListener extends BaseActivity.DebouncedClickListener {
    final GuideLineScreen activity;

    BackClickListener(GuideLineScreen activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSafeClick(View v) {
        this.activity.onBackPressed();
    }
}
