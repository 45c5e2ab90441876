/*
 * Runs one hazard-video question: a custom seek bar, play, pause and reset controls, and a "space"
 * tap that drops a flag at the current video time. The flag is scored 5 to 1 by which fifth of the
 * question's begin to end window it falls in, and 0 outside it. Playback uses an ExoPlayer built
 * on demand from a caching proxy URL. A self-reposting runnable moves the thumb, buffer bar and
 * score label while the player is neither idle nor ended. Flag time, score and wrong count live on
 * the shared QuestionVideo and are handed to the hosting activity when a result is revealed or
 * reset. The playing, stopped, dragging and playbackError flags gate most transitions, so button
 * handlers, lifecycle callbacks and player events must keep them in step.
 */
package app.wrongquestion;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.rey.material.widget.RelativeLayout;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.App;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionVideo;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.CustomTextView;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.ImageViewButton;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.LockableScrollView;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.wrong.WrongQuestAcitivty;

import app.base.BaseFragment;
import app.common.AdHelper;
import app.common.ClickListener;
import app.common.DownloadUtil;
import app.common.Preferences;

import videocache.DownloadListener;
import videocache.VideoCache;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

import com.squareup.picasso.Picasso;

import com.google.android.exoplayer2.DefaultLoadControl;

import quiz.data.QuizDatabase;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import com.google.android.exoplayer2.util.Util;

import java.io.File;

public class WrongQuestionVideoFragment extends BaseFragment {

    /**
     * Seeks the given player straight to the window and position and reports success, so
     * seekSafely never needs its fallback redraw while this dispatcher is installed.
     */
    public static final SeekDispatcher DEFAULT_SEEK_DISPATCHER = new SeekDispatcher() {

        @Override
        public boolean dispatchSeekTo(com.google.android.exoplayer2.ExoPlayer player, int windowIndex, long positionMs) {
            player.seekTo(windowIndex, positionMs);
            return true;
        }
        
    };

    /**
     * The shared question record. This fragment writes its flag time, score and wrong count, and
     * hands it to the activity through updateQuestion.
     */
    private QuestionVideo question;
    private int questionIndex;
    private SimpleExoPlayerView playerView;
    private SimpleExoPlayer player;
    private RelativeLayout guideButton, seekBarThumbBound, resetButtonLayout, pauseButtonLayout, playButtonLayout, spaceLayout;
    private ImageViewButton pauseButton, playButton, resetButton;
    /**
     * Position in ms read back from saved state in onCreate. onCreateView copies it into
     * resumePosition only when it is above zero and playback was active.
     */
    private long savedPosition = 0;
    /**
     * Play state kept by the controls, not read from the player. savePlaybackPosition and
     * resumePlayback act only while it is true, and onSaveInstanceState stores it so a recreated
     * fragment restarts playback.
     */
    private boolean playing = false;
    /**
     * Set to DEFAULT_SEEK_DISPATCHER in onCreateView; seekSafely routes every seek through it.
     */
    private SeekDispatcher seekDispatcher;
    /**
     * Proxy URL from the video cache, written by playVideo or playWrongVideo just before
     * preparePlayer reads it.
     */
    private String videoUrl;
    /**
     * Becomes true on the first player error, which triggers one rebuild. No code in this class
     * sets it back, so later errors show the error layout instead of retrying.
     */
    private boolean playbackError;
    /**
     * True when the video was already cached at start; it keeps the loading overlay hidden during
     * buffering.
     */
    private boolean offline = false;
    /**
     * When true, the play paths call stopPlayback instead of building a player. stopPlayback sets
     * it, and the play, reset and restore paths clear it.
     */
    private boolean stopped;
    /**
     * True between ACTION_DOWN and ACTION_UP or CANCEL on the thumb. While it is set,
     * updateProgress leaves the thumb and progress bar where the finger put them.
     */
    private boolean dragging;
    /**
     * Pixel measures for the seek track. The usable track is screenWidth minus twice
     * horizontalPadding minus thumbWidth, and dragOffset is the finger's distance from the thumb's
     * left edge at touch-down.
     */
    private int screenWidth, thumbWidth, dragOffset, horizontalPadding;

    private android.widget.RelativeLayout loadingLayout, errorLayout, fullScreenLayout, exitFullScreenLayout,
            resultItem, resultItemBound, adsContainer, seekBarThumb, seekBarParent, seekBarBuffer, seekBarCurrent, switchLayout;

    private ImageView flagImage, answerImage;
    private LinearLayout resultLayout, explanationLayout;
    private TextView explanationText;
    private CustomTextView guideText, answerDescriptionText, scoreResultText, scoreSwitchText, wrongCountText;
    private LottieAnimationView failedAnimation;
    private LockableScrollView scrollView;
    private SwitchCompat showScoreSwitch;

    public interface SeekDispatcher {
        boolean dispatchSeekTo(com.google.android.exoplayer2.ExoPlayer player, int windowIndex, long positionMs);
    }

    /**
     * Millisecond position applied by seekTo whenever a player is built or resumed. Pause,
     * lifecycle pause, thumb drops and reset update it.
     */
    long resumePosition = 0;

    /**
     * The built-in controller is switched off because the fragment draws its own buttons and seek
     * bar. This only creates the player; playVideo and playWrongVideo attach it to the view, seek
     * and prepare it.
     */
    private void initPlayer() {
        playerView.setUseController(false);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        player = ExoPlayerFactory.newSimpleInstance(getActivity(), trackSelector, loadControl);
    }

    /**
     * The argument keys written here are the ones onCreate reads back.
     */
    public static WrongQuestionVideoFragment newInstance(QuestionVideo question, int questionIndex) {
        final WrongQuestionVideoFragment wrongQuestionVideoFragment = new WrongQuestionVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("question", question);
        bundle.putInt("question_index", questionIndex);
        wrongQuestionVideoFragment.setArguments(bundle);
        return wrongQuestionVideoFragment;
    }

    /**
     * Re-reads the show_score preference into the switch. The null check lets it run before the
     * view exists.
     */
    public void syncShowScoreSwitch() {
        if (showScoreSwitch != null)
            showScoreSwitch.setChecked(Preferences.getBoolean("show_score", false));
    }

    /**
     * Pauses and releases the player, ignoring any exception. The player field keeps its value.
     */
    public void releasePlayer() {
        if (player != null) {
            try {
                player.setPlayWhenReady(false);
                player.release();
            } catch (Exception e) {
            }
        }
    }

    /**
     * updateProgress sets the enabled background only while playing past position zero with no
     * flag yet, the only state in which a space tap drops a flag.
     */
    public void setSpaceBackground(boolean isEnabled) {
        if (isEnabled) {
            if (spaceLayout != null) {
                spaceLayout.setBackgroundResource(R.drawable.background_button_space);
                spaceLayout.invalidate();
            }
        } else {
            if (spaceLayout != null) {
                spaceLayout.setBackgroundResource(R.drawable.background_button_space_disable);
                spaceLayout.invalidate();
            }
        }
    }

    /**
     * Acts only when the inflated layout has no guide button. Once a score is on screen, the
     * native ad is hidden and destroyed; otherwise an ad is loaded into the container.
     */
    public void updateAdsVisibility() {
        if (guideButton == null) {
            if (scoreResultText.getVisibility() == View.VISIBLE) {
                if (adsContainer != null) {
                    adsContainer.setVisibility(View.GONE);
                    destroyNativeAd(adsContainer);
                }
            } else {
                if (adsContainer != null) {
                    loadNativeAd(adsContainer);
                }
            }
        }
    }

    /**
     * Pauses and records the position only while playing is true, so callers that clear playing
     * must call this first, as the pause button does. onPause calls it without clearing playing,
     * which lets onResume restart playback.
     */
    public void savePlaybackPosition() {
        try {
            if (player != null && playing) {
                player.setPlayWhenReady(false);
                resumePosition = player == null ? 0 : player.getCurrentPosition();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a player for question.getVideoLink() on first use, or resumes the existing one. The
     * onPlayerError retry uses this path, while the play and reset buttons use playWrongVideo.
     */
    public void playVideo() {
        setErrorVisible(false);
        if (player == null) {
            // The player always reads through the cache proxy URL. Only the loading overlay and
            // the offline flag depend on whether the file is already cached.
            VideoCache cache = App.getCache(getActivity());
            videoUrl = cache.getProxyUrl(question.getVideoLink(), true);
            if (cache.isCached(question.getVideoLink())) {
                android.util.Log.e("jdoe.dev", "Playing Offline");
                offline = true;
                loadingLayout.setVisibility(View.GONE);
            } else {
                offline = false;
                loadingLayout.setVisibility(android.view.View.VISIBLE);
                // When the download reaches 100 percent, the URL is stored as a true preference
                // key.
                cache.registerCacheListener(new DownloadListener() {
                    @Override
                    public void onCacheAvailable(File file, String url, int percentDownloaded) {
                        Log.e("jdoe.dev", String.format("Playing Online: Downloaded %d%%", percentDownloaded));
                        if (percentDownloaded == 100) {
                            android.util.Log.e("jdoe.dev", "Playing Offline");
                            Preferences.putBoolean(url, true);
                        }
                    }
                }, question.getVideoLink());
            }
            // A detached fragment builds nothing. A stopped fragment goes through stopPlayback,
            // which puts the view back in its start or result state.
            if (getActivity() != null) {
                if (!stopped) {
                    setErrorVisible(false);
                    initPlayer();
                    playerView.setPlayer(player);
                    // Seeking before prepare makes the new player start at resumePosition. That is
                    // zero after a reset and the saved time after a pause or state restore.
                    player.seekTo(resumePosition);
                    preparePlayer(true);
                    addPlayerListener();
                } else {
                    stopPlayback();
                }
            }
        } else {
            // With an existing player, this hides the overlay and resumes from wherever playback
            // was paused.
            if (loadingLayout != null)
                loadingLayout.setVisibility(android.view.View.GONE);
            setErrorVisible(false);
            player.setPlayWhenReady(true);
            android.util.Log.e("jdoe.dev", "onPageSelected: play video " + questionIndex);
        }
    }

    /**
     * Follows the playVideo flow with three differences: the link is resolved from the question id
     * through DownloadUtil, the activity is told which question is selected, and the resume branch
     * sets the player on the view again.
     */
    public void playWrongVideo() {
        setErrorVisible(false);
        if (player == null) {
            String videoLink = DownloadUtil.getVideoUrl(getActivity(), question.getId());
            VideoCache cache = App.getCache(getActivity());
            ((WrongQuestAcitivty)getActivity()).selectQuestion(question);
            videoUrl = cache.getProxyUrl(videoLink, true);
            if (cache.isCached(videoLink)) {
                offline = true;
                android.util.Log.e("jdoe.dev", "Playing Offline");
                loadingLayout.setVisibility(android.view.View.GONE);
            } else {
                offline = false;
                loadingLayout.setVisibility(android.view.View.VISIBLE);
                cache.registerCacheListener(new DownloadListener() {
                    @Override
                    public void onCacheAvailable(File file, String url, int percentDownloaded) {
                        Log.e("jdoe.dev", String.format("Playing Online: Downloaded %d%%", percentDownloaded));
                        if (percentDownloaded == 100) {
                            android.util.Log.e("jdoe.dev", "Playing Offline");
                            Preferences.putBoolean(url, true);
                        }
                    }
                }, videoLink);
            }
            if (getActivity() != null) {
                if (stopped == false) {
                    setErrorVisible(false);
                    initPlayer();
                    playerView.setPlayer(player);
                    player.seekTo(resumePosition);
                    preparePlayer(true);
                    addPlayerListener();
                } else {
                    stopPlayback();
                }
            }
        } else {
            if (loadingLayout != null)
                loadingLayout.setVisibility(android.view.View.GONE);
            setErrorVisible(false);
            playerView.setPlayer(player);
            player.setPlayWhenReady(true);
            android.util.Log.e("jdoe.dev", "onPageSelected: play video " + questionIndex);
        }
    }

    /**
     * Called from onResume. The seek to resumePosition runs whenever a player exists, but playback
     * restarts only if playing is still true, which onPause leaves unchanged.
     */
    public void resumePlayback() {
        try {
            if (player != null) {
                player.seekTo(resumePosition);
            }
            if (player != null && playing) {
                player.setPlayWhenReady(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Scores the flag time against five equal bands of the begin to end window, from 5 for the
     * earliest band down to 1. Example: begin 100 and end 600 give bands of 100, so a flag at 250
     * falls in [200, 300) and scores 4. Integer division drops the remainder: end 604 still gives
     * bands of 100, so a flag at 600 to 603 scores 0, as does one before begin.
     */
    public int calculateScore(boolean saveResult) {
        int score = 0;
        if (question.getTimeSelectedWrong() > 0) {
            int segment_score = (question.getEnd_pos() - question.getBegin_pos()) / 5;
            if (question.getTimeSelectedWrong() >= question.getBegin_pos() && question.getTimeSelectedWrong() < question.getBegin_pos() + segment_score) {
                score = 5;
            } else if (question.getTimeSelectedWrong() >= question.getBegin_pos() + segment_score && question.getTimeSelectedWrong() < question.getBegin_pos() + segment_score * 2) {
                score = 4;
            } else if (question.getTimeSelectedWrong() >= question.getBegin_pos() + segment_score * 2 && question.getTimeSelectedWrong() < question.getBegin_pos() + segment_score * 3) {
                score = 3;
            } else if (question.getTimeSelectedWrong() >= question.getBegin_pos() + segment_score * 3 && question.getTimeSelectedWrong() < question.getBegin_pos() + segment_score * 4) {
                score = 2;
            } else if (question.getTimeSelectedWrong() >= question.getBegin_pos() + segment_score * 4 && question.getTimeSelectedWrong() < question.getBegin_pos() + segment_score * 5) {
                score = 1;
            }
            // The stored score changes only when a flag exists and saveResult is true. With no
            // flag, the method returns 0 and leaves the question untouched.
            if (saveResult) {
                question.setScore(score);
            }
        }
        return score;
    }

    /**
     * Called from the progress loop while a flag exists. It finds the band the playhead is in and
     * snaps the position to that band's start. With show_score on, the video pauses on entering
     * each new band and the label shows that band's score.
     */
    public void updateScore(long currentPlayerPosition) {
        int calculated = 0;
        // Player milliseconds are divided by 10 to match the units of begin_pos and end_pos.
        // Example: 2550 ms becomes 255; with begin 100 and bands of 100 that is the score-4 band,
        // snapped to 200.
        currentPlayerPosition = currentPlayerPosition / 10;
        if (currentPlayerPosition > 0) {
            int segment_score = (question.getEnd_pos() - question.getBegin_pos()) / 5;
            if (currentPlayerPosition >= question.getBegin_pos() && currentPlayerPosition < question.getBegin_pos() + segment_score) {
                calculated = 5;
                currentPlayerPosition = question.getBegin_pos();
            } else if (currentPlayerPosition >= question.getBegin_pos() + segment_score && currentPlayerPosition < question.getBegin_pos() + segment_score * 2) {
                calculated = 4;
                currentPlayerPosition = question.getBegin_pos() + segment_score;
            } else if (currentPlayerPosition >= question.getBegin_pos() + segment_score * 2 && currentPlayerPosition < question.getBegin_pos() + segment_score * 3) {
                calculated = 3;
                currentPlayerPosition = question.getBegin_pos() + segment_score * 2;
            } else if (currentPlayerPosition >= question.getBegin_pos() + segment_score * 3 && currentPlayerPosition < question.getBegin_pos() + segment_score * 4) {
                calculated = 2;
                currentPlayerPosition = question.getBegin_pos() + segment_score * 3;
            } else if (currentPlayerPosition >= question.getBegin_pos() + segment_score * 4 && currentPlayerPosition < question.getBegin_pos() + segment_score * 5) {
                calculated = 1;
                currentPlayerPosition = question.getBegin_pos() + segment_score * 4;
            }
        }
        // The pause happens only while playing, after the result is shown, and when the label
        // differs from the band's score, so resuming within the same band does not stop again. The
        // seek target is the band start times 10 plus 10 ms; for example, 200 becomes 2010 ms.
        if (calculated != 0 && Preferences.getBoolean("show_score", false) && question.getTimeSelectedWrong() > 0 && scoreResultText.getVisibility() == android.view.View.VISIBLE && playing && !scoreSwitchText.getText().equals(calculated + " điểm")) {
            scoreSwitchText.setText(calculated + " điểm");
            playButton.setEnabled(true);
            pauseButton.setEnabled(false);
            resetButton.setEnabled(true);
            // savePlaybackPosition must run while playing is still true, or it would neither pause
            // nor record the position.
            savePlaybackPosition();
            playing = false;
            seekAndPause(currentPlayerPosition * 10 + 10);
        } else if (calculated == 0) {
            scoreSwitchText.setText("0 điểm");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from newInstance. Flag, score and reset actions mutate this question
        // object.
        question = getArguments().getParcelable("question");
        questionIndex = getArguments().getInt("question_index");
        // The keys match onSaveInstanceState. A restored playing flag makes onCreateView restart
        // playback.
        if (savedInstanceState != null) {
            playing = savedInstanceState.getBoolean("isPlayingVideo");
            savedPosition = savedInstanceState.getLong("currentPosition");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Marks the view as present so stopPlayback knows it may touch the widgets.
        isViewCreated = true;
        thumbWidth = DownloadUtil.dpToPx(getActivity(), 4);
        // Track length in pixels: screen width minus 16 dp on each side, minus the thumb. Example:
        // 1080 px at density 3 gives 1080 - 96 - 12 = 972. positionToPixels and positionFromX use
        // the same width.
        final int totalSpace = DownloadUtil.getScreenWidth(getActivity()) - DownloadUtil.dpToPx(getActivity(), 16) * 2 - thumbWidth;

        View view = inflater.inflate(R.layout.fragment_question_wrong, container, false);

        scrollView = view.findViewById(R.id.scrollView);
        playerView = view.findViewById(R.id.videoView);
        seekDispatcher = DEFAULT_SEEK_DISPATCHER;
        loadingLayout = view.findViewById(R.id.rltLoading);
        errorLayout = view.findViewById(R.id.rltError);
        failedAnimation = view.findViewById(R.id.animFailed);
        guideText = view.findViewById(R.id.tvGuideStart);
        scoreResultText = view.findViewById(R.id.tvResultScore);
        resultItemBound = view.findViewById(R.id.resultItemBound);
        resultItem = view.findViewById(R.id.resultItem);
        seekBarThumbBound = view.findViewById(R.id.rltSeekBarThumbBound);
        seekBarThumb = view.findViewById(R.id.rltSeekBarThumb);
        seekBarParent = view.findViewById(R.id.rltSeekBarParrent);
        seekBarBuffer = view.findViewById(R.id.rltSeekBarBuffer);
        seekBarCurrent = view.findViewById(R.id.rltSeekBarCurrent);
        flagImage = view.findViewById(R.id.imgFlag);
        resultLayout = view.findViewById(R.id.lnResult);
        answerDescriptionText = view.findViewById(R.id.textDesAnswer);
        answerImage = view.findViewById(R.id.imgDesAnswer);
        explanationLayout = view.findViewById(R.id.rltExplaintion);
        explanationText = view.findViewById(R.id.textDesExplaintion);
        fullScreenLayout = view.findViewById(R.id.rltFullScreen);
        exitFullScreenLayout = view.findViewById(R.id.rltExitFullScreen);
        guideButton = view.findViewById(R.id.btn_guide);
        switchLayout = view.findViewById(R.id.lnSwitch);
        showScoreSwitch = view.findViewById(R.id.swShowScore);
        scoreSwitchText = view.findViewById(R.id.tvScoreSwitch);
        adsContainer = view.findViewById(R.id.container_ads_native);
        wrongCountText = view.findViewById(R.id.tvCountWrong);

        pauseButton = view.findViewById(R.id.imgPause);
        playButton = view.findViewById(R.id.imgPlay);
        resetButton = view.findViewById(R.id.imgReset);

        resetButtonLayout = view.findViewById(R.id.rltReset);
        playButtonLayout = view.findViewById(R.id.rltPlay);
        pauseButtonLayout = view.findViewById(R.id.rltPause);
        spaceLayout = view.findViewById(R.id.rltSpace);

        // The switch mirrors the show_score preference and writes every change back; updateScore
        // and syncShowScoreSwitch read that value.
        showScoreSwitch.setChecked(Preferences.getBoolean("show_score", false));
        showScoreSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.putBoolean("show_score", isChecked);
            }
        });

        // For non-pro users the switch is disabled and this overlay is shown to catch taps and
        // open the activity's dialog. For pro users the overlay is hidden.
        RelativeLayout lnSwitchClick = view.findViewById(R.id.lnSwitchClick);
        if (AdHelper.isPro(getActivity())) {
            showScoreSwitch.setEnabled(true);
            lnSwitchClick.setVisibility(View.GONE);
        } else {
            showScoreSwitch.setEnabled(false);
            lnSwitchClick.setVisibility(View.VISIBLE);
        }

        lnSwitchClick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!AdHelper.isPro(getActivity()))
                    ((BaseActivity) getActivity()).showVideoStopDialog();
            }
        });
        // Toggling from the row goes through setChecked, so the switch listener is what persists
        // the new value.
        switchLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showScoreSwitch.setChecked(!Preferences.getBoolean("show_score", false));
            }
        });

        // The result bar marks the scored window on the track. Its margin is begin * totalSpace /
        // total_length and its width is (end - begin) * totalSpace / total_length. Example: total
        // 6000, begin 1500, end 2000 and 972 px give a margin of 243 and a width of 81.
        android.widget.RelativeLayout.LayoutParams layoutParamsFinishTime = (android.widget.RelativeLayout.LayoutParams) resultItem.getLayoutParams();
        layoutParamsFinishTime.setMarginStart(question.getBegin_pos() * totalSpace / question.getTotal_length());
        layoutParamsFinishTime.width = (question.getEnd_pos() - question.getBegin_pos()) * totalSpace / question.getTotal_length();
        // The computed params reach the view only through this runnable, 100 ms later.
        resultItem.postDelayed(new Runnable() {
            public void run() {
                resultItem.setLayoutParams(layoutParamsFinishTime);
                resultItem.invalidate();
            }
        }, 100);
        
        screenWidth = DownloadUtil.getScreenWidth(getActivity());
        horizontalPadding = DownloadUtil.dpToPx(getActivity(), 16);
        // The thumb width is fixed at 4 dp and applied with the same delay.
        android.widget.RelativeLayout.LayoutParams thumbParams = (android.widget.RelativeLayout.LayoutParams) seekBarThumb.getLayoutParams();
        thumbParams.width = thumbWidth;
        seekBarThumb.postDelayed(new Runnable() {
            public void run() {
                seekBarThumb.setLayoutParams(thumbParams);
                seekBarThumb.invalidate();
            }
        }, 100);
        
        if (wrongCountText != null) {
            wrongCountText.setText("Bạn đã làm sai tình huống: " + question.getWrong() + " lần");
        }
        
        // With a flag from an earlier attempt, the fragment opens straight in the result state:
        // stored score, flag, switch row, guide button and answer explanation shown, and the ad
        // removed.
        if (question.getTimeSelectedWrong() > 0) {
            scoreResultText.setText("Kết quả của bạn: " + question.getScore() + "/5 điểm");
            scoreResultText.setVisibility(android.view.View.VISIBLE);
            if (adsContainer != null) {
                adsContainer.setVisibility(View.GONE);
                destroyNativeAd(adsContainer);
            }
            switchLayout.setVisibility(android.view.View.VISIBLE);
            if (guideButton != null) {
                guideButton.setVisibility(android.view.View.VISIBLE);
            }
            resultItem.setVisibility(android.view.View.VISIBLE);
            guideText.setText("Vui lòng bấm nút \"Phát video\" ở bên dưới để xem lại bài học và giải thích chi tiết đáp án");
            guideText.setVisibility(android.view.View.VISIBLE);

            android.widget.RelativeLayout.LayoutParams layoutParam = (android.widget.RelativeLayout.LayoutParams) flagImage.getLayoutParams();
            // The flag's left margin is 48 dp plus the flag's pixel offset on the track, minus 32
            // dp * 10 / 192. Example at density 3, with total 6000 and 972 px: a flag at 1750
            // gives 144 + 283 - 5 = 422.
            layoutParam.leftMargin = DownloadUtil.dpToPx(getActivity(), 48) + question.getTimeSelectedWrong() * totalSpace / question.getTotal_length() - (DownloadUtil.dpToPx(getActivity(), 32) * 10) / (48 * 4);
            flagImage.setLayoutParams(layoutParam);
            flagImage.setVisibility(android.view.View.VISIBLE);
            resultItemBound.invalidate();
            setSpaceBackground(false);
            // Pause starts disabled because nothing is playing yet.
            pauseButton.setEnabled(false);

            if (question.getImageDescription() != null && question.getImageDescription().isEmpty() == false) {
                if (resultLayout != null)
                    resultLayout.setVisibility(android.view.View.VISIBLE);
                if (answerDescriptionText != null)
                    answerDescriptionText.setText(question.getImageDescription());
                if (answerImage != null) {
                    // A cached webp named after the question id is preferred; otherwise Picasso
                    // loads the question's image URI.
                    File mFilePhotoTmp = new File(getActivity().getCacheDir().toString() + "/img_app/doneimg/TH" + question.getId() + ".webp");
                    if (mFilePhotoTmp.exists() == true) {
                        Uri picUri = Uri.fromFile(mFilePhotoTmp);
                        Picasso.with(getActivity()).load(picUri).into(answerImage);
                    } else {
                        Picasso.with(getActivity()).load(Uri.parse(question.getImage())).into(answerImage);
                    }
                }
                if (question.getExplantion() != null && question.getExplantion().isEmpty() == false) {
                    if (explanationLayout != null)
                        explanationLayout.setVisibility(android.view.View.VISIBLE);
                    if (explanationText != null)
                        explanationText.setText(question.getExplantion());
                } else {
                    if (explanationLayout != null)
                        explanationLayout.setVisibility(android.view.View.GONE);
                }
            }
        } else {
            // With no flag yet, only play is enabled until a video has started.
            guideText.setText("Vui lòng bấm nút \"Phát video\" ở bên dưới bắt đầu học");
            guideText.setVisibility(android.view.View.VISIBLE);
            setSpaceBackground(false);
            pauseButton.setEnabled(false);
            resetButton.setEnabled(false);
        }

        // Ignored while already playing. stopped is cleared first so that playWrongVideo builds or
        // resumes the player instead of routing to stopPlayback.
        playButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (playing == false) {
                    stopped = false;
                    playing = true;
                    playButton.setEnabled(false);
                    pauseButton.setEnabled(true);
                    resetButton.setEnabled(true);
                    guideText.setVisibility(android.view.View.GONE);
                    playWrongVideo();
                }
            }
        });

        // savePlaybackPosition runs before playing is cleared because it does nothing once playing
        // is false.
        pauseButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (playing) {
                    playButton.setEnabled(true);
                    pauseButton.setEnabled(false);
                    resetButton.setEnabled(true);
                    savePlaybackPosition();
                    playing = false;
                }
            }
        });

        // Restarts the attempt from zero. The flag and score are wiped, the result views are
        // hidden, and the cleared question is pushed to the activity.
        resetButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // seekAndPause dereferences player, hence the null check. It also clears playing,
                // which is set back to true below after playWrongVideo has resumed playback.
                if (player != null) {
                    seekAndPause(0);
                }
                // resumePosition must be zero before playWrongVideo so that a newly built player
                // starts at the beginning.
                resumePosition = 0;
                stopped = false;
                playWrongVideo();
                question.setTimeSelectedWrong(0);
                flagImage.setVisibility(android.view.View.INVISIBLE);
                resultItem.setVisibility(android.view.View.INVISIBLE);
                scoreResultText.setVisibility(android.view.View.GONE);
                // In portrait the switch row leaves the layout; in landscape it keeps its space
                // but is hidden.
                if (DownloadUtil.isPortrait(getActivity())) {
                    switchLayout.setVisibility(android.view.View.GONE);
                } else {
                    switchLayout.setVisibility(android.view.View.INVISIBLE);
                }
                if (guideButton != null) {
                    guideButton.setVisibility(android.view.View.GONE);
                }
                if (resultLayout != null) {
                    resultLayout.setVisibility(android.view.View.GONE);
                }
                playing = true;
                playButton.setEnabled(false);
                pauseButton.setEnabled(true);
                resetButton.setEnabled(true);
                guideText.setVisibility(android.view.View.GONE);
                question.setScore(0);
                question.setTimeSelectedWrong(0);
                ((WrongQuestAcitivty) getActivity()).updateQuestion(question, questionIndex);
                // With the score hidden again, updateAdsVisibility reloads the native ad when the
                // layout has no guide button.
                updateAdsVisibility();
            }
        });
        
        // Drops the flag at the current playhead, once per attempt and only while playing.
        spaceLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                long currentPlayerPosition = player == null ? 0 : player.getCurrentPosition();
                if (playing && currentPlayerPosition > 0 && question.getTimeSelectedWrong() == 0) {
                    // The flag time is derived from the pixel offset, so it is rounded to the
                    // track's pixel resolution. Example: 17500 ms of 60000 on 972 px gives 283 px,
                    // stored as 283 * 6000 / 972 = 1746 in total_length units.
                    int widthContent = positionToPixels(currentPlayerPosition);
                    android.widget.RelativeLayout.LayoutParams layoutParam = (android.widget.RelativeLayout.LayoutParams) flagImage.getLayoutParams();
                    layoutParam.leftMargin = DownloadUtil.dpToPx(getActivity(), 48) + widthContent - (DownloadUtil.dpToPx(getActivity(), 32) * 10)/ (48 * 4);
                    flagImage.setLayoutParams(layoutParam);
                    flagImage.setVisibility(android.view.View.VISIBLE);
                    resultItemBound.invalidate();
                    question.setTimeSelectedWrong(widthContent*question.getTotal_length()/totalSpace);
                    setSpaceBackground(false);
                    // A scoring flag sets the wrong count to zero and writes it to the database at
                    // once, whether or not the result is shown yet.
                    if (calculateScore(false) != 0) {
                        question.setWrong(0);
                        new QuizDatabase(getContext()).updateWrongCount(question);
                    }
                }
                // Once a flag is placed, the result is shown on tap only when the preference allows
                // it. Otherwise it appears when playback ends or stops.
                if (Preferences.isShowResultEnabled() && question.getTimeSelectedWrong() > 0) {
                    resultItem.setVisibility(android.view.View.VISIBLE);
                    // calculateScore(true) stores the score on the question before the activity
                    // receives it.
                    scoreResultText.setText("Kết quả của bạn: " + calculateScore(true) + "/5 điểm");
                    scoreResultText.setVisibility(android.view.View.VISIBLE);
                    if (adsContainer != null) {
                        adsContainer.setVisibility(View.GONE);
                        destroyNativeAd(adsContainer);
                    }
                    switchLayout.setVisibility(android.view.View.VISIBLE);
                    if (guideButton != null) {
                        guideButton.setVisibility(android.view.View.VISIBLE);
                    }
                    WrongQuestAcitivty act = (WrongQuestAcitivty) getActivity();
                    if (act != null) {
                        act.updateQuestion(question, questionIndex);
                    }
                    if (question.getImageDescription() != null && question.getImageDescription().isEmpty() == false) {
                        if (resultLayout != null)
                            resultLayout.setVisibility(android.view.View.VISIBLE);
                        if (answerDescriptionText != null)
                            answerDescriptionText.setText(question.getImageDescription());
                        if (answerImage != null) {
                            File mFilePhotoTmp = new File(getActivity().getCacheDir().toString() + "/img_app/doneimg/TH" + question.getId() + ".webp");
                            if (mFilePhotoTmp.exists() == true) {
                                Uri picUri = Uri.fromFile(mFilePhotoTmp);
                                Picasso.with(getActivity()).load(picUri).into(answerImage);
                            } else {
                                Picasso.with(getActivity()).load(Uri.parse(question.getImage())).into(answerImage);
                            }
                        }
                        if (question.getExplantion() != null && question.getExplantion().isEmpty() == false) {
                            if (explanationLayout != null)
                                explanationLayout.setVisibility(android.view.View.VISIBLE);
                            if (explanationText != null)
                                explanationText.setText(question.getExplantion());
                        } else {
                            if (explanationLayout != null)
                                explanationLayout.setVisibility(android.view.View.GONE);
                        }
                        // The scroll is posted so that it runs after the current pass, once the
                        // result views have been made visible.
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.fullScroll(View.FOCUS_DOWN);
                                }
                            });
                        }
                    }
                }
            }
        });
        
        // Drag handler for the seek thumb. The finger's raw x minus dragOffset gives the thumb's
        // left margin, which is clamped to the track. The player is seeked and paused when the
        // finger lifts or the gesture is cancelled.
        seekBarThumbBound.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                final int x = (int) event.getRawX();
                final android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) v.getLayoutParams();
                final android.widget.RelativeLayout.LayoutParams currentProgressParams = (android.widget.RelativeLayout.LayoutParams) seekBarCurrent.getLayoutParams();

                // This is computed before the switch, so on ACTION_DOWN it uses the previous
                // dragOffset. DOWN does not apply the value.
                int dragPosition = x - dragOffset;
                if (dragPosition < 0) {
                    dragPosition = 0;
                }
                // Clamps to [0, screenWidth - thumbWidth - 2 * horizontalPadding], the same range
                // positionFromX divides by.
                if (dragPosition > screenWidth - thumbWidth - horizontalPadding * 2) {
                    dragPosition = screenWidth - thumbWidth - horizontalPadding * 2;
                }

                long newPosition = positionFromX(dragPosition);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        dragging = true;
                        // Remembers where within the thumb the finger landed, so later moves keep
                        // that offset instead of jumping the thumb's edge to the finger.
                        dragOffset = x - layoutParams.leftMargin;
                        break;
                    case MotionEvent.ACTION_UP:
                        ((WrongQuestAcitivty) getActivity()).setPagingEnabled(true);
                        // dragging is cleared before the check below, so a release always seeks
                        // and pauses when a player exists, and updateProgress may move the thumb
                        // again.
                        dragging = false;
                        layoutParams.leftMargin = dragPosition;
                        currentProgressParams.width = dragPosition;
                        seekBarCurrent.setLayoutParams(currentProgressParams);
                        v.setLayoutParams(layoutParams);
                        if (player != null && dragging == false) {
                            seekAndPause(newPosition);
                            resumePosition = newPosition;
                        }
                        if (scrollView != null) {
                            scrollView.setScrollingEnabled(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        ((WrongQuestAcitivty) getActivity()).setPagingEnabled(false);
                        // Paging and vertical scrolling are locked during a move so that the
                        // gesture only moves the thumb.
                        if (scrollView != null) {
                            scrollView.setScrollingEnabled(false);
                        }
                        layoutParams.leftMargin = dragPosition;
                        currentProgressParams.width = dragPosition;
                        seekBarCurrent.setLayoutParams(currentProgressParams);

                        v.setLayoutParams(layoutParams);
                        // After a normal ACTION_DOWN, dragging is true here, so moves update only
                        // the visuals and the seek waits for release.
                        if (player != null && dragging == false) {
                            seekAndPause(newPosition);
                            resumePosition = newPosition;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((WrongQuestAcitivty) getActivity()).setPagingEnabled(true);
                        // Cancel is handled like release: paging and scrolling come back, and the
                        // last clamped position is sought.
                        dragging = false;
                        layoutParams.leftMargin = dragPosition;
                        currentProgressParams.width = dragPosition;
                        seekBarCurrent.setLayoutParams(currentProgressParams);
                        v.setLayoutParams(layoutParams);
                        if (player != null && dragging == false) {
                            seekAndPause(newPosition);
                            resumePosition = newPosition;
                        }
                        if (scrollView != null) {
                            scrollView.setScrollingEnabled(true);
                        }
                        break;
                    // Other actions are not consumed.
                    default:
                        return false;
                }
                seekBarParent.invalidate();
                return true;
            }
        });

        // Switching orientation is left to the activity.
        if (fullScreenLayout != null) {
            fullScreenLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (getActivity() != null)
                        ((WrongQuestAcitivty) getActivity()).setLandscape(true);
                }
            });
        }

        if (exitFullScreenLayout != null) {
            exitFullScreenLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (getActivity() != null)
                        ((WrongQuestAcitivty) getActivity()).setLandscape(false);
                }
            });
        }

        if (scrollView != null) {
            OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        }

        // If state was saved while playing, playback restarts from the saved position, as a
        // play-button press would.
        if (playing) {
            if (savedPosition > 0) {
                resumePosition = savedPosition;
            }
            stopped = false;
            playing = true;
            playButton.setEnabled(false);
            pauseButton.setEnabled(true);
            resetButton.setEnabled(true);
            guideText.setVisibility(android.view.View.GONE);
            playWrongVideo();
        }
        if (guideButton != null) {
            guideButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showExplanationDialog();
                }
            });
        }
        // Tapping the answer image opens AdHelper's answer dialog for this question.
        if (answerImage != null) {
            answerImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AdHelper.showAnswerDoneDialog((WrongQuestAcitivty) getActivity(), question);
                }
            });
        }
        // The initial ad state matches whether a result is already visible.
        updateAdsVisibility();
        return view;
    }

    /**
     * Tells the activity to drop this index, then releases the player and the native ad.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        WrongQuestAcitivty act = (WrongQuestAcitivty) getActivity();
        if (act != null) {
            act.removeFragment(questionIndex);
        }
        releasePlayer();
        destroyNativeAd(adsContainer);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once this is false, stopPlayback resets the player and flags but leaves the widgets
        // alone.
        isViewCreated = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses and records the position without clearing playing, so onResume can continue.
        savePlaybackPosition();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumePlayback();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isPlayingVideo", playing);
        // The position is read from the player, so it is 0 when no player exists even if
        // resumePosition holds a time.
        outState.putLong("currentPosition", (player == null) ? 0 : player.getCurrentPosition());
    }

    /**
     * Bottom dialog that repeats the result: score, answer image and text, and explanation. Its
     * content is filled only when the question has an image description. calculateScore(true)
     * stores the score on the question as a side effect.
     */
    public void showExplanationDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.layout_result_question_explantion);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // In landscape the width is two thirds of the longer screen side, whichever side the
        // screen reports as width. Example: 2340 by 1080 gives 1560 px. If sizing throws, the
        // window wraps its content.
        if (DownloadUtil.isPortrait(getActivity())) {
            dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        } else {
            try {
                int width = 0;
                if (DownloadUtil.getScreenWidth(getActivity()) < DownloadUtil.getScreenHeight(getActivity())) {
                    width = DownloadUtil.getScreenHeight(getActivity()) * 2 / 3;
                } else {
                    width = DownloadUtil.getScreenWidth(getActivity()) * 2 / 3;
                }
                dialog.getWindow().setLayout(width, FrameLayout.LayoutParams.WRAP_CONTENT);
            } catch (Exception e) {
                dialog.getWindow().setLayout(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }
        }
        LinearLayout resultLayout = dialog.findViewById(R.id.lnResult);
        CustomTextView answerDescriptionText = dialog.findViewById(R.id.textDesAnswer);
        ImageView answerImage = dialog.findViewById(R.id.imgDesAnswer);
        LinearLayout explanationLayout = dialog.findViewById(R.id.rltExplaintion);
        TextView explanationText = dialog.findViewById(R.id.textDesExplaintion);
        TextView scoreResultText = dialog.findViewById(R.id.tvResultScore);
        if (question.getImageDescription() != null && question.getImageDescription().isEmpty() == false) {
            if (scoreResultText != null) {
                scoreResultText.setText("Kết quả của bạn: " + calculateScore(true) + "/5 điểm");
                scoreResultText.setVisibility(android.view.View.VISIBLE);
            }
            if (resultLayout != null)
                resultLayout.setVisibility(android.view.View.VISIBLE);
            if (answerDescriptionText != null)
                answerDescriptionText.setText(question.getImageDescription());
            if (answerImage != null) {
                File mFilePhotoTmp = new File(getActivity().getCacheDir().toString() + "/img_app/doneimg/TH" + question.getId() + ".webp");
                if (mFilePhotoTmp.exists() == true) {
                    Uri picUri = Uri.fromFile(mFilePhotoTmp);
                    Picasso.with(getActivity()).load(picUri).into(answerImage);
                } else {
                    Picasso.with(getActivity()).load(Uri.parse(question.getImage())).into(answerImage);
                }
            }
            if (question.getExplantion() != null && question.getExplantion().isEmpty() == false) {
                if (explanationLayout != null)
                    explanationLayout.setVisibility(android.view.View.VISIBLE);
                if (explanationText != null)
                    explanationText.setText(question.getExplantion());
            } else {
                if (explanationLayout != null)
                    explanationLayout.setVisibility(android.view.View.GONE);
            }
        }
        // Done closes the dialog only if it is still showing.
        CustomTextView doneButton = dialog.findViewById(R.id.btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            }
        });
        dialog.show();
    }

    /**
     * The failure animation runs only while the error layout is visible.
     */
    public void setErrorVisible(boolean show) {
        if (show) {
            if (errorLayout != null)
                errorLayout.setVisibility(android.view.View.VISIBLE);
            if (failedAnimation != null)
                failedAnimation.playAnimation();
        } else {
            if (errorLayout != null)
                errorLayout.setVisibility(android.view.View.GONE);
            if (failedAnimation != null)
                failedAnimation.pauseAnimation();
        }
    }

    /**
     * Tears playback down and leaves the view in either the start state or the result state.
     * Setting stopped first makes any later play call route back here instead of building a
     * player.
     */
    public void stopPlayback() {
        setErrorVisible(false);
        stopped = true;
        if (getActivity() != null) {
            loadingLayout.setVisibility(android.view.View.GONE);
        }
        // seekAndPause needs the player, so it runs before release. The field is then nulled so
        // the next play builds a fresh player.
        if (player != null) {
            seekAndPause(0);
            player.setPlayWhenReady(false);
            try {
                player.release();
                player = null;
            } catch (Exception e) {
            }
        }
        playing = false;
        // Without a view, the widgets below are not touched; only the player and flags have been
        // reset.
        if (isViewCreated == false) {
            return;
        }
        // A flag whose result was not yet on screen is discarded, so that attempt is not scored.
        if (question != null && question.getTimeSelectedWrong() > 0 && scoreResultText.getVisibility() != android.view.View.VISIBLE) {
            question.setTimeSelectedWrong(0);
            question.setScore(0);
        }
        // Reached only when the result was already visible. The score is recomputed and stored,
        // the activity is updated, and the result views are redrawn.
        if (question != null && question.getTimeSelectedWrong() > 0) {
            WrongQuestAcitivty act = (WrongQuestAcitivty) getActivity();
            if (act != null) {
                calculateScore(true);
                act.updateQuestion(question, questionIndex);
            }
            scoreResultText.setText("Kết quả của bạn: " + question.getScore() + "/5 điểm");
            scoreResultText.setVisibility(android.view.View.VISIBLE);
            if (adsContainer != null) {
                adsContainer.setVisibility(View.GONE);
                destroyNativeAd(adsContainer);
            }
            switchLayout.setVisibility(android.view.View.VISIBLE);
            if (guideButton != null) {
                guideButton.setVisibility(android.view.View.VISIBLE);
            }
            resultItem.setVisibility(android.view.View.VISIBLE);
            guideText.setText("Vui lòng bấm nút \"Phát video\" ở bên dưới để xem lại bài học và giải thích chi tiết đáp án");
            guideText.setVisibility(android.view.View.VISIBLE);
            resultItemBound.invalidate();
            setSpaceBackground(false);
            pauseButton.setEnabled(false);
            playButton.setEnabled(true);
            if (question.getImageDescription() != null && question.getImageDescription().isEmpty() == false) {
                if (resultLayout != null)
                    resultLayout.setVisibility(android.view.View.VISIBLE);
                if (answerDescriptionText != null)
                    answerDescriptionText.setText(question.getImageDescription());
                if (answerImage != null) {
                    File mFilePhotoTmp = new File(getActivity().getCacheDir().toString() + "/img_app/doneimg/TH" + question.getId() + ".webp");
                    if (mFilePhotoTmp.exists() == true) {
                        Uri picUri = Uri.fromFile(mFilePhotoTmp);
                        Picasso.with(getActivity()).load(picUri).into(answerImage);
                    } else {
                        Picasso.with(getActivity()).load(Uri.parse(question.getImage())).into(answerImage);
                    }
                }
                if (question.getExplantion() != null && question.getExplantion().isEmpty() == false) {
                    if (explanationLayout != null)
                        explanationLayout.setVisibility(android.view.View.VISIBLE);
                    if (explanationText != null)
                        explanationText.setText(question.getExplantion());
                } else {
                    if (explanationLayout != null)
                        explanationLayout.setVisibility(android.view.View.GONE);
                }
            }
        } else if(question != null) {
            // With no flag, the view returns to the start state: play enabled, pause and reset
            // disabled.
            flagImage.setVisibility(android.view.View.INVISIBLE);
            guideText.setText("Vui lòng bấm nút \"Phát video\" ở bên dưới bắt đầu học");
            guideText.setVisibility(android.view.View.VISIBLE);
            scoreResultText.setVisibility(android.view.View.GONE);
            if (DownloadUtil.isPortrait(getActivity())) {
                switchLayout.setVisibility(android.view.View.GONE);
            } else {
                switchLayout.setVisibility(android.view.View.INVISIBLE);
            }
            if (guideButton != null) {
                guideButton.setVisibility(android.view.View.GONE);
            }
            if (resultLayout != null) {
                resultLayout.setVisibility(android.view.View.GONE);
            }
            setSpaceBackground(false);
            playButton.setEnabled(true);
            pauseButton.setEnabled(false);
            resetButton.setEnabled(false);
        }
    }

    /**
     * Maps a thumb offset in pixels to a player position over a track of screenWidth - 2 *
     * horizontalPadding - thumbWidth. Example: 486 px on a 972 px track with duration 60000 gives
     * 30000.
     */
    private long positionFromX(int left) {
        // Without a player or known duration the result is 0. Otherwise it is capped at duration -
        // 1 so a seek never lands at or past the end.
        final long duration = (player == null) ? C.TIME_UNSET : player.getDuration();
        long seekTo = left * duration / (screenWidth - horizontalPadding * 2 - thumbWidth);
        if (duration == C.TIME_UNSET) {
            seekTo = 0;
        } else if (seekTo >= duration) {
            seekTo = duration - 1;
        }
        return seekTo;
    }

    /**
     * Width of the buffer bar, measured over the track without subtracting the thumb. Example:
     * 30000 of 60000 ms on a 1080 px screen with 48 px padding gives 30000 * 984 / 60000 = 492. An
     * unknown or zero duration gives 0.
     */
    private int positionToWidth(long position) {
        final long duration = (player == null) ? C.TIME_UNSET : player.getDuration();
        return ((duration == C.TIME_UNSET) || duration == 0 ? 0 : ((int) (position * (screenWidth - horizontalPadding * 2) / duration)));
    }

    /**
     * Pixel offset for the thumb, the progress bar and the flag, over the same track as
     * totalSpace. Example: 30000 of 60000 ms on 972 px gives 486. An unknown or zero duration
     * gives 0.
     */
    private int positionToPixels(long position) {
        final long duration = (player == null) ? C.TIME_UNSET : player.getDuration();
        return ((duration == C.TIME_UNSET) || duration == 0 ? 0 : ((int) (position * (screenWidth - horizontalPadding * 2 - thumbWidth) / duration)));
    }

    /**
     * Builds an extractor source over videoUrl, the cache proxy URL, and prepares the player with
     * playback starting as soon as it is ready.
     */
    private void preparePlayer(boolean playWhenReady) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getActivity(), Util.getUserAgent(getActivity(), "OfflinePlayer"), bandwidthMeter);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(videoUrl), dataSourceFactory, extractorsFactory, null, null);
        player.setPlayWhenReady(true);
        player.prepare(mediaSource);
    }

    /**
     * If the dispatcher declines the seek, the bar is redrawn from the player's current state.
     */
    private void seekSafely(int windowIndex, long positionMs) {
        if (!seekDispatcher.dispatchSeekTo(player, windowIndex, positionMs)) {
            updateProgress();
        }
    }

    /**
     * Requires a non-null player. Seeks, pauses, clears playing and puts the buttons in the paused
     * state.
     */
    private void seekAndPause(long positionMs) {
        seekSafely(player.getCurrentWindowIndex(), positionMs);
        player.setPlayWhenReady(false);
        playing = false;
        playButton.setEnabled(true);
        resetButton.setEnabled(true);
        pauseButton.setEnabled(false);
    }

    /**
     * Timeline changes, position jumps and every state change call updateProgress, which restarts
     * the polling runnable while the player is active.
     */
    private void addPlayerListener() {
        player.addListener(new com.google.android.exoplayer2.ExoPlayer.EventListener() {

            @Override
            public void onPositionDiscontinuity() {
                updateProgress();
            }

            @Override
            public void onTimelineChanged(com.google.android.exoplayer2.Timeline timeline, Object manifest) {
                updateProgress();
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The loading overlay follows the state: hidden when ready, and shown while
                // buffering unless the video was cached at start.
                if (playWhenReady && playbackState == ExoPlayer.STATE_READY) {
                    if (loadingLayout != null)
                        loadingLayout.setVisibility(android.view.View.GONE);
                }
                if (playWhenReady && playbackState == ExoPlayer.STATE_BUFFERING) {
                    if (loadingLayout != null && offline == false)
                        loadingLayout.setVisibility(android.view.View.VISIBLE);
                }
                // At the end, the video is rewound and paused. A flag whose result is not yet
                // shown is revealed and scored now. If a result was already showing, the
                // explanation dialog opens directly.
                if (playWhenReady && playbackState == ExoPlayer.STATE_ENDED) {
                    seekAndPause(0);
                    if (question.getTimeSelectedWrong() > 0 && scoreResultText.getVisibility() != android.view.View.VISIBLE) {
                        resultItem.setVisibility(android.view.View.VISIBLE);
                        scoreResultText.setText("Kết quả của bạn: " + calculateScore(true) + "/5 điểm");
                        scoreResultText.setVisibility(android.view.View.VISIBLE);
                        if (adsContainer != null) {
                            adsContainer.setVisibility(View.GONE);
                            destroyNativeAd(adsContainer);
                        }
                        switchLayout.setVisibility(android.view.View.VISIBLE);
                        if (guideButton != null) {
                            guideButton.setVisibility(android.view.View.VISIBLE);
                        }
                        WrongQuestAcitivty act = (WrongQuestAcitivty) getActivity();
                        if (act != null) {
                            act.updateQuestion(question, questionIndex);
                        }
                        if (question.getImageDescription() != null && question.getImageDescription().isEmpty() == false) {
                            if (resultLayout != null)
                                resultLayout.setVisibility(android.view.View.VISIBLE);
                            if (answerDescriptionText != null)
                                answerDescriptionText.setText(question.getImageDescription());
                            if (answerImage != null) {
                                File mFilePhotoTmp = new File(getActivity().getCacheDir().toString() + "/img_app/doneimg/TH" + question.getId() + ".webp");
                                if (mFilePhotoTmp.exists() == true) {
                                    Uri picUri = Uri.fromFile(mFilePhotoTmp);
                                    Picasso.with(getActivity()).load(picUri).into(answerImage);
                                } else {
                                    Picasso.with(getActivity()).load(Uri.parse(question.getImage())).into(answerImage);
                                }
                            }
                            if (question.getExplantion() != null && question.getExplantion().isEmpty() == false) {
                                if (explanationLayout != null)
                                    explanationLayout.setVisibility(android.view.View.VISIBLE);
                                if (explanationText != null)
                                    explanationText.setText(question.getExplantion());
                            } else {
                                if (explanationLayout != null)
                                    explanationLayout.setVisibility(android.view.View.GONE);
                            }
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.fullScroll(View.FOCUS_DOWN);
                                    }
                                });
                            }
                        }
                        // The dialog opens only for layouts with a guide button; without one, the
                        // revealed result stays inline.
                        if (guideButton != null) {
                            showExplanationDialog();
                        }
                    } else if (scoreResultText.getVisibility() == View.VISIBLE) {
                        showExplanationDialog();
                    }
                }
                // Runs for every state change, including the end, so the bar reflects the rewound
                // position.
                updateProgress();
            }

            @Override
            public void onPlayerError(ExoPlaybackException exception) {
                // From the second error on, the overlay is swapped for the error layout.
                if (playbackError) {
                    if (loadingLayout != null)
                        loadingLayout.setVisibility(android.view.View.GONE);
                    setErrorVisible(true);
                }
                // On the first error the player is rebuilt once.
                if (!playbackError) {
                    playbackError = true;
                    if (player != null) {
                        seekAndPause(0);
                        player.setPlayWhenReady(false);
                        try {
                            player.release();
                            player = null;
                        } catch (Exception e) {
                        }
                    }
                    // The rebuild goes through playVideo, which uses question.getVideoLink() and
                    // resumePosition. A player is built only if stopped is false.
                    playVideo();
                    // The retried player plays at once, so the controls show it playing again.
                    if (player != null) {
                        playing = true;
                        playButton.setEnabled(false);
                        pauseButton.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * Posted on the thumb view. updateProgress removes any pending copy before reposting, so at
     * most one is queued.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Redraws the seek bar and score label from the player, then schedules itself again while the
     * player is neither idle nor ended.
     */
    private void updateProgress() {
        // Update progress of video bar
        long currentPlayerPosition = player == null ? 0 : player.getCurrentPosition();
        // Score bands are checked only once a flag exists.
        if (question.getTimeSelectedWrong() > 0) {
            updateScore(currentPlayerPosition);
        }
        // The space button looks enabled only while playing, past zero and with no flag yet.
        if (playing && currentPlayerPosition > 0) {
            if (question.getTimeSelectedWrong() > 0) {
                setSpaceBackground(false);
            } else {
                setSpaceBackground(true);
            }
        } else {
            setSpaceBackground(false);
        }
        if (seekBarThumbBound != null) {
            if (!dragging) {
                final android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) seekBarThumbBound.getLayoutParams();
                layoutParams.leftMargin = positionToPixels(currentPlayerPosition);
                seekBarThumbBound.setLayoutParams(layoutParams);
                final android.widget.RelativeLayout.LayoutParams currentProgressParams = (android.widget.RelativeLayout.LayoutParams) seekBarCurrent.getLayoutParams();
                currentProgressParams.width = positionToPixels(currentPlayerPosition);
                seekBarCurrent.setLayoutParams(currentProgressParams);
            
            }
            // The buffer bar uses positionToWidth, which spans the track without subtracting the
            // thumb.
            long bufferedPosition = (player == null) ? 0 : player.getBufferedPosition();
            android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) seekBarBuffer.getLayoutParams();
            layoutParams.width = positionToWidth(bufferedPosition);
            seekBarBuffer.setLayoutParams(layoutParams);

            seekBarParent.invalidate();
        }
        seekBarThumbBound.removeCallbacks(progressRunnable);
        int playbackState = player == null ? ExoPlayer.STATE_IDLE : player.getPlaybackState();
        // Polling stops when there is no player or it is idle or ended; a later state change
        // restarts it.
        if (playbackState != ExoPlayer.STATE_IDLE && playbackState != ExoPlayer.STATE_ENDED) {
            long delayMs;
            if (player.getPlayWhenReady() && playbackState == ExoPlayer.STATE_READY) {
                // While playing, the next tick aims at the next 200 ms boundary of the position,
                // moving to the one after if fewer than 100 ms remain. Example: 1350 ms gives 50,
                // raised to 250; 1420 ms gives 180. When paused or buffering, it polls every 200
                // ms.
                delayMs = 200 - (currentPlayerPosition % 200);
                if (delayMs < 100) {
                    delayMs += 200;
                }
            } else {
                delayMs = 200;
            }
            seekBarThumbBound.postDelayed(progressRunnable, delayMs);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
