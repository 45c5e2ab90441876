/*
 * Sends clicks on the category screen's back button to the activity's onBackPressed;
 * activity.super() gives the inner listener superclass its enclosing BaseActivity instance.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.learnquestion;

import android.view.View;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;

class BackClickListener extends BaseActivity.DebouncedClickListener {

    final LearnQuestCategoryAcitivty activity;

    BackClickListener(LearnQuestCategoryAcitivty activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSafeClick(View v) {
        activity.onBackPressed();
    }
}
