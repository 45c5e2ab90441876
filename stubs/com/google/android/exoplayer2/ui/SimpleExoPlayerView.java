// ExoPlayer r2.x stand-in: the player view (draws no video frames; holds the player it is given).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {

    private SimpleExoPlayer player;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUseController(boolean useController) {
        // The stand-in draws no playback controls.
    }

    public void setPlayer(SimpleExoPlayer player) {
        // Only stored here; ExoPlayer's view also attaches its surface and controls to the player.
        this.player = player;
    }
}
