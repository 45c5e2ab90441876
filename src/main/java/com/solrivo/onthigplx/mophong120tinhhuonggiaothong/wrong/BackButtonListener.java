/*
 * Forwards a debounced click to the activity's onBackPressed, so the on-screen back button acts
 * like system Back; the activity also serves as the enclosing listener instance.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.wrong;

import android.view.View;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;

class BackButtonListener extends BaseActivity.DebouncedClickListener {
    final WrongQuestAcitivty activity;
    @Override
    public void onSafeClick(View v) {
        activity.onBackPressed();
    }

    BackButtonListener(WrongQuestAcitivty activity) {
        activity.super();
        this.activity = activity;
    }
}
