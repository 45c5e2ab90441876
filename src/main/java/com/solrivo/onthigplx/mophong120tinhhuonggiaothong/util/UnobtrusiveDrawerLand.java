package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * UnobtrusiveDrawerLand: custom DrawerLayout cho landscape
 */
public class UnobtrusiveDrawerLand extends DrawerLayout {

    public UnobtrusiveDrawerLand(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lấy chiều cao ActionBar
     * @return Chiều cao (px)
     */
    public int getActionbarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // Returns 0 if the theme has no actionBarSize. The top band then shrinks to the status bar
        // height and the bottom band becomes empty.
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * Lấy chiều cao màn hình
     * @return Chiều cao (px)
     */
    public int getHeightScreen() {
        return getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Lấy chiều cao status bar
     * @return Chiều cao (px)
     */
    public int getStatusBarHeight() {
        // Returns 0 when the platform status_bar_height dimen is not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Lấy chiều rộng màn hình
     * @return Chiều rộng (px)
     */
    public int getWidhtScreen() {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Touch intercept - nếu cần logic auto close drawer theo vùng
     * @param ev Motion event
     * @return true nếu đã xử lý
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Child 1 is taken as the drawer, as in the portrait version. Content must be at index 0
        // with the drawer on the right edge.
        View lastChild = getChildAt(1);
        if (!isDrawerOpen(lastChild)) {
            // nếu drawer đóng thì xử lý mặc định
            return super.onInterceptTouchEvent(ev);
        } else {
            // nếu mở thì xử lý tương tự portrait
            if (ev.getRawX() < getWidhtScreen() - lastChild.getWidth()) {
                try {
                    // The close is posted 10 ms later instead of being called inside the
                    // intercept. Returning true still consumes the touch. Any exception from
                    // posting is swallowed.
                    lastChild.postDelayed(new Runnable() {
                        public void run() {
                            closeDrawer(Gravity.END);
                        }
                    }, 10);
                } catch (Exception e) {
                }
                return true;
            } else if (ev.getRawX() > getWidhtScreen() - lastChild.getWidth()
                    && ev.getRawY() < getActionbarHeight()
                    + getStatusBarHeight()) {
                try {
                    lastChild.postDelayed(new Runnable() {
                        public void run() {
                            closeDrawer(Gravity.END);
                        }
                    }, 10);
                } catch (Exception e) {
                }
                return true;
            } else if (ev.getRawX() > getWidhtScreen() - lastChild.getWidth()
                    && ev.getRawY() > getHeightScreen()
                    - getActionbarHeight()) {
                try {
                    lastChild.postDelayed(new Runnable() {
                        public void run() {
                            closeDrawer(Gravity.END);
                        }
                    }, 10);
                } catch (Exception e) {
                }
                return true;
            }
        }
        // Touches inside the open drawer's middle band fall through to the children.
        return false;
    }

    /**
     * Touch event handler
     * @param event Motion event
     * @return true nếu đã xử lý
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
