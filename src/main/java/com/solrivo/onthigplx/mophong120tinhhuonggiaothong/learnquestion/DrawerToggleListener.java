/*
 * Click handler that toggles the activity's right-edge (Gravity.END) drawer, opening it when
 * closed and closing it when open, and does nothing while the activity's drawerLayout is still
 * null.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.learnquestion;

import android.view.Gravity;
import android.view.View;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;

class DrawerToggleListener extends BaseActivity.DebouncedClickListener {

    final LearnQuestAcitivty activity;
    @Override
    public void onSafeClick(View v) {
        if(activity.drawerLayout !=null){
            if(!activity.drawerLayout.isDrawerOpen(Gravity.END)){
                activity.drawerLayout.openDrawer(Gravity.END);
            } else {
                activity.drawerLayout.closeDrawer(Gravity.END);
            }
        }
    }

    DrawerToggleListener(LearnQuestAcitivty activity) {
        // The inner superclass needs an enclosing BaseActivity, supplied by the qualified
        // activity.super() call.
        activity.super();
        this.activity = activity;
    }
}
