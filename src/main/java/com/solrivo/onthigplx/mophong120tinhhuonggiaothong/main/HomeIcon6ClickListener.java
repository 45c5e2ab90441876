/*
 * Starts DownloadListActivity from the sixth home tile. The MainActivity passed in is both the
 * context of the intent and the enclosing instance of the debounced base.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main;

import android.content.Intent;
import android.view.View;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.download.DownloadListActivity;

/**
 * Home tile 6: the offline download list.
 */
class HomeIcon6ClickListener extends BaseActivity.DebouncedClickListener {
    final MainActivity activity;

    HomeIcon6ClickListener(MainActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSafeClick(View v) {
        activity.startActivity(new Intent(activity, DownloadListActivity.class));
    }
}
