/*
 * Shows the outcome of a finished simulation test passed in as a parcelable extra and sends the
 * user's next choice back to the caller. onCreate runs a fixed order: load the test and decide
 * pass or fail, bind the views, fill texts and animations, then wire the buttons, so each step
 * reads fields set by the one before. Each button returns RESULT_OK with an action string and the
 * same test once the interstitial callback runs. The database opened in onCreate is closed in
 * onDestroy.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.exam;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.Test;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.CustomButton;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.CustomTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.common.AdHelper;
import app.common.DownloadUtil;
import app.common.Preferences;
import quiz.data.QuizDatabase;

public class ResultActivity extends BaseActivity {
    /**
     * Read from the launching intent in loadTest and sent back unchanged with every button result.
     */
    private Test test;
    /**
     * Opened in onCreate before showResult queries it, and closed in onDestroy.
     */
    private QuizDatabase database;

    private CustomTextView congratulationsText;
    private CustomTextView testResultText;
    private CustomTextView questionCountText;
    private CustomTextView passingScoreText;
    private CustomTextView percentPassText;
    private LottieAnimationView statusAnimation;
    private LottieAnimationView fireAnimation;

    private CustomButton reviewButton;

    private CustomButton restartButton;

    private CustomButton nextButton;
    /**
     * True only when the test is finished and its total score is at least 35; set once in loadTest
     * and read by showResult.
     */
    private boolean passed;

    /**
     * All three buttons follow the same steps and differ only in the action extra, which the
     * caller reads from the result intent as review, restart or next.
     */
    private void setupButtons() {
        reviewButton.setOnClickListener(v -> {
            showInterstitialWithCooldown((adShown) -> {
                Intent intent = new Intent();
                intent.putExtra("action", "review");
                Bundle bundle = new Bundle();
                bundle.putParcelable("test", test);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                // The result is set before finish so the caller receives it; countAdShow runs only
                // when the callback reports that an ad was shown.
                finish();
                if (adShown) {
                    countAdShow();
                }
            });
        });

        restartButton.setOnClickListener(v -> {
            showInterstitialWithCooldown((adShown) -> {
                Intent intent = new Intent();
                intent.putExtra("action", "restart");
                Bundle bundle = new Bundle();
                bundle.putParcelable("test", test);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                if (adShown) {
                    countAdShow();
                }
            });
        });

        nextButton.setOnClickListener(v -> {
            showInterstitialWithCooldown((adShown) -> {
                Intent intent = new Intent();
                intent.putExtra("action", "next");
                Bundle bundle = new Bundle();
                bundle.putParcelable("test", test);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                if (adShown) {
                    countAdShow();
                }
            });
        });
    }

    /**
     * Must run after setContentView, since every id is looked up in the activity_result layout.
     */
    private void findViews() {
        statusAnimation = findViewById(R.id.animStatus);
        reviewButton = findViewById(R.id.btnReview);
        restartButton = findViewById(R.id.btnRestart);
        nextButton = findViewById(R.id.btnNext);
        fireAnimation = findViewById(R.id.ltAVfireWorlk);
        congratulationsText = findViewById(R.id.tvCongratulations);
        testResultText =  findViewById(R.id.sttTest);
        questionCountText =  findViewById(R.id.tvNumberQuest);
        passingScoreText =  findViewById(R.id.tvPassingScore);
        percentPassText =  findViewById(R.id.tvPercentPass);
    }

    private void loadTest() {
        // Assumes the launching intent carries extras with a test under the key test; with no
        // extras getExtras returns null and this line throws.
        test = getIntent().getExtras().getParcelable("test");
        // An unfinished test fails whatever its score; for a finished one a total of 34 fails and
        // 35 passes.
        if (!test.isFinish() || test.getTotalScore() < 35) {
            passed = false;
        } else {
            passed = true;
        }
    }

    private void showResult() {
        // The three counters show a fixed 10, the count from countScoredQuestions, and 10 minus
        // that count; a count of 7 shows 7 and 3.
        questionCountText.setText("10");
        passingScoreText.setText(database.countScoredQuestions(test) + "");
        percentPassText.setText((10 - database.countScoredQuestions(test)) + "");

        if (passed) {
            congratulationsText.setText(getResources().getString(R.string.test_congratulations));
            congratulationsText.setTextColor(getColor(R.color.colorPrimaryDark));
            statusAnimation.setAnimation(R.raw.success_test);
            statusAnimation.setVisibility(View.VISIBLE);
            statusAnimation.setSpeed(1.5f);
            statusAnimation.setRepeatCount(0);
            statusAnimation.playAnimation();
            testResultText.setText(String.format(getString(R.string.test_result_complete), test.getIdTest() + "", test.getTotalScore()));

            // The success animation plays once (repeat count 0), and only when it ends does the
            // fireworks animation start and loop without end.
            statusAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {
                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    fireAnimation.setSpeed(1f);
                    fireAnimation.setRepeatCount(LottieDrawable.INFINITE);
                    fireAnimation.playAnimation();
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {
                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {

                }
            });
        } else {
            try {
                // On failure today's date, formatted dd-MM-yyyy, is saved under current_date_pro,
                // written only when it differs from the stored value; a missing value counts as
                // empty so equals is never called on null, and any exception is swallowed so the
                // failure screen still shows.
                Date currentTime = Calendar.getInstance().getTime();
                System.out.println("Current time => " + currentTime);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                String formattedDate = dateFormat.format(currentTime);
                String date = Preferences.getString("current_date_pro");
                if (date == null) {
                    date = "";
                }
                if (!date.equals(formattedDate)) {
                    Preferences.putString("current_date_pro", formattedDate);
                }
            } catch (Exception ignored) {
            }

            // Unlike the pass branch, this message is a fixed string rather than a resource, and
            // the failure animation loops without end.
            congratulationsText.setText("Hãy cố gắng thêm 1 chút");
            congratulationsText.setTextColor(getColor(R.color.colorRedPrimary));
            statusAnimation.setAnimation(R.raw.failed_test);
            statusAnimation.setVisibility(View.VISIBLE);
            statusAnimation.setSpeed(1f);
            statusAnimation.setRepeatCount(LottieDrawable.INFINITE);
            statusAnimation.playAnimation();
            testResultText.setText(String.format(getString(R.string.test_result_failed), test.getIdTest() + "", test.getTotalScore()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate so it already holds false while the base class's onCreate
        // runs.
        bannerEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        database = new QuizDatabase(this);
        // Order matters: loadTest sets test and passed, findViews binds the views, and showResult
        // needs both plus the database.
        loadTest();
        findViews();
        showResult();
        setupButtons();
        // In landscape the right-hand pane is made as wide as the shorter screen side, so a 2340
        // by 1080 screen gives it a width of 1080.
        if (!DownloadUtil.isPortrait(this)) {
            final RelativeLayout rltContainerLand = findViewById(R.id.rltRight);
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rltContainerLand.getLayoutParams();
            final int width;
            if (DownloadUtil.getScreenWidth(this) > DownloadUtil.getScreenHeight(this)) {
                width = DownloadUtil.getScreenHeight(this);
            } else {
                width = DownloadUtil.getScreenWidth(this);
            }
            // The new width is applied in a runnable posted 10 ms later, after which the pane is
            // redrawn and its parent asked to lay out again.
            rltContainerLand.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutParams.width = width;
                    rltContainerLand.setLayoutParams(layoutParams);
                    rltContainerLand.invalidate();
                    rltContainerLand.getParent().requestLayout();
                }
            }, 10);
        }
        // A native ad loads only for non-pro users when ads are enabled and shouldShowAd agrees;
        // otherwise the container is hidden, and both paths skip layouts that lack it, where
        // findViewById returns null.
        if (!AdHelper.isPro(this) && AdHelper.adsEnabled && AdHelper.shouldShowAd(this)) {
            if (findViewById(R.id.container_ads_native) != null) {
                loadNativeAd(findViewById(R.id.container_ads_native));
            }
        } else {
            if (findViewById(R.id.container_ads_native) != null) {
                findViewById(R.id.container_ads_native).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Errors while closing are ignored so leaving the screen does not fail on them.
        try {
            database.close();
        } catch (Exception ignored) {
        }
    }
}
