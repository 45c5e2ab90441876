package com.solrivo.onthigplx.mophong120tinhhuonggiaothong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;


import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import videocache.VideoCache;

/** The playback pipeline the four video screens build, on the served placeholder videos, and the video cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoPlaybackTest {

    /**
     * Listener callbacks in arrival order: "timeline", "seek" for a position discontinuity, and
     * "error". A test clears it when it reuses it for a second phase or a second player.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Every playback state the listener reported, so a test can check the last state delivered and
     * not only the player's current state.
     */
    private final List<Integer> states = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // start() returns at once when a server is already held, so calling it before every test
        // costs nothing after the first time.
        VideoServer.start();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times with a real 10 ms sleep, about 5 s in all. The sleep lets loader
        // threads make progress, and idle() then runs the callbacks they posted to the main
        // looper, where the player updates its state.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more, so a condition still false after the last pass fails the test instead
        // of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Runs main-looper tasks while moving Robolectric's clock by ms, the time base the player's
     * position follows in these tests; no real time passes.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Built as the fragments build it (initPlayer, prepareVideo, addPlayerListener). */
    private SimpleExoPlayer play(String url, long startMs) {
        android.content.Context context = RuntimeEnvironment.getApplication();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(context,
                new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter)), new DefaultLoadControl());
        // Seeking before prepare stores the start position, so playback begins at startMs.
        // seekIsHonouredBeforeAndAfterPrepare depends on this.
        player.seekTo(startMs);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "OfflinePlayer"), bandwidthMeter);
        // The two nulls are ExtractorMediaSource's event handler and listener, so load failures
        // reach the test through onPlayerError below.
        player.prepare(new ExtractorMediaSource(Uri.parse(url), dataSourceFactory, new DefaultExtractorsFactory(), null, null));
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                states.add(playbackState);
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {
                events.add("timeline");
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                events.add("error");
            }

            @Override
            public void onPositionDiscontinuity() {
                // Fires for the start position applied at prepare as well as for later seekTo
                // calls; the seek test counts both kinds.
                events.add("seek");
            }
        });
        return player;
    }

    @Test
    public void servedVideoPlaysToItsEnd() throws Exception {
        // Situation 3: total_length 1300, so the video lasts 13 s.
        SimpleExoPlayer player = play(VideoServer.BASE + "DoneVideo/3.mp4", 0);
        // Right after prepare, before any idling, nothing has been read yet, so the player is
        // still buffering.
        assertEquals(ExoPlayer.STATE_BUFFERING, player.getPlaybackState());
        waitFor(() -> player.getPlaybackState() == ExoPlayer.STATE_READY);
        assertEquals(13000, player.getDuration());
        assertTrue(events.contains("timeline"));
        // The clock moves 2000 ms, but the position stays at 0 because playWhenReady is still
        // false.
        advance(2000);
        assertEquals(0, player.getCurrentPosition());

        player.setPlayWhenReady(true);
        advance(4000);
        assertEquals(4000, player.getCurrentPosition());
        // Waits until all 13 s are buffered. Loading runs on real threads and does not follow the
        // virtual clock, so without this wait the later 9000 ms advance could stall on buffering.
        waitFor(() -> player.getBufferedPosition() == 13000);
        player.setPlayWhenReady(false);
        advance(3000);
        assertEquals(4000, player.getCurrentPosition());

        player.setPlayWhenReady(true);
        // The 4000 ms already played plus 9000 ms reaches the 13000 ms duration exactly. The 3000
        // ms spent paused added nothing.
        advance(9000);
        assertEquals(ExoPlayer.STATE_ENDED, player.getPlaybackState());
        assertEquals(13000, player.getCurrentPosition());
        assertEquals(ExoPlayer.STATE_ENDED, (int) states.get(states.size() - 1));
    }

    @Test
    public void seekIsHonouredBeforeAndAfterPrepare() throws Exception {
        SimpleExoPlayer player = play(VideoServer.BASE + "DoneVideo/1.mp4", 5000);
        waitFor(() -> player.getPlaybackState() == ExoPlayer.STATE_READY);
        // The 5000 ms passed to play() becomes the position once the player is prepared.
        assertEquals(5000, player.getCurrentPosition());
        assertTrue(events.contains("seek"));

        events.clear();
        player.seekTo(player.getCurrentWindowIndex(), 10500);
        // One millisecond of idling delivers the discontinuity that seekTo posted. The list must
        // then hold exactly one "seek".
        advance(1);
        assertEquals(10500, player.getCurrentPosition());
        assertEquals(List.of("seek"), events);
        // Seeking past the end ends it; seeking back from the end plays on.
        player.seekTo(20000);
        // The state is ENDED straight away, with no idling in between.
        assertEquals(ExoPlayer.STATE_ENDED, player.getPlaybackState());
        player.seekTo(0);
        player.setPlayWhenReady(true);
        advance(1000);
        assertEquals(ExoPlayer.STATE_READY, player.getPlaybackState());
        // After seeking to 0 and playing 1000 ms of virtual time, the position is exactly 1000 and
        // the player is READY again.
        assertEquals(1000, player.getCurrentPosition());
    }

    @Test
    public void unreadableMediaReportsAnError() throws Exception {
        SimpleExoPlayer missing = play(VideoServer.BASE + "DoneVideo/99.mp4", 0);
        waitFor(() -> events.contains("error"));
        // After reporting the error, the player is back in IDLE.
        assertEquals(ExoPlayer.STATE_IDLE, missing.getPlaybackState());

        // Both players share the events list, so it is cleared; the second wait then sees only the
        // second player's error.
        events.clear();
        // The PNG is served normally but is not a video, which also ends in an error and IDLE.
        SimpleExoPlayer notVideo = play(VideoServer.BASE + "images/1.png", 0);
        waitFor(() -> events.contains("error"));
        assertEquals(ExoPlayer.STATE_IDLE, notVideo.getPlaybackState());
    }

    @Test
    public void cacheDownloadsThenServesTheLocalFile() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        VideoCache cache = new VideoCache.Builder(RuntimeEnvironment.getApplication()).cacheDir(dir).build();
        String url = VideoServer.BASE + "DoneVideo/7.mp4";
        List<Integer> percents = new ArrayList<>();
        assertFalse(cache.isCached(url));
        // Before caching, getProxyUrl gives back the remote URL unchanged.
        assertEquals(url, cache.getProxyUrl(url, true));
        // The listener collects progress percentages for this URL; the wait below needs a report
        // of 100.
        cache.registerCacheListener((file, u, percent) -> percents.add(percent), url);

        waitFor(() -> percents.contains(100));
        assertTrue(cache.isCached(url));
        File cached = new File(cache.getCachedPath(url));
        // Once the file is cached, the proxy URL is a file URI of the local copy, and its bytes
        // must equal the served file under stubs/server.
        assertEquals(Uri.fromFile(cached).toString(), cache.getProxyUrl(url, true));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/DoneVideo/7.mp4").toPath()), Files.readAllBytes(cached.toPath()));

        // The player plays the cached file through the proxy URL.
        SimpleExoPlayer player = play(cache.getProxyUrl(url, true), 0);
        waitFor(() -> player.getPlaybackState() == ExoPlayer.STATE_READY);
        assertEquals(17000, player.getDuration());
    }
}
