/*
 * Starts the category learning screen from the drawer. The MainActivity passed in serves both as
 * the context of the intent and as the enclosing instance that the base listener needs.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main;

import android.content.Intent;
import android.view.View;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.learnquestion.LearnQuestCategoryAcitivty;

/**
 * Drawer item "class": the lessons, learning by category.
 */
class ClassClickListener extends BaseActivity.DebouncedClickListener {
    final MainActivity activity;

    ClassClickListener(MainActivity activity) {
        // DebouncedClickListener is an inner class of BaseActivity, so its constructor needs a
        // BaseActivity as enclosing instance, and this qualified super call supplies the
        // MainActivity.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSafeClick(View v) {
        activity.startActivity(new Intent(activity, LearnQuestCategoryAcitivty.class));
    }
}
