/*
 * Debounced click handler that sends the download screen's back button to the activity's
 * onBackPressed.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.download;

import android.view.View;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;

class BackClickListener extends BaseActivity.DebouncedClickListener
{
    final DownloadListActivity activity;

    BackClickListener(DownloadListActivity activity)
    {
        // DebouncedClickListener is an inner class of BaseActivity, so it needs this enclosing
        // instance.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSafeClick(View v)
    {
        activity.onBackPressed();
    }
}
