/*
 * Debounced back button that passes each accepted click to ExamQuestAcitivty.onBackPressed, so it
 * closes an open drawer or confirms leaving just as the back key does.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.exam;

import android.view.View;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;

class BackButtonListener extends BaseActivity.DebouncedClickListener {

    private final ExamQuestAcitivty activity;

    BackButtonListener(ExamQuestAcitivty activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSafeClick(View v) {
        activity.onBackPressed();
    }
}
