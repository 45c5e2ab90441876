/*
 * Calls showResetDialog on the category screen when its reset button is clicked, which asks before
 * wiping all learning progress.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.learnquestion;

import android.view.View;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;

class ResetClickListener extends BaseActivity.DebouncedClickListener {
    final LearnQuestCategoryAcitivty activity;

    ResetClickListener(LearnQuestCategoryAcitivty activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSafeClick(View v) {
        activity.showResetDialog();
    }
}
