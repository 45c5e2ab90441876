// ExoPlayer r2.x pipeline stand-in (TrackSelectionArray): the selections argument of onTracksChanged.
package trackselection;

public final class TrackSelections {
}
