/*
 * Opens the navigation drawer when the menu button is tapped, looking up the DrawerLayout by
 * drawer_layout on every click. Gravity.START follows the layout direction, so in right-to-left
 * locales the drawer comes from the right.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main;

import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;

/**
 * Menu button: opens the start drawer.
 */
class MenuClickListener extends BaseActivity.DebouncedClickListener {
    final MainActivity activity;

    MenuClickListener(MainActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSafeClick(View v) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
    }
}
