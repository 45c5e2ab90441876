// ExoPlayer r2.x pipeline stand-in: adaptive track selection (the stand-in plays a single track).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory {

        /**
         * The bandwidth meter is ignored in this stub.
         */
        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
