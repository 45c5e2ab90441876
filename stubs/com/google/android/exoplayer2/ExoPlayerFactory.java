// ExoPlayer r2.x stand-in: builds the player stand-in.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector, DefaultLoadControl loadControl) {
        // The track selector and load control are ignored here, unlike ExoPlayer.
        return new SimpleExoPlayer(context);
    }
}
