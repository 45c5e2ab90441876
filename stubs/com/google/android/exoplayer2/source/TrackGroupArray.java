// ExoPlayer r2.x pipeline stand-in: the tracks argument of onTracksChanged.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
