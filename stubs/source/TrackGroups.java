// ExoPlayer r2.x pipeline stand-in (TrackGroupArray): the tracks argument of onTracksChanged.
package source;

public final class TrackGroups {
}
