// ExoPlayer r2.x stand-in (no registry serves this API): the constants the video fragments read.
package com.google.android.exoplayer2;

public final class C {

    /** A time or duration that is not known yet. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
