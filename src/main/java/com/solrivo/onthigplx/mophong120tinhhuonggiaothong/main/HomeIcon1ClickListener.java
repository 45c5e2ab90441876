/*
 * Starts ExamTestCategory when the first home tile is tapped, using the MainActivity both as the
 * intent context and as the enclosing instance of the debounced base.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main;

import android.content.Intent;
import android.view.View;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.exam.ExamTestCategory;

/**
 * Home tile 1: the mock exams.
 */
class HomeIcon1ClickListener extends BaseActivity.DebouncedClickListener {
    final MainActivity activity;

    HomeIcon1ClickListener(MainActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSafeClick(View v) {
        activity.startActivity(new Intent(activity, ExamTestCategory.class));
    }
}
