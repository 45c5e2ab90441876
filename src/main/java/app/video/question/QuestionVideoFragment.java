/*
 * Shows one video question. It plays the question's clip with ExoPlayer through a caching proxy,
 * drives a custom seek bar from periodic progress updates, and lets the user tap a space button to
 * drop a flag at the current time. That flag is scored 5 down to 0 by how early it falls in the
 * question's answer window. The question comes from the fragment arguments in onCreate.
 * startPlaybackById builds the player on first play, attachPlayerListener reacts to buffering, end
 * and errors, and resetPlayer tears the player down and redraws the result or start state. The
 * click handlers, touch listener and player callbacks all read and write lastPosition, isPlaying,
 * stopped and the question's timeSelected and score, and push the question back to the host
 * activity with updateQuestion.
 */
package app.video.question;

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
import android.view.WindowManager;
import android.widget.CompoundButton;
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
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.rey.material.widget.RelativeLayout;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.App;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.learnquestion.LearnQuestAcitivty;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionCategory;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionVideo;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.CustomTextView;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.ImageViewButton;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.LockableScrollView;

import app.base.BaseFragment;

import app.common.AdHelper;
import app.common.ClickListener;
import app.common.DownloadUtil;
import app.common.Preferences;

import quiz.data.QuizDatabase;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

import com.squareup.picasso.Picasso;

import com.google.android.exoplayer2.DefaultLoadControl;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.google.android.exoplayer2.util.Util;

import videocache.DownloadListener;
import videocache.VideoCache;

import java.io.File;

public class QuestionVideoFragment extends BaseFragment {
    /**
     * Set by resetPlayer and cleared by the play and reset clicks. While it is set, a start call
     * runs resetPlayer again instead of building a player.
     */
    private boolean stopped;
    /**
     * False until the first player error. The first error sets it and retries with the question's
     * own link, so any later error shows the error overlay instead.
     */
    private boolean playerError;
    /**
     * Read from the arguments in onCreate. Its timeSelected, score and wrong count are changed
     * here and handed back to the host activity or the database.
     */
    private QuestionVideo question;
    private LottieAnimationView errorAnimation;
    private SimpleExoPlayerView playerView;
    private LockableScrollView scrollView;
    private SimpleExoPlayer player;
    private ImageViewButton playButton;
    private ImageViewButton pauseButton;
    private ImageViewButton resetButton;
    private RelativeLayout playLayout;
    private RelativeLayout pauseLayout;
    private RelativeLayout resetLayout;
    private android.widget.RelativeLayout resultBoundLayout;
    private android.widget.RelativeLayout resultItem;
    /**
     * Position in milliseconds that a newly built player seeks to before preparing, and that
     * resumePlayback returns to. It is written by pausePlayback, by a release or cancel on the
     * seek thumb, by the reset click and from restored state.
     */
    long lastPosition = 0;
    private RelativeLayout guideButtonLayout;
    /**
     * Position of this page in the host activity, passed to removeFragment and updateQuestion.
     */
    private int questionIndex = 0;
    /**
     * Proxy URL from the video cache, set by the start methods just before prepareSource reads it.
     */
    private String videoUrl;
    private RelativeLayout spaceLayout;
    private CustomTextView guideStartText;
    private ImageView flagImage;
    private CustomTextView resultScoreText;
    /**
     * The play state chosen by the user through the buttons, not the player's own flag. After
     * onPause the player is stopped while this stays true, so onResume can continue.
     */
    private boolean isPlaying = false;
    /**
     * True when the file was already fully cached at start; the state listener then keeps the
     * loading overlay hidden while buffering.
     */
    private boolean playingOffline = false;
    private CustomTextView descAnswerText;
    private ImageView descAnswerImage;
    private LinearLayout resultLayout;
    private LinearLayout explanationLayout;
    private TextView explanationText;
    /**
     * Distance from the finger to the thumb's left margin at touch down, subtracted from later
     * touch positions so the thumb does not jump under the finger.
     */
    private int touchOffset;
    private int horizontalPadding;
    private int thumbWidth;
    /**
     * screenWidth minus twice horizontalPadding minus thumbWidth is the thumb's travel in pixels,
     * the same width onCreateView computes as totalWidth.
     */
    private int screenWidth;
    private RelativeLayout seekThumbBound;
    private android.widget.RelativeLayout seekThumb;
    private android.widget.RelativeLayout seekBarParent;
    private android.widget.RelativeLayout seekBarBuffer;
    private android.widget.RelativeLayout seekBarCurrent;
    /**
     * Assigned DEFAULT_SEEK_HANDLER in onCreateView; seekPlayer relies on it being set.
     */
    private SeekHandler seekHandler;
    /**
     * True from touch down on the thumb until release or cancel. While true, updateProgress leaves
     * the thumb and progress bar alone and drag moves do not seek.
     */
    private boolean seeking;
    /**
     * Position restored from saved state in onCreate; onCreateView copies it into lastPosition
     * when playback is to restart.
     */
    private long savedPosition;
    private android.widget.RelativeLayout fullScreenButton;
    private android.widget.RelativeLayout exitFullScreenButton;
    private android.widget.RelativeLayout loadingLayout;
    private android.widget.RelativeLayout errorLayout;
    private SwitchCompat scoreSwitch;
    private android.widget.RelativeLayout switchLayout;
    private CustomTextView scoreSwitchText;
    private android.widget.RelativeLayout adContainer;

    /**
     * Packs the question, its category and its page index into the arguments; onCreate reads the
     * question and index back under the same keys.
     */
    public static QuestionVideoFragment newInstance(QuestionVideo question, QuestionCategory category, int questionIndex) {
        QuestionVideoFragment fragment = new QuestionVideoFragment();
        Bundle args = new Bundle();
        args.putParcelable("question", question);
        args.putParcelable("question_category", category);
        args.putInt("question_index", questionIndex);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fresh SimpleExoPlayer with adaptive track selection and default buffering. The
     * built-in controller is turned off because this fragment drives play, pause, reset and
     * seeking with its own views. Callers attach it to playerView, seek and prepare afterwards.
     */
    private void initPlayer() {
        playerView.setUseController(false);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        player = ExoPlayerFactory.newSimpleInstance(getActivity(), trackSelector, loadControl);
    }

    /**
     * Loads videoUrl, the cache proxy URL, as a progressive stream through the default data source
     * and extractors. Play-when-ready is set before prepare, so playback begins as soon as enough
     * is buffered, from the position sought just before.
     */
    private void prepareSource(boolean maybeOffline) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(getActivity(), Util.getUserAgent(getActivity(), "OfflinePlayer"), bandwidthMeter);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        ExtractorMediaSource source = new ExtractorMediaSource(Uri.parse(videoUrl), dataSourceFactory, extractorsFactory, null, null);
        player.setPlayWhenReady(true);
        player.prepare(source);
    }

    /**
     * Removes this page from the host activity if the activity is still attached, then releases
     * the player and the native ad.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LearnQuestAcitivty activity = (LearnQuestAcitivty) getActivity();
        if (activity != null) {
            activity.removeFragment(questionIndex);
        }
        releasePlayer();
        destroyNativeAd(adContainer);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
    }

    /**
     * Acts only while the user is playing. It stops the player and records where it stopped in
     * lastPosition, which resumePlayback seeks back to. Exceptions thrown here are swallowed.
     */
    public void pausePlayback() {
        try {
            if (player != null && isPlaying) {
                player.setPlayWhenReady(false);
                lastPosition = player == null ? 0 : player.getCurrentPosition();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Pauses together with the fragment; isPlaying is left set so onResume can continue.
     */
    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    /**
     * Same flow as startPlaybackById, but streams the question's own video link; the first player
     * error calls it as a retry. With no player it picks the cache proxy URL, shows loading only
     * when the file is not cached yet, and builds and prepares a player unless stopped is set.
     * With a player it only resumes.
     */
    public void startPlaybackByLink() {
        setErrorVisible(false);
        if (player == null) {
            VideoCache cache = App.getCache(getActivity());
            videoUrl = cache.getProxyUrl(question.getVideoLink(), true);
            // A fully cached file plays from local storage, so the loading overlay stays hidden
            // now and during later buffering.
            if (cache.isCached(question.getVideoLink())) {
                Log.e("khanhduy.le", "Playing Offline");
                loadingLayout.setVisibility(View.GONE);
                playingOffline = true;
            } else {
                playingOffline = false;
                loadingLayout.setVisibility(View.VISIBLE);
                // The listener logs download progress and, at 100, stores a true flag in
                // Preferences keyed by the URL the cache reports.
                cache.registerCacheListener(new DownloadListener() {
                    @Override
                    public void onCacheAvailable(File file, String url, int progress) {
                        Log.e("khanhduy.le", String.format("Playing Online: Downloaded %d%%", progress));

                        if (progress == 100) {
                            Log.e("khanhduy.le", "Playing Offline");
                            Preferences.putBoolean(url, true);
                        }
                    }
                }, question.getVideoLink());
            }
            // getActivity is null once the fragment is detached; nothing is built then.
            if (getActivity() != null) {
                if (!stopped) {
                    setErrorVisible(false);
                    initPlayer();
                    playerView.setPlayer(player);
                    // Seeks before preparing so a new player continues from lastPosition. That is
                    // 0 on first play or after reset, or the paused, dragged or saved position
                    // afterwards.
                    player.seekTo(lastPosition);
                    prepareSource(true);
                    attachPlayerListener();
                } else {
                    resetPlayer();
                }
            }
        } else {
            // A player already exists, for example after a pause or a page switch: hide the
            // overlays and resume without rebuilding.
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
            setErrorVisible(false);
            player.setPlayWhenReady(true);
            Log.e("khanhduy.le", "onPageSelected: play video " + questionIndex);
        }
    }

    /**
     * Starts or resumes the video resolved from the question id by DownloadUtil, and tells the
     * host activity which question is playing. The play and reset clicks call it, and so does
     * onCreateView when playback was running before. It branches like startPlaybackByLink; its
     * existing-player branch also reattaches the player to playerView.
     */
    public void startPlaybackById() {
        setErrorVisible(false);

        if (player == null) {
            String videoLink = DownloadUtil.getVideoUrl(getActivity(), question.getId());
            VideoCache cache = App.getCache(getActivity());
            ((LearnQuestAcitivty) getActivity()).setPlayingQuestion(question);
            videoUrl = cache.getProxyUrl(videoLink, true);
            if (cache.isCached(videoLink)) {
                loadingLayout.setVisibility(View.GONE);
                playingOffline = true;
                Log.e("khanhduy.le", "Playing Offline");
            } else {
                playingOffline = false;
                loadingLayout.setVisibility(View.VISIBLE);
                cache.registerCacheListener(new DownloadListener() {
                    @Override
                    public void onCacheAvailable(File file, String url, int progress) {
                        Log.e("khanhduy.le", String.format("Playing Online: Downloaded %d%%", progress));

                        if (progress == 100) {
                            Log.e("khanhduy.le", "Playing Offline");
                            Preferences.putBoolean(url, true);
                        }
                    }
                }, videoLink);
            }
            if (getActivity() != null) {
                if (!stopped) {
                    setErrorVisible(false);
                    initPlayer();
                    playerView.setPlayer(player);
                    // Continues from lastPosition, for example 0 after a reset or the position
                    // saved before the fragment was recreated.
                    player.seekTo(lastPosition);
                    prepareSource(true);
                    attachPlayerListener();
                } else {
                    resetPlayer();
                }
            }
        } else {
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
            setErrorVisible(false);
            // Reattaches the existing player to playerView, which may be a view created by a later
            // onCreateView.
            playerView.setPlayer(player);
            player.setPlayWhenReady(true);
            Log.e("khanhduy.le", "onPageSelected: play video " + questionIndex);
        }
    }

    /**
     * Seeks any existing player back to lastPosition, then restarts it only if the user had it
     * playing. A paused video therefore stays paused at that position.
     */
    public void resumePlayback() {
        try {
            if (player != null) {
                player.seekTo(lastPosition);
            }
            if (player != null && isPlaying) {
                player.setPlayWhenReady(true);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Stops and releases the player but leaves the field set, unlike resetPlayer, which also nulls
     * it.
     */
    public void releasePlayer() {
        try {
            if (player != null) {
                player.setPlayWhenReady(false);
                player.release();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Delegates to seekHandler, and refreshes the progress views directly only when the handler
     * declines. DEFAULT_SEEK_HANDLER always seeks and returns true, so with it the refresh comes
     * from the listener callbacks and the scheduled progress task.
     */
    private void seekPlayer(int windowIndex, long positionMs) {
        if (!seekHandler.handleSeek(player, windowIndex, positionMs)) {
            updateProgress();
        }
    }

    /**
     * Seeks within the current window, pauses, and sets the paused button state: play and reset
     * on, pause off. Requires a non-null player.
     */
    private void seekAndPause(long positionMs) {
        seekPlayer(player.getCurrentWindowIndex(), positionMs);
        player.setPlayWhenReady(false);
        isPlaying = false;
        playButton.setEnabled(true);
        resetButton.setEnabled(true);
        pauseButton.setEnabled(false);
    }

    /**
     * Binds every view and restores the answered or unanswered state of the question. It wires the
     * play, pause, reset, space, seek-thumb and full-screen controls, restarts playback if it was
     * running, and settles the ad.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isViewCreated = true;
        // totalWidth is the thumb's travel in pixels: screen width less 16 dp on each side less
        // the 4 dp thumb. It maps the question's time units to pixels for the answer band and the
        // flag.
        thumbWidth = DownloadUtil.dpToPx(getActivity(), 4);
        int totalWidth = DownloadUtil.getScreenWidth(getActivity())
                - DownloadUtil.dpToPx(getActivity(), 16) * 2
                - thumbWidth;
        View fragmentView = inflater.inflate(R.layout.fragment_question_learning, container, false);
        scrollView = fragmentView.findViewById(R.id.scrollView);
        playerView = fragmentView.findViewById(R.id.videoView);
        // Must be set before any seek, since seekAndPause reaches seekHandler through seekPlayer.
        seekHandler = DEFAULT_SEEK_HANDLER;
        loadingLayout = fragmentView.findViewById(R.id.rltLoading);
        errorLayout = fragmentView.findViewById(R.id.rltError);
        errorAnimation = fragmentView.findViewById(R.id.animFailed);
        guideStartText = fragmentView.findViewById(R.id.tvGuideStart);
        resultScoreText = fragmentView.findViewById(R.id.tvResultScore);
        resultBoundLayout = fragmentView.findViewById(R.id.resultItemBound);
        resultItem = fragmentView.findViewById(R.id.resultItem);
        seekThumbBound = fragmentView.findViewById(R.id.rltSeekBarThumbBound);
        seekThumb = fragmentView.findViewById(R.id.rltSeekBarThumb);
        seekBarParent = fragmentView.findViewById(R.id.rltSeekBarParrent);
        seekBarBuffer = fragmentView.findViewById(R.id.rltSeekBarBuffer);
        seekBarCurrent = fragmentView.findViewById(R.id.rltSeekBarCurrent);
        flagImage = fragmentView.findViewById(R.id.imgFlag);
        resultLayout = fragmentView.findViewById(R.id.lnResult);
        descAnswerText = fragmentView.findViewById(R.id.textDesAnswer);
        descAnswerImage = fragmentView.findViewById(R.id.imgDesAnswer);
        explanationLayout = fragmentView.findViewById(R.id.rltExplaintion);
        explanationText = fragmentView.findViewById(R.id.textDesExplaintion);
        fullScreenButton = fragmentView.findViewById(R.id.rltFullScreen);
        exitFullScreenButton = fragmentView.findViewById(R.id.rltExitFullScreen);
        guideButtonLayout = fragmentView.findViewById(R.id.btn_guide);
        switchLayout = fragmentView.findViewById(R.id.lnSwitch);
        scoreSwitch = fragmentView.findViewById(R.id.swShowScore);
        scoreSwitchText = fragmentView.findViewById(R.id.tvScoreSwitch);
        adContainer = fragmentView.findViewById(R.id.container_ads_native);

        pauseButton = fragmentView.findViewById(R.id.imgPause);
        playButton = fragmentView.findViewById(R.id.imgPlay);
        resetButton = fragmentView.findViewById(R.id.imgReset);
        resetLayout = fragmentView.findViewById(R.id.rltReset);
        playLayout = fragmentView.findViewById(R.id.rltPlay);
        pauseLayout = fragmentView.findViewById(R.id.rltPause);
        spaceLayout = fragmentView.findViewById(R.id.rltSpace);

        // The show-score switch mirrors a stored preference, and every change is written back to
        // it.
        scoreSwitch.setChecked(Preferences.getBoolean("show_score", false));
        scoreSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.putBoolean("show_score", isChecked);
            }
        });

        RelativeLayout lnSwitchClick = fragmentView.findViewById(R.id.lnSwitchClick);
        // When AdHelper.isPro is false, the switch is disabled and an overlay on top of it catches
        // taps and calls showVideoStopDialog on the activity instead.
        if (AdHelper.isPro(getActivity())) {
            scoreSwitch.setEnabled(true);
            lnSwitchClick.setVisibility(View.GONE);
        } else {
            scoreSwitch.setEnabled(false);
            lnSwitchClick.setVisibility(View.VISIBLE);
        }

        lnSwitchClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AdHelper.isPro(getActivity())) {
                    ((BaseActivity) getActivity()).showVideoStopDialog();
                }
            }
        });

        // Tapping the row flips the switch from the stored value; the change listener then stores
        // the new value.
        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scoreSwitch.setChecked(!Preferences.getBoolean("show_score", false));
            }
        });

        android.widget.RelativeLayout.LayoutParams paramsResultLayout = (android.widget.RelativeLayout.LayoutParams) resultItem.getLayoutParams();
        // The answer band is placed in pixels from the question's time units: margin = begin_pos *
        // totalWidth / total_length and width = (end_pos - begin_pos) * totalWidth / total_length.
        // Example: begin 1000, end 1500 and total 6000 on a 972 px track give margin 162 and width
        // 81.
        paramsResultLayout.setMarginStart(question.getBegin_pos() * totalWidth / question.getTotal_length());
        paramsResultLayout.width = (question.getEnd_pos() - question.getBegin_pos()) * totalWidth / question.getTotal_length();
        // Both layout changes, for the band and for the thumb, are applied 100 ms later on the
        // view's queue. Each runnable captures the view's own params object modified above.
        resultItem.postDelayed(new Runnable() {
            @Override
            public void run() {
                resultItem.setLayoutParams(paramsResultLayout);
                resultItem.invalidate();
            }
        }, 100);

        // These three fields feed getPositionOffset, getProgressWidth, getSeekPosition and the
        // clamp in the thumb's drag handler.
        screenWidth = DownloadUtil.getScreenWidth(getActivity());
        horizontalPadding = DownloadUtil.dpToPx(getActivity(), 16);
        android.widget.RelativeLayout.LayoutParams seekbarThumbLayoutParams = (android.widget.RelativeLayout.LayoutParams) seekThumb.getLayoutParams();
        seekbarThumbLayoutParams.width = thumbWidth;
        seekThumb.postDelayed(new Runnable() {
            @Override
            public void run() {
                seekThumb.setLayoutParams(seekbarThumbLayoutParams);
                seekThumb.invalidate();
            }
        }, 100);

        // A positive timeSelected means the question was answered before. The score, answer band,
        // flag, switch, guide button, review prompt and answer views are restored, and the native
        // ad is hidden and destroyed.
        if (question.getTimeSelected() > 0) {
            resultScoreText.setText("Kết quả của bạn: " + question.getScore() + "/5 điểm");
            resultScoreText.setVisibility(View.VISIBLE);
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
                destroyNativeAd(adContainer);
            }
            switchLayout.setVisibility(View.VISIBLE);
            if (guideButtonLayout != null) {
                guideButtonLayout.setVisibility(View.VISIBLE);
            }
            resultItem.setVisibility(View.VISIBLE);
            guideStartText.setText("Vui lòng bấm nút \"Phát video\" ở bên dưới để xem lại bài học và giải thích chi tiết đáp án");
            guideStartText.setVisibility(View.VISIBLE);
            android.widget.RelativeLayout.LayoutParams paramsFlagLayout = (android.widget.RelativeLayout.LayoutParams) flagImage.getLayoutParams();
            // Uses the same formula as a fresh tap, 48 dp plus the mark's pixel offset minus 32 dp
            // * 10 / 192, so a restored flag lands where it was placed.
            paramsFlagLayout.leftMargin = DownloadUtil.dpToPx(getActivity(), 48) + question.getTimeSelected() * totalWidth / question.getTotal_length() - DownloadUtil.dpToPx(getActivity(), 32) * 10 / 192;
            flagImage.setLayoutParams(paramsFlagLayout);
            flagImage.setVisibility(View.VISIBLE);
            resultBoundLayout.invalidate();
            setSpaceBackground(false);
            pauseButton.setEnabled(false);
            if (question.getImageDescription() != null && !question.getImageDescription().isEmpty()) {
                if (resultLayout != null) {
                    resultLayout.setVisibility(View.VISIBLE);
                }

                if (descAnswerText != null) {
                    descAnswerText.setText(question.getImageDescription());
                }

                if (descAnswerImage != null) {
                    // Prefers a local webp named after the question id under the cache directory
                    // and falls back to the question's image URI. The tap handler, resetPlayer,
                    // the end callback and the dialog use the same lookup.
                    File file = new File(getActivity().getCacheDir().toString() + "/img_app/doneimg/TH" + question.getId() + ".webp");
                    if (file.exists()) {
                        Uri fileUri = Uri.fromFile(file);
                        Picasso.with(getActivity())
                                .load(fileUri)
                                .into(descAnswerImage);
                    } else {
                        Picasso.with(getActivity())
                                .load(Uri.parse(question.getImage()))
                                .into(descAnswerImage);
                    }

                }

                // The explanation is handled only inside the image-description check, so without a
                // description neither the answer nor the explanation appears.
                if (question.getExplantion() != null && !question.getExplantion().isEmpty()) {
                    if (explanationLayout != null) {
                        explanationLayout.setVisibility(View.VISIBLE);
                    }

                    if (explanationText != null) {
                        explanationText.setText(question.getExplantion());
                    }

                } else {
                    if (explanationLayout != null) {
                        explanationLayout.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // Unanswered: show the start prompt, with pause and reset disabled until play is
            // pressed.
            guideStartText.setText("Vui lòng bấm nút \"Phát video\" ở bên dưới bắt đầu học");
            guideStartText.setVisibility(View.VISIBLE);
            setSpaceBackground(false);
            pauseButton.setEnabled(false);
            resetButton.setEnabled(false);
        }

        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while already playing. stopped is cleared first, because a start call
                // with stopped set would reset instead of playing.
                if (!isPlaying) {
                    stopped = false;
                    isPlaying = true;
                    playButton.setEnabled(false);
                    pauseButton.setEnabled(true);
                    resetButton.setEnabled(true);
                    guideStartText.setVisibility(View.GONE);
                    startPlaybackById();
                }
            }
        });

        pauseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is stored by pausePlayback before isPlaying is cleared, because
                // pausePlayback does nothing once isPlaying is false.
                if (isPlaying) {
                    playButton.setEnabled(true);
                    pauseButton.setEnabled(false);
                    resetButton.setEnabled(true);
                    pausePlayback();
                    isPlaying = false;
                }
            }
        });

        resetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rewinds and pauses an existing player before the restart below, and a new player
                // starts from lastPosition, so both replay from 0.
                if (player != null) {
                    seekAndPause(0);
                }
                lastPosition = 0;
                stopped = false;
                startPlaybackById();
                // The mark and score are cleared and the activity is updated, so the question
                // counts as unanswered again. The flag, band, score text, switch, guide button and
                // answer views are hidden.
                question.setTimeSelected(0);
                flagImage.setVisibility(View.INVISIBLE);
                resultItem.setVisibility(View.INVISIBLE);
                resultScoreText.setVisibility(View.GONE);

                switchLayout.setVisibility(View.GONE);
                if (guideButtonLayout != null) {
                    guideButtonLayout.setVisibility(View.GONE);
                }
                if (resultLayout != null) {
                    resultLayout.setVisibility(View.GONE);
                }
                // The buttons go straight to the playing state because startPlaybackById above has
                // already started or resumed the player.
                isPlaying = true;
                playButton.setEnabled(false);
                pauseButton.setEnabled(true);
                resetButton.setEnabled(true);
                guideStartText.setVisibility(View.GONE);
                question.setScore(0);
                question.setTimeSelected(0);
                ((LearnQuestAcitivty) getActivity()).updateQuestion(question, questionIndex);
                // The result score is now hidden, so updateAdVisibility may load the ad again.
                updateAdVisibility();
            }
        });

        spaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap places the flag only while playing, past position 0 and with no mark yet;
                // later taps never move it. The stored mark comes from the rounded pixel offset,
                // not the raw position, so it has the track's pixel resolution.
                long position = player == null ? 0 : player.getCurrentPosition();
                if (isPlaying && position > 0 && question.getTimeSelected() == 0) {
                    int width = getPositionOffset(position);
                    android.widget.RelativeLayout.LayoutParams flagLayout = (android.widget.RelativeLayout.LayoutParams) flagImage.getLayoutParams();
                    flagLayout.leftMargin = DownloadUtil.dpToPx(getActivity(), 48) + width - DownloadUtil.dpToPx(getActivity(), 32) * 10 / 192;
                    flagImage.setLayoutParams(flagLayout);
                    flagImage.setVisibility(View.VISIBLE);
                    resultBoundLayout.invalidate();
                    question.setTimeSelected(width * question.getTotal_length() / totalWidth);
                    setSpaceBackground(false);
                    // calculateScore(false) only reads the score. The wrong counter goes up by one
                    // for a zero-score mark and back to 0 for any scoring mark, and is written to
                    // the database at once, even when results are hidden.
                    if (calculateScore(false) == 0) {
                        question.setWrong(question.getWrong() + 1);
                    } else {
                        question.setWrong(0);
                    }
                    new QuizDatabase(getContext()).updateWrongCount(question);
                }

                // Once a mark is placed, this runs on every tap, whether or not the tap placed it.
                // calculateScore(true) here stores the score before the activity is told.
                if (Preferences.isShowResultEnabled() && question.getTimeSelected() > 0) {
                    resultItem.setVisibility(View.VISIBLE);
                    resultScoreText.setText("Kết quả của bạn: " + calculateScore(true) + "/5 điểm");
                    resultScoreText.setVisibility(View.VISIBLE);
                    if (adContainer != null) {
                        adContainer.setVisibility(View.GONE);
                        destroyNativeAd(adContainer);
                    }

                    switchLayout.setVisibility(View.VISIBLE);
                    if (guideButtonLayout != null) {
                        guideButtonLayout.setVisibility(View.VISIBLE);
                    }

                    LearnQuestAcitivty activity = (LearnQuestAcitivty) getActivity();
                    if (activity != null) {
                        activity.updateQuestion(question, questionIndex);
                    }

                    if (question.getImageDescription() != null && !question.getImageDescription().isEmpty()) {
                        if (resultLayout != null) {
                            resultLayout.setVisibility(View.VISIBLE);
                        }

                        if (descAnswerText != null) {
                            descAnswerText.setText(question.getImageDescription());
                        }

                        if (descAnswerImage != null) {
                            File file = new File(getActivity().getCacheDir().toString() + "/img_app/doneimg/TH" + question.getId() + ".webp");
                            if (file.exists()) {
                                Uri fileUri = Uri.fromFile(file);
                                Picasso.with(getActivity())
                                        .load(fileUri)
                                        .into(descAnswerImage);
                            } else {
                                Picasso.with(getActivity())
                                        .load(Uri.parse(question.getImage()))
                                        .into(descAnswerImage);
                            }
                        }

                        if (question.getExplantion() != null && !question.getExplantion().isEmpty()) {
                            if (explanationLayout != null) {
                                explanationLayout.setVisibility(View.VISIBLE);
                            }

                            if (explanationText != null) {
                                explanationText.setText(question.getExplantion());
                            }

                        } else {
                            if (explanationLayout != null) {
                                explanationLayout.setVisibility(View.GONE);
                            }
                        }

                        // Scroll to bottom
                        if (scrollView != null) {
                            // Posted so the scroll runs on the view's queue after the newly
                            // visible answer views are laid out.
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

        seekThumbBound.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Drag handler of the seek thumb. The new left margin is rawX minus touchOffset,
                // clamped to 0..trackWidth, where trackWidth = screenWidth - thumbWidth - 2 *
                // horizontalPadding; the width of the current-progress bar follows the margin.
                final int rawX = (int) event.getRawX();
                android.widget.RelativeLayout.LayoutParams lParams = (android.widget.RelativeLayout.LayoutParams) view.getLayoutParams();
                android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) seekBarCurrent.getLayoutParams();
                int leftMargin = rawX;
                leftMargin -= touchOffset;
                if (leftMargin < 0) {
                    leftMargin = 0;
                }
                if (leftMargin > screenWidth - thumbWidth - horizontalPadding * 2) {
                    leftMargin = screenWidth - thumbWidth - horizontalPadding * 2;
                }
                // Computed for every event, though only release and cancel use it to seek.
                final long seekPosition = getSeekPosition(leftMargin);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        seeking = true;
                        // Records the grab offset. The margin clamped above used the previous
                        // offset and is not applied on touch down.
                        touchOffset = rawX - lParams.leftMargin;
                        break;
                    // While dragging, the pager swipe and the scroll view are locked so the
                    // gesture stays on the thumb. The thumb and bar move, but no seek happens
                    // because seeking is still true.
                    case MotionEvent.ACTION_MOVE:
                        ((LearnQuestAcitivty) getActivity()).setPagerSwipeEnabled(false);
                        if (scrollView != null) {
                            scrollView.setScrollingEnabled(false);
                        }
                        lParams.leftMargin = leftMargin;
                        layoutParams.width = leftMargin;
                        seekBarCurrent.setLayoutParams(layoutParams);
                        view.setLayoutParams(lParams);
                        if (player != null && !seeking) {
                            seekAndPause(seekPosition);
                            lastPosition = seekPosition;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        ((LearnQuestAcitivty) getActivity()).setPagerSwipeEnabled(true);
                        // seeking is cleared before the check below, so a release seeks and pauses
                        // at the drop point and stores it in lastPosition. Example: a drop at 243
                        // px on a 972 px track of a 60,000 ms video seeks to 15,000 ms.
                        seeking = false;
                        lParams.leftMargin = leftMargin;
                        layoutParams.width = leftMargin;
                        seekBarCurrent.setLayoutParams(layoutParams);
                        view.setLayoutParams(lParams);
                        if (player != null && !seeking) {
                            seekAndPause(seekPosition);
                            lastPosition = seekPosition;
                        }

                        if (scrollView != null) {
                            scrollView.setScrollingEnabled(true);
                        }
                        break;
                    // A cancel is handled like a release, so the pager and scrolling are unlocked
                    // on this path as well.
                    case MotionEvent.ACTION_CANCEL:
                        ((LearnQuestAcitivty) getActivity()).setPagerSwipeEnabled(true);
                        seeking = false;
                        lParams.leftMargin = leftMargin;
                        layoutParams.width = leftMargin;
                        seekBarCurrent.setLayoutParams(layoutParams);
                        view.setLayoutParams(lParams);
                        if (player != null && !seeking) {
                            seekAndPause(seekPosition);
                            lastPosition = seekPosition;
                        }

                        if (scrollView != null) {
                            scrollView.setScrollingEnabled(true);
                        }
                        break;
                    // Other actions are not consumed and nothing is redrawn.
                    default:
                        return false;
                }
                seekBarParent.invalidate();
                return true;
            }
        });

        // The full-screen buttons ask the host activity to switch orientation; the layout may lack
        // either one, so both are null-checked.
        if (fullScreenButton != null) {
            fullScreenButton.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (getActivity() != null) {
                        ((LearnQuestAcitivty) getActivity()).setLandscapeMode(true);
                    }
                }
            });
        }

        if (exitFullScreenButton != null) {
            exitFullScreenButton.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (getActivity() != null) {
                        ((LearnQuestAcitivty) getActivity()).setLandscapeMode(false);
                    }
                }
            });
        }

        if (scrollView != null) {
            OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        }

        // isPlaying is true here when onCreate restored it or when this instance kept it from an
        // earlier view. Playback then restarts, from savedPosition when it is positive and
        // otherwise from the current lastPosition.
        if (isPlaying) {
            if (savedPosition > 0) {
                lastPosition = savedPosition;
            }
            stopped = false;
            isPlaying = true;
            playButton.setEnabled(false);
            pauseButton.setEnabled(true);
            resetButton.setEnabled(true);
            guideStartText.setVisibility(View.GONE);
            startPlaybackById();
        }

        if (guideButtonLayout != null) {
            guideButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showResultDialog();
                }
            });
        }

        if (descAnswerImage != null) {
            descAnswerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdHelper.showAnswerDoneDialog((LearnQuestAcitivty) getActivity(), question);
                }
            });
        }

        // Decides whether to load or drop the native ad now that the result views have their
        // initial visibility.
        updateAdVisibility();

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private int getPositionOffset(final long position) {
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        // An unknown or zero duration gives offset 0, which keeps the thumb at the start and
        // avoids dividing by zero.
        final boolean durationKnown = duration != C.TIME_UNSET && duration != 0;
        // Uses the same track width as totalWidth in onCreateView, both taken from the screen
        // width. A flag placed from this offset therefore converts back to the same timeSelected.
        // Example: 1080 px screen at 3x density gives 1080 - 96 - 12 = 972 px. At 30,000 ms of
        // 60,000 ms that is an offset of 486, and with total_length 6000 the mark becomes 486 *
        // 6000 / 972 = 3000.
        return durationKnown ? (int) ((position * (screenWidth - horizontalPadding * 2 - thumbWidth) / duration)) : 0;
    }

    /**
     * Width of the buffer bar: like getPositionOffset, but over the full track without subtracting
     * the thumb, e.g. 984 px instead of 972 px on a 1080 px screen at 3x density.
     */
    private int getProgressWidth(final long position) {
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        final boolean durationKnown = duration != C.TIME_UNSET && duration != 0;
        return durationKnown ? (int) ((position * (screenWidth - horizontalPadding * 2) / duration)) : 0;
    }

    /**
     * Inverse of getPositionOffset: pixels to milliseconds over the thumb's travel. It returns 0
     * when the duration is unknown and at most duration - 1. Example: 243 px of 972 on a 60,000 ms
     * video gives 15,000, and 972 px gives 60,000, clamped to 59,999.
     */
    private long getSeekPosition(int offset) {
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        final long position = offset * duration / (screenWidth - horizontalPadding * 2 - thumbWidth);
        if (duration == C.TIME_UNSET) {
            return 0;
        } else {
            if (position >= duration) {
                return duration - 1;
            }
            return position;
        }
    }

    /**
     * Reads the stored show-score flag back into the switch; does nothing before onCreateView has
     * set scoreSwitch.
     */
    public void syncScoreSwitch() {
        if (scoreSwitch != null) {
            scoreSwitch.setChecked(Preferences.getBoolean("show_score", false));
        }
    }

    /**
     * Maps the playback position to the band the mark-scoring uses, and shows that band's points
     * on the switch label. position / 10 turns milliseconds into the question's 10 ms units.
     * Example: 11,050 ms gives 1105, in band 4 for begin_pos 1000 and scoreRange 100.
     */
    public void updateScore(long position) {
        int score = 0;
        long timeCurrent = position / 10;
        if (timeCurrent > 0) {
            // Integer division makes each band (end_pos - begin_pos) / 5 units wide, and
            // timeCurrent is snapped to the start of its band. A window under 5 units gives bands
            // of width 0, so every position scores 0.
            int scoreRange = (question.getEnd_pos() - question.getBegin_pos()) / 5;
            if (timeCurrent >= question.getBegin_pos() && timeCurrent < question.getBegin_pos() + scoreRange) {
                timeCurrent = question.getBegin_pos();
                score = 5;
            } else if (timeCurrent >= question.getBegin_pos() + scoreRange && timeCurrent < question.getBegin_pos() + scoreRange * 2) {
                timeCurrent = question.getBegin_pos() + scoreRange;
                score = 4;
            } else if (timeCurrent >= question.getBegin_pos() + scoreRange * 2 && timeCurrent < question.getBegin_pos() + scoreRange * 3) {
                timeCurrent = question.getBegin_pos() + scoreRange * 2;
                score = 3;
            } else if (timeCurrent >= question.getBegin_pos() + scoreRange * 3 && timeCurrent < question.getBegin_pos() + scoreRange * 4) {
                timeCurrent = question.getBegin_pos() + scoreRange * 3;
                score = 2;
            } else if (timeCurrent >= question.getBegin_pos() + scoreRange * 4 && timeCurrent < question.getBegin_pos() + scoreRange * 5) {
                timeCurrent = question.getBegin_pos() + scoreRange * 4;
                score = 1;
            } else {
                score = 0;
            }
        }

        if (score > 0) {
            // Stopping at band boundaries applies only when show score is on, a mark is placed,
            // the result text is visible and the user is playing.
            if (Preferences.getBoolean("show_score", false) && question.getTimeSelected() > 0 && resultScoreText.getVisibility() == View.VISIBLE && isPlaying) {
                // Acts only when the label text differs from the band's new text, so it pauses on
                // entering a band rather than on every progress tick.
                if (!scoreSwitchText.getText().equals(score + " điểm")) {
                    scoreSwitchText.setText(score + " điểm");

                    playButton.setEnabled(true);
                    pauseButton.setEnabled(false);
                    resetButton.setEnabled(true);
                    pausePlayback();
                    isPlaying = false;
                    // Parks the player 10 ms past the band's start; in the example above, band
                    // start 1100 becomes 11,010 ms.
                    seekAndPause(timeCurrent * 10 + 10);
                }
            }
        } else {
            // Outside every band, that is before begin_pos or at or after the end of the fifth
            // band, the label shows zero points without pausing.
            scoreSwitchText.setText("0 điểm");
        }
    }

    /**
     * Acts only when the layout has no guide button: the native ad is removed while the result
     * score is visible and loaded otherwise.
     */
    public void updateAdVisibility() {
        if (guideButtonLayout == null) {
            if (resultScoreText.getVisibility() == View.VISIBLE) {
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                    destroyNativeAd(adContainer);
                }
            } else {
                if (adContainer != null) {
                    loadNativeAd(adContainer);
                }
            }

        }
    }

    /**
     * Posted on seekThumbBound by updateProgress, so the refresh repeats while the player is
     * active.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Refreshes the score label, the space button, the thumb and the progress and buffer bars from
     * the player, then reschedules itself.
     */
    private void updateProgress() {
        long position = player == null ? 0 : player.getCurrentPosition();
        if (question.getTimeSelected() > 0) {
            updateScore(position);
        }
        // The space button looks active exactly when a tap would place a mark: the user is
        // playing, the position is past 0 and there is no mark yet.
        if (isPlaying && position > 0) {
            if (question.getTimeSelected() > 0) {
                setSpaceBackground(false);
            } else {
                setSpaceBackground(true);
            }
        } else {
            setSpaceBackground(false);
        }

        if (seekThumbBound != null) {
            // Skipped during a drag so the thumb follows the finger.
            if (!seeking) {
                android.widget.RelativeLayout.LayoutParams seekLayout = (android.widget.RelativeLayout.LayoutParams) seekThumbBound.getLayoutParams();
                seekLayout.leftMargin = getPositionOffset(position);
                seekThumbBound.setLayoutParams(seekLayout);
                android.widget.RelativeLayout.LayoutParams curLayout = (android.widget.RelativeLayout.LayoutParams) seekBarCurrent.getLayoutParams();
                curLayout.width = getPositionOffset(position);
                seekBarCurrent.setLayoutParams(curLayout);
            }
            long bufferedPosition = player != null ? player.getBufferedPosition() : 0;
            android.widget.RelativeLayout.LayoutParams bufferLayout = (android.widget.RelativeLayout.LayoutParams) seekBarBuffer.getLayoutParams();
            bufferLayout.width = getProgressWidth(bufferedPosition);
            seekBarBuffer.setLayoutParams(bufferLayout);
            seekBarParent.invalidate();
        }

        // Remove scheduled updates.
        seekThumbBound.removeCallbacks(progressTask);
        // Updates continue only while the player is buffering or ready. Idle, ended or no player
        // ends the loop until a listener callback calls updateProgress again.
        int playbackState = player == null ? ExoPlayer.STATE_IDLE : player.getPlaybackState();
        if (playbackState != ExoPlayer.STATE_IDLE && playbackState != ExoPlayer.STATE_ENDED) {
            // Schedule an update if necessary.
            boolean playing = player.getPlayWhenReady();
            long delayMs = 200;
            // When actually playing, the next tick is aligned to the next 200 ms boundary of the
            // position, and moved one period later when that boundary is under 100 ms away.
            // Example: at 1,250 ms the delay is 150; at 1,330 ms the remainder of 70 becomes 270.
            if (playing && playbackState == ExoPlayer.STATE_READY) {
                long remaining = delayMs - (position % delayMs);
                delayMs = remaining < 100 ? remaining + delayMs : remaining;
            }
            seekThumbBound.postDelayed(progressTask, delayMs);
        }
    }

    /**
     * Pairs with onPause: seeks back to lastPosition and plays again only if the user had been
     * playing.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumePlayback();
    }

    // The answer window is split into five parts; an earlier mark scores more points
    public int calculateScore(boolean save) {
        // Bands are [begin, begin + range), [begin + range, begin + 2 * range) and so on, with
        // range = (end_pos - begin_pos) / 5. Example: begin 1000 and end 1500 give range 100; a
        // mark at 1050 scores 5, 1420 scores 1, and 1500 or 990 scores 0. With save, the result,
        // zero included, is stored; without a mark it returns 0 and stores nothing.
        int score = 0;
        int timeSelected = question.getTimeSelected();
        if (question.getTimeSelected() > 0) {
            int scoreRange = (question.getEnd_pos() - question.getBegin_pos()) / 5;
            if (timeSelected >= question.getBegin_pos() && timeSelected < question.getBegin_pos() + scoreRange) {
                score = 5;
            } else if (timeSelected >= question.getBegin_pos() + scoreRange && timeSelected < question.getBegin_pos() + scoreRange * 2) {
                score = 4;
            } else if (timeSelected >= question.getBegin_pos() + scoreRange * 2 && timeSelected < question.getBegin_pos() + scoreRange * 3) {
                score = 3;
            } else if (timeSelected >= question.getBegin_pos() + scoreRange * 3 && timeSelected < question.getBegin_pos() + scoreRange * 4) {
                score = 2;
            } else if (timeSelected >= question.getBegin_pos() + scoreRange * 4 && timeSelected < question.getBegin_pos() + scoreRange * 5) {
                score = 1;
            }

            if (save) {
                question.setScore(score);
            }
        }
        return score;
    }

    /**
     * Saves the user's play state and the current player position, which onCreate reads back into
     * isPlaying and savedPosition.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isPlayingVideo", isPlaying);
        outState.putLong("currentPosition", player == null ? 0 : player.getCurrentPosition());
    }

    /**
     * Runs before onCreateView, which needs question to size the answer band and pick the initial
     * state.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        question = getArguments().getParcelable("question");
        questionIndex = getArguments().getInt("question_index");

        if (savedInstanceState != null) {
            isPlaying = savedInstanceState.getBoolean("isPlayingVideo");
            savedPosition = savedInstanceState.getLong("currentPosition");
        }
    }

    /**
     * Shows a cancelable dialog at the bottom of the screen with the score, answer description,
     * image and explanation. In portrait it spans the full width.
     */
    public void showResultDialog() {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.layout_result_question_explantion);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        if (DownloadUtil.isPortrait(getActivity())) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            try {
                // Two thirds of the longer screen side, e.g. 1280 px on a 1920 x 1080 screen; if
                // this throws, the dialog falls back to wrap content.
                int width = DownloadUtil.getScreenWidth(getActivity()) < DownloadUtil.getScreenHeight(getActivity()) ? DownloadUtil.getScreenHeight(getActivity()) : DownloadUtil.getScreenWidth(getActivity());
                dialog.getWindow().setLayout(width * 2 / 3,
                        WindowManager.LayoutParams.WRAP_CONTENT);
            } catch (Exception ex) {
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
        LinearLayout lnResult = dialog.findViewById(R.id.lnResult);
        TextView textDesAnswer = dialog.findViewById(R.id.textDesAnswer);
        ImageView imgDesAnswer = dialog.findViewById(R.id.imgDesAnswer);
        LinearLayout lnExplantion = dialog.findViewById(R.id.rltExplaintion);
        TextView textExpantion = dialog.findViewById(R.id.textDesExplaintion);
        TextView textResultScore = dialog.findViewById(R.id.tvResultScore);

        // With no image description only the done button is set up. Otherwise the score is
        // computed, stored on the question and shown.
        if (question.getImageDescription() != null && !question.getImageDescription().isEmpty()) {
            if (textResultScore != null) {
                textResultScore.setText("Kết quả của bạn: " + calculateScore(true) + "/5 điểm");
                textResultScore.setVisibility(View.VISIBLE);
            }

            if (lnResult != null) {
                lnResult.setVisibility(View.VISIBLE);
            }

            if (textDesAnswer != null) {
                textDesAnswer.setText(question.getImageDescription());
            }

            if (imgDesAnswer != null) {
                File file = new File(getActivity().getCacheDir().toString() + "/img_app/doneimg/TH" + question.getId() + ".webp");
                if (file.exists()) {
                    Uri fileUri = Uri.fromFile(file);
                    Picasso.with(getActivity())
                            .load(fileUri)
                            .into(imgDesAnswer);
                } else {
                    Picasso.with(getActivity())
                            .load(Uri.parse(question.getImage()))
                            .into(imgDesAnswer);
                }
            }

            if (question.getExplantion() != null && !question.getExplantion().isEmpty()) {
                if (lnExplantion != null) {
                    lnExplantion.setVisibility(View.VISIBLE);
                }

                if (textExpantion != null) {
                    textExpantion.setText(question.getExplantion());
                }
            } else {
                if (lnExplantion != null) {
                    lnExplantion.setVisibility(View.GONE);
                }
            }
        }

        CustomTextView done = dialog.findViewById(R.id.btn_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog only while it is still showing.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            }
        });
        dialog.show();
    }

    /**
     * Decides how seekPlayer seeks. DEFAULT_SEEK_HANDLER is the one assigned, in onCreateView.
     */
    public interface SeekHandler {

        /**
         * Attempts to handle a seek operation.
         *
         * @param player The player.
         * @param windowIndex The index to seek to.
         * @param positionMs The position in milliseconds to seek to.
         * @return True if the seek was performed. False if the progress views should be refreshed instead.
         */
        boolean handleSeek(ExoPlayer player, int windowIndex, long positionMs);
    }

    /**
     * A {@link SeekHandler} that seeks the player directly.
     */
    public static final SeekHandler DEFAULT_SEEK_HANDLER =
            new SeekHandler() {
                @Override
                public boolean handleSeek(ExoPlayer player, int windowIndex, long positionMs) {
                    // Returning true tells seekPlayer the seek was done, so it does not refresh
                    // the progress views itself.
                    player.seekTo(windowIndex, positionMs);
                    return true;
                }
            };

    /**
     * Shows the error overlay and plays its Lottie animation, or hides the overlay and pauses the
     * animation; views that are null are skipped.
     */
    public void setErrorVisible(boolean isShow) {
        if (isShow) {
            if (errorLayout != null) {
                errorLayout.setVisibility(View.VISIBLE);
            }
            if (errorAnimation != null) {
                errorAnimation.playAnimation();
            }
        } else {
            if (errorLayout != null) {
                errorLayout.setVisibility(View.GONE);
            }
            if (errorAnimation != null) {
                errorAnimation.pauseAnimation();
            }
        }
    }

    /**
     * Stops and discards the player and marks the fragment stopped and not playing. If the view
     * still exists, it then redraws either the finished-result state or the start state.
     */
    public void resetPlayer() {
        setErrorVisible(false);
        stopped = true;
        if (getActivity() != null) {
            loadingLayout.setVisibility(View.GONE);
        }

        if (player != null) {
            seekAndPause(0);
            player.setPlayWhenReady(false);

            try {
                player.release();
                // Nulling the field makes the next start build a new player, which seeks to
                // lastPosition.
                player = null;
            }
            catch (Exception e) {
            }
        }

        isPlaying = false;

        // After onDestroyView the views are gone, so only the player cleanup is done.
        if (!isViewCreated) {
            return;
        }

        // A mark without a visible result is an attempt in progress; it is discarded, so the
        // question stays unanswered.
        if (question != null && question.getTimeSelected() > 0 && resultScoreText.getVisibility() != View.VISIBLE) {
            question.setTimeSelected(0);
            question.setScore(0);
        }

        // A remaining mark had its result shown. The score is recomputed and stored, the activity
        // is updated, and the result, answer views and review prompt are shown with play enabled
        // and pause disabled.
        if (question != null && question.getTimeSelected() > 0) {
            LearnQuestAcitivty activity = (LearnQuestAcitivty) getActivity();
            if (activity != null) {
                calculateScore(true);
                activity.updateQuestion(question, questionIndex);
            }

            resultScoreText.setText("Kết quả của bạn: " + question.getScore() + "/5 điểm");
            resultScoreText.setVisibility(View.VISIBLE);

            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
                destroyNativeAd(adContainer);
            }

            switchLayout.setVisibility(View.VISIBLE);
            if (guideButtonLayout != null) {
                guideButtonLayout.setVisibility(View.VISIBLE);
            }
            resultItem.setVisibility(View.VISIBLE);
            guideStartText.setText("Vui lòng bấm nút \"Phát video\" ở bên dưới để xem lại bài học và giải thích chi tiết đáp án");
            guideStartText.setVisibility(View.VISIBLE);

            resultBoundLayout.invalidate();
            setSpaceBackground(false);

            pauseButton.setEnabled(false);
            playButton.setEnabled(true);
            if (question.getImageDescription() != null && !question.getImageDescription().isEmpty()) {
                if (resultLayout != null) {
                    resultLayout.setVisibility(View.VISIBLE);
                }

                if (descAnswerText != null) {
                    descAnswerText.setText(question.getImageDescription());
                }

                if (descAnswerImage != null) {
                    File file = new File(getActivity().getCacheDir().toString() + "/img_app/doneimg/TH" + question.getId() + ".webp");
                    if (file.exists()) {
                        Uri fileUri = Uri.fromFile(file);
                        Picasso.with(getActivity())
                                .load(fileUri)
                                .into(descAnswerImage);
                    } else {
                        Picasso.with(getActivity())
                                .load(Uri.parse(question.getImage()))
                                .into(descAnswerImage);
                    }
                }

                if (question.getExplantion() != null && !question.getExplantion().isEmpty()) {
                    if (explanationLayout != null) {
                        explanationLayout.setVisibility(View.VISIBLE);
                    }

                    if (explanationText != null) {
                        explanationText.setText(question.getExplantion());
                    }

                } else {
                    if (explanationLayout != null) {
                        explanationLayout.setVisibility(View.GONE);
                    }
                }
            }
        } else if (question != null) {
            // No mark: back to the start prompt with only play enabled.
            flagImage.setVisibility(View.INVISIBLE);
            guideStartText.setText("Vui lòng bấm nút \"Phát video\" ở bên dưới bắt đầu học");
            guideStartText.setVisibility(View.VISIBLE);
            resultScoreText.setVisibility(View.GONE);

            switchLayout.setVisibility(View.GONE);
            if (guideButtonLayout != null) {
                guideButtonLayout.setVisibility(View.GONE);
            }
            if (resultLayout != null) {
                resultLayout.setVisibility(View.GONE);
            }
            setSpaceBackground(false);
            playButton.setEnabled(true);
            pauseButton.setEnabled(false);
            resetButton.setEnabled(false);
        }
    }

    /**
     * Switches the space button between its active and disabled drawables; clicks are still
     * delivered either way.
     */
    public void setSpaceBackground(boolean isActive) {
        if (isActive) {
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
     * Registers the callbacks on the current player; the start methods call it once for each new
     * player, right after prepare.
     */
    private void attachPlayerListener() {
        player.addListener(new ExoPlayer.EventListener() {

            @Override
            public void onPositionDiscontinuity() {
                updateProgress();
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The loading overlay hides when the player is ready and, unless the file was
                // cached, shows while it buffers.
                if (playWhenReady && playbackState == ExoPlayer.STATE_READY) {
                    if (loadingLayout != null) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                }

                if (playWhenReady && playbackState == ExoPlayer.STATE_BUFFERING) {
                    if (loadingLayout != null && !playingOffline) {
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                }

                // On end the video is rewound and paused. With a mark but no result showing, the
                // score is computed, stored and shown with the answer views, and the activity is
                // updated. With the result already showing, only the dialog and the end notice
                // follow.
                if (playWhenReady && playbackState == ExoPlayer.STATE_ENDED) {
                    seekAndPause(0);
                    if (question.getTimeSelected() > 0 && resultScoreText.getVisibility() != View.VISIBLE) {
                        resultItem.setVisibility(View.VISIBLE);
                        resultScoreText.setText("Kết quả của bạn: " + calculateScore(true) + "/5 điểm");
                        resultScoreText.setVisibility(View.VISIBLE);

                        if (adContainer != null) {
                            adContainer.setVisibility(View.GONE);
                            destroyNativeAd(adContainer);
                        }

                        switchLayout.setVisibility(View.VISIBLE);

                        if (guideButtonLayout != null) {
                            guideButtonLayout.setVisibility(View.VISIBLE);
                        }

                        LearnQuestAcitivty activity = (LearnQuestAcitivty) getActivity();
                        if (activity != null) {
                            activity.updateQuestion(question, questionIndex);
                        }

                        if (question.getImageDescription() != null && !question.getImageDescription().isEmpty()) {
                            if (resultLayout != null) {
                                resultLayout.setVisibility(View.VISIBLE);
                            }

                            if (descAnswerText != null) {
                                descAnswerText.setText(question.getImageDescription());
                            }

                            if (descAnswerImage != null) {
                                File file = new File(getActivity().getCacheDir().toString() + "/img_app/doneimg/TH" + question.getId() + ".webp");
                                if (file.exists()) {
                                    Uri fileUri = Uri.fromFile(file);
                                    Picasso.with(getActivity())
                                            .load(fileUri)
                                            .into(descAnswerImage);
                                } else {
                                    Picasso.with(getActivity())
                                            .load(Uri.parse(question.getImage()))
                                            .into(descAnswerImage);
                                }
                            }

                            if (question.getExplantion() != null && !question.getExplantion().isEmpty()) {
                                if (explanationLayout != null) {
                                    explanationLayout.setVisibility(View.VISIBLE);
                                }

                                if (explanationText != null) {
                                    explanationText.setText(question.getExplantion());
                                }

                            } else {
                                if (explanationLayout != null) {
                                    explanationLayout.setVisibility(View.GONE);
                                }
                            }

                            // Scroll to bottom
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.fullScroll(View.FOCUS_DOWN);
                                    }
                                });
                            }
                        }

                        // With a guide button the result dialog also opens; onVideoEnded is called
                        // either way.
                        if (guideButtonLayout != null) {
                            showResultDialog();
                            ((LearnQuestAcitivty)getActivity()).onVideoEnded();
                        }
                        else {
                            ((LearnQuestAcitivty)getActivity()).onVideoEnded();
                        }

                    }
                    else if (resultScoreText.getVisibility() == View.VISIBLE) {
                        if (guideButtonLayout != null) {
                            showResultDialog();
                            ((LearnQuestAcitivty)getActivity()).onVideoEnded();
                        }
                        else {
                            ((LearnQuestAcitivty)getActivity()).onVideoEnded();
                        }

                    }
                }

                // Every state change refreshes progress, which also restarts the periodic loop
                // once the player becomes active again.
                updateProgress();
            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                // Second and later errors hide loading and show the error overlay.
                if (playerError == true) {
                    if (loadingLayout != null) {
                        loadingLayout.setVisibility(View.GONE);
                    }

                    setErrorVisible(true);
                }

                // On the first error, retry once with the original video link
                if (playerError == false) {
                    // Set before the retry, so an error from the retried player shows the overlay
                    // instead of retrying again.
                    playerError = true;

                    // The failed player is discarded so startPlaybackByLink builds a new one
                    // rather than only resuming.
                    if (player != null) {
                        seekAndPause(0);
                        player.setPlayWhenReady(false);

                        try {
                            player.release();
                            player = null;
                        }
                        catch (Exception ex) {
                        }
                    }

                    // If stopped is set, this resets instead of building a player, player stays
                    // null, and the buttons below are left unchanged.
                    startPlaybackByLink();
                    // The retried player plays at once, so the controls show it playing again.
                    if (player != null) {
                        isPlaying = true;
                        playButton.setEnabled(false);
                        pauseButton.setEnabled(true);
                    }
                }
            }

            // A new timeline can bring the duration that the seek bar arithmetic needs, so
            // progress is refreshed.
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {
                updateProgress();
            }
            @Override
            public void onLoadingChanged(boolean isLoading) { }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }


        });


    }
}
