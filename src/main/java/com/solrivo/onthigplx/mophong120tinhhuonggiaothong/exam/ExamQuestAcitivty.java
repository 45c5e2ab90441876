/*
 * Runs one practice exam of video situations: onCreate reads a Test from the launching intent,
 * loads its questions through QuizDatabase, and shows them both as ViewPager2 pages and as rows of
 * a list wrapped in a NativeAdAdapter. The field currentIndex is the state every path shares; the
 * next, previous and list controls stop the current page's video, move currentIndex and then
 * scroll the pager, and onPageSelected syncs the title, icons, list highlight and saved progress
 * to the new page. Answers come back through onQuestUpdated, which can offer finishTest; that
 * marks the test finished after an interstitial and opens ResultActivity, whose next, restart or
 * review action returns through handleActivityResult.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.exam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import adapter2.TestPagerAdapter;
import adapter2.TestQuestAdapter;

import app.common.AdHelper;
import app.common.DialogBuilder;
import app.common.DownloadUtil;
import app.common.Preferences;
import app.exam.question.QuestionVideoFragment;

import com.rey.material.widget.FrameLayout;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionVideo;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.Test;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.TestQuest;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.CustomTextView;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.ImageViewButton;

import java.util.ArrayList;

import quiz.data.QuizDatabase;

import tour.GuideStep;
import tour.GuideStepListener;
import tour.GuideTour;
import tour.OnTourEnd;
import tour.OnTourStart;

import videolist.NativeAdAdapter;

public class ExamQuestAcitivty extends BaseActivity {

    /**
     * Uses both sides: back closes the START side first, and the END side is opened after a finish
     * and by the list button through getDrawer.
     */
    private DrawerLayout drawer;
    private ViewPager2 pager;
    private RecyclerView questList;
    private TestQuestAdapter questListAdapter;
    /**
     * Parcelable from the intent extra "test"; its isFinish flag changes what back, the finish
     * button and the drawer do, and its current question is the saved resume position.
     */
    private Test test;
    /**
     * Loaded once in onCreate and indexed in step with the pager pages and list rows;
     * onQuestUpdated replaces entries in place, and restartTest resets them without rebuilding the
     * list.
     */
    private ArrayList<TestQuest> quests;
    private RelativeLayout rightNavView;
    private CustomTextView titleText;
    private ImageView nextIcon;
    private ImageView previousIcon;
    private ImageView bookmarkIcon;
    private QuizDatabase dbHelper;
    /**
     * Index of the page treated as current. The buttons, the list and nextQuest change it before
     * the pager scrolls, and onPageSelected reads it to find the page being left before
     * overwriting it.
     */
    private int currentIndex;
    private TestPagerAdapter pagerAdapter;
    /**
     * The saved question at open time, used once to jump the pager there without animation.
     */
    private int startIndex;
    /**
     * Registered in onCreate, as the Activity Result API requires registration before the activity
     * starts; its callback forwards only RESULT_OK data to handleActivityResult.
     */
    private ActivityResultLauncher<Intent> resultLauncher;
    private CustomTextView finishButtonText;
    private com.rey.material.widget.RelativeLayout finishButtonLayout;
    private com.rey.material.widget.RelativeLayout showDetailLayout;
    private SwitchCompat showDetailSwitch;
    private QuestionVideo currentVideo;
    /**
     * Any exception from the adapter is swallowed, so a bad position returns silently instead of
     * crashing the exam.
     */
    public void removeFragment(final int position) {
        if (pagerAdapter != null) {
            try {
                pagerAdapter.removeFragment(position);
            } catch (Exception ignored) {

            }
        }
    }
    /**
     * Turns off user swipes only; setCurrentItem calls from the buttons, the list and restartTest
     * still move the pager while input is disabled.
     */
    public void setPagerInputEnabled(boolean enabled) {
        if (pager != null) {
            pager.setUserInputEnabled(enabled);
        }
    }
    /**
     * Checks in a fixed order: an open START drawer, then an open END drawer, then an unfinished
     * test, and only then leaves. In landscape with system auto-rotate off, leaving is replaced by
     * a request for portrait, so with ACCELEROMETER_ROTATION 0 the first back press on a finished
     * test rotates the screen and the next press in portrait leaves.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else
        if (!this.test.isFinish()) {
            new DialogBuilder.Builder(ExamQuestAcitivty.this)
                    .setTitle("Tạm dừng bài thi")
                    .setMessage("Bạn chưa hoàn thành chọn tất cả các video, bạn có muốn tạm dừng bài thi này không?")
                    .onPositive(new DialogBuilder.ConfirmListener() {
                        @Override
                        public void onClick() {
                            if (!DownloadUtil.isPortrait(ExamQuestAcitivty.this)) {
                                // A missing setting reads as 0, which is treated like auto-rotate
                                // off, so the screen is turned to portrait rather than closed.
                                int rotationValue = Settings.System.getInt(getContentResolver(),
                                        Settings.System.ACCELEROMETER_ROTATION, 0);
                                if (rotationValue == 1) {
                                    finish();
                                } else {
                                    lockOrientation(false);
                                }
                            } else {
                                finish();
                            }
                        }
                    }).show();
        } else {
            if (!DownloadUtil.isPortrait(ExamQuestAcitivty.this)) {
                int rotationValue = Settings.System.getInt(getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, 0);
                if (rotationValue == 1) {
                    super.onBackPressed();
                } else {
                    lockOrientation(false);
                }
            } else {
                super.onBackPressed();
            }
        }
    }
    /**
     * Setup order matters: the result launcher is registered first, test and quests are loaded
     * before setupToolbar reads them, and the pager adapter exists before the jump to startIndex
     * is posted.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate runs, so the value is already in place for anything
        // BaseActivity's onCreate reads.
        bannerEnabled = false;
        super.onCreate(savedInstanceState);
        if (!DownloadUtil.isPortrait(ExamQuestAcitivty.this)) {
            applyDarkTheme();
        }
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            handleActivityResult(result.getData());
                        }
                    }
                });
        setContentView(R.layout.activity_question_test_screen);
        // The launching intent must carry a Test under "test"; getTestQuestions then builds the
        // list that every page, row and index check below relies on.
        Bundle args = getIntent().getExtras();
        dbHelper = new QuizDatabase(this);
        test = args.getParcelable("test");
        quests = dbHelper.getTestQuestions(test, this);
        // Saved progress from the last session, so reopening resumes on the page that
        // onPageSelected stored.
        startIndex = test.getCurrentQuest();
        titleText = findViewById(R.id.bottomTitle);
        pager = findViewById(R.id.viewpager);
        questList = findViewById(R.id.list);
        nextIcon = findViewById(R.id.icon_next);
        previousIcon = findViewById(R.id.icon_previous);
        bookmarkIcon = findViewById(R.id.icon_bookmark);
        finishButtonText = findViewById(R.id.tvRightBtn);
        finishButtonLayout = findViewById(R.id.rltRightButton);
        showDetailSwitch = findViewById(R.id.swShowDetail);
        showDetailLayout = findViewById(R.id.rltShowDetail);
        drawer = findViewById(R.id.drawer_layout);
        drawer.setScrimColor(getColor(R.color.shadow_light));
        // Runs while currentIndex is still 0, so in detail mode the title briefly pairs the saved
        // number with the first question's name until the title is rewritten further down.
        setupToolbar();
        // Only pro users can flip the switch directly; everyone else reaches the upgrade dialog
        // through showDetailLayout's click instead.
        if (!AdHelper.isPro(this)) {
            showDetailSwitch.setEnabled(false);
        } else {
            showDetailSwitch.setEnabled(true);
        }
        showDetailSwitch.setChecked(Preferences.getBoolean("show_detail", false));
        showDetailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The choice is stored before refreshDetailMode so the list and title redraw with
                // the new mode.
                Preferences.putBoolean("show_detail", isChecked);
                refreshDetailMode();
            }
        });
        showDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AdHelper.isPro(ExamQuestAcitivty.this)) {
                    new DialogBuilder.Builder(ExamQuestAcitivty.this)
                            .setTitle("Hiển thị chi tiết các trường hợp khi thi thử")
                            .setMessage("Bạn cần nâng cấp để sử dụng tính năng này và nhiều tính năng cao cấp khác.")
                            .setNeutralText(getString(R.string.text_ok))
                            .onNeutral(new DialogBuilder.ConfirmListener() {
                                @Override
                                public void onClick() {
                                    openUnlockPro();
                                }
                            })
                            .show();
                } else {
                    // setChecked fires the change listener above when the value flips, which
                    // stores the new value and refreshes, so refreshDetailMode then runs a second
                    // time.
                    showDetailSwitch.setChecked(!Preferences.getBoolean("show_detail", false));
                    refreshDetailMode();
                }
            }
        });
        pagerAdapter = new TestPagerAdapter(this, quests, test);
        pager.setAdapter(pagerAdapter);
        // Equals startIndex here, so the icons, bookmark and title set below describe the resumed
        // page even before the pager has moved to it.
        currentIndex = test.getCurrentQuest();
        // Page 0 is already the pager's default, so only a later saved page needs the jump;
        // posting defers it to a later message after the adapter is attached.
        if (startIndex > 0) {
            pager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pager.setCurrentItem(startIndex, false); // Jump directly without animation
                }
            }, 0);
        }
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            // Fires for swipes and for every programmatic setCurrentItem, so it is the one place
            // that syncs the title, icons, list highlight and stored progress with the visible
            // page.
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (pager != null) {
                    TestPagerAdapter adapter = (TestPagerAdapter) pager.getAdapter();
                    if (adapter != null) {
                        // On a swipe, currentIndex still points at the page being left, so the
                        // page being left is released here. The buttons and the list release it
                        // themselves and set currentIndex to the new page, which is not released.
                        QuestionVideoFragment videoFragment = adapter.getFragment(currentIndex);
                        if (videoFragment != null && currentIndex != position) {
                            videoFragment.stopPlayback();
                        }
                        // Runs on every selection, including the first jump to startIndex, so
                        // score switches on loaded pages follow the current state.
                        adapter.refreshScoreSwitches();
                    }
                }

                // From here on currentIndex is the newly selected page; the icon checks below read
                // it.
                currentIndex = position;

                // Clears the highlight on the previously selected row, moves the selection, then
                // redraws the new row; quest indexes are passed through unchanged.
                if (questList.getAdapter() != null && questList.getAdapter() instanceof NativeAdAdapter) {
                    NativeAdAdapter nativeAdAdapter = (NativeAdAdapter) questList.getAdapter();
                    nativeAdAdapter.refreshItem(questListAdapter.getSelectedPosition());
                    questListAdapter.setSelectedPosition(currentIndex);
                    nativeAdAdapter.refreshItem(currentIndex);
                }

                // Kept in memory here and written to the database below, which is what startIndex
                // reads on the next open.
                test.setCurrentQuest(currentIndex);

                if (Preferences.shouldShowQuestionDetail()) {
                    // Shows the 1-based number; for page index 2 of 10 questions it reads "(3/10)
                    // " plus the situation name in detail mode, otherwise "Trường hợp 3/10".
                    titleText.setText("(" + (test.getCurrentQuest() + 1) + "/" + quests.size() + ") " + quests.get(currentIndex).getQuestionVideo().getName());
                } else {
                    titleText.setText("Trường hợp " + (test.getCurrentQuest() + 1) + "/" + quests.size());
                }

                dbHelper.saveCurrentQuest(test, position);

                if (quests.get(position).getQuestionVideo().isMarked()) {
                    bookmarkIcon.setColorFilter(getColor(R.color.primary));
                } else {
                    bookmarkIcon.setColorFilter(getColor(R.color.color_text_item_setting_dim));
                }

                // With 10 questions, index 0 dims the previous icon and index 9 dims the next
                // icon; every page between shows both in the primary color.
                if (currentIndex == 0) {
                    previousIcon.setColorFilter(getColor(R.color.color_text_item_setting_dim));
                } else {
                    previousIcon.setColorFilter(getColor(R.color.primary));
                }

                if (currentIndex == quests.size() - 1) {
                    nextIcon.setColorFilter(getColor(R.color.color_text_item_setting_dim));
                } else {
                    nextIcon.setColorFilter(getColor(R.color.primary));
                }

                if (pager != null) {
                    TestPagerAdapter finalAdapter = (TestPagerAdapter) pager.getAdapter();
                    // Tells the visible page whether a next question exists, so the last page's
                    // own next control is off; a page not yet created returns null and is skipped.
                    QuestionVideoFragment videoFragment = finalAdapter.getFragment(currentIndex);
                    if (videoFragment != null) {
                        videoFragment.setNextEnabled(currentIndex < quests.size() - 1);
                    }
                }
            }
        });
        // Same boundary and bookmark rules as onPageSelected, applied once for the page shown at
        // open before any selection callback arrives.
        if (currentIndex == 0)
            previousIcon.setColorFilter(getColor(R.color.color_text_item_setting_dim));
        else
            previousIcon.setColorFilter(getColor(R.color.primary));
        if (currentIndex == quests.size() - 1)
            nextIcon.setColorFilter(getColor(R.color.color_text_item_setting_dim));
        else
            nextIcon.setColorFilter(getColor(R.color.primary));
        // The size check keeps an empty question list from throwing here.
        if (quests != null && quests.size() > 0 && quests.get(test.getCurrentQuest()).getQuestionVideo().isMarked()) {
            bookmarkIcon.setColorFilter(getColor(R.color.primary));
        } else {
            bookmarkIcon.setColorFilter(getColor(R.color.color_text_item_setting_dim));
        }
        questList.setLayoutManager(new LinearLayoutManager(this));
        questListAdapter = new TestQuestAdapter(quests, this, test);
        questListAdapter.setListener(new TestQuestAdapter.OnQuestClickListener() {
            // Stops the current page's video and sets currentIndex before scrolling, so in
            // onPageSelected currentIndex already equals the position and the stop there is
            // skipped rather than repeated.
            @Override
            public void onItemClick(View view, int position) {
                pager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pager != null) {
                            TestPagerAdapter adapter = (TestPagerAdapter) pager.getAdapter();
                            if (adapter != null) {
                                QuestionVideoFragment previousFragment = adapter.getFragment(currentIndex);
                                if (previousFragment != null) {
                                    previousFragment.stopPlayback();
                                }
                            }
                        }
                        currentIndex = position;
                        if (pager != null) {
                            pager.setCurrentItem(position, true);
                        }
                    }
                }, 0);
            }
        });
        // Only landscape with ads active uses the native ad unit with first ad position 5 and
        // interval 2; pro users, disabled ads, a false shouldShowAd and portrait all get the same
        // adapter built with 0 and 0 and the interstitial unit id.
        boolean isAdRemoved = AdHelper.isPro(this);
        if (isAdRemoved || !AdHelper.adsEnabled || !AdHelper.shouldShowAd(this)) {
            NativeAdAdapter nativeAdapter = NativeAdAdapter.Builder
                    .create(this, AdHelper.getInterstitialAdUnitId(), questListAdapter, "small")
                    .setFirstAdPosition(0)
                    .setAdInterval(0)
                    .build();
            questList.setAdapter(nativeAdapter);
        } else {
            if (DownloadUtil.isPortrait(ExamQuestAcitivty.this)) {
                NativeAdAdapter nativeAdapter = NativeAdAdapter.Builder
                        .create(this, AdHelper.getInterstitialAdUnitId(), questListAdapter, "small")
                        .setFirstAdPosition(0)
                        .setAdInterval(0)
                        .build();
                questList.setAdapter(nativeAdapter);
            } else {
                NativeAdAdapter nativeAdapter = NativeAdAdapter.Builder
                        .create(this, AdHelper.getNativeAdUnitId(), questListAdapter, "small")
                        .setFirstAdPosition(5)
                        .setAdInterval(2)
                        .build();
                questList.setAdapter(nativeAdapter);
            }
        }
        nextIcon.setOnClickListener(new View.OnClickListener() {
            // Stops the video on the page being left, steps currentIndex, and scrolls 10 ms later;
            // on index 3 of 10 a tap stops page 3, sets 4 and scrolls there, while on the last
            // index nothing happens.
            @Override
            public void onClick(View view) {
                if (currentIndex < quests.size() - 1) {
                    if (pager != null) {
                        final TestPagerAdapter adapter = (TestPagerAdapter) pager.getAdapter();
                        if (adapter != null) {
                            QuestionVideoFragment previousFragment = adapter.getFragment(currentIndex);
                            if (previousFragment != null) {
                                previousFragment.stopPlayback();
                            }
                        }
                    }
                    currentIndex++;
                    pager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (pager != null) {
                                pager.setCurrentItem(currentIndex, true); // Smooth scroll to the next page
                            }
                        }
                    }, 10);
                }
            }
        });
        previousIcon.setOnClickListener(new View.OnClickListener() {
            // Mirror of the next button: on index 0 nothing happens, otherwise the current page's
            // video stops and the pager scrolls back one page.
            @Override
            public void onClick(View view) {
                if (currentIndex > 0) {
                    if (pager != null) {
                        final TestPagerAdapter adapter = (TestPagerAdapter) pager.getAdapter();
                        if (adapter != null) {
                            QuestionVideoFragment previousFragment = adapter.getFragment(currentIndex);
                            if (previousFragment != null) {
                                previousFragment.stopPlayback();
                            }
                        }
                    }
                    currentIndex--;
                    pager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (pager != null) {
                                pager.setCurrentItem(currentIndex, true); // Smooth scroll to the previous page
                            }
                        }
                    }, 10);
                }
            }
        });
        bookmarkIcon.setOnClickListener(new View.OnClickListener() {
            // The database is written first and the in-memory flag changes only when a row was
            // updated, so the icon colored below always reflects what was actually stored.
            @Override
            public void onClick(View view) {
                if (quests.size() == 0) return;
                if (quests.get(currentIndex).getQuestionVideo().isMarked()) {
                    if (dbHelper.setQuestionMarked(quests.get(currentIndex).getQuestionVideo(),
                            false) > 0){
                        quests.get(currentIndex).getQuestionVideo().setMarked(false);
                    }
                } else {
                    if (dbHelper.setQuestionMarked(quests.get(currentIndex).getQuestionVideo(),
                            true) > 0) {
                        quests.get(currentIndex).getQuestionVideo().setMarked(true);
                    }
                }
                if (quests.get(currentIndex).getQuestionVideo().isMarked()) {
                    bookmarkIcon.setColorFilter(getColor(R.color.primary));
                } else {
                    bookmarkIcon.setColorFilter(getColor(R.color.color_text_item_setting_dim));
                }
            }
        });
        // Rewritten now that currentIndex holds the saved page, replacing the title setupToolbar
        // built from index 0.
        if (Preferences.shouldShowQuestionDetail()) {
            titleText.setText("(" + (test.getCurrentQuest() + 1) + "/" + quests.size() + ") " + quests.get(currentIndex).getQuestionVideo().getName());
        } else {
            titleText.setText("Trường hợp " + (test.getCurrentQuest() + 1) + "/" + quests.size());
        }
        rightNavView = findViewById(R.id.nav_view_right);
        // In landscape the right panel takes half of the longer screen side, so a 2400 by 1080
        // screen gives 1200 px.
        if (!DownloadUtil.isPortrait(ExamQuestAcitivty.this)) {
            final int maxSide;
            if (DownloadUtil.getScreenWidth(ExamQuestAcitivty.this)
                    < DownloadUtil.getScreenHeight(ExamQuestAcitivty.this)) {
                maxSide = DownloadUtil.getScreenHeight(ExamQuestAcitivty.this);
            } else {
                maxSide = DownloadUtil.getScreenWidth(ExamQuestAcitivty.this);
            }
            // Resized on a later message, and only after resizing does a finished test open the
            // END drawer.
            rightNavView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rightNavView.getLayoutParams().width = maxSide / 2;
                    rightNavView.requestLayout();
                    if (test.isFinish()) {
                        drawer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                drawer.openDrawer(GravityCompat.END);
                            }
                        }, 10);
                    }
                }
            }, 10);

        } else {
            // In portrait the panel takes two thirds of the screen width, so 1080 px gives 720 px.
            rightNavView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rightNavView.getLayoutParams().width = DownloadUtil.getScreenWidth(ExamQuestAcitivty.this) * 2 / 3;
                    rightNavView.requestLayout();
                    if (test.isFinish()) {
                        drawer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                drawer.openDrawer(GravityCompat.END);
                            }
                        }, 10);
                    }
                }
            }, 10);

        }
        // The same button ends an unfinished test and restarts a finished one; finishTest and
        // restartTest update this label again.
        if (!test.isFinish()) {
            finishButtonText.setText("Kết thúc bài thi");
        } else {
            finishButtonText.setText("Làm lại bài thi");
        }
        finishButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts learned questions and finds the first unlearned one; with learned flags
                // [true, false, true, false] the count is 2 and firstNotLearnIndex is 1.
                if (!test.isFinish()) {
                    int countQuests = 0;
                    int firstNotLearnIndex = -1;
                    for (int i = 0; i < quests.size(); i++) {
                        if (quests.get(i).isLearned()) {
                            countQuests++;
                        }
                    }
                    for (int i = 0; i < quests.size(); i++) {
                        if (!quests.get(i).isLearned()) {
                            firstNotLearnIndex = i;
                            break;
                        }
                    }
                    if (countQuests < quests.size()) {
                        // The first two branches show the same dialog; both apply when the page in
                        // view is itself unlearned.
                        if (firstNotLearnIndex == currentIndex) {
                            new DialogBuilder.Builder(ExamQuestAcitivty.this)
                                    .setTitle("Bạn chưa hoàn thành video này")
                                    .setMessage("Bạn vui lòng hoàn thành phát hiện tình huống ở tất cả các video để kết thúc bài thi và xem đáp án giải thích chi tiết.")
                                    .setNeutralText("Đồng ý")
                                    .show();
                        } else if (!quests.get(currentIndex).isLearned()) {
                            new DialogBuilder.Builder(ExamQuestAcitivty.this)
                                    .setTitle("Bạn chưa hoàn thành video này")
                                    .setMessage("Bạn vui lòng hoàn thành phát hiện tình huống ở tất cả các video để kết thúc bài thi và xem đáp án giải thích chi tiết.")
                                    .setNeutralText("Đồng ý")
                                    .show();
                        } else {
                            // Reached when the page in view is learned but another is not; in the
                            // example above, from index 2 the dialog offers to jump to index 1.
                            final int finalFirstNotLearnIndex = firstNotLearnIndex;
                            new DialogBuilder.Builder(ExamQuestAcitivty.this)
                                    .setTitle("Kết thúc bài thi")
                                    .setMessage("Bạn vui lòng hoàn thành phát hiện tình huống ở tất cả các video để kết thúc bài thi và xem đáp án giải thích chi tiết.")
                                    .setNeutralText("Chuyển đến video chưa làm")
                                    .onNeutral(new DialogBuilder.ConfirmListener() {
                                        @Override
                                        public void onClick() {
                                            // currentIndex is set before scrolling, then the list
                                            // highlight is moved and the END drawer reopened on a
                                            // later message.
                                            currentIndex = finalFirstNotLearnIndex;
                                            pager.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pager.setCurrentItem(currentIndex, true);
                                                    if (questList.getAdapter() != null && questList.getAdapter() instanceof NativeAdAdapter) {
                                                        NativeAdAdapter nativeAdAdapter = (NativeAdAdapter) questList.getAdapter();
                                                        nativeAdAdapter.refreshItem(questListAdapter.getSelectedPosition());
                                                        questListAdapter.setSelectedPosition(currentIndex);
                                                        nativeAdAdapter.refreshItem(currentIndex);
                                                    }
                                                    if (drawer != null) {
                                                        drawer.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                drawer.openDrawer(GravityCompat.END);
                                                            }
                                                        }, 10);
                                                    }
                                                }
                                            });
                                        }
                                    })
                                    .show();
                        }
                    } else {
                        // Every question is learned, so finishing needs only a confirmation.
                        new DialogBuilder.Builder(ExamQuestAcitivty.this)
                                .setTitle("Kết thúc bài thi")
                                .setMessage("Bạn có muốn kết thúc bài thi và xem đáp án giải thích chi tiết và mẹo thi từng trường hợp không.")
                                .setPositiveText(getResources().getString(R.string.text_ok))
                                .setNegativeText(getResources().getString(R.string.text_cancel))
                                .onPositive(new DialogBuilder.ConfirmListener() {
                                    @Override
                                    public void onClick() {
                                        finishTest();
                                    }
                                }).show();
                    }
                } else {
                    // A finished test can only be restarted from this button, after confirmation.
                    new DialogBuilder.Builder(ExamQuestAcitivty.this)
                            .setTitle("Làm lại bài thi")
                            .setMessage("Bạn có muốn làm lại bài thi này không ?")
                            .setPositiveText(getResources().getString(R.string.text_ok))
                            .setNegativeText(getResources().getString(R.string.text_cancel))
                            .onPositive(new DialogBuilder.ConfirmListener() {
                                @Override
                                public void onClick() {
                                    restartTest();
                                }
                            })
                            .show();
                }
            }
        });
        // Shown only on first use, and its OK button chains into the feature tour.
        showLearnGuide();
        // Records which test was opened last.
        Preferences.putInt("CURRENT_TEST", test.getIdTest());
    }
    /**
     * Each release sits in its own try, so a failure closing the database does not skip releasing
     * the pager fragments.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            dbHelper.close();
        } catch (Exception ignored) {
        }
        try {
            TestPagerAdapter adapter = (TestPagerAdapter) pager.getAdapter();
            if (adapter != null)
                adapter.releaseAllFragments();
        } catch (Exception ignore) {

        }
    }
    /**
     * Same steps as the next button, open to callers outside this activity; on the last question
     * it does nothing.
     */
    public void nextQuest() {
        if (currentIndex < quests.size() - 1) {
            if (pager != null) {
                final TestPagerAdapter adapter = (TestPagerAdapter) pager.getAdapter();
                if (adapter != null) {
                    QuestionVideoFragment previousFragment = adapter.getFragment(currentIndex);
                    if (previousFragment != null) {
                        previousFragment.stopPlayback();
                    }
                }
            }
            currentIndex++;
            pager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pager != null) {
                        pager.setCurrentItem(currentIndex, true); // Smooth scroll to the next page
                    }
                }
            }, 10);
        }
    }
    /**
     * Called only for RESULT_OK data, which must carry an "action" extra. "next" passes the
     * returned Test back to this activity's caller and closes, "restart" resets in place, and
     * "review" redraws result views on the pages; any other action is ignored.
     */
    public void handleActivityResult(Intent data) {
        if (data.getStringExtra("action").equals("next")) {
            Bundle bundle = data.getExtras();
            Test test = bundle.getParcelable("test");
            Intent resultData = new Intent();
            resultData.putExtra("action", "next");
            Bundle resultBundle = new Bundle();
            resultBundle.putParcelable("test", test);
            resultData.putExtras(resultBundle);
            setResult(RESULT_OK, resultData);
            finish();
        } else if (data.getStringExtra("action").equals("restart")) {
            restartTest();
        } else if (data.getStringExtra("action").equals("review")) {
            TestPagerAdapter adapter = (TestPagerAdapter) pager.getAdapter();
            if (adapter != null)
                adapter.updateResultViews();
        }
    }
    /**
     * Does nothing unless the list holds a NativeAdAdapter, which onCreate sets in every branch.
     * It redraws every row and rebuilds the title with the same formats as onPageSelected; errors
     * while building the title are swallowed.
     */
    public void refreshDetailMode() {
        if (questList.getAdapter() != null && questList.getAdapter() instanceof NativeAdAdapter) {
            NativeAdAdapter adAdapter = (NativeAdAdapter) questList.getAdapter();
            adAdapter.refresh();
            try {
                if (Preferences.shouldShowQuestionDetail()) {
                    titleText.setText("(" + (test.getCurrentQuest() + 1) + "/" + quests.size() + ") " + quests.get(currentIndex).getQuestionVideo().getName());
                } else {
                    titleText.setText("Trường hợp " + (test.getCurrentQuest() + 1) + "/" + quests.size());
                }
            } catch (Exception ignored) {

            }
        }
    }
    /**
     * Only the false case is used here, to request portrait when leaving from landscape.
     */
    public void lockOrientation(boolean landscape) {
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    /**
     * Clears stored answers first, then the Test fields and saved progress, then each in-memory
     * question, so database, list and pages agree. The pager update is posted: pages get the reset
     * list, the current video stops, and currentIndex returns to 0 before scrolling there.
     */
    public void restartTest() {
        dbHelper.resetTestQuests(test);
        test.setFinish(false);
        test.setCurrentQuest(0);
        test.setCountQuestion(0);
        test.setTotalScore(0);
        dbHelper.saveTestProgress(test);
        for (int i = 0; i < quests.size(); i++) {
            quests.get(i).setLearned(false);
            quests.get(i).setScore(0);
            quests.get(i).setAnswer(0);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (questListAdapter != null) {
                    questListAdapter.setTest(test);
                }
            }
        });
        // isFinish was just set to false, so this always shows the end-exam label.
        if (!test.isFinish()) {
            finishButtonText.setText("Kết thúc bài thi");
        } else {
            finishButtonText.setText("Làm lại bài thi");
        }
        pager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pager != null) {
                    final TestPagerAdapter adapter = (TestPagerAdapter) pager.getAdapter();
                    if (adapter != null) {
                        adapter.updateQuestions(quests);
                    }
                    if (adapter != null) {
                        QuestionVideoFragment previousFragment = adapter.getFragment(currentIndex);
                        if (previousFragment != null) {
                            previousFragment.stopPlayback();
                        }
                    }
                }
                currentIndex = 0;
                if (pager != null) {
                    pager.setCurrentItem(0, true);
                }
            }
        }, 0);
    }
    /**
     * Returns the same Test object this activity updates, not a copy.
     */
    public Test getTest() {
        return test;
    }
    /**
     * Told by the page that starts playing which situation it plays.
     */
    public void setCurrentVideo(QuestionVideo video) {
        currentVideo = video;
    }
    /**
     * Package-private for DrawerToggleListener; null until onCreate has assigned the drawer.
     */
    DrawerLayout getDrawer() {
        return drawer;
    }
    /**
     * Reads test, quests and titleText, so it must run after onCreate has set them. The time
     * counter view shows the test name here, and both toolbar buttons get debounced listeners.
     */
    public void setupToolbar() {
        TextView timeCounter = findViewById(R.id.timeCounter);
        timeCounter.setText(test.getTestName());
        if (Preferences.shouldShowQuestionDetail()) {
            titleText.setText("(" + (test.getCurrentQuest() + 1) + "/" + quests.size() + ") " + quests.get(currentIndex).getQuestionVideo().getName());
        } else {
            titleText.setText("Trường hợp " + (test.getCurrentQuest() + 1) + "/" + quests.size());
        }
        FrameLayout backBtn = findViewById(R.id.btn_back);
        styleButton(backBtn);
        backBtn.setOnClickListener(new BackButtonListener(this));
        FrameLayout btnList = findViewById(R.id.btn_list);
        styleButton(btnList);
        btnList.setOnClickListener(new DrawerToggleListener(this));
    }

    /**
     * The dialog cannot be cancelled by back or outside touches, so only OK closes it. The seen
     * flag is stored only on OK, and the tour is reached only through that button.
     */
    public void showLearnGuide() {
        if (!Preferences.getBoolean("DIALOG_LEARN_GUIDE_EXAM", false)) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_guide);
            View btnOk = dialog.findViewById(R.id.btn_ok);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    dialog.dismiss();
                    Preferences.putBoolean("DIALOG_LEARN_GUIDE_EXAM", true);
                    showMenuGuide();
                }
            });
            dialog.show();
        }
    }
    /**
     * The flag is stored before the tour starts, so it shows at most once even if cancelled. Its
     * six steps run in order: list button, bookmark, play, pause, next and the situation text; the
     * last four views are looked up in this activity's window.
     */
    public void showMenuGuide() {
        if (!Preferences.getBoolean("GUIDE_BOOKMARK_EXAM", false)) {
            Preferences.putBoolean("GUIDE_BOOKMARK_EXAM", true);
            GuideStep menuGuide = new GuideStep.Builder(this)
                    .setTarget(findViewById(R.id.btn_list))
                    .setRadius(64)
                    .setTitle(getResources().getString(R.string.guide_menu_title))
                    .setDescription(getResources().getString(R.string.guide_menu_content))
                    .setListener(new GuideStepListener<GuideStep>() {
                        @Override
                        public void onStepShown(GuideStep step) {
                        }

                        @Override
                        public void onStepHidden(GuideStep step) {
                        }
                    })
                    .build();
            GuideStep bookmarkGuide = new GuideStep.Builder(this)
                    .setTarget(bookmarkIcon)
                    .setRadius(64)
                    .setTitle(getResources().getString(R.string.guide_bookmark_title))
                    .setDescription(getResources().getString(R.string.guide_bookmark_content))
                    .setListener(new GuideStepListener<GuideStep>() {
                        @Override
                        public void onStepShown(GuideStep step) {
                        }

                        @Override
                        public void onStepHidden(GuideStep step) {
                        }
                    })
                    .build();
            ImageViewButton imgPlay = findViewById(R.id.imgPlay);
            GuideStep playGuide = new GuideStep.Builder(this)
                    .setTarget(imgPlay)
                    .setRadius(64)
                    .setTitle("Phát video")
                    .setDescription("Bấm vào đây để bắt đầu phát bài thi và video bắt đầu được phát")
                    .setListener(new GuideStepListener<GuideStep>() {
                        @Override
                        public void onStepShown(GuideStep step) {
                        }

                        @Override
                        public void onStepHidden(GuideStep step) {
                        }
                    })
                    .build();
            ImageViewButton imgPause = findViewById(R.id.imgPause);
            GuideStep pauseGuide = new GuideStep.Builder(this)
                    .setTarget(imgPause)
                    .setRadius(64)
                    .setTitle("Dừng video")
                    .setDescription("Bấm vào đây để dừng phát video, lưu ý khi bạn dừng phát video thì bạn không thể bấm space chọn tình huống.")
                    .setListener(new GuideStepListener<GuideStep>() {
                        @Override
                        public void onStepShown(GuideStep step) {
                        }

                        @Override
                        public void onStepHidden(GuideStep step) {
                        }
                    })
                    .build();
            ImageViewButton imgNext = findViewById(R.id.imgNext);
            GuideStep nextGuide = new GuideStep.Builder(this)
                    .setTarget(imgNext)
                    .setRadius(64)
                    .setTitle("Bài học tiếp theo")
                    .setDescription("Bấm vào đây để chuyển đến video tiếp theo của bài thi")
                    .setListener(new GuideStepListener<GuideStep>() {
                        @Override
                        public void onStepShown(GuideStep step) {
                        }

                        @Override
                        public void onStepHidden(GuideStep step) {
                        }
                    })
                    .build();
            TextView tvSpaceText = findViewById(R.id.tvSpaceText);
            GuideStep spaceTextGuide = new GuideStep.Builder(this)
                    .setTarget(tvSpaceText)
                    .setRadius(80)
                    .setTitle("Chọn tình huống")
                    .setDescription("Bấm vào đây để chọn thời điểm bắt đầu có dấu hiệu phát hiện ra tình huống nguy hiểm, lái xe cần xử lý. Lưu ý mỗi video của bài thi chỉ được bấm Space 1 lần.")
                    .setListener(new GuideStepListener<GuideStep>() {
                        @Override
                        public void onStepShown(GuideStep step) {
                        }

                        @Override
                        public void onStepHidden(GuideStep step) {
                        }
                    })
                    .build();
            GuideTour.create(this)
                    .setOverlayColor(ContextCompat.getColor(this, R.color.bg_splotlight))
                    .setDuration(1000)
                    .setInterpolator(new DecelerateInterpolator(2.0f))
                    .setSteps(new GuideStep[]{menuGuide, bookmarkGuide, playGuide, pauseGuide, nextGuide, spaceTextGuide})
                    .setCancelable(true)
                    .setOnTourStart(new OnTourStart() {
                        @Override
                        public void onTourStart() {
                        }
                    })
                    .setOnTourEnd(new OnTourEnd() {
                        @Override
                        public void onTourEnd() {
                        }
                    })
                    .start();
        }
    }
    /**
     * Called with a page's updated answer. On a successful write, the marked flag is copied from
     * the entry being replaced so a bookmark set in this activity survives, and the entry is
     * swapped in.
     */
    public void onQuestUpdated(TestQuest quest, final int position) {
        if (dbHelper.updateTestQuest(quest) > 0) {
            quest.getQuestionVideo().setMarked(quests.get(position).getQuestionVideo().isMarked());
            quests.set(position, quest);
        }
        // The row redraw is posted to the UI thread, so callers on other threads do not touch the
        // list directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (questList.getAdapter() != null && questList.getAdapter() instanceof NativeAdAdapter) {
                    NativeAdAdapter nativeAdapter = (NativeAdAdapter) questList.getAdapter();
                    nativeAdapter.refreshItem(position);
                }
            }
        });
        // Counts questions that are both learned and answered with a value above 0; with 10
        // questions the finish offer appears only when all 10 qualify, a stricter test than the
        // finish button's learned-only count.
        int countQuestions = 0;
        for (int i = 0; i < quests.size(); i++) {
            if (quests.get(i).getAnswer() > 0 && quests.get(i).isLearned()) {
                countQuestions += 1;
            }
        }
        if (countQuestions == quests.size()) {
            new DialogBuilder.Builder(ExamQuestAcitivty.this)
                    .setTitle("Kết thúc bài thi")
                    .setMessage("Chúc mừng bạn đã hoàn thành tất cả các video. Bạn có muốn kết thúc bài thi và xem đáp án giải thích chi tiết.")
                    .setPositiveText(getResources().getString(R.string.text_ok))
                    .setNegativeText(getResources().getString(R.string.text_cancel))
                    .onPositive(new DialogBuilder.ConfirmListener() {
                        @Override
                        public void onClick() {
                            finishTest();
                        }
                    }).show();
        }
    }
    /**
     * Shows an interstitial first and does all the work in its callback, whether or not an ad
     * appeared. Progress is reset to question 0, marked finished and saved before ResultActivity
     * opens through resultLauncher, so its answer returns to handleActivityResult.
     */
    public void finishTest() {
        showInterstitial(new AdCloseCallback() {
            @Override
            public void onResult(boolean adShown) {
                test.setCurrentQuest(0);
                test.setFinish(true);
                dbHelper.saveTestProgress(test);
                finishButtonText.setText("Làm lại bài thi");
                if (drawer != null) {
                    drawer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            drawer.openDrawer(GravityCompat.END);
                        }
                    }, 10);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (questListAdapter != null) {
                            questListAdapter.setTest(test);
                        }
                    }
                });
                Intent intent = new Intent(ExamQuestAcitivty.this, ResultActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("test", test);
                intent.putExtras(bundle);
                resultLauncher.launch(intent);
                // Only counted when the callback reports an ad as shown.
                if (adShown) {
                    countAdShow();
                }
            }
        });
    }
}
