// ExoPlayer r2.x pipeline stand-in: handed along the pipeline, measures nothing.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
