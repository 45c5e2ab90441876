/*
 * Handles the guide button by calling showInterstitialWithCooldown; the GuideFinishedCallback it
 * passes keeps this listener to reach the activity and then opens GuideLearnActivity.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.learnquestion;

import android.view.View;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;

class GuideClickListener extends BaseActivity.DebouncedClickListener {
    final LearnQuestCategoryAcitivty activity;

    GuideClickListener(LearnQuestCategoryAcitivty activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSafeClick(View v) {
        activity.showInterstitialWithCooldown(new GuideFinishedCallback(this));
    }
}
