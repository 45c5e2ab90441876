/*
 * Starts MakerQuestAcitivty when the fourth home tile is tapped. The MainActivity is the intent
 * context and the enclosing instance required by the debounced base.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main;

import android.content.Intent;
import android.view.View;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.maker.MakerQuestAcitivty;

/**
 * Home tile 4: the marked situations.
 */
class HomeIcon4ClickListener extends BaseActivity.DebouncedClickListener {
    final MainActivity activity;

    HomeIcon4ClickListener(MainActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSafeClick(View v) {
        activity.startActivity(new Intent(activity, MakerQuestAcitivty.class));
    }
}
