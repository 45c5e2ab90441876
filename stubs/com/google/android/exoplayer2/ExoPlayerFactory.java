// ExoPlayer r2.x stand-in: builds the player stand-in.
package com.google.android.exoplayer2;

import android.content.Context;

import control.LoadControl;
import trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector, LoadControl loadControl) {
        return new SimpleExoPlayer(context);
    }
}
