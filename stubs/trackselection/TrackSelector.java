// ExoPlayer r2.x pipeline stand-in (DefaultTrackSelector): handed to ExoPlayerFactory, selects nothing.
package trackselection;

public class TrackSelector {

    public TrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
