// ExoPlayer r2.x pipeline stand-in (DefaultBandwidthMeter): handed along the pipeline, measures nothing.
package upstream;

public class BandwidthMeter {
}
