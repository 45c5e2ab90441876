/*
 * Plays one question video, lets the learner drop a single marker on the timeline by tapping a
 * button while it runs, and scores that marker 0 to 5 by which fifth of the question's
 * begin-to-end window it falls in. playCurrentVideo builds an ExoPlayer through the video cache's
 * proxy URL in this order: initPlayer, setPlayer, seekTo(resumePosition), preparePlayback,
 * attachPlayerListener. The listener's callbacks then drive updateProgress, which redraws the
 * custom seek bar and reschedules itself through progressUpdater. The mutable QuestionVideo is
 * shared state: the marker, score and wrong count are written into it, stored through
 * QuizDatabase, and pushed to the host activity with updateQuestion. The flags playing, stopped,
 * seeking and playerError, together with resumePosition, decide whether a call creates a player,
 * resumes one, shows the result views or shows the error view.
 */
package app.quiz;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.App;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.maker.MakerQuestAcitivty;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionVideo;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.CustomTextView;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.ImageViewButton;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.LockableScrollView;

import quiz.data.QuizDatabase;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import app.base.BaseFragment;
import app.common.AdHelper;
import app.common.ClickListener;
import app.common.DownloadUtil;
import app.common.Preferences;

import java.io.File;

/**
 * Several handlers cast getActivity() to MakerQuestAcitivty, so the fragment must be hosted by
 * that activity or those casts throw ClassCastException. It must also be built through
 * newInstance, because onCreate reads its question from the arguments without a null check.
 */
public class QuestionVideoFragment extends BaseFragment {


    /**
     * Seek-bar thumb width in pixels (4 dp). It is subtracted from the track width in every
     * pixel/time conversion, so the thumb's left edge never passes the end of the track.
     */
    private int thumbWidth;
    /**
     * Read once in onCreateView. Every conversion between pixels and playback time uses this
     * cached value, so it only changes when the view is created again.
     */
    private int screenWidth;
    /**
     * The 16 dp margin on each side of the track, in pixels. Together with screenWidth and
     * thumbWidth it gives the usable track width.
     */
    private int horizontalPadding;
    /**
     * Distance in pixels between the finger and the thumb's left margin, captured on ACTION_DOWN.
     * Later MOVE, UP and CANCEL events subtract it, so the thumb keeps its grip point instead of
     * jumping so its left edge sits under the finger.
     */
    private int touchOffset;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL on the thumb. While it is set,
     * updateProgress leaves the thumb and progress bar where the finger put them, and MOVE events
     * do not seek the player.
     */
    private boolean seeking;
    /**
     * Set by the first player error and never cleared, so at most one retry through playOnline
     * happens for the fragment's lifetime. Every later error shows the error view.
     */
    private boolean playerError;
    /**
     * The fragment's own record of whether the video should be running. It is separate from the
     * player's playWhenReady. pausePlayback and resumePlayback check it, and it is saved in the
     * instance state.
     */
    private boolean playing;
    /**
     * Set by showResultState. While it is true, playCurrentVideo and playOnline show the result
     * state instead of building a player. The play and reset buttons and the restore path clear it
     * first.
     */
    private boolean stopped;
    /**
     * Playback position restored from the saved instance state. It is copied into resumePosition
     * only when the restored state says the video was playing.
     */
    private long savedPosition;

    private QuestionVideo questionVideo;
    private int questionIndex;


    /**
     * Null until playCurrentVideo or playOnline creates it. showResultState and the error retry
     * release it and set it back to null. releasePlayer releases it but leaves the field set.
     */
    private SimpleExoPlayer player;
    /**
     * Proxy URL handed out by the video cache. preparePlayback reads it, so it must be assigned
     * before any player is prepared.
     */
    private String videoUrl;
    private RelativeLayout loadingLayout, errorLayout;
    private LottieAnimationView failedAnimation;
    private ImageView answerImage, flagImage;
    private ImageViewButton pauseButton, playButton, resetButton;
    private LockableScrollView scrollView;
    private SimpleExoPlayerView playerView;

    private com.rey.material.widget.RelativeLayout playButtonLayout, pauseButtonLayout, resetButtonLayout, guideButtonLayout, spaceLayout;
    private com.rey.material.widget.RelativeLayout seekBarThumbBound;
    private RelativeLayout resultItemLayout, resultBoundLayout;
    private RelativeLayout seekBarThumb, seekBarParent, seekBarBuffer, seekBarCurrent, fullScreenLayout, exitFullScreenLayout;
    private TextView explanationText;
    private CustomTextView resultScoreText, guideText, scoreSwitchText ,answerText;

    private SwitchCompat showScoreSwitch;
    private LinearLayout answerLayout, explanationLayout;
    private RelativeLayout switchLayout;
    private RelativeLayout adsContainer;

    /**
     * Every seek goes through this dispatcher. Its return value decides whether performSeek
     * redraws the progress at once.
     */
    private SeekDispatcher seekDispatcher;

    /**
     * Position in milliseconds used by each seekTo when a player is created or resumed. It is
     * written by pause, drag release, reset (0) and state restore.
     */
    long resumePosition = 0L;
    /**
     * True when the video was already fully cached when playback began. The player listener then
     * does not show the loading view while buffering.
     */
    private boolean offlinePlayback = false;

    /**
     * The two argument keys written here are the ones onCreate reads back. A question index given
     * here is also the key used with the activity in updateQuestion and removeFragment.
     */
    public static QuestionVideoFragment newInstance(QuestionVideo questionVideo, int questionIndex) {

        QuestionVideoFragment fragment = new QuestionVideoFragment();
        Bundle args = new Bundle();
        args.putParcelable("question", questionVideo);
        args.putInt("question_index", questionIndex);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        questionVideo = getArguments().getParcelable("question");
        questionIndex = getArguments().getInt("question_index");

        // Only the playing flag and the position survive recreation. onCreateView uses them to
        // restart playback automatically where it stopped.
        if (savedInstanceState != null) {
            playing = savedInstanceState.getBoolean("isPlayingVideo");
            savedPosition = savedInstanceState.getLong("currentPosition");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // isViewCreated comes from the base class. showResultState stops before touching any view
        // once onDestroyView has cleared it.
        isViewCreated = true;

        thumbWidth = DownloadUtil.dpToPx(getActivity(), 4);
        // Usable track width: screen minus 16 dp padding on each side minus the thumb. It equals
        // screenWidth - 2 * horizontalPadding - thumbWidth computed below, so marker pixels and
        // playhead pixels share one scale. At 3 px/dp on a 1080 px screen: 1080 - 96 - 12 = 972.
        int maxWidth = DownloadUtil.getScreenWidth(getActivity()) - DownloadUtil.dpToPx(getActivity(), 16) * 2 - thumbWidth;

        // Some views looked up below may be absent from this layout (guide button, ad container,
        // answer and explanation views). Each use of those fields is guarded by a null check, and
        // updateAdVisibility behaves differently when the guide button is missing.
        View layout = inflater.inflate(R.layout.fragment_question_maker, container, false);
        scrollView = layout.findViewById(R.id.scrollView);


        playerView = layout.findViewById(R.id.videoView);

        // DEFAULT_SEEK_DISPATCHER always reports the seek as handled, so performSeek never redraws
        // the progress itself. The redraw comes from the player listener's onPositionDiscontinuity
        // or onPlayerStateChanged.
        seekDispatcher = DEFAULT_SEEK_DISPATCHER;
        loadingLayout = layout.findViewById(R.id.rltLoading);
        errorLayout = layout.findViewById(R.id.rltError);
        failedAnimation = layout.findViewById(R.id.animFailed);
        guideText = layout.findViewById(R.id.tvGuideStart);
        resultScoreText = layout.findViewById(R.id.tvResultScore);
        resultBoundLayout = layout.findViewById(R.id.resultItemBound);
        resultItemLayout = layout.findViewById(R.id.resultItem);
        seekBarThumbBound = layout.findViewById(R.id.rltSeekBarThumbBound);
        seekBarThumb = layout.findViewById(R.id.rltSeekBarThumb);
        seekBarParent = layout.findViewById(R.id.rltSeekBarParrent);
        seekBarBuffer = layout.findViewById(R.id.rltSeekBarBuffer);
        seekBarCurrent = layout.findViewById(R.id.rltSeekBarCurrent);
        flagImage = layout.findViewById(R.id.imgFlag);
        answerLayout = layout.findViewById(R.id.lnResult);
        answerText = layout.findViewById(R.id.textDesAnswer);
        answerImage = layout.findViewById(R.id.imgDesAnswer);
        explanationLayout = layout.findViewById(R.id.rltExplaintion);
        explanationText = layout.findViewById(R.id.textDesExplaintion);

        fullScreenLayout = layout.findViewById(R.id.rltFullScreen);
        exitFullScreenLayout = layout.findViewById(R.id.rltExitFullScreen);
        guideButtonLayout = layout.findViewById(R.id.btn_guide);
        switchLayout = layout.findViewById(R.id.lnSwitch);
        showScoreSwitch = layout.findViewById(R.id.swShowScore);
        scoreSwitchText = layout.findViewById(R.id.tvScoreSwitch);

        adsContainer = layout.findViewById(R.id.container_ads_native);

        pauseButton = layout.findViewById(R.id.imgPause);
        playButton = layout.findViewById(R.id.imgPlay);
        resetButton = layout.findViewById(R.id.imgReset);

        resetButtonLayout = layout.findViewById(R.id.rltReset);
        playButtonLayout = layout.findViewById(R.id.rltPlay);
        pauseButtonLayout = layout.findViewById(R.id.rltPause);
        spaceLayout = layout.findViewById(R.id.rltSpace);

        // The switch starts from the stored preference. The change listener is attached
        // afterwards, so this initial setChecked does not write the preference back.
        showScoreSwitch.setChecked(Preferences.getBoolean("show_score", false));
        showScoreSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Preferences.putBoolean("show_score", isChecked);
            }
        });



        // For non-pro users the switch is disabled and an overlay is shown on top of it. Taps on
        // the overlay ask the activity to show its dialog instead of toggling. For pro users the
        // overlay is hidden and the switch works directly.
        final com.rey.material.widget.RelativeLayout switchClickLayout = layout.findViewById(R.id.lnSwitchClick);
        if (AdHelper.isPro(getActivity())) {
            showScoreSwitch.setEnabled(true);
            switchClickLayout.setVisibility(View.GONE);
        } else {
            showScoreSwitch.setEnabled(false);
            switchClickLayout.setVisibility(View.VISIBLE);
        }
        switchClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AdHelper.isPro(getActivity())) {
                    ((BaseActivity) getActivity()).showVideoStopDialog();
                }
            }
        });


        // Tapping the row inverts the stored preference rather than the switch's current state.
        // The switch's change listener then persists the new value.
        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showScoreSwitch.setChecked(!Preferences.getBoolean("show_score", false));
            }
        });


        // The green result band covers begin_pos to end_pos, scaled from the question's time units
        // to track pixels. Example: begin 300, end 500, total_length 1000, maxWidth 972 gives a
        // margin of 291 and a width of 194. total_length must be non-zero or the integer division
        // throws.
        final RelativeLayout.LayoutParams resultItemParams = (RelativeLayout.LayoutParams) resultItemLayout.getLayoutParams();
        resultItemParams.setMarginStart(questionVideo.getBegin_pos() * maxWidth / questionVideo.getTotal_length());
        resultItemParams.width = (questionVideo.getEnd_pos() - questionVideo.getBegin_pos()) * maxWidth / questionVideo.getTotal_length();
        // The params object is already changed in place. The delayed setLayoutParams asks the view
        // to lay out again with it, 100 ms after creation.
        resultItemLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                resultItemLayout.setLayoutParams(resultItemParams);
                resultItemLayout.invalidate();
            }
        }, 100);

        // These must be set before any call to xForPosition, positionAtX or widthForDuration, all
        // of which use them, and before the touch listener can fire.
        screenWidth = DownloadUtil.getScreenWidth(getActivity());
        horizontalPadding = DownloadUtil.dpToPx(getActivity(), 16);

        // The thumb width is applied with the same 100 ms delayed relayout as the result band.
        RelativeLayout.LayoutParams thumbParams = (RelativeLayout.LayoutParams) seekBarThumb.getLayoutParams();
        thumbParams.width = thumbWidth;
        seekBarThumb.postDelayed(new Runnable() {
            @Override
            public void run() {
                seekBarThumb.setLayoutParams(thumbParams);
                seekBarThumb.invalidate();
            }
        }, 100);

        // A marker already stored in the question means it was answered before. The page opens in
        // the result state, and computeScore(true) writes the score into the question again.
        // Unlike the fresh state, the reset button stays enabled here so the learner can start
        // over.
        if (questionVideo.getTimeSelectedMaker() > 0) {
            resultScoreText.setText("Kết quả của bạn: " + computeScore(true) + "/5 điểm");
            resultScoreText.setVisibility(View.VISIBLE);
            if (adsContainer != null) {
                adsContainer.setVisibility(View.GONE);
                destroyNativeAd(adsContainer);
            }
            switchLayout.setVisibility(View.VISIBLE);
            if(guideButtonLayout != null) {
                guideButtonLayout.setVisibility(View.VISIBLE);
            }
            resultItemLayout.setVisibility(View.VISIBLE);
            guideText.setText("Vui lòng bấm nút \"Phát video\" ở bên dưới để xem lại bài học và giải thích chi tiết đáp án");
            guideText.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) flagImage.getLayoutParams();
            // The flag is placed at the marker's pixel plus 48 dp, minus 10/192 of 32 dp. At 3
            // px/dp that is 144 - 96 * 10 / 192 = 144 - 5, so the flag sits 139 px right of the
            // marker's track pixel.
            lp.leftMargin = (questionVideo.getTimeSelectedMaker() * maxWidth / questionVideo.getTotal_length()) + DownloadUtil.dpToPx(getActivity(), 48) - DownloadUtil.dpToPx(getActivity(), 32) * 10 / 192;
            flagImage.setLayoutParams(lp);
            flagImage.setVisibility(View.VISIBLE);
            resultBoundLayout.invalidate();
            updateSpaceBackground(false);
            pauseButton.setEnabled(false);

            // The answer section appears only when the image description is non-empty. The
            // explanation check is nested inside, so an explanation without a description is never
            // shown.
            if (questionVideo.getImageDescription() != null && !questionVideo.getImageDescription().isEmpty()) {
                if (answerLayout != null) {
                    answerLayout.setVisibility(View.VISIBLE);
                }
                if (answerText != null) {
                    answerText.setText(questionVideo.getImageDescription());
                }
                if (answerImage != null) {
                    // A locally stored image named after the question id in the cache directory is
                    // preferred. Picasso falls back to the question's image URL when that file
                    // does not exist.
                    File imgFile = new File(getActivity().getCacheDir().toString() + "/img_app/doneimg" + "/TH" + questionVideo.getId() + ".webp");
                    if (imgFile.exists()) {
                        Uri uri = Uri.fromFile(imgFile);
                        Picasso.with(getActivity()).load(uri).into(answerImage);
                    } else {
                        Picasso.with(getActivity()).load(Uri.parse(questionVideo.getImage())).into(answerImage);
                    }
                }

                if (questionVideo.getExplantion() != null && !questionVideo.getExplantion().isEmpty()) {
                    if (explanationLayout != null) {
                        explanationLayout.setVisibility(View.VISIBLE);
                    }
                    if (explanationText != null) {
                        explanationText.setText(questionVideo.getExplantion());
                    }
                } else {
                    if (explanationLayout != null) {
                        explanationLayout.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // Fresh state: only play is usable. Pause and reset stay disabled until playback
            // starts.
            guideText.setText("Vui lòng bấm nút \"Phát video\" ở bên dưới bắt đầu học");
            guideText.setVisibility(View.VISIBLE);
            updateSpaceBackground(false);
            pauseButton.setEnabled(false);
            resetButton.setEnabled(false);

        }
        // Ignored while already playing. Otherwise the button states switch to playing and
        // playCurrentVideo either builds a new player or resumes the existing one.
        playButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!playing) {
                    stopped = false;
                    playing = true;
                    playButton.setEnabled(false);
                    pauseButton.setEnabled(true);
                    resetButton.setEnabled(true);
                    guideText.setVisibility(View.GONE);
                    playCurrentVideo();
                }
            }
        });
        // playing is cleared only after pausePlayback, because pausePlayback does nothing unless
        // playing is still true. Swapping the order would leave the video running and lose the
        // resume position.
        pauseButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playing) {
                    playButton.setEnabled(true);
                    pauseButton.setEnabled(false);
                    resetButton.setEnabled(true);
                    pausePlayback();
                    playing = false;
                }
            }
        });

        resetButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset rewinds, then restarts playback from 0. Marker, score and result views are
                // cleared, and the cleared question is pushed to the activity.
                if (player != null) {
                    // seekAndPause leaves the player paused at 0 and marks it not playing.
                    // playCurrentVideo then either resumes that player from 0 or builds a new one
                    // from the zeroed resumePosition.
                    seekAndPause(0);
                }
                resumePosition = 0;
                stopped = false;
                playCurrentVideo();
                questionVideo.setTimeSelectedMaker(0);

                flagImage.setVisibility(View.INVISIBLE);
                resultItemLayout.setVisibility(View.INVISIBLE);
                resultScoreText.setVisibility(View.GONE);
                switchLayout.setVisibility(View.GONE);
                if (guideButtonLayout != null) {
                    guideButtonLayout.setVisibility(View.GONE);
                }
                if (answerLayout != null) {
                    answerLayout.setVisibility(View.GONE);
                }
                playing = true;
                playButton.setEnabled(false);
                pauseButton.setEnabled(true);
                resetButton.setEnabled(true);
                guideText.setVisibility(View.GONE);
                questionVideo.setScore(0);
                questionVideo.setTimeSelectedMaker(0);
                ((MakerQuestAcitivty) getActivity()).updateQuestion(questionVideo, questionIndex);

                // With the score text hidden again, updateAdVisibility loads the native ad back in
                // layouts that lack the guide button.
                updateAdVisibility();
            }
        });

        spaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null player reads as position 0, which fails the check below, so taps before
                // playback starts do nothing.
                long position = player == null ? 0 : player.getCurrentPosition();
                // A marker is placed only while playing, past the first millisecond, and when none
                // exists yet. Further taps cannot move an existing marker; only reset clears it.
                if (playing && position > 0 && questionVideo.getTimeSelectedMaker() == 0) {

                    // xForPosition uses screenWidth - 2 * horizontalPadding - thumbWidth, which
                    // equals maxWidth, so the flag pixel and the stored marker share one scale.
                    int x = xForPosition(position);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) flagImage.getLayoutParams();
                    lp.leftMargin = (x) + DownloadUtil.dpToPx(getActivity(), 48) - DownloadUtil.dpToPx(getActivity(), 32) * 10 / 192;
                    flagImage.setLayoutParams(lp);
                    flagImage.setVisibility(View.VISIBLE);
                    resultBoundLayout.invalidate();

                    // The pixel is turned back into the question's time units. Example: maxWidth
                    // 972, total_length 1000, x 330 gives 330 * 1000 / 972 = 339. With begin 300
                    // and end 500 that falls in the first band and scores 5.
                    questionVideo.setTimeSelectedMaker(x * questionVideo.getTotal_length() / maxWidth);
                    updateSpaceBackground(false);
                    // computeScore(false) checks the marker without storing a score. A miss adds
                    // one to the wrong counter, and any hit resets the counter to 0, before the
                    // count is written to the database.
                    if (computeScore(false) == 0) {
                        questionVideo.setWrong(questionVideo.getWrong() + 1);
                    } else {
                        questionVideo.setWrong(0);
                    }

                    QuizDatabase db = new QuizDatabase(getContext());
                    db.updateWrongCount(questionVideo);
                }

                // With the show-result setting on and a marker placed, each space tap shows the
                // result again and stores the score through computeScore(true), even when no new
                // marker was placed.
                if (Preferences.isShowResultEnabled() && questionVideo.getTimeSelectedMaker() > 0) {
                    resultItemLayout.setVisibility(View.VISIBLE);
                    resultScoreText.setText("Kết quả của bạn: " + computeScore(true) + "/5 điểm");

                    resultScoreText.setVisibility(View.VISIBLE);

                    if (adsContainer != null) {
                        adsContainer.setVisibility(View.GONE);
                        destroyNativeAd(adsContainer);
                    }
                    switchLayout.setVisibility(View.VISIBLE);
                    if (guideButtonLayout != null) {
                        guideButtonLayout.setVisibility(View.VISIBLE);

                    }

                    // The activity may already be gone when this runs, hence the null check before
                    // pushing the updated question.
                    MakerQuestAcitivty main = (MakerQuestAcitivty) getActivity();
                    if (main != null) {
                        main.updateQuestion(questionVideo, questionIndex);
                    }
                    if (questionVideo.getImageDescription() != null && !questionVideo.getImageDescription().isEmpty()) {
                        if (answerLayout != null) {
                            answerLayout.setVisibility(View.VISIBLE);
                        }
                        if (answerText != null) {
                            answerText.setText(questionVideo.getImageDescription());
                        }
                        if (answerImage != null) {
                            File imgFile = new File(getActivity().getCacheDir().toString() + "/img_app/doneimg" + "/TH" + questionVideo.getId() + ".webp");
                            if (imgFile.exists()) {
                                Uri uri = Uri.fromFile(imgFile);
                                Picasso.with(getActivity()).load(uri).into(answerImage);
                            } else {
                                Picasso.with(getActivity()).load(Uri.parse(questionVideo.getImage())).into(answerImage);
                            }
                        }

                        if (questionVideo.getExplantion() != null && !questionVideo.getExplantion().isEmpty()) {
                            if (explanationLayout != null) {
                                explanationLayout.setVisibility(View.VISIBLE);
                            }
                            if (explanationText != null) {
                                explanationText.setText(questionVideo.getExplantion());
                            }
                        } else {
                            if (explanationLayout != null) {
                                explanationLayout.setVisibility(View.GONE);
                            }
                        }

                        // The scroll is posted so it runs after the views made visible above have
                        // been laid out and the bottom of the content includes them.
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            });
                        }
                    }
                }

            }
        });

        seekBarThumbBound.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw screen coordinates are used so that moving the thumb's own margin does not
                // shift the reference frame of later events.
                final int rawX = (int) event.getRawX();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
                RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) seekBarCurrent.getLayoutParams();

                // x is clamped to 0 through the usable track width. Example at 3 px/dp on a 1080
                // px screen: 0..972.
                int x = rawX - touchOffset;
                if (x < 0) {
                    x = 0;
                }
                if (x > screenWidth - thumbWidth - horizontalPadding * 2) {
                    x = screenWidth - thumbWidth - horizontalPadding * 2;
                }

                // position is computed for every event, but only the seeking branches below use
                // it.
                long position = positionAtX(x);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        seeking = true;
                        // ACTION_DOWN only records the grip offset and the seeking flag. The x
                        // computed above for this event used the previous offset, but it is not
                        // applied to any view here.
                        touchOffset = rawX - lp.leftMargin;
                        break;

                    // During a drag the host's page swipe and the scroll view are both disabled,
                    // so the horizontal gesture stays with the thumb. ACTION_UP and ACTION_CANCEL
                    // turn both back on.
                    case MotionEvent.ACTION_MOVE:
                        ((MakerQuestAcitivty) getActivity()).setSwipeEnabled(false);
                        if (scrollView != null) {
                            scrollView.setScrollingEnabled(false);
                        }
                        lp.leftMargin = x;
                        progressParams.width = x;
                        seekBarCurrent.setLayoutParams(progressParams);
                        v.setLayoutParams(lp);
                        // seeking was set on ACTION_DOWN, so during a normal drag this branch is
                        // skipped and only the views move. The player is seeked once, on release.
                        if (player != null && !seeking) {
                            seekAndPause(position);
                            resumePosition = position;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        ((MakerQuestAcitivty) getActivity()).setSwipeEnabled(true);

                        // Clearing seeking before the check below lets the single release seek
                        // run. seekAndPause leaves playback paused at the new spot, and
                        // resumePosition keeps that spot for a later play or resume.
                        seeking = false;
                        lp.leftMargin = x;
                        progressParams.width = x;
                        seekBarCurrent.setLayoutParams(progressParams);
                        v.setLayoutParams(lp);
                        if (player != null && !seeking) {
                            seekAndPause(position);
                            resumePosition = position;
                        }
                        if (scrollView != null) {
                            scrollView.setScrollingEnabled(true);
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        ((MakerQuestAcitivty) getActivity()).setSwipeEnabled(true);

                        // CANCEL is handled like UP, so an interrupted drag still re-enables
                        // swiping and scrolling and seeks to the last clamped position.
                        seeking = false;
                        lp.leftMargin = x;
                        progressParams.width = x;
                        seekBarCurrent.setLayoutParams(progressParams);
                        v.setLayoutParams(lp);
                        if (player != null && !seeking) {
                            seekAndPause(position);
                            resumePosition = position;
                        }
                        if (scrollView != null) {
                            scrollView.setScrollingEnabled(true);
                        }
                        break;

                    // Other actions, such as extra pointers, are not consumed and leave every view
                    // and flag unchanged.
                    default:
                        return false;
                }
                seekBarParent.invalidate();
                return true;
            }
        });

        // The fragment only asks the activity to switch to landscape; the orientation change
        // itself is handled there.
        if (fullScreenLayout != null) {
            fullScreenLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (getActivity() != null) {
                        ((MakerQuestAcitivty) getActivity()).setLandscape(true);
                    }
                }
            });
        }

        if (exitFullScreenLayout != null) {
            exitFullScreenLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (getActivity() != null) {
                        ((MakerQuestAcitivty) getActivity()).setLandscape(false);
                    }
                }
            });
        }
        if (scrollView != null) {
            OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        }

        // Playback was running when the state was saved, so it restarts at once from the saved
        // position. A saved position of 0 keeps resumePosition at its initial 0.
        if (playing) {
            if (savedPosition > 0) {
                resumePosition = savedPosition;
            }
            stopped = false;
            playing = true;
            playButton.setEnabled(false);
            pauseButton.setEnabled(true);
            resetButton.setEnabled(true);
            guideText.setVisibility(View.GONE);
            playCurrentVideo();

        }
        // The guide button exists only in some layouts. When present, it opens the explanation
        // dialog on demand.
        if (guideButtonLayout != null) {
            guideButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showExplanationDialog();
                }
            });
        }

        if (answerImage != null) {
            answerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the answer image opens the helper's dialog for this question.
                    AdHelper.showAnswerDoneDialog((MakerQuestAcitivty) getActivity(), questionVideo);
                }
            });
        }
        // Runs last so the ad decision sees the final visibility of the score text set above.
        updateAdVisibility();
        return layout;
    }

    /**
     * Maps a playback position in ms to a track pixel. Example: duration 20000 ms, position 5000
     * ms, track 972 px gives 243. It returns 0 while the duration is unknown or 0, and also when
     * there is no player.
     */
    private int xForPosition(long position) {
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        return duration == C.TIME_UNSET || duration == 0 ? 0 : (int) ((position * (screenWidth - horizontalPadding * 2 - thumbWidth)) / duration);
    }

    /**
     * The source streams videoUrl, the cache proxy URL, through a default data source.
     * playWhenReady is set before prepare, so playback starts as soon as the player reaches the
     * ready state.
     */
    private void preparePlayback(boolean smoothTransition) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getActivity(), Util.getUserAgent(getActivity(), "OfflinePlayer"), bandwidthMeter);
        DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
        ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(videoUrl), dataSourceFactory, defaultExtractorsFactory, null, null);

        player.setPlayWhenReady(true);

        player.prepare(mediaSource);

    }

    /**
     * Inverse of xForPosition. Example: duration 20000 ms, track 972 px, x 486 gives 10000 ms. x
     * 972 gives 20000, which is clamped to 19999 so the seek stays inside the media. An unknown
     * duration gives 0.
     */
    private long positionAtX(int x) {
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        long position = (x * duration) / (screenWidth - horizontalPadding * 2 - thumbWidth);
        if (duration == C.TIME_UNSET) {
            position = 0;
        } else if (position >= duration) {
            position = duration - 1;
        }
        return position;
    }

    /**
     * Redraws the thumb, progress and buffer bars from the player, runs the per-band score pauses,
     * and schedules its own next call through progressUpdater.
     */
    private void updateProgress() {

        long position = player == null ? 0 : player.getCurrentPosition();
        // Band pauses only matter once a marker exists, so updateScore runs only then.
        if (questionVideo.getTimeSelectedMaker() > 0) {
            updateScore(position);
        }
        // The space button looks enabled under the same conditions as the space tap handler:
        // playing, past 0, and no marker yet.
        if (playing && position > 0) {
            if (questionVideo.getTimeSelectedMaker() > 0) {
                updateSpaceBackground(false);
            } else {
                updateSpaceBackground(true);
            }
        } else {
            updateSpaceBackground(false);
        }
        if (seekBarThumbBound != null) {
            // While a drag is in progress the finger owns the thumb, so only the buffer bar is
            // updated.
            if (!seeking) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) seekBarThumbBound.getLayoutParams();
                lp.leftMargin = xForPosition(position);
                seekBarThumbBound.setLayoutParams(lp);
                RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) seekBarCurrent.getLayoutParams();
                progressParams.width = xForPosition(position);
                seekBarCurrent.setLayoutParams(progressParams);
            }
            // The buffer bar is scaled to the track width without the thumb, so a fully buffered
            // video spans screenWidth - 2 * horizontalPadding pixels.
            long bufferedPosition = player == null ? 0 : player.getBufferedPosition();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) seekBarBuffer.getLayoutParams();
            lp.width = widthForDuration(bufferedPosition);
            seekBarBuffer.setLayoutParams(lp);
            seekBarParent.invalidate();

        }
        // updateProgress is called from several listener callbacks as well as from the runnable.
        // Removing the pending runnable first keeps a single chain of updates instead of piling
        // them up.
        seekBarThumbBound.removeCallbacks(progressUpdater);
        int playbackState = player == null ? ExoPlayer.STATE_IDLE : player.getPlaybackState();
        // Updates stop once the player is idle or ended, or has been released (null reads as
        // idle). The next listener callback starts them again.
        if (playbackState != ExoPlayer.STATE_IDLE && playbackState != ExoPlayer.STATE_ENDED) {
            long delayMs;
            if (player.getPlayWhenReady() && playbackState == ExoPlayer.STATE_READY) {
                // While playing, the next tick is aligned to the next multiple of 200 ms of
                // playback time but is never sooner than 100 ms. Example: position 3450 gives 150
                // ms; position 3530 gives 70, raised to 270.
                delayMs = 200 - (position % 200);
                if (delayMs < 100) {
                    delayMs += 200;
                }
            } else {
                // When paused or buffering, the bars are polled every 200 ms.
                delayMs = 200;
            }
            seekBarThumbBound.postDelayed(progressUpdater, delayMs);
        }
    }

    /**
     * Same mapping as xForPosition but over the full track width, used only for the buffer bar.
     */
    private int widthForDuration(long duration) {
        long totalDuration = player == null ? C.TIME_UNSET : player.getDuration();
        return totalDuration == C.TIME_UNSET || totalDuration == 0 ? 0
                : (int) (duration * (screenWidth - horizontalPadding * 2) / totalDuration);
    }


    /**
     * Requires a non-null player, and every caller checks that first. Besides seeking, it always
     * leaves the controls and the playing flag in the paused state.
     */
    private void seekAndPause(long position) {
        performSeek(player.getCurrentWindowIndex(), position);
        player.setPlayWhenReady(false);
        playing = false;
        playButton.setEnabled(true);
        resetButton.setEnabled(true);
        pauseButton.setEnabled(false);
    }

    /**
     * A false result from the dispatcher means the seek was not handled, so the bars are redrawn
     * immediately instead of waiting for a player callback.
     */
    private void performSeek(int windowIndex, long positionMs) {
        if (!seekDispatcher.dispatchSeek(player, windowIndex, positionMs)) {
            updateProgress();
        }
    }

    /**
     * Seeks within the given window and always reports success.
     */
    public static final SeekDispatcher DEFAULT_SEEK_DISPATCHER = new SeekDispatcher() {

        @Override
        public boolean dispatchSeek(ExoPlayer player, int windowIndex, long positionMs) {
            player.seekTo(windowIndex, positionMs);
            return true;
        }

    };

    /**
     * Kept as one final instance so removeCallbacks in updateProgress can match and cancel a
     * pending post.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Brings the switch back in line with the stored preference. It does nothing before the view
     * exists.
     */
    public void loadShowScore() {
        if (showScoreSwitch != null) {
            showScoreSwitch.setChecked(Preferences.getBoolean("show_score", false));
        }
    }

    /**
     * Exceptions from stopping or releasing are swallowed. The field keeps pointing at the
     * released player.
     */
    public void releasePlayer() {
        if (player != null) {
            try {
                player.setPlayWhenReady(false);
                player.release();
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Only swaps the space button's background; whether a tap actually places a marker is decided
     * by the tap handler's own checks.
     */
    public void updateSpaceBackground(boolean enabled) {
        if (enabled) {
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
     * Acts only in layouts without the guide button. There the ad is removed while the score is
     * shown and loaded otherwise.
     */
    public void updateAdVisibility() {
        if (guideButtonLayout == null) {
            if (resultScoreText.getVisibility() == View.VISIBLE) {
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
     * Used by the error retry. It is the same build path as playCurrentVideo but starts from the
     * question's own video link instead of the URL from DownloadUtil, and it does not tell the
     * activity which question is playing.
     */
    public void playOnline() {
        setErrorVisible(false);
        if (player == null) {
            videocache.VideoCache videoCache = App.getCache(getActivity());
            videoUrl = videoCache.getProxyUrl(questionVideo.getVideoLink(), true);
            // A fully cached video plays without the loading view. Otherwise the loading view is
            // shown and a cache listener follows the download.
            if (videoCache.isCached(questionVideo.getVideoLink())) {
                Log.e("tuan.pham", "Playing Offline");
                loadingLayout.setVisibility(View.GONE);
                offlinePlayback = true;
            } else {
                offlinePlayback = false;
                loadingLayout.setVisibility(View.VISIBLE);
                // When the download reaches 100 percent, the URL itself is stored as a true
                // preference key.
                videoCache.registerCacheListener(new videocache.DownloadListener() {
                    @Override
                    public void onCacheAvailable(File file, String url, int percentsAvailable) {
                        Log.e("tuan.pham", String.format("Playing Online: Downloaded %d%%", percentsAvailable));
                        if (percentsAvailable == 100) {
                            Log.e("tuan.pham", "Playing Offline");
                            Preferences.putBoolean(url, true);
                        }
                    }
                }, questionVideo.getVideoLink());
            }

            // A detached fragment builds nothing. With stopped set, the result state is shown
            // instead and the player stays null.
            if (getActivity() != null) {
                if (!stopped) {
                    this.setErrorVisible(false);
                    initPlayer();
                    playerView.setPlayer(player);
                    player.seekTo(resumePosition);
                    preparePlayback(true);
                    attachPlayerListener();
                } else {
                    showResultState();
                }
            }
        } else {
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
            this.setErrorVisible(false);
            player.setPlayWhenReady(true);
            Log.e("tuan.pham", "onPageSelected: play video " + questionIndex);
        }
    }

    /**
     * Entry point for play, reset and state restore. With no player it builds one at
     * resumePosition; with a paused player it only sets playWhenReady.
     */
    public void playCurrentVideo() {
        setErrorVisible(false);
        if (player == null) {
            // This local URL is the video address before proxying. The field assigned below holds
            // the proxy URL that the player actually loads.
            String videoUrl = DownloadUtil.getVideoUrl(getActivity(), questionVideo.getId());
            videocache.VideoCache videoCache = App.getCache(getActivity());
            ((MakerQuestAcitivty) getActivity()).setPlayingQuestion(questionVideo);
            this.videoUrl = videoCache.getProxyUrl(videoUrl, true);
            if (videoCache.isCached(videoUrl)) {
                Log.e("tuan.pham", "Playing Offline");
                loadingLayout.setVisibility(View.GONE);
                offlinePlayback = true;
            } else {
                offlinePlayback = false;
                loadingLayout.setVisibility(View.VISIBLE);
                videoCache.registerCacheListener(new videocache.DownloadListener() {
                    @Override
                    public void onCacheAvailable(File file, String url, int percentsAvailable) {
                        Log.e("tuan.pham", String.format("Playing Online: Downloaded %d%%", percentsAvailable));
                        if (percentsAvailable == 100) {
                            Log.e("tuan.pham", "Playing Offline");
                            Preferences.putBoolean(url, true);
                        }
                    }
                }, videoUrl);
            }

            if (getActivity() != null) {
                if (!stopped) {
                    this.setErrorVisible(false);
                    initPlayer();
                    playerView.setPlayer(player);
                    // Playback starts from resumePosition, which holds the restored, paused or
                    // dragged position, or 0.
                    player.seekTo(resumePosition);
                    preparePlayback(true);
                    attachPlayerListener();
                } else {
                    showResultState();
                }
            }
        } else {
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
            this.setErrorVisible(false);
            playerView.setPlayer(player);
            player.setPlayWhenReady(true);
            Log.e("tuan.pham", "onPageSelected: play video " + questionIndex);
        }
    }

    /**
     * The position is recorded only while playing, so pausing an already paused video keeps the
     * earlier resume point. Exceptions are swallowed.
     */
    public void pausePlayback() {
        try {
            if (player != null && playing) {
                player.setPlayWhenReady(false);
                resumePosition = player == null ? 0 : player.getCurrentPosition();
            }
        } catch (Exception e) {

        }
    }

    /**
     * With a player present it always seeks back to resumePosition, but it restarts only if the
     * fragment was playing. A paused page therefore stays paused after onResume.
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
     * The built-in controller is turned off because the fragment draws its own buttons and seek
     * bar.
     */
    private void initPlayer() {
        playerView.setUseController(false);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();

        player = ExoPlayerFactory.newSimpleInstance(getActivity(), trackSelector, loadControl);

    }

    /**
     * Called once for each newly created player. The anonymous listener reaches the fragment's
     * fields directly, and the player field may be replaced from inside it during a retry.
     */
    private void attachPlayerListener() {
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                if (playerError) {
                    if (loadingLayout != null) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                    // A failure after the retry swaps the loading view for the error view.
                    setErrorVisible(true);
                }
                // The first failure retries with the online link; a second one shows the error view.
                if (!playerError) {
                    playerError = true;
                    if (player != null) {
                        // The failed player is paused and released. seekAndPause does not touch
                        // resumePosition, so the retry in playOnline resumes from where playback
                        // was.
                        seekAndPause(0);
                        player.setPlayWhenReady(false);
                        try {
                            player.release();
                            player = null;
                        } catch (Exception ex) {

                        }
                    }
                    // player is null at this point, so playOnline builds a new player, unless
                    // stopped is set, in which case it shows the result state.
                    playOnline();
                    // The retried player plays at once, so the controls show it playing again.
                    if (player != null) {
                        playing = true;
                        playButton.setEnabled(false);
                        pauseButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The loading view hides once the player is ready, and reappears on buffering only
                // for videos that were not fully cached.
                if (playWhenReady && playbackState == ExoPlayer.STATE_READY && loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                }
                if (playWhenReady && playbackState == ExoPlayer.STATE_BUFFERING && loadingLayout != null && !offlinePlayback) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                // At the end, the video rewinds to 0 and pauses, so the next play starts from the
                // beginning.
                if (playWhenReady && playbackState == ExoPlayer.STATE_ENDED) {
                    seekAndPause(0);
                    // Results are filled in at most once, while the score text is still hidden.
                    if (questionVideo.getTimeSelectedMaker() > 0 && resultScoreText.getVisibility() != View.VISIBLE) {
                        resultItemLayout.setVisibility(View.VISIBLE);
                        resultScoreText.setText("Kết quả của bạn: " + computeScore(true) + "/5 điểm");
                        resultScoreText.setVisibility(View.VISIBLE);
                        if (adsContainer != null) {
                            adsContainer.setVisibility(View.GONE);
                            destroyNativeAd(adsContainer);
                        }
                        switchLayout.setVisibility(View.VISIBLE);
                        if (guideButtonLayout != null) {
                            guideButtonLayout.setVisibility(View.VISIBLE);
                        }
                        MakerQuestAcitivty main = (MakerQuestAcitivty) getActivity();
                        if (main != null) {
                            main.updateQuestion(questionVideo, questionIndex);
                        }
                        if (questionVideo.getImageDescription() != null && !questionVideo.getImageDescription().isEmpty()) {
                            if (answerLayout != null) {
                                answerLayout.setVisibility(View.VISIBLE);
                            }
                            if (answerText != null) {
                                answerText.setText(questionVideo.getImageDescription());
                            }
                            if (answerImage != null) {
                                File imgFile = new File(getActivity().getCacheDir().toString() + "/img_app/doneimg" + "/TH" + questionVideo.getId() + ".webp");
                                if (imgFile.exists()) {
                                    Uri uri = Uri.fromFile(imgFile);
                                    Picasso.with(getActivity()).load(uri).into(answerImage);
                                } else {
                                    Picasso.with(getActivity()).load(Uri.parse(questionVideo.getImage())).into(answerImage);
                                }
                            }

                            if (questionVideo.getExplantion() != null && !questionVideo.getExplantion().isEmpty()) {
                                if (explanationLayout != null) {
                                    explanationLayout.setVisibility(View.VISIBLE);
                                }
                                if (explanationText != null) {
                                    explanationText.setText(questionVideo.getExplantion());
                                }
                            } else if (explanationLayout != null) {
                                explanationLayout.setVisibility(View.GONE);
                            }

                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                    }
                                });
                            }
                        }
                        // Layouts with the guide button also open the explanation dialog the first
                        // time results appear.
                        if (guideButtonLayout != null) {
                            showExplanationDialog();
                        }
                    } else if (resultScoreText.getVisibility() == View.VISIBLE) {
                        showExplanationDialog();
                    }
                }
                // Runs for every state change, which restarts the progress chain after a stop or a
                // ready state.
                updateProgress();
            }

            @Override
            public void onPositionDiscontinuity() {
                // A completed seek arrives here, which is how the bars catch up after a seek
                // through DEFAULT_SEEK_DISPATCHER.
                updateProgress();
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {
                // The duration becomes known through the timeline, so the bars are redrawn with a
                // real scale.
                updateProgress();
            }
        });
    }


    /**
     * Returns 0 with no marker and then leaves the stored score untouched even when save is true.
     * Pass save = true only where the result is shown and should be persisted.
     */
    public int computeScore(boolean save) {
        int score = 0;
        if (questionVideo.getTimeSelectedMaker() > 0) {
            // The window is cut into five equal integer bands, earliest scoring 5. Example: begin
            // 300, end 500 gives scoreRange 40, so a marker in 300..339 scores 5, 340..379 scores 4,
            // down to 460..499 scoring 1. A marker before begin_pos or at or after begin_pos + 5 *
            // scoreRange scores 0. With integer division, end 503 still gives scoreRange 40
            // and markers 500..502 also score 0.
            int scoreRange = (questionVideo.getEnd_pos() - questionVideo.getBegin_pos()) / 5;
            if (questionVideo.getTimeSelectedMaker() >= questionVideo.getBegin_pos()
                    && questionVideo.getTimeSelectedMaker() < questionVideo.getBegin_pos() + scoreRange) {
                score = 5;
            } else if (questionVideo.getTimeSelectedMaker() >= questionVideo.getBegin_pos() + scoreRange
                    && questionVideo.getTimeSelectedMaker() < questionVideo.getBegin_pos() + scoreRange * 2) {
                score = 4;
            } else if (questionVideo.getTimeSelectedMaker() >= questionVideo.getBegin_pos() + scoreRange * 2
                    && questionVideo.getTimeSelectedMaker() < questionVideo.getBegin_pos() + scoreRange * 3) {
                score = 3;
            } else if (questionVideo.getTimeSelectedMaker() >= questionVideo.getBegin_pos() + scoreRange * 3
                    && questionVideo.getTimeSelectedMaker() < questionVideo.getBegin_pos() + scoreRange * 4) {
                score = 2;
            } else if (questionVideo.getTimeSelectedMaker() >= questionVideo.getBegin_pos() + scoreRange * 4
                    && questionVideo.getTimeSelectedMaker() < questionVideo.getBegin_pos() + scoreRange * 5) {
                score = 1;
            }
            if (save) {
                questionVideo.setScore(score);
            }
        }
        return score;
    }

    // With "show_score" on, pauses playback at the start of each scoring band the playhead enters.
    public void updateScore(long position) {
        // Dividing the playhead by 10 puts it in the same units as begin_pos and end_pos, because
        // the seek below multiplies by 10 again to go back to the player's milliseconds. Anything
        // under 10 ms gives timeCurrent = 0 and skips every band.
        long timeCurrent = (position) / (10);
        // This follows the same five-band split as computeScore, but tests the playhead instead of
        // the marker.
        int score = 0;
        if (timeCurrent > 0) {
            int scoreRange = (questionVideo.getEnd_pos() - questionVideo.getBegin_pos()) / 5;
            if (timeCurrent >= questionVideo.getBegin_pos()
                    && timeCurrent < questionVideo.getBegin_pos() + scoreRange) {
                score = 5;
                // timeCurrent is snapped to the start of its band, so the pause below always
                // lands on a band boundary.
                timeCurrent = questionVideo.getBegin_pos();
            } else if (timeCurrent >= questionVideo.getBegin_pos() + scoreRange
                    && timeCurrent < questionVideo.getBegin_pos() + scoreRange * 2) {
                score = 4;
                timeCurrent = (questionVideo.getBegin_pos() + scoreRange);
            } else if (timeCurrent >= questionVideo.getBegin_pos() + scoreRange * 2
                    && timeCurrent < questionVideo.getBegin_pos() + scoreRange * 3) {
                score = 3;
                timeCurrent = (questionVideo.getBegin_pos() + scoreRange * 2);
            } else if (timeCurrent >= questionVideo.getBegin_pos() + scoreRange * 3
                    && timeCurrent < questionVideo.getBegin_pos() + scoreRange * 4) {
                score = 2;
                timeCurrent = (questionVideo.getBegin_pos() + scoreRange * 3);
            } else if (timeCurrent >= questionVideo.getBegin_pos() + scoreRange * 4
                    && timeCurrent < questionVideo.getBegin_pos() + scoreRange * 5) {
                score = 1;
                timeCurrent = (questionVideo.getBegin_pos() + scoreRange * 4);
            }
        }

        // The pause fires only with the show-score preference on, a marker placed, results visible
        // and the video playing. The switch-text check stops it from pausing again inside a band
        // it already paused in, so each band pauses once per pass.
        if (score > 0) {
            if (Preferences.getBoolean("show_score", false) && questionVideo.getTimeSelectedMaker() > 0
                    && resultScoreText.getVisibility() == View.VISIBLE
                    && playing && !scoreSwitchText.getText().equals(score + " điểm")) {
                scoreSwitchText.setText(score + " điểm");

                playButton.setEnabled(true);
                pauseButton.setEnabled(false);
                resetButton.setEnabled(true);
                // pausePlayback runs while playing is still true, so resumePosition is recorded.
                // seekAndPause then moves the playhead into the band and leaves the controls
                // paused.
                pausePlayback();
                playing = false;

                // Example: begin 300, scoreRange 40, playhead 3455 ms gives 345, band 4, snapped to
                // 340, and a paused seek to 3410 ms, just inside the band.
                seekAndPause(timeCurrent * 10 + 10);

            }
        } else {
            // Outside every band the text goes back to zero points, so the next time the playhead
            // enters a band it pauses there again.
            scoreSwitchText.setText("0 điểm");
        }
    }

    /**
     * Returns true when the seek was carried out. A false result makes performSeek redraw the
     * progress right away.
     */
    public interface SeekDispatcher {
        boolean dispatchSeek(ExoPlayer player, int windowIndex, long positionMs);
    }

    /**
     * Shows the answer, explanation and result in a bottom dialog with its own views. The result
     * line is filled, and the score stored through computeScore(true), only when the image
     * description is non-empty.
     */
    public void showExplanationDialog() {
        final Dialog dg = new Dialog(getActivity());
        dg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dg.setCanceledOnTouchOutside(true);
        dg.setCancelable(true);
        dg.setContentView(R.layout.layout_result_question_explantion);

        dg.getWindow().setGravity(Gravity.BOTTOM);
        if (DownloadUtil.isPortrait(getActivity())) {
            dg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            try {
                // In landscape the dialog takes two thirds of the longer screen side. Example:
                // 1920 x 1080 gives 1280 px. If the size lookup throws, the dialog wraps its
                // content instead.
                int width = (DownloadUtil.getScreenWidth(getActivity()) < DownloadUtil.getScreenHeight(getActivity())
                        ? DownloadUtil.getScreenHeight(getActivity())
                        : DownloadUtil.getScreenWidth(getActivity())) * 2 / 3;
                dg.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            } catch (Exception e) {
                dg.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        LinearLayout answerLayout = dg.findViewById(R.id.lnResult);
        CustomTextView answerText = dg.findViewById(R.id.textDesAnswer);
        ImageView answerImage = dg.findViewById(R.id.imgDesAnswer);
        LinearLayout explanationLayout = dg.findViewById(R.id.rltExplaintion);
        TextView explanationText = dg.findViewById(R.id.textDesExplaintion);
        TextView resultText = dg.findViewById(R.id.tvResultScore);

        if (questionVideo.getImageDescription() != null && !questionVideo.getImageDescription().isEmpty()) {
            if (resultText != null) {
                resultText.setText("Kết quả của bạn: " + computeScore(true) + "/5 điểm");
                resultText.setVisibility(View.VISIBLE);
            }
            if (answerLayout != null) {
                answerLayout.setVisibility(View.VISIBLE);
            }
            if (answerText != null) {
                answerText.setText(questionVideo.getImageDescription());
            }
            if (answerImage != null) {
                File imgFile = new File(getActivity().getCacheDir().toString() + "/img_app/doneimg" + "/TH" + questionVideo.getId() + ".webp");
                if (imgFile.exists()) {
                    Uri uri = Uri.fromFile(imgFile);
                    Picasso.with(getActivity()).load(uri).into(answerImage);
                } else {
                    Picasso.with(getActivity()).load(Uri.parse(questionVideo.getImage())).into(answerImage);
                }
            }

            if (questionVideo.getExplantion() != null && !questionVideo.getExplantion().isEmpty()) {
                if (explanationLayout != null) {
                    explanationLayout.setVisibility(View.VISIBLE);
                }
                if (explanationText != null) {
                    explanationText.setText(questionVideo.getExplantion());
                }
            } else {
                if (explanationLayout != null) {
                    explanationLayout.setVisibility(View.GONE);
                }
            }
        }

        CustomTextView doneButton = dg.findViewById(R.id.btn_done);
        // The dialog is also cancelable by back and by touching outside; this button closes it
        // only while it is showing.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dg != null) {
                    if (dg.isShowing()) {
                        dg.dismiss();
                        dg.cancel();
                    }
                }
            }
        });

        dg.show();

    }

    /**
     * The failure animation runs only while the error view is visible and is paused when the view
     * is hidden.
     */
    public void setErrorVisible(boolean isVisible) {
        if (isVisible) {
            if (errorLayout != null) {
                errorLayout.setVisibility(View.VISIBLE);
            }

            if (failedAnimation != null) {
                failedAnimation.playAnimation();
            }
        } else {
            if (errorLayout != null) {
                errorLayout.setVisibility(View.GONE);
            }
            if (failedAnimation != null) {
                failedAnimation.pauseAnimation();
            }
        }
    }

    /**
     * Ends playback on this page and leaves it showing either results or the fresh state. stopped
     * stays set, so a later playCurrentVideo from anywhere other than the play button, the reset
     * button or state restore shows this state again instead of playing.
     */
    public void showResultState() {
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
                player = null;
            } catch (Exception ex) {

            }
        }
        playing = false;
        // After the view is gone, only the player teardown above happens and no view is touched.
        if (!isViewCreated) {
            return;
        }

        if (questionVideo != null) {
            // A marker whose result was never shown is discarded with its score, so the page
            // below returns to the fresh state.
            if (questionVideo.getTimeSelectedMaker() > 0 && resultScoreText.getVisibility() != View.VISIBLE) {
                questionVideo.setTimeSelectedMaker(0);
                questionVideo.setScore(0);
            }
        }

        if (questionVideo != null) {
            if (questionVideo.getTimeSelectedMaker() > 0) {
                MakerQuestAcitivty main = (MakerQuestAcitivty) getActivity();
                if (main != null) {
                    // The score is recalculated and pushed to the activity only while attached.
                    // The text below shows whatever score the question holds.
                    computeScore(true);
                    main.updateQuestion(questionVideo, questionIndex);
                }
                resultScoreText.setText("Kết quả của bạn: " + questionVideo.getScore() + "/5 điểm");
                resultScoreText.setVisibility(View.VISIBLE);
                if (adsContainer != null) {
                    adsContainer.setVisibility(View.GONE);
                    destroyNativeAd(adsContainer);
                }
                switchLayout.setVisibility(View.VISIBLE);
                if(guideButtonLayout != null) {
                    guideButtonLayout.setVisibility(View.VISIBLE);
                }
                resultItemLayout.setVisibility(View.VISIBLE);
                guideText.setText("Vui lòng bấm nút \"Phát video\" ở bên dưới để xem lại bài học và giải thích chi tiết đáp án");
                guideText.setVisibility(View.VISIBLE);
                resultBoundLayout.invalidate();
                updateSpaceBackground(false);
                pauseButton.setEnabled(false);
                playButton.setEnabled(true);

                if (questionVideo.getImageDescription() != null && !questionVideo.getImageDescription().isEmpty()) {
                    if (answerLayout != null) {
                        answerLayout.setVisibility(View.VISIBLE);
                    }
                    if (answerText != null) {
                        answerText.setText(questionVideo.getImageDescription());
                    }
                    if (answerImage != null) {
                        File imgFile = new File(getActivity().getCacheDir().toString() + "/img_app/doneimg" + "/TH" + questionVideo.getId() + ".webp");
                        if (imgFile.exists()) {
                            Uri uri = Uri.fromFile(imgFile);
                            Picasso.with(getActivity()).load(uri).into(answerImage);
                        } else {
                            Picasso.with(getActivity()).load(Uri.parse(questionVideo.getImage())).into(answerImage);
                        }
                    }

                    if (questionVideo.getExplantion() != null && !questionVideo.getExplantion().isEmpty()) {
                        if (explanationLayout != null) {
                            explanationLayout.setVisibility(View.VISIBLE);
                        }
                        if (explanationText != null) {
                            explanationText.setText(questionVideo.getExplantion());
                        }
                    } else {
                        if (explanationLayout != null) {
                            explanationLayout.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                flagImage.setVisibility(View.INVISIBLE);
                guideText.setText("Vui lòng bấm nút \"Phát video\" ở bên dưới bắt đầu học");
                guideText.setVisibility(View.VISIBLE);
                resultScoreText.setVisibility(View.GONE);
                switchLayout.setVisibility(View.GONE);
                if (guideButtonLayout != null) {
                    guideButtonLayout.setVisibility(View.GONE);
                }
                if (answerLayout != null) {
                    answerLayout.setVisibility(View.GONE);
                }
                updateSpaceBackground(false);
                playButton.setEnabled(true);
                pauseButton.setEnabled(false);
                resetButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that showResultState, when called after this, skips every view update.
        isViewCreated = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The activity is asked to drop this page by its index, and then the player and the native
        // ad are released.
        MakerQuestAcitivty activity = (MakerQuestAcitivty) getActivity();
        if (activity != null) {
            activity.removeFragment(questionIndex);
        }
        releasePlayer();
        destroyNativeAd(adsContainer);

    }


    @Override
    public void onPause() {
        super.onPause();
        // Stores the current position in resumePosition so onResume can seek back to it.
        pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Seeks back to the position stored on pause, and restarts playback only if the fragment
        // was playing.
        resumePlayback();
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is read live from the player, or 0 without one. onCreate reads both keys
        // back.
        outState.putBoolean("isPlayingVideo", playing);
        outState.putLong("currentPosition", player == null ? 0 : player.getCurrentPosition());
    }
}
