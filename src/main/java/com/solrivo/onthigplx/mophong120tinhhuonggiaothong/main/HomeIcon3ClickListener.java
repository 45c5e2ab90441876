/*
 * On a tap of the third home tile, counts the wrong answers in QuizDatabase and picks one of two
 * paths. With at least one wrong answer it goes through the interstitial step and starts
 * WrongQuestAcitivty in its callback; otherwise it shows a dialog with a single OK button. The
 * database is opened and closed within the click.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main;

import android.content.Intent;
import android.view.View;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.wrong.WrongQuestAcitivty;

import app.common.DialogBuilder;
import quiz.data.QuizDatabase;

/**
 * Home tile 3: the often-wrong situations. Like launch action 1, it needs at least one wrong
 * answer; otherwise a dialog explains why the list is empty.
 */
class HomeIcon3ClickListener extends BaseActivity.DebouncedClickListener {
    final MainActivity activity;

    HomeIcon3ClickListener(MainActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSafeClick(View v) {
        QuizDatabase database = new QuizDatabase(activity);
        // The count is read before close, so the connection is held only for this one query. Any
        // count of zero or less takes the dialog branch.
        int wrongCount = database.countWrongQuestions();
        database.close();
        if (wrongCount > 0) {
            // The screen is started inside the callback, after the ad step reports whether an ad
            // appeared, so it opens exactly once whether or not an ad was shown.
            activity.showInterstitialWithCooldown(new BaseActivity.AdCloseCallback() {
                @Override
                public void onResult(boolean adShown) {
                    activity.startActivity(new Intent(activity, WrongQuestAcitivty.class));
                    // countAdShow is called only when an ad was actually shown, so a skipped ad
                    // leaves the count unchanged.
                    if (adShown) activity.countAdShow();
                }
            });
        } else {
            new DialogBuilder.Builder(activity)
                    .setTitle(activity.getString(R.string.learn_by_wrong_dialog_title))
                    .setMessage(activity.getString(R.string.learn_by_wrong_dialog_content))
                    .setNeutralText(activity.getString(R.string.text_ok))
                    .onNeutral(new DialogBuilder.ConfirmListener() {
                        @Override
                        public void onClick() {
                        }
                    }).show();
        }
    }
}
