/*
 * Routes every click of a view to onViewClick, which subclasses implement, with the clicked view.
 */
package app.common;

import android.view.View;

/**
 * A click listener for list rows and fragment buttons: subclasses implement onViewClick.
 */
public abstract class ClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
