// ExoPlayer r2.x stand-in: the error handed to EventListener.onPlayerError when the media can't be read.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
