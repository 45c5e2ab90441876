/*
 * Reopens GuideLineScreen from the drawer and sets the boolean extra from_home to true on the
 * intent.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main;

import android.content.Intent;
import android.view.View;

/**
 * Drawer item: the intro guide again. The extra makes GuideLineScreen show its back button and
 * only close on "begin".
 */
class GuideClickListener extends BaseActivity.DebouncedClickListener {
    final MainActivity activity;

    GuideClickListener(MainActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSafeClick(View v) {
        Intent intent = new Intent(activity, GuideLineScreen.class);
        // The key must match the one GuideLineScreen reads. A mismatch would leave the screen
        // seeing no flag at all.
        intent.putExtra("from_home", true);
        activity.startActivity(intent);
    }
}
