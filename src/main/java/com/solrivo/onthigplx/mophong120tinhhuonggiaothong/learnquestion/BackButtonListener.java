/*
 * Click handler that sends a header back-button click to the learn activity's own onBackPressed,
 * so it follows the same drawer and orientation steps as the system back key.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.learnquestion;

import android.view.View;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;

class BackButtonListener extends BaseActivity.DebouncedClickListener{
    final LearnQuestAcitivty activity;

    BackButtonListener(LearnQuestAcitivty activity) {
        // DebouncedClickListener is an inner class of BaseActivity, so it needs an enclosing
        // instance; activity.super() binds it to the given activity.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSafeClick(View v) {
        activity.onBackPressed();
    }
}
