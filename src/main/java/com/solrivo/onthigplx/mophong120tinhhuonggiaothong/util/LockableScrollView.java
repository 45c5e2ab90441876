package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView {

    // ===== true/false set scrolling if you want to
    private boolean scrollingEnabled = true;

    public LockableScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Handles custom touch event behavior to prevent scrolling when disabled.
     * @param ev Motion event
     * @return true if handled, otherwise delegates to super
     */
    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // Only ACTION_DOWN is gated. Once a gesture has started, later events still reach super,
        // so disabling mid-gesture does not stop that scroll.
        if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(ev);
        }
        return scrollingEnabled && super.onTouchEvent(ev);
    }

    /**
     * Intercepts touch events, blocks if scrolling disabled.
     * @param ev Motion event
     * @return true if intercepted
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // While disabled, this view never intercepts, so children receive every touch.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    /**
     * Enables or disables scrolling.
     * @param enabled true to enable, false to disable
     */
    public void setScrollingEnabled(final boolean enabled) {
        scrollingEnabled = enabled;
    }

}
