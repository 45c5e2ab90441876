// ExoPlayer r2.x stand-in: the timeline handed to onTimelineChanged (one window, the prepared media).
package com.google.android.exoplayer2;

/**
 * Has no query methods here, unlike ExoPlayer's abstract Timeline.
 */
public final class Timeline {

    Timeline() {
    }
}
