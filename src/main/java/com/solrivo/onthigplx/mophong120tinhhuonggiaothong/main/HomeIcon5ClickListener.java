/*
 * Starts TipsActivity from the fifth home tile. The MainActivity passed in is the intent context
 * and the enclosing instance of the base listener.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main;

import android.content.Intent;
import android.view.View;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.tips.TipsActivity;

/**
 * Home tile 5: the tips.
 */
class HomeIcon5ClickListener extends BaseActivity.DebouncedClickListener {
    final MainActivity activity;

    HomeIcon5ClickListener(MainActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSafeClick(View v) {
        activity.startActivity(new Intent(activity, TipsActivity.class));
    }
}
