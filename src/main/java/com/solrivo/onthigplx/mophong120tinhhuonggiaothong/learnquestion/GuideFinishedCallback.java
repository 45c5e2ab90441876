package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.learnquestion;

import android.content.Intent;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.GuideLearnActivity;

/**
 * Runs after the interstitial step. It always opens GuideLearnActivity, and calls
 * countAdShow only when adShown is true.
 */
class GuideFinishedCallback implements BaseActivity.AdCloseCallback {

    final GuideClickListener clickListener;

    @Override
    public void onResult(boolean adShown) {
        Intent intent = new Intent(this.clickListener.activity, GuideLearnActivity.class);
        this.clickListener.activity.startActivity(intent);
        if (adShown) {
            this.clickListener.activity.countAdShow();
        }
    }

    GuideFinishedCallback(GuideClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
