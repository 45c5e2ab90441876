// ExoPlayer r2.x stand-in: a player that decodes and draws nothing but opens and reads the media and keeps true state.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

/**
 * Reading runs on a background thread: the MP4 header gives the duration (BUFFERING until then,
 * READY after), the rest of the media is read through for the buffered position. The position
 * advances with SystemClock while playWhenReady and READY, and the state turns ENDED at the
 * duration. Listeners are called on the main looper.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endCheck = this::checkEnded;

    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = C.TIME_UNSET;
    private long basePositionMs;
    private long baseClockMs;
    private volatile long bytesRead;
    private volatile long contentLength = -1;
    private volatile boolean released;
    private Thread loader;

    /**
     * The context is ignored in this stub.
     */
    SimpleExoPlayer(Context context) {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(ExtractorMediaSource mediaSource) {
        bytesRead = 0;
        contentLength = -1;
        durationMs = C.TIME_UNSET;
        setState(STATE_BUFFERING);
        notifyListeners(l -> l.onLoadingChanged(true));
        // Unlike ExoPlayer, which buffers ahead as its load control allows, this stub's loader
        // thread reads the whole media once, from start to end.
        loader = new Thread(() -> load(mediaSource), "SimpleExoPlayer loader");
        loader.setDaemon(true);
        loader.start();
    }

    private void load(ExtractorMediaSource source) {
        try {
            URLConnection connection = source.dataSourceFactory.open(source.uri);
            contentLength = connection.getContentLengthLong();
            try (InputStream in = new FilterInputStream(connection.getInputStream()) {
                @Override
                public int read() throws IOException {
                    int value = super.read();
                    if (value >= 0) {
                        bytesRead++;
                    }
                    return value;
                }

                @Override
                public int read(byte[] buffer, int offset, int length) throws IOException {
                    int count = super.read(buffer, offset, length);
                    if (count > 0) {
                        bytesRead += count;
                    }
                    return count;
                }

                @Override
                public long skip(long count) throws IOException {
                    long skipped = super.skip(count);
                    bytesRead += skipped;
                    return skipped;
                }
            }) {
                long duration = source.extractorsFactory.readDurationMs(in);
                handler.post(() -> onPrepared(duration));
                byte[] buffer = new byte[16 * 1024];
                while (!released && in.read(buffer) >= 0) {
                    // Read through: bytesRead gives the buffered position.
                }
            }
            if (contentLength < 0) {
                contentLength = bytesRead;
            }
            notifyListeners(l -> l.onLoadingChanged(false));
        } catch (IOException | RuntimeException e) {
            // A read error after the duration is known is dropped here, so only a failure before
            // READY reaches onPlayerError; ExoPlayer also reports later errors.
            handler.post(() -> {
                if (!released && durationMs == C.TIME_UNSET) {
                    state = STATE_IDLE;
                    notifyListeners(l -> l.onPlayerError(new ExoPlaybackException(e)));
                }
            });
        }
    }

    private void onPrepared(long duration) {
        if (released) {
            return;
        }
        durationMs = duration;
        basePositionMs = Math.min(basePositionMs, duration);
        notifyListeners(l -> l.onTimelineChanged(new Timeline(), null));
        setState(basePositionMs >= duration ? STATE_ENDED : STATE_READY);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        rebase();
        this.playWhenReady = playWhenReady;
        scheduleEndCheck();
        boolean play = playWhenReady;
        int current = state;
        notifyListeners(l -> l.onPlayerStateChanged(play, current));
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public long getDuration() {
        return durationMs;
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public long getCurrentPosition() {
        long position = basePositionMs;
        if (state == STATE_READY && playWhenReady) {
            // Position is wall-clock time since the last rebase, not decoded frames as in
            // ExoPlayer: base 2000 ms plus 1500 ms elapsed gives 3500, capped at the duration.
            position += SystemClock.elapsedRealtime() - baseClockMs;
        }
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    public long getBufferedPosition() {
        if (durationMs == C.TIME_UNSET) {
            return getCurrentPosition();
        }
        long length = contentLength;
        // Buffered position is the share of bytes read times the duration, not loaded sample times
        // as in ExoPlayer: 250000 of 1000000 bytes of a 60000 ms file gives 15000.
        long buffered = length > 0 ? durationMs * Math.min(bytesRead, length) / length : 0;
        return Math.max(buffered, getCurrentPosition());
    }

    public void seekTo(long positionMs) {
        seekTo(getCurrentWindowIndex(), positionMs);
    }

    /** The stand-in's timeline has one window, so windowIndex is always 0. */
    @Override
    public void seekTo(int windowIndex, long positionMs) {
        basePositionMs = Math.max(0, durationMs == C.TIME_UNSET ? positionMs : Math.min(positionMs, durationMs));
        baseClockMs = SystemClock.elapsedRealtime();
        if (state == STATE_ENDED && basePositionMs < durationMs) {
            setState(STATE_READY);
        } else if (state == STATE_READY && basePositionMs >= durationMs) {
            setState(STATE_ENDED);
        }
        scheduleEndCheck();
        notifyListeners(EventListener::onPositionDiscontinuity);
    }

    public void release() {
        released = true;
        handler.removeCallbacks(endCheck);
        if (loader != null) {
            loader.interrupt();
        }
        listeners.clear();
        state = STATE_IDLE;
    }

    private void setState(int newState) {
        rebase();
        state = newState;
        scheduleEndCheck();
        boolean play = playWhenReady;
        notifyListeners(l -> l.onPlayerStateChanged(play, newState));
    }

    /** Folds the time played so far into the base position. */
    private void rebase() {
        basePositionMs = getCurrentPosition();
        baseClockMs = SystemClock.elapsedRealtime();
    }

    private void scheduleEndCheck() {
        handler.removeCallbacks(endCheck);
        if (state == STATE_READY && playWhenReady && !released) {
            handler.postDelayed(endCheck, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    private void checkEnded() {
        if (state == STATE_READY && playWhenReady && getCurrentPosition() >= durationMs) {
            setState(STATE_ENDED);
        } else {
            scheduleEndCheck();
        }
    }

    private interface Event {
        void send(EventListener listener);
    }

    private void notifyListeners(Event event) {
        handler.post(() -> {
            if (!released) {
                for (EventListener listener : listeners) {
                    event.send(listener);
                }
            }
        });
    }
}
