// ExoPlayer r2.x pipeline stand-in: handed to ExoPlayerFactory, selects nothing.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {

    /**
     * The factory is ignored in this stub.
     */
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
