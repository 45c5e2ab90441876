package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import app.common.AdHelper;

/**
 * UnobtrusiveDrawer: custom DrawerLayout
 */
public class UnobtrusiveDrawer extends DrawerLayout {

    public UnobtrusiveDrawer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lấy chiều cao màn hình
     * @return Chiều cao (px)
     */
    public int getHeightScreen() {
        return getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Lấy chiều rộng màn hình
     * @return Chiều rộng (px)
     */
    public int getWidhtScreen() {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Kiểm tra bấm ngoài drawer để đóng drawer (nếu cần)
     * @param ev Motion event
     * @return true nếu chặn sự kiện chạm
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Child 1 is taken as the drawer. Content must be at index 0, and the drawer must sit on
        // the right edge, because every test is measured from the screen width.
        View lastChild = getChildAt(1);
        if (!isDrawerOpen(lastChild)) {
            // Drawer đóng: chỉ chặn vùng biên phải
            if (ev.getRawX() < getWidhtScreen() - 40) {
                return false;
            }
            return true;
        } else {
            // Drawer mở: chạm ngoài drawer hoặc ở mép trên/dưới thì đóng drawer
            if (ev.getRawX() < getWidhtScreen() - lastChild.getWidth()) {
                closeDrawer(lastChild);
                return true;
            } else if (ev.getRawX() > getWidhtScreen() - lastChild.getWidth()
                    && ev.getRawY() < AdHelper.dpToPx(getContext(), 80f)) {
                closeDrawer(lastChild);
                return true;
            } else if (ev.getRawX() > getWidhtScreen() - lastChild.getWidth()
                    && ev.getRawY() > getHeightScreen() - AdHelper.dpToPx(getContext(), 80f)) {
                closeDrawer(lastChild);
                return true;
            }
        }
        // Touches in the open drawer outside the top and bottom 80dp bands are left to its
        // children.
        return false;
    }

    /**
     * Xử lý touch event
     * @param event Motion event
     * @return true nếu đã xử lý
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
