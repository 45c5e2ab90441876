// ExoPlayer r2.x pipeline stand-in: handed to ExoPlayerFactory; the stand-in loads the whole media.
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
