package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.learnquestion;

import android.content.Intent;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.GuideLearnActivity;

/**
 * Runs after the interstitial step. It always opens GuideLearnActivity, and calls
 * afterAdNavigation only when earnedReward is true.
 */
class GuideFinishedCallback implements BaseActivity.AdCloseCallback {

    final GuideClickListener clickListener;

    @Override
    public void onResult(boolean earnedReward) {
        Intent intent = new Intent(this.clickListener.activity, GuideLearnActivity.class);
        this.clickListener.activity.startActivity(intent);
        if (earnedReward) {
            this.clickListener.activity.countAdShow();
        }
    }

    GuideFinishedCallback(GuideClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
