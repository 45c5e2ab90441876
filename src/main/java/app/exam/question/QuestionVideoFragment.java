/*
 * Shows one exam question as a video, lets the user mark a moment by tapping the space area, and
 * scores that mark. The mark is stored as an answer in the same units as the question video's
 * begin_pos, end_pos and total_length, and calculateScore grades it 5 to 1 by which fifth of
 * [begin_pos, end_pos) it falls in. The ExoPlayer is built lazily by startVideoById through the
 * video cache's proxy URL and is retried once through startVideoByLink after an error. A hand-made
 * seek bar of RelativeLayouts is sized from player position by updateProgress, which reposts
 * itself through progressUpdater, and updateResultView switches the screen between its unanswered,
 * answered and finished-test states. The fields player, isPlaying, isReleased and resumePosition
 * are shared by the click handlers, the lifecycle callbacks and the player listener.
 */
package app.exam.question;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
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
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.exam.ExamQuestAcitivty;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.Test;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.TestQuest;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.CustomTextView;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.ImageViewButton;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.LockableScrollView;

import app.common.AdHelper;
import app.common.ClickListener;
import app.common.DownloadUtil;
import app.common.Preferences;

import app.base.BaseFragment;

import com.google.android.exoplayer2.DefaultLoadControl;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

import com.squareup.picasso.Picasso;

import quiz.data.QuizDatabase;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.google.android.exoplayer2.util.Util;

import videocache.DownloadListener;
import videocache.VideoCache;

import java.io.File;

public class QuestionVideoFragment extends BaseFragment {

    /**
     * Strategy for carrying out a seek; a false return makes applySeek redraw the seek bar through
     * updateProgress.
     */
    public interface SeekHandler {
        boolean seek(ExoPlayer player, int windowIndex, long positionMs);
    }

    /**
     * Seeks the given window and returns true in every case, so applySeek never redraws the bar
     * itself with this handler and the next scheduled updateProgress does it.
     */
    public static final SeekHandler DEFAULT_SEEK_HANDLER = new SeekHandler() {
        @Override
        public boolean seek(ExoPlayer player, int windowIndex, long positionMs) {
            player.seekTo(windowIndex, positionMs);
            return true;
        }
    };

    /**
     * Views found in onCreateView; the ones the code null-checks (guideButton, adContainer,
     * resultLayout and others) may be missing from the inflated layout.
     */
    private RelativeLayout nextLayout, guideButton, spaceLayout, seekThumbBound, playLayout, pauseLayout;
    private android.widget.RelativeLayout seekThumb, exitFullScreenLayout, switchLayout;
    private android.widget.RelativeLayout loadingLayout, errorLayout, resultItem, resultItemBound, seekBarParent, seekBarBuffer, seekBarCurrent;
    private ImageViewButton pauseButton, playButton, nextButton;
    private CustomTextView scoreSwitchText;
    private android.widget.RelativeLayout adContainer;
    private ImageView flagImage, descriptionImage;
    private CustomTextView descriptionText;
    private TextView explanationText;
    private LinearLayout resultLayout, explanationLayout;
    private android.widget.RelativeLayout fullScreenLayout;
    private SwitchCompat scoreSwitch;
    private CustomTextView guideText, resultScoreText;
    private LockableScrollView scrollView;
    private LottieAnimationView errorAnimation;
    private SimpleExoPlayerView playerView;
    private SimpleExoPlayer player;
    private SeekHandler seekHandler;

    /**
     * Position of this question in the exam; index 9 is the value for which the next button is
     * kept disabled.
     */
    private int questionIndex;
    private TestQuest question;
    /**
     * True when the video was already in the cache at start, which keeps the loading overlay
     * hidden while the player buffers.
     */
    private boolean isCached = false;

    /**
     * hasError is set on the first player error and never cleared, so only one retry happens per
     * fragment; isReleased is set by stopPlayback and cleared by the play button.
     */
    private boolean hasError, isReleased;

    /**
     * Playback position in milliseconds that startVideo* and resumePlayback seek to; updated on
     * pause and after a drag of the seek thumb.
     */
    long resumePosition = 0;
    /**
     * Position restored from saved state; copied into resumePosition only when playback is
     * restarted in onCreateView.
     */
    private long savedPosition;

    /**
     * The fragment's own playing flag, separate from the player's playWhenReady; savePlayback and
     * resumePlayback act only while it is true.
     */
    private boolean isPlaying = false;
    private String videoUrl;
    /**
     * True between the thumb's ACTION_DOWN and ACTION_UP or CANCEL; while set, updateProgress
     * leaves the thumb and progress bar to the finger and the touch handler does not seek.
     */
    private boolean isDragging;
    /**
     * Distance from the touch point to the thumb's left margin at ACTION_DOWN, so later moves keep
     * the thumb under the finger instead of jumping its edge to the finger.
     */
    private int touchOffset;
    private int thumbWidth;
    private int screenWidth;
    /**
     * Usable track width in pixels: screen width minus 16 dp on each side minus the thumb width;
     * it is the scale used to turn times into margins and back.
     */
    private int barWidth;
    private int barPadding;
    /**
     * Posted on seekThumbBound so the seek bar keeps refreshing while the player is active;
     * updateProgress removes and reposts it each time.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Configures the views from the test's finish state and this question's answer; it reads
     * barWidth and the video lengths, so it must run after onCreateView has set barWidth.
     */
    public void updateResultView() {
        // Finished test: shows the score, the score switch, the guide button, the correct band and
        // the user's flag, and hides and destroys the native ad.
        if (getActivity() != null && (((ExamQuestAcitivty) getActivity()).getTest().isFinish())) {

            if (getActivity() != null) {
                resultScoreText.setText("Kết quả của bạn: " + question.getScore() + "/5 điểm");
                resultScoreText.setVisibility(View.VISIBLE);
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                    destroyNativeAd(adContainer);
                }
                switchLayout.setVisibility(View.VISIBLE);
                if (guideButton != null)
                    guideButton.setVisibility(View.VISIBLE);
                resultItem.setVisibility(View.VISIBLE);
                playButton.setEnabled(true);
                guideText.setText("Vui lòng bấm nút \"Phát video\" ở bên dưới để xem lại bài học");
                guideText.setVisibility(View.VISIBLE);
                android.widget.RelativeLayout.LayoutParams flagLayout = (android.widget.RelativeLayout.LayoutParams) flagImage.getLayoutParams();
                // Flag offset is 48 dp plus the answer scaled onto the track, minus 10/192 of 32
                // dp; with barWidth 972, total_length 3000 and answer 1500 the middle term is 486.
                flagLayout.leftMargin = DownloadUtil.dpToPx(getActivity(), 48) + (question.getAnswer() * barWidth) / (question.getQuestionVideo().getTotal_length())
                        - DownloadUtil.dpToPx(getActivity(), 32) * 10 / 192;
                flagImage.setLayoutParams(flagLayout);
                flagImage.setVisibility(View.VISIBLE);
                resultItemBound.invalidate();
                setSpaceBackground(false);
                pauseButton.setEnabled(false);
                // The description block and explanation are filled in only when the video has a
                // non-empty image description; otherwise they keep their current state.
                if (question.getQuestionVideo().getImageDescription() != null && !question.getQuestionVideo().getImageDescription().isEmpty()) {
                    if (resultLayout != null) {
                        resultLayout.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(question.getQuestionVideo().getImageDescription());
                    }
                    if (descriptionImage != null) {
                        // Prefers a local webp in the cache directory named after the video id and
                        // falls back to loading the video's image URI with Picasso.
                        File oldFile = new File(getActivity().getCacheDir().toString() + "/img_app/doneimg/TH" + question.getQuestionVideo().getId() + ".webp");
                        if (oldFile.exists()) {
                            Uri refPathImage = Uri
                                    .fromFile(oldFile);
                            Picasso.with(getActivity()).load(refPathImage).into(descriptionImage);
                        } else {
                            Picasso.with(getActivity()).load(Uri.parse(question.getQuestionVideo().getImage())).into(descriptionImage);
                        }
                    }
                    if (question.getQuestionVideo().getExplantion() != null && !question.getQuestionVideo().getExplantion().isEmpty()) {
                        if (explanationLayout != null) {
                            explanationLayout.setVisibility(View.VISIBLE);
                        }
                        if (explanationText != null) {
                            explanationText.setText(question.getQuestionVideo().getExplantion());
                        }
                    } else {
                        if (explanationLayout != null) {
                            explanationLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }


        } else if (getActivity() != null) {
            // Answered but the test is not finished: the flag and description content are set, but
            // the score, switch, guide button, result band and result layout stay hidden.
            if (question.getAnswer() > 0) {

                resultScoreText.setText("Kết quả của bạn: " + question.getScore() + "/5 điểm");
                resultScoreText.setVisibility(View.GONE);
                switchLayout.setVisibility(View.GONE);
                if (guideButton != null)
                    guideButton.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the band's space in the layout, so the flag's
                // position on the track does not shift.
                resultItem.setVisibility(View.INVISIBLE);

                guideText.setText("Vui lòng bấm nút \"Phát video\" ở bên dưới để xem lại bài học");
                guideText.setVisibility(View.VISIBLE);
                android.widget.RelativeLayout.LayoutParams flagLayout = (android.widget.RelativeLayout.LayoutParams) flagImage.getLayoutParams();
                flagLayout.leftMargin = DownloadUtil.dpToPx(getActivity(), 48) +
                        (question.getAnswer() * barWidth) / (question.getQuestionVideo().getTotal_length())
                        - DownloadUtil.dpToPx(getActivity(), 32) * 10 / 192;

                flagImage.setLayoutParams(flagLayout);
                flagImage.setVisibility(View.VISIBLE);
                resultItemBound.invalidate();

                setSpaceBackground(false);
                playButton.setEnabled(true);
                pauseButton.setEnabled(false);

                if (question.getQuestionVideo().getImageDescription() != null && !question.getQuestionVideo().getImageDescription().isEmpty()) {
                    if (resultLayout != null) {
                        resultLayout.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(question.getQuestionVideo().getImageDescription());
                    }
                    if (descriptionImage != null) {
                        File oldFile = new File(getActivity().getCacheDir().toString() + "/img_app/doneimg/TH" + question.getQuestionVideo().getId() + ".webp");
                        if (oldFile.exists()) {
                            Uri refPathImage = Uri
                                    .fromFile(oldFile);
                            Picasso.with(getActivity()).load(refPathImage).into(descriptionImage);
                        } else {
                            Picasso.with(getActivity()).load(Uri.parse(question.getQuestionVideo().getImage())).into(descriptionImage);
                        }
                    }
                    if (question.getQuestionVideo().getExplantion() != null && !question.getQuestionVideo().getExplantion().isEmpty()) {
                        if (explanationLayout != null) {
                            explanationLayout.setVisibility(View.VISIBLE);
                        }
                        if (explanationText != null) {
                            explanationText.setText(question.getQuestionVideo().getExplantion());
                        }
                    } else {
                        if (explanationLayout != null) {
                            explanationLayout.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // No answer yet: shows the start prompt, hides the flag and leaves next enabled
                // except for question index 9.
                guideText.setText("Vui lòng bấm nút \"Phát video\" ở bên dưới bắt đầu bài thi");
                guideText.setVisibility(View.VISIBLE);
                flagImage.setVisibility(View.INVISIBLE);
                setSpaceBackground(false);
                playButton.setEnabled(true);
                pauseButton.setEnabled(false);
                if (questionIndex == 9) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Resyncs the switch with the stored show_score preference, for when it was changed outside
     * this fragment.
     */
    public void refreshScoreSwitch() {
        if (scoreSwitch != null) {
            scoreSwitch.setChecked(Preferences.getBoolean("show_score", false));
        }
    }

    /**
     * Packs the question, test and index into the arguments bundle, the form in which the
     * framework can recreate the fragment.
     */
    public static QuestionVideoFragment newInstance(TestQuest question, Test test, int index) {
        Bundle args = new Bundle();

        args.putParcelable("test_quest", question);
        args.putParcelable("test", test);
        args.putInt("question_index", index);
        QuestionVideoFragment fragment = new QuestionVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public QuestionVideoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The question and index come from the arguments every time; the play state and position
        // come only from a saved-state bundle.
        question = getArguments().getParcelable("test_quest");
        questionIndex = getArguments().getInt("question_index");
        if (savedInstanceState != null) {
            isPlaying = savedInstanceState.getBoolean("isPlayingVideo");
            savedPosition = savedInstanceState.getLong("currentPosition");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isViewCreated = true;
        // The thumb width is dpToPx of 4 and barWidth subtracts it together with two 16 dp
        // paddings; with a 1080 px screen where 16 dp is 48 px and 4 dp is 12 px, barWidth is 972.
        thumbWidth = DownloadUtil.dpToPx(getActivity(), 4);
        barWidth = DownloadUtil.getScreenWidth(getActivity()) - DownloadUtil.dpToPx(getActivity(), 16) * 2 - thumbWidth;
        View root = inflater.inflate(R.layout.fragment_question_test, container, false);
        scrollView =  root.findViewById(R.id.scrollView);

        playerView = root.findViewById(R.id.videoView);
        seekHandler = DEFAULT_SEEK_HANDLER;
        loadingLayout = root.findViewById(R.id.rltLoading);
        errorLayout = root.findViewById(R.id.rltError);
        errorAnimation = root.findViewById(R.id.animFailed);
        guideText = root.findViewById(R.id.tvGuideStart);
        resultScoreText = root.findViewById(R.id.tvResultScore);
        resultItemBound = root.findViewById(R.id.resultItemBound);

        resultItem = root.findViewById(R.id.resultItem);
        seekThumbBound = root.findViewById(R.id.rltSeekBarThumbBound);
        seekThumb = root.findViewById(R.id.rltSeekBarThumb);
        seekBarParent = root.findViewById(R.id.rltSeekBarParrent);
        seekBarBuffer = root.findViewById(R.id.rltSeekBarBuffer);
        seekBarCurrent = root.findViewById(R.id.rltSeekBarCurrent);
        flagImage = root.findViewById(R.id.imgFlag);
        resultLayout = root.findViewById(R.id.lnResult);
        descriptionText = root.findViewById(R.id.textDesAnswer);
        descriptionImage = root.findViewById(R.id.imgDesAnswer);

        explanationLayout = root.findViewById(R.id.rltExplaintion);
        explanationText = root.findViewById(R.id.textDesExplaintion);
        fullScreenLayout = root.findViewById(R.id.rltFullScreen);
        exitFullScreenLayout = root.findViewById(R.id.rltExitFullScreen);
        guideButton = root.findViewById(R.id.btn_guide);
        switchLayout = root.findViewById(R.id.lnSwitch);
        scoreSwitch = root.findViewById(R.id.swShowScore);
        scoreSwitchText = root.findViewById(R.id.tvScoreSwitch);
        adContainer = root.findViewById(R.id.container_ads_native);

        // The switch mirrors the show_score preference and writes every change back to it;
        // updateScoreDisplay reads that preference while the test result is shown.
        scoreSwitch.setChecked(Preferences.getBoolean("show_score", false));
        scoreSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Preferences.putBoolean("show_score", isChecked);
            }
        });

        RelativeLayout switchLayoutClick = root.findViewById(R.id.lnSwitchClick);
        // For non-pro users the switch is disabled and the lnSwitchClick overlay is shown, so taps
        // reach the handler that calls the host's showVideoStopDialog instead.
        if(AdHelper.isPro(getActivity())){
            scoreSwitch.setEnabled(true);
            switchLayoutClick.setVisibility(View.GONE);
        }else{
            scoreSwitch.setEnabled(false);
            switchLayoutClick.setVisibility(View.VISIBLE);
        }
        switchLayoutClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!AdHelper.isPro(getActivity())) {
                    ((BaseActivity) getActivity()).showVideoStopDialog();
                }
            }
        });
        // Flips the switch from the stored preference rather than the switch's own state; the
        // switch's listener then stores the new value.
        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scoreSwitch.setChecked(!Preferences.getBoolean("show_score", false));
            }
        });
        pauseButton = root.findViewById(R.id.imgPause);
        playButton = root.findViewById(R.id.imgPlay);
        nextButton = root.findViewById(R.id.imgNext);
        nextLayout = root.findViewById(R.id.rltNext);
        playLayout = root.findViewById(R.id.rltPlay);
        pauseLayout = root.findViewById(R.id.rltPause);
        spaceLayout = root.findViewById(R.id.rltSpace);

        // Places the correct band on the track in proportion to the video: with barWidth 972,
        // total_length 3000, begin_pos 1000 and end_pos 1500, the margin is 324 px and the width
        // 162 px.
        final android.widget.RelativeLayout.LayoutParams resultItemLayout = (android.widget.RelativeLayout.LayoutParams) resultItem.getLayoutParams();
        resultItemLayout.setMarginStart((question.getQuestionVideo().getBegin_pos() * barWidth) / (question.getQuestionVideo().getTotal_length()));
        resultItemLayout.width = ((question.getQuestionVideo().getEnd_pos() - question.getQuestionVideo().getBegin_pos()) * barWidth) / (question.getQuestionVideo().getTotal_length());
        // The new band and thumb params are applied 100 ms after this call rather than
        // immediately.
        resultItem.postDelayed(new Runnable() {
            @Override
            public void run() {
                resultItem.setLayoutParams(resultItemLayout);
                resultItem.invalidate();
            }
        }, 100);

        screenWidth = DownloadUtil.getScreenWidth(getActivity());
        barPadding = DownloadUtil.dpToPx(getActivity(), 16);

        final android.widget.RelativeLayout.LayoutParams seekThumbLayout = (android.widget.RelativeLayout.LayoutParams) seekThumb.getLayoutParams();
        seekThumbLayout.width = thumbWidth;
        seekThumb.postDelayed(new Runnable() {
            @Override
            public void run() {
                seekThumb.setLayoutParams(seekThumbLayout);
                seekThumb.invalidate();
            }
        }, 100);
        // Runs before updateAdVisibility, which decides on the ad from the score text's visibility
        // that this call sets.
        updateResultView();
        // Starts playback only from the stopped state; clearing isReleased here is the one place
        // that lets startVideoById create a player again after stopPlayback.
        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPlaying) {
                    isReleased = false;
                    isPlaying = true;
                    playButton.setEnabled(false);
                    pauseButton.setEnabled(true);
                    if (questionIndex == 9) {
                        nextButton.setEnabled(false);
                    } else {
                        nextButton.setEnabled(true);
                    }
                    guideText.setVisibility(View.GONE);
                    startVideoById();
                }
            }
        });
        // savePlayback runs before isPlaying is cleared because it records the position only while
        // isPlaying is true.
        pauseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPlaying) {
                    playButton.setEnabled(true);
                    pauseButton.setEnabled(false);
                    if (questionIndex == 9) {
                        nextButton.setEnabled(false);
                    } else {
                        nextButton.setEnabled(true);
                    }
                    savePlayback();
                    isPlaying = false;
                }
            }
        });
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ExamQuestAcitivty) getActivity()).nextQuest();
            }
        });
        // Records the user's answer at the current playback position; the answer == 0 check allows
        // only one mark per question.
        spaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long pos = player == null ? 0 : player.getCurrentPosition();
                if (isPlaying && pos > 0 && question.getAnswer() == 0) {

                    int posWidth = progressWidth(pos);
                    android.widget.RelativeLayout.LayoutParams flagLayout = (android.widget.RelativeLayout.LayoutParams) flagImage.getLayoutParams();
                    flagLayout.leftMargin = DownloadUtil.dpToPx(getActivity(), 48) + posWidth - DownloadUtil.dpToPx(getActivity(), 32) * 10 / 192;
                    flagImage.setLayoutParams(flagLayout);
                    flagImage.setVisibility(View.VISIBLE);
                    resultItemBound.invalidate();
                    // Converts the pixel offset back into video units: a posWidth of 486 with
                    // total_length 3000 and barWidth 972 gives an answer of 1500.
                    question.setAnswer((posWidth * question.getQuestionVideo().getTotal_length()) / barWidth);
                    // calculateScore stores the score on the question before the activity is
                    // notified and before the wrong counter is read.
                    calculateScore();
                    question.setLearned(true);
                    ((ExamQuestAcitivty) getActivity()).onQuestUpdated(question, questionIndex);
                    setSpaceBackground(false);

                    // A score of 0 adds one to the video's wrong count and any positive score
                    // resets it to zero; the new count is written through QuizDatabase.
                    if (question.getScore() == 0) {
                        question.getQuestionVideo().setWrong(question.getQuestionVideo().getWrong() + 1);
                    } else {
                        question.getQuestionVideo().setWrong(0);
                    }
                    new QuizDatabase(getContext()).updateWrongCount(question.getQuestionVideo());
                }
            }
        });


        // Drives the custom seek thumb: the finger's raw x, less the offset captured on
        // ACTION_DOWN, becomes the thumb margin and the progress width, and it is turned into a
        // time with timeForX.
        seekThumbBound.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getRawX();

                android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) v.getLayoutParams();
                android.widget.RelativeLayout.LayoutParams plp = (android.widget.RelativeLayout.LayoutParams) seekBarCurrent.getLayoutParams();
                // Clamps the margin to the track, 0 up to screen width minus thumb minus both
                // paddings, which is the same span barWidth measures.
                int left = x - touchOffset;
                if (left < 0)
                    left = 0;
                if (left > (screenWidth - thumbWidth - barPadding * 2)) {
                    left = screenWidth - thumbWidth - barPadding * 2;
                }


                long position = timeForX(left);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:
                        isDragging = true;
                        // Captured after left was computed, so on this first event left still uses
                        // the previous offset; only the offset is kept from ACTION_DOWN.
                        touchOffset = x - lp.leftMargin;

                        break;

                    // Release: re-enables pager and scroll input, places the thumb, and seeks
                    // while pausing, saving the target as resumePosition.
                    case MotionEvent.ACTION_UP:
                        ((ExamQuestAcitivty) getActivity()).setPagerInputEnabled(true);
                        isDragging = false;
                        lp.leftMargin = left;
                        plp.width = left;
                        seekBarCurrent.setLayoutParams(plp);
                        v.setLayoutParams(lp);
                        if (player != null && !isDragging) {
                            finishSeek(position);
                            resumePosition = position;
                        }
                        if (scrollView != null)
                            scrollView.setScrollingEnabled(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((ExamQuestAcitivty) getActivity()).setPagerInputEnabled(true);
                        isDragging = false;
                        lp.leftMargin = left;
                        plp.width = left;
                        seekBarCurrent.setLayoutParams(plp);
                        v.setLayoutParams(lp);
                        if (player != null && !isDragging) {
                            finishSeek(position);
                            resumePosition = position;
                        }
                        if (scrollView != null)
                            scrollView.setScrollingEnabled(true);
                        break;
                    // While moving, the outer scroll view and the pager are locked so the
                    // horizontal drag is not taken as a scroll or a page swipe.
                    case MotionEvent.ACTION_MOVE:
                        if (scrollView != null)
                            scrollView.setScrollingEnabled(false);
                        ((ExamQuestAcitivty) getActivity()).setPagerInputEnabled(false);
                        lp.leftMargin = left;
                        plp.width = left;
                        seekBarCurrent.setLayoutParams(plp);
                        v.setLayoutParams(lp);
                        // isDragging is true from ACTION_DOWN onward, so a move only redraws the
                        // bar; the seek is applied on release or cancel.
                        if (player != null && !isDragging) {
                            finishSeek(position);
                            resumePosition = position;
                        }

                        break;

                        // Other actions, such as extra pointers, are not consumed and do not
                        // trigger the invalidate below.
                        default:
                            return false;
                }
                seekBarParent.invalidate();
                return true;
            }
        });

        if (fullScreenLayout != null) {
            fullScreenLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View view) {
                    if (getActivity() != null)
                        ((ExamQuestAcitivty) getActivity()).lockOrientation(true);
                }
            });
        }
        if (exitFullScreenLayout != null) {
            exitFullScreenLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View view) {
                    if (getActivity() != null)
                        ((ExamQuestAcitivty) getActivity()).lockOrientation(false);
                }
            });
        }
        if (scrollView != null) {
            OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        }
        // Restores playback after recreation when the saved state said it was playing, resuming
        // from the saved position if it was positive.
        if (isPlaying) {
            if (savedPosition > 0) {
                resumePosition = savedPosition;
            }
            isReleased = false;
            isPlaying = true;
            playButton.setEnabled(false);
            pauseButton.setEnabled(true);
            if (questionIndex == 9) {
                nextButton.setEnabled(false);
            } else {
                nextButton.setEnabled(true);
            }
            guideText.setVisibility(View.GONE);
            startVideoById();
        }
        if (descriptionImage != null) {
            descriptionImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdHelper.showAnswerDoneDialog(((ExamQuestAcitivty) getActivity()), question.getQuestionVideo());
                }
            });
        }

        if (guideButton != null) {
            guideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showExplanationDialog();
                }
            });
        }

        // Called last because it checks the score text's visibility that updateResultView set.
        updateAdVisibility();
        return root;
    }

    /**
     * Acts only when the layout has no guide button: it destroys the native ad once the score is
     * shown and loads one otherwise.
     */
    public void updateAdVisibility() {
        if (guideButton == null) {
            if (resultScoreText.getVisibility() == View.VISIBLE) {
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                    destroyNativeAd(adContainer);
                }
            } else {
                if (adContainer != null)
                    loadNativeAd(adContainer);
            }
        }
    }

    /**
     * Pauses the player and stores its position in resumePosition, but only while isPlaying;
     * isPlaying itself is left unchanged so onResume can restart playback.
     */
    public void savePlayback() {
        try {
            if (player != null && isPlaying) {
                player.setPlayWhenReady(false);
                this.resumePosition = player == null ? 0 : player.getCurrentPosition();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fallback start used after a player error, playing the question's own video link through the
     * cache proxy; if a player already exists it only hides the overlays and resumes.
     */
    public void startVideoByLink() {
        setErrorVisible(false);
        if (player == null) {
            // The player reads the proxy URL; if the link is not cached yet the loading overlay is
            // shown and a listener stores a preference flag keyed by the URL when the download
            // reaches 100.
            VideoCache cache = App.getCache(getActivity());
            videoUrl = cache.getProxyUrl(question.getQuestionVideo().getVideoLink(), true);
            if (cache.isCached(question.getQuestionVideo().getVideoLink())) {
                isCached = true;
                loadingLayout.setVisibility(View.GONE);
            } else {
                isCached = false;
                loadingLayout.setVisibility(View.VISIBLE);
                cache.registerCacheListener(new DownloadListener() {
                    @Override
                    public void onCacheAvailable(File file, String url, int progress) {
                        if (progress == 100) {
                            Preferences.putBoolean(url, true);
                        }
                    }
                }, question.getQuestionVideo().getVideoLink());
            }
            if (getActivity() != null) {
                // isReleased is set by stopPlayback and cleared only by the play button. Until
                // then, a start request releases again instead of creating a player.
                if (!isReleased) {
                    setErrorVisible(false);
                    initPlayer();
                    playerView.setPlayer(player);
                    player.seekTo(resumePosition);
                    prepareVideo(true);
                    addPlayerListener();
                } else {
                    stopPlayback();
                }
            }
        } else {
            if (loadingLayout != null)
                loadingLayout.setVisibility(View.GONE);
            setErrorVisible(false);
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Normal start path, building the video URL from the question video's id; it also tells the
     * activity which video is current before creating the player.
     */
    public void startVideoById() {
        setErrorVisible(false);
        if (player == null) {
            String videoUrl = DownloadUtil.getVideoUrl(getActivity(), question.getQuestionVideo().getId());

            VideoCache cache = App.getCache(getActivity());
            ((ExamQuestAcitivty) getActivity()).setCurrentVideo(question.getQuestionVideo());
            this.videoUrl = cache.getProxyUrl(videoUrl, true);
            if (cache.isCached(videoUrl)) {
                isCached = true;
                loadingLayout.setVisibility(View.GONE);
            } else {
                isCached = false;
                loadingLayout.setVisibility(View.VISIBLE);
                cache.registerCacheListener(new DownloadListener() {
                    @Override
                    public void onCacheAvailable(File file, String url, int progress) {
                        if (progress == 100) {
                            Preferences.putBoolean(url, true);
                        }
                    }
                }, videoUrl);
            }
            if (getActivity() != null) {
                // Order matters: the player is created and attached to the view, seeked to
                // resumePosition before prepare so it starts from there, then prepared with
                // playWhenReady set, then given the listener.
                if (!isReleased) {
                    setErrorVisible(false);
                    initPlayer();
                    playerView.setPlayer(player);
                    player.seekTo(resumePosition);
                    prepareVideo(true);
                    addPlayerListener();
                } else {
                    stopPlayback();
                }
            }
        } else {
            // Existing player: reattaches it to the view and resumes without preparing it again,
            // keeping its position.
            if (loadingLayout != null)
                loadingLayout.setVisibility(View.GONE);
            setErrorVisible(false);
            playerView.setPlayer(player);
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Called from onResume: seeks to the stored position and resumes playback only if the fragment
     * was playing when paused.
     */
    public void resumePlayback() {
        try {
            if (player != null)
                player.seekTo(resumePosition);
            if (player != null && isPlaying)
                player.setPlayWhenReady(true);
        } catch (Exception e) {
        }
    }

    /**
     * Grades the answer into five equal bands from begin_pos, stores the score on the question
     * only when an answer exists, and returns it.
     */
    public int calculateScore() {
        int score = 0;
        if (question.getAnswer() > 0) {
            // Integer division of the window length into fifths: begin 1000 and end 1500 give a
            // range of 100, so 1050 scores 5, 1250 scores 3, 1499 scores 1, and 1500 or anything
            // before 1000 scores 0.
            int scoreRange = (question.getQuestionVideo().getEnd_pos() - question.getQuestionVideo().getBegin_pos()) / 5;
            if (question.getAnswer() >= question.getQuestionVideo().getBegin_pos() && question.getAnswer() < question.getQuestionVideo().getBegin_pos() + scoreRange) {
                //khoi tao score cua cau hoi
                score = 5;
            } else if (question.getAnswer() >= question.getQuestionVideo().getBegin_pos() + scoreRange && question.getAnswer() < question.getQuestionVideo().getBegin_pos() + 2 * scoreRange) {
                score = 4;
            } else if (question.getAnswer() >= question.getQuestionVideo().getBegin_pos() + 2 * scoreRange && question.getAnswer() < question.getQuestionVideo().getBegin_pos() + 3 * scoreRange) {
                score = 3;
            } else if (question.getAnswer() >= question.getQuestionVideo().getBegin_pos() + 3 * scoreRange && question.getAnswer() < question.getQuestionVideo().getBegin_pos() + 4 * scoreRange) {
                score = 2;
            } else if (question.getAnswer() >= question.getQuestionVideo().getBegin_pos() + 4 * scoreRange && question.getAnswer() < question.getQuestionVideo().getBegin_pos() + 5 * scoreRange) {
                score = 1;
            }
            question.setScore(score);

        }
        return score;
    }

    /**
     * Builds a SimpleExoPlayer with adaptive track selection and default load control, and hides
     * the view's built-in controller because this fragment draws its own.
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
     * Maps a thumb margin to milliseconds over the same span barWidth measures: x 486 of 972 with
     * a 30000 ms duration gives 15000, and x 972 gives 30000, clamped to 29999.
     */
    private long timeForX(int x) {
        long  duration = player == null ? C.TIME_UNSET : player.getDuration();
        long position = x * duration / (screenWidth - barPadding * 2 - thumbWidth);
        // Before the duration is known the result is forced to 0.
        if (duration == C.TIME_UNSET) {
            position = 0;
        } else if (position >= duration) {
            position = duration - 1;
        }
        return position;
    }

    /**
     * Prepares an extractor media source for videoUrl with playWhenReady set, so playback starts
     * once the player is ready; the resetPosition argument is not read.
     */
    private void prepareVideo(boolean resetPosition) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getActivity(), Util.getUserAgent(getActivity(), "OfflinePlayer"), bandwidthMeter);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(videoUrl), dataSourceFactory, extractorsFactory, null, null);
        player.setPlayWhenReady(true);
        player.prepare(mediaSource);
    }

    /**
     * Time to pixels over the thumb-adjusted span: 15000 ms of 30000 on a 972 px span is 486; an
     * unknown or zero duration gives 0.
     */
    private int progressWidth(long position) {
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        if (duration == C.TIME_UNSET || duration == 0) {
            return 0;
        }
        return (int) (position * (screenWidth - barPadding * 2 - thumbWidth) / duration);
    }

    /**
     * Uses the full track width without the thumb, so the buffer bar is scaled slightly wider than
     * the progress bar for the same time.
     */
    private int bufferWidth(long position) {
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        if (duration == C.TIME_UNSET || duration == 0) {
            return 0;
        }
        return (int) (position * (screenWidth - barPadding * 2) / duration);
    }

    /**
     * Routes seeks through seekHandler and redraws at once only if the handler reports it did not
     * seek.
     */
    private void applySeek(int windowIndex, long positionMs) {
        if (!seekHandler.seek(player, windowIndex, positionMs)) {
            updateProgress();
        }
    }

    /**
     * Seeks and puts the controls into the paused state: play enabled, pause disabled, next
     * enabled unless the index is 9; it requires a non-null player.
     */
    private void finishSeek(long position) {
        applySeek(player.getCurrentWindowIndex(), position);
        player.setPlayWhenReady(false);
        isPlaying = false;
        playButton.setEnabled(true);
        if (questionIndex == 9) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
        pauseButton.setEnabled(false);

    }

    /**
     * Redraws the seek bar and space button from the player, then reposts itself while the player
     * is neither idle nor ended.
     */
    private void updateProgress() {
        long position = player == null ? 0 : player.getCurrentPosition();
        // The score text is visible only after the test is finished, so band stops apply only when
        // the result is being reviewed.
        if (resultScoreText.getVisibility() == View.VISIBLE) {
            updateScoreDisplay(position);
        }
        // The space button looks active only while playing past 0 with no answer yet, matching the
        // conditions the space click checks.
        if (isPlaying && position > 0) {
            if (question.getAnswer() > 0) {
                setSpaceBackground(false);
            } else {
                setSpaceBackground(true);
            }
        } else {
            setSpaceBackground(false);
        }
        if (seekThumbBound != null) {
            // During a drag the finger owns the thumb and progress width; only the buffer bar
            // keeps updating.
            if (!isDragging) {
                android.widget.RelativeLayout.LayoutParams thumbParams = (android.widget.RelativeLayout.LayoutParams) seekThumbBound.getLayoutParams();
                thumbParams.leftMargin = progressWidth(position);
                seekThumbBound.setLayoutParams(thumbParams);
                android.widget.RelativeLayout.LayoutParams progressParams = (android.widget.RelativeLayout.LayoutParams) seekBarCurrent.getLayoutParams();
                progressParams.width = progressWidth(position);
                seekBarCurrent.setLayoutParams(progressParams);
            }
            long bufferedPosition = player != null ? player.getBufferedPosition() : 0;
            android.widget.RelativeLayout.LayoutParams bufferParams = (android.widget.RelativeLayout.LayoutParams) seekBarBuffer.getLayoutParams();
            bufferParams.width = bufferWidth(bufferedPosition);
            seekBarBuffer.setLayoutParams(bufferParams);
            seekBarParent.invalidate();
        }
        // Removing before reposting keeps at most one pending refresh, whichever of the timer or a
        // player callback called this.
        seekThumbBound.removeCallbacks(progressUpdater);
        int playbackState = player == null ? ExoPlayer.STATE_IDLE : player.getPlaybackState();
        if (playbackState != ExoPlayer.STATE_IDLE && playbackState != ExoPlayer.STATE_ENDED) {
            long delayMs;
            if (player.getPlayWhenReady() && playbackState == ExoPlayer.STATE_READY) {
                // While playing, aims the next refresh at the next 200 ms boundary, but no sooner
                // than 100 ms: position 1150 waits 250 ms and position 1030 waits 170 ms.
                delayMs = 200 - (position % 200);
                if (delayMs < 100) {
                    delayMs += 200;
                }
            } else {
                delayMs = 200;
            }
            seekThumbBound.postDelayed(progressUpdater, delayMs);
        }
    }


    // With score display on, playback stops once on entering a new score band
    // and seeks to the start of that band.
    public void updateScoreDisplay(long position) {
        // Playback milliseconds are divided by 10 before being compared with begin_pos and the
        // band edges, so 12340 ms is read as 1234.
        long pos = position / 10;
        int score = 0;
        if (pos > 0) {
            int scoreRange = (question.getQuestionVideo().getEnd_pos() - question.getQuestionVideo().getBegin_pos()) / 5;
            if (pos >= question.getQuestionVideo().getBegin_pos() && pos < question.getQuestionVideo().getBegin_pos() + scoreRange) {
                //khoi tao score cua cau hoi
                score = 5;
                // Each branch also moves pos to the start of its band, the point the seek below
                // goes back to.
                pos = question.getQuestionVideo().getBegin_pos();
            } else if (pos >= question.getQuestionVideo().getBegin_pos() + scoreRange && pos < question.getQuestionVideo().getBegin_pos() + 2 * scoreRange) {
                score = 4;
                pos = question.getQuestionVideo().getBegin_pos() + scoreRange;
            } else if (pos >= question.getQuestionVideo().getBegin_pos() + 2 * scoreRange && pos < question.getQuestionVideo().getBegin_pos() + 3 * scoreRange) {
                score = 3;
                pos = question.getQuestionVideo().getBegin_pos() + 2 * scoreRange;
            } else if (pos >= question.getQuestionVideo().getBegin_pos() + 3 * scoreRange && pos < question.getQuestionVideo().getBegin_pos() + 4 * scoreRange) {
                score = 2;
                pos = question.getQuestionVideo().getBegin_pos() + 3 * scoreRange;
            } else if (pos >= question.getQuestionVideo().getBegin_pos() + 4 * scoreRange && pos < question.getQuestionVideo().getBegin_pos() + 5 * scoreRange) {
                score = 1;
                pos = question.getQuestionVideo().getBegin_pos() + 4 * scoreRange;
            }
        }

        if (score > 0) {
            // Stops only when the switch is on, the result is shown, playback is running and the
            // label differs from this band's score, so each band stops playback once per entry.
            if (Preferences.getBoolean("show_score", false) && resultScoreText.getVisibility() == View.VISIBLE && isPlaying
                    && !scoreSwitchText.getText().equals(score + " điểm")) {
                scoreSwitchText.setText(score + " điểm");
                playButton.setEnabled(true);
                pauseButton.setEnabled(false);
                if (questionIndex == 9) {
                    nextButton.setEnabled(false);
                } else if (questionIndex == 9) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
                savePlayback();
                isPlaying = false;
                // pos is converted back to milliseconds plus 10: with begin 1000 and range 100,
                // position 12340 ms falls in band 3, and the seek goes to 12010 ms.
                finishSeek((pos * 10) + 10);
            }
        } else {
            // Outside every band the label is reset to zero points.
            scoreSwitchText.setText("0 điểm");

        }
    }

    /**
     * Pauses and releases the player; the field keeps its reference, and only stopPlayback and the
     * error path set it to null.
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
     * Lets the activity change the next button; it does nothing if the view has not been created
     * yet.
     */
    public void setNextEnabled(boolean enabled) {
        if (nextButton != null)
            nextButton.setEnabled(enabled);
    }


    /**
     * Swaps the space button between its active and disabled drawables; it does nothing before the
     * view exists.
     */
    public void setSpaceBackground(boolean enabled) {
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
     * Opens a bottom-anchored dialog with the score, the description image and the explanation,
     * and a done button that closes it.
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
        if (DownloadUtil.isPortrait(getActivity())) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            try {
                // In landscape the dialog takes two thirds of the longer screen side, 1280 px on a
                // 1920 by 1080 screen, and falls back to wrap content if measuring throws.
                int longerSide = DownloadUtil.getScreenWidth(getActivity()) < DownloadUtil.getScreenHeight(getActivity()) ? DownloadUtil.getScreenHeight(getActivity()) : DownloadUtil.getScreenWidth(getActivity());
                int dialogWidth = longerSide * 2 / 3;
                dialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            } catch (Exception e) {
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }

        LinearLayout resultLayout = dialog.findViewById(R.id.lnResult);
        TextView descriptionText = dialog.findViewById(R.id.textDesAnswer);
        ImageView descriptionImage = dialog.findViewById(R.id.imgDesAnswer);
        LinearLayout explanationLayout = dialog.findViewById(R.id.rltExplaintion);
        TextView explanationText = dialog.findViewById(R.id.textDesExplaintion);
        TextView resultScoreText = dialog.findViewById(R.id.tvResultScore);
        // As in updateResultView, the dialog content is filled only when the video has an image
        // description.
        if (question.getQuestionVideo().getImageDescription() != null && !question.getQuestionVideo().getImageDescription().isEmpty()) {

            if (resultScoreText != null) {
                // calculateScore here also stores the score on the question as a side effect of
                // opening the dialog.
                resultScoreText.setText("Kết quả của bạn: " + calculateScore() + "/5 điểm");
                resultScoreText.setVisibility(View.VISIBLE);
            }
            if (resultLayout != null) {
                resultLayout.setVisibility(View.VISIBLE);
            }
            if (descriptionText != null) {
                descriptionText.setText(question.getQuestionVideo().getImageDescription());
            }
            if (descriptionImage != null) {
                File oldFile = new File(getActivity().getCacheDir().toString() + "/img_app/doneimg/TH" + question.getQuestionVideo().getId() + ".webp");
                if (oldFile.exists()) {
                    Uri refPathImage = Uri
                            .fromFile(oldFile);
                    Picasso.with(getActivity()).load(refPathImage).into(descriptionImage);
                } else {
                    Picasso.with(getActivity()).load(Uri.parse(question.getQuestionVideo().getImage())).into(descriptionImage);
                }
            }
            if (question.getQuestionVideo().getExplantion() != null && !question.getQuestionVideo().getExplantion().isEmpty()) {
                if (explanationLayout != null) {
                    explanationLayout.setVisibility(View.VISIBLE);
                }
                if (explanationText != null) {
                    explanationText.setText(question.getQuestionVideo().getExplantion());
                }
            } else {
                if (explanationLayout != null) {
                    explanationLayout.setVisibility(View.GONE);
                }
            }
        }

        CustomTextView doneButton = dialog.findViewById(R.id.btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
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
     * Tells the activity to drop its reference for this index, releases the player and destroys
     * the native ad.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ExamQuestAcitivty activity = ((ExamQuestAcitivty) getActivity());
        if (activity != null) {
            activity.removeFragment(questionIndex);
        }
        releasePlayer();
        destroyNativeAd(adContainer);
    }

    /**
     * Shows or hides the error overlay and plays or pauses its Lottie animation to match.
     */
    public void setErrorVisible(boolean isVisible) {
        if (isVisible) {
            if (errorLayout != null)
                errorLayout.setVisibility(View.VISIBLE);
            if (errorAnimation != null)
                errorAnimation.playAnimation();
        } else {
            if (errorLayout != null)
                errorLayout.setVisibility(View.GONE);
            if (errorAnimation != null)
                errorAnimation.pauseAnimation();
        }
    }

    /**
     * Cleared here so that stopPlayback does not refresh views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
    }

    /**
     * Keeps the position and isPlaying so that onResume can restore them.
     */
    @Override
    public void onPause() {
        super.onPause();
        savePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumePlayback();
    }

    /**
     * Stops playback for good until the play button is pressed: sets isReleased, resets the
     * controls, releases the player and refreshes the result view if the view still exists.
     */
    public void stopPlayback() {
        setErrorVisible(false);
        isReleased = true;
        if (getActivity() != null)
            loadingLayout.setVisibility(View.GONE);
        if (player != null) {
            // finishSeek needs a live player, so the controls are reset before release and before
            // the field is cleared.
            finishSeek(0);
            player.setPlayWhenReady(false);
            try {
                player.release();
                player = null;
            } catch (Exception e) {
            }
        }
        isPlaying = false;
        if (isViewCreated)
            updateResultView();
    }

    /**
     * Stores the fragment's playing flag and the player's position in milliseconds, or 0 without a
     * player, for onCreate to read back.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isPlayingVideo", isPlaying);
        outState.putLong("currentPosition", player == null ? 0 : player.getCurrentPosition());
    }

    /**
     * Attaches the listener that drives the loading and error overlays, advances to the next
     * question at the end of the video, and refreshes the seek bar on player changes.
     */
    private void addPlayerListener() {
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // A second error, after the one retry, shows the error overlay instead of
                // retrying.
                if (hasError) {
                    if (loadingLayout != null)
                        loadingLayout.setVisibility(View.GONE);
                    setErrorVisible(true);
                }
                // First error: releases the failed player and starts again from the direct link;
                // hasError stays set, so no later error retries.
                if (!hasError) {
                    hasError = true;
                    // Release current player
                    if (player != null) {
                        finishSeek(0);
                        player.setPlayWhenReady(false);
                        try {
                            player.release();
                            player = null;
                        } catch (Exception e) {
                        }
                    }
                    startVideoByLink();
                    // The retried player plays at once, so the controls show it playing again.
                    if (player != null) {
                        isPlaying = true;
                        playButton.setEnabled(false);
                        pauseButton.setEnabled(true);
                    }
                }
            }

            // A jump in position, for example after a seek, redraws the bar at once instead of
            // waiting for the next tick.
            @Override
            public void onPositionDiscontinuity() {
                updateProgress();
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The loading overlay is hidden once playback is ready and shown during buffering
                // only when the video was not cached.
                if (playWhenReady && playbackState == ExoPlayer.STATE_READY) {
                    if (loadingLayout != null) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                }
                if (playWhenReady && playbackState == ExoPlayer.STATE_BUFFERING) {
                    if (loadingLayout != null && !isCached) {
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                }

                // When the video ends while meant to be playing, the activity moves to the next
                // question.
                if (playWhenReady && playbackState == ExoPlayer.STATE_ENDED && getActivity() != null) {
                    ((ExamQuestAcitivty) getActivity()).nextQuest();
                }
                updateProgress();

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            // A timeline change can make the duration known, so the bar is rescaled.
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {
                updateProgress();
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }
        });
    }

    /**
     * Replaces the question model only; the views keep their content until updateResultView or
     * playback redraws them.
     */
    public void setQuestion(TestQuest question) {
        this.question = question;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
