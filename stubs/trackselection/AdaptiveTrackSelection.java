// ExoPlayer r2.x pipeline stand-in: adaptive track selection (the stand-in plays a single track).
package trackselection;

import upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory {

        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
