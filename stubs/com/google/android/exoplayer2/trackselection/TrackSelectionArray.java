// ExoPlayer r2.x pipeline stand-in: the selections argument of onTracksChanged.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
