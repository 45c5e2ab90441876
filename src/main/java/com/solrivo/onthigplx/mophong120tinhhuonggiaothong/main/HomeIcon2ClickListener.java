/*
 * Starts LearnQuestCategoryAcitivty from the second home tile, which is the same screen the
 * drawer's class item opens, with the activity as intent context and as enclosing instance of the
 * base.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main;

import android.content.Intent;
import android.view.View;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.learnquestion.LearnQuestCategoryAcitivty;

/**
 * Home tile 2: learning by category.
 */
class HomeIcon2ClickListener extends BaseActivity.DebouncedClickListener {
    final MainActivity activity;

    HomeIcon2ClickListener(MainActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSafeClick(View v) {
        activity.startActivity(new Intent(activity, LearnQuestCategoryAcitivty.class));
    }
}
