package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.tips;

import android.view.View;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;

/** Handles the back button click in TipsActivity. */
class BackButtonListener extends BaseActivity.DebouncedClickListener {
    /** Handles safe click events for the back button in TipsActivity. */
    @Override
    public void onSafeClick(View v) {
        tipsActivity.onBackPressed();
    }
    final TipsActivity tipsActivity;

    BackButtonListener(TipsActivity tipsActivity) {
        // DebouncedClickListener is an inner class of BaseActivity and needs an enclosing
        // instance. The given activity supplies it.
        tipsActivity.super();
        this.tipsActivity = tipsActivity;
    }
}
