/*
 * Shows the user's bookmarked video questions as swipeable pages, with a side list, previous/next
 * arrows, a bookmark toggle and a score-on-Space switch. onCreate loads the marked questions once
 * from QuizDatabase and passes that list to both the pager adapter and the list adapter;
 * updateQuestion and the bookmark button then edit entries of that list. currentIndex is the
 * shared cursor. The arrows and the list update it before moving the pager, and onPageSelected
 * then syncs the list highlight, bottom title and icon tints. A one-time guide dialog leads into a
 * one-time spotlight tour, and onDestroy closes the database and releases the page fragments.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.maker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import adapter2.ScoredResultAdapter;
import adapter2.VideoPagerAdapter;

import com.rey.material.widget.FrameLayout;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionVideo;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.CustomTextView;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.ImageViewButton;

import java.util.ArrayList;

import app.common.DialogBuilder;
import app.common.AdHelper;
import app.common.DownloadUtil;
import app.common.Preferences;

import app.quiz.QuestionVideoFragment;

import quiz.data.QuizDatabase;

import tour.GuideStep;
import tour.GuideStepListener;
import tour.GuideTour;
import tour.OnTourEnd;
import tour.OnTourStart;

import videolist.NativeAdAdapter;

public class MakerQuestAcitivty extends BaseActivity {
    /**
     * Right-drawer question list. Once onCreate finishes, its adapter is a NativeAdAdapter
     * wrapping questAdapter in every branch, so the instanceof checks succeed after that point.
     */
    private RecyclerView recyclerView;

    private ImageView nextIcon;
    private ImageView previousIcon;
    private ImageView bookmarkIcon;
    private CustomTextView bottomTitle;
    private DrawerLayout drawerLayout;
    private RelativeLayout rightNavView;
    private SwitchCompat scoreSpaceSwitch;
    private com.rey.material.widget.RelativeLayout scoreSpaceLayout;
    private ViewPager2 viewPager;
    private VideoPagerAdapter pagerAdapter;
    /**
     * Position in questions of the page treated as current. It starts at 0 and the arrow guards
     * keep it within 0 to size-1. The arrows and the list change it before the pager moves, so it
     * can briefly run ahead of the visible page.
     */
    private int currentIndex;
    /**
     * Marked questions read once in onCreate. updateQuestion replaces entries, and the bookmark
     * button flips an entry's marked flag in place.
     */
    private ArrayList<QuestionVideo> questions;
    /**
     * Tracks which row is highlighted; onPageSelected moves that selection to the new
     * currentIndex.
     */
    private ScoredResultAdapter questAdapter;
    /**
     * Opened in onCreate and closed in onDestroy; every bookmark and selected-time write goes
     * through it.
     */
    private QuizDatabase database;
    private QuestionVideo playingQuestion;

    /**
     * Forwards to the pager adapter. The call is ignored before onCreate creates the adapter, and
     * any exception it throws is swallowed, so a bad position does nothing.
     */
    public void removeFragment(int position) {
        if (this.pagerAdapter != null) {
            try {
                pagerAdapter.removeFragment(position);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Turns user swiping on or off. setCurrentItem calls from the arrows and the list still move
     * the pager either way.
     */
    public void setSwipeEnabled(boolean enabled) {
        if (viewPager != null) {
            viewPager.setUserInputEnabled(enabled);
        }
    }

    /**
     * Locks the activity to landscape or portrait; onBackPressed calls this with false to leave
     * landscape.
     */
    public void setLandscape(boolean isLandScape) {
        if (isLandScape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Needs questions and bottomTitle already assigned, so onCreate calls it after both;
     * currentIndex is still 0 at that point. With an empty list, the bottom title keeps its
     * inflated text.
     */
    public void initViews() {
        TextView title = findViewById(R.id.timeCounter);
        title.setText("Các câu hỏi đã đánh dấu");
        if (questions.size() > 0) {
            // If the first marked question has id 37, the label reads "Trường hợp 37/120". The 120
            // is fixed text, not the list size.
            bottomTitle.setText("Trường hợp " + questions.get(currentIndex).getId() + "/120");
        }

        FrameLayout back = findViewById(R.id.btn_back);
        styleButton(back);
        // Back goes through onBackPressed, so an open drawer closes before the screen is left.
        back.setOnClickListener(new BackClickListener(this));

        FrameLayout list = findViewById(R.id.btn_list);
        styleButton(list);
        list.setOnClickListener(new DrawerToggleListener(this));
    }

    /**
     * Shows the guide dialog until its OK button has been pressed once. The dialog cannot be
     * dismissed by back or by an outside tap, so OK is the only way out.
     */
    public void showGuideDialog() {
        if (!Preferences.getBoolean("DIALOG_LEARN_GUIDE", false)) {
            final android.app.Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            dialog.setContentView(R.layout.dialog_guide);
            View ok = dialog.findViewById(R.id.btn_ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    dialog.dismiss();
                    // The flag is written only here, so leaving the app while the dialog is open
                    // shows it again next time. The tour is started straight after.
                    Preferences.putBoolean("DIALOG_LEARN_GUIDE", true);
                    showGuideTour();
                }
            });
            dialog.show();
        }
    }

    /**
     * Runs the spotlight tour at most once. The flag is stored before the steps are built, so even
     * a tour left midway is not shown again.
     */
    public void showGuideTour() {
        if (!Preferences.getBoolean("GUIDE_BOOKMARK_2", false)) {
            Preferences.putBoolean("GUIDE_BOOKMARK_2", true);
            GuideStep guideMenu =
                    new GuideStep.Builder(this)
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


            GuideStep guideBookmark =
                    new GuideStep.Builder(this)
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
                            }).build();
            // The play, pause and reset controls and the Space label are looked up by id through
            // the activity's view tree when the tour is built, not kept in fields.
            ImageViewButton playButton = findViewById(R.id.imgPlay);

            GuideStep guidePlay =
                    new GuideStep.Builder(this)
                            .setTarget(playButton)
                            .setRadius(64)
                            .setTitle("Phát video")
                            .setDescription("Bấm vào đây để bắt đầu phát bài học và video bắt đầu được phát")
                            .setListener(new GuideStepListener<GuideStep>() {
                                @Override
                                public void onStepShown(GuideStep step) {
                                }

                                @Override
                                public void onStepHidden(GuideStep step) {
                                }
                            })
                            .build();
            ImageViewButton stopButton = findViewById(R.id.imgPause);
            GuideStep guideStop =
                    new GuideStep.Builder(this)
                            .setTarget(stopButton)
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

            ImageViewButton reset = findViewById(R.id.imgReset);
            GuideStep guideReset =
                    new GuideStep.Builder(this)
                            .setTarget(reset)
                            .setRadius(64)
                            .setTitle("Học lại bài học")
                            .setDescription("Bấm vào đây để học lại bài học, video sẽ được phát lại từ đầu")
                            .setListener(new GuideStepListener<GuideStep>() {
                                @Override
                                public void onStepShown(GuideStep step) {
                                }

                                @Override
                                public void onStepHidden(GuideStep step) {
                                }
                            })
                            .build();
            TextView spaceText = findViewById(R.id.tvSpaceText);


            GuideStep guideSpace =
                    new GuideStep.Builder(this)
                            .setTarget(spaceText)
                            .setRadius(80)
                            .setTitle("Chọn tình huống")
                            .setDescription("Bấm vào đây để chọn thời điểm bắt đầu có dấu hiệu phát hiện ra tình huống nguy hiểm, lái xe cần xử lý. Lưu ý mỗi bài học chỉ được bấm Space 1 lần.")
                            .setListener(new GuideStepListener<GuideStep>() {
                                @Override
                                public void onStepShown(GuideStep step) {
                                }

                                @Override
                                public void onStepHidden(GuideStep step) {
                                }
                            })
                            .build();

            // Steps are shown in array order: list button, bookmark icon, play, pause, reset, then
            // the Space label.
            GuideTour.create(this)
                    .setOverlayColor(ContextCompat.getColor(this, R.color.bg_splotlight))
                    .setDuration(1000)
                    .setInterpolator(new DecelerateInterpolator(2f))
                    .setSteps(new GuideStep[]{guideMenu, guideBookmark, guidePlay, guideStop, guideReset, guideSpace})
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
     * Saves the question's selected time through saveTimeSelectedMaker. The new object replaces
     * the list entry only when that call reports at least one changed row, but the list row is
     * refreshed either way.
     */
    public void updateQuestion(QuestionVideo question, int index) {
        if (database.saveTimeSelectedMaker(question) > 0) {
            // The incoming object takes the stored entry's marked flag, so a bookmark toggled on
            // this screen survives the replacement.
            question.setMarked(questions.get(index).isMarked());
            questions.set(index, question);
        }
        // The refresh goes through runOnUiThread, so this method may be called off the main
        // thread. On the main thread the runnable runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof NativeAdAdapter) {
                    NativeAdAdapter adapter = (NativeAdAdapter) recyclerView.getAdapter();
                    adapter.refreshItem(index);
                }
            }
        });
    }

    /**
     * Told by the page whose video starts, before its player exists.
     */
    public void setPlayingQuestion(QuestionVideo question) {
        playingQuestion = question;
    }

    /**
     * Back is handled in this order: an open left drawer, then the right question drawer, then
     * orientation, and only then the default back. Example: in landscape with auto-rotate off, one
     * press turns the screen to portrait and a second press leaves.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else {
            // ACCELEROMETER_ROTATION is 1 when system auto-rotate is on. With auto-rotate on, or
            // when already in portrait, back leaves normally.
            if (!DownloadUtil.isPortrait(this)) {
                // Nếu ko cho quay màn hình từ động thì trở về trạng thái dọc
                if (android.provider.Settings.System.getInt(getContentResolver(),android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) != 1) {
                    setLandscape(false);
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already false while the base class creates
        // itself.
        super.bannerEnabled = false;
        super.onCreate(savedInstanceState);
        if (!DownloadUtil.isPortrait(this)) { applyDarkTheme(); }
        setContentView(R.layout.activity_question_maker_screen);

        // Questions are read only here, so the pager and list show the marked set as it was when
        // the screen opened.
        database = new QuizDatabase(this);
        questions = database.getMarkedQuestions(this);

        bottomTitle = findViewById(R.id.bottomTitle);
        viewPager = findViewById(R.id.viewpager);
        recyclerView = findViewById(R.id.list);
        nextIcon = findViewById(R.id.icon_next);
        previousIcon = findViewById(R.id.icon_previous);
        bookmarkIcon = findViewById(R.id.icon_bookmark);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setScrimColor(getColor(R.color.shadow_light));
        scoreSpaceSwitch = findViewById(R.id.swShowScoreSpace);
        scoreSpaceLayout = findViewById(R.id.rltShowScoreSpace);
        // Must run after bottomTitle and questions are assigned, because initViews reads both.
        initViews();

        // Only pro users can flip the switch directly. For everyone else it stays disabled, and a
        // tap on the surrounding row opens the upgrade dialog instead.
        if (!AdHelper.isPro(this)) {
            scoreSpaceSwitch.setEnabled(false);
        } else {
            scoreSpaceSwitch.setEnabled(true);
        }

        // The stored value is applied before the listener is attached, so this initial setChecked
        // does not write the preference back.
        scoreSpaceSwitch.setChecked(Preferences.getBoolean("show_score_space", false));
        scoreSpaceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Preferences.putBoolean("show_score_space", isChecked);
            }
        });
        // For pro users, a tap on the row calls setChecked with the inverse of the stored value.
        // That fires the listener above, which saves the new value; for example, stored false
        // leads to setChecked(true), and the preference becomes true.
        scoreSpaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AdHelper.isPro(MakerQuestAcitivty.this)) {
                    new DialogBuilder.Builder(MakerQuestAcitivty.this)
                            .setTitle("Hiển thị ngay kết quả khi bấm Space.")
                            .setMessage("Tăng tốc quá trình học nhanh, biết kết quả ngay khi bấm Space. Bạn cần nâng cấp để sử dụng tính năng này và nhiều tính năng cao cấp khác.")
                            .setPositiveText(getString(R.string.text_ok)).onPositive(new DialogBuilder.ConfirmListener() {
                                @Override
                                public void onClick() {
                                    openUnlockPro();
                                }
                            }).show();
                } else {
                    scoreSpaceSwitch.setChecked(!Preferences.getBoolean("show_score_space", false));
                }
            }
        });

        // onPageSelected reads questions.get(position), so page positions are treated as indexes
        // into questions.
        pagerAdapter = new VideoPagerAdapter(this, questions);
        viewPager.setAdapter(pagerAdapter);

        // Paging starts at the first marked question, and the initial tinting below assumes this.
        currentIndex = 0;
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                if (viewPager != null) {
                    VideoPagerAdapter adapter = (VideoPagerAdapter) viewPager.getAdapter();
                    if (adapter != null) {
                        // On a swipe, currentIndex still holds the page being left, because it is
                        // only reassigned below. So this reveals the result on the outgoing page
                        // before every fragment is resumed. The arrows and the list do that
                        // themselves and set currentIndex to the new page, which is left as it is.
                        QuestionVideoFragment fragment = adapter.getFragment(currentIndex);
                        if (fragment != null && currentIndex != position) {
                            fragment.showResultState();
                        }
                        adapter.refreshScoreSwitches();
                    }
                }

                // Assigned only after the outgoing page has been handled above.
                currentIndex = position;
                if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof NativeAdAdapter) {
                    NativeAdAdapter adapter = (NativeAdAdapter) recyclerView.getAdapter();

                    // The old highlighted row is refreshed first, then the new one, so both rows
                    // rebind. For example, moving from 2 to 3 redraws row 2 unhighlighted and row
                    // 3 highlighted.
                    adapter.refreshItem(questAdapter.getSelectedPosition());
                    questAdapter.setSelectedPosition(currentIndex);
                    adapter.refreshItem(currentIndex);

                }
                bottomTitle.setText("Trường hợp " + questions.get(currentIndex).getId() + "/120");
                if (questions.get(position).isMarked()) {
                    bookmarkIcon.setColorFilter(getColor(R.color.primary));
                } else {
                    bookmarkIcon.setColorFilter(getColor(R.color.color_text_item_setting_dim));
                }

                // The arrow tints mark the ends. With 5 questions, position 0 dims previous,
                // position 4 dims next, and positions 1 to 3 leave both arrows primary.
                if (currentIndex == 0) {
                    previousIcon.setColorFilter(getColor(R.color.color_text_item_setting_dim));
                } else {
                    previousIcon.setColorFilter(getColor(R.color.primary));
                }

                if (currentIndex == questions.size() - 1) {
                    nextIcon.setColorFilter(getColor(R.color.color_text_item_setting_dim));
                } else {
                    nextIcon.setColorFilter(getColor(R.color.primary));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        });

        // Same tinting as onPageSelected, applied once for the first page, and the size checks
        // avoid indexing an empty list. With no questions, previous and bookmark are dimmed and
        // next stays primary.
        if (currentIndex == 0) {
            previousIcon.setColorFilter(getColor(R.color.color_text_item_setting_dim));
        } else {
            previousIcon.setColorFilter(getColor(R.color.primary));
        }

        if (questions.size() > 0 && currentIndex == questions.size() - 1) {
            nextIcon.setColorFilter(getColor(R.color.color_text_item_setting_dim));
        } else {
            nextIcon.setColorFilter(getColor(R.color.primary));
        }

        if (questions.size() > 0 && questions.get(currentIndex).isMarked()) {
            bookmarkIcon.setColorFilter(getColor(R.color.primary));
        } else {
            bookmarkIcon.setColorFilter(getColor(R.color.color_text_item_setting_dim));
        }


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        questAdapter = new ScoredResultAdapter(questions, this);
        questAdapter.setListener(new ScoredResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // A zero delay makes this run after the current click returns. currentIndex still
                // names the page being left when its result is revealed.
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (viewPager != null) {
                            VideoPagerAdapter adapter = (VideoPagerAdapter) viewPager.getAdapter();
                            if (adapter != null) {
                                QuestionVideoFragment fragment = adapter.getFragment(currentIndex);
                                if (fragment != null) {
                                    fragment.showResultState();
                                }
                            }
                        }
                        currentIndex = position;
                        viewPager.setCurrentItem(position, true);
                    }
                }, 0);
            }
        });


        // Every branch wraps questAdapter in a NativeAdAdapter. Only non-pro landscape users for
        // whom ads are enabled and shouldShowAd is true get the native unit, with first position 5
        // and interval 2. Every other case uses the interstitial unit with 0 and 0.
        if (!AdHelper.isPro(this) && AdHelper.adsEnabled && AdHelper.shouldShowAd(this)) {
            if (DownloadUtil.isPortrait(this)) {
                NativeAdAdapter adapter = NativeAdAdapter.Builder.create(this, AdHelper.getInterstitialAdUnitId(), questAdapter, "small")
                        .setFirstAdPosition(0)
                        .setAdInterval(0)
                        .build();
                recyclerView.setAdapter(adapter);
            } else {
                NativeAdAdapter adapter = NativeAdAdapter.Builder.create(this, AdHelper.getNativeAdUnitId(), questAdapter, "small")
                        .setFirstAdPosition(5)
                        .setAdInterval(2)
                        .build();
                recyclerView.setAdapter(adapter);
            }
        } else {
            NativeAdAdapter adapter = NativeAdAdapter.Builder.create(this, AdHelper.getInterstitialAdUnitId(), questAdapter, "small")
                    .setFirstAdPosition(0)
                    .setAdInterval(0)
                    .build();
            recyclerView.setAdapter(adapter);
        }


        // Does nothing on the last page. Otherwise it reveals the result on the page being left,
        // advances currentIndex at once, then moves the pager 10 ms later.
        nextIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentIndex < questions.size() - 1) {
                    if (viewPager != null) {
                        VideoPagerAdapter adapter = (VideoPagerAdapter) viewPager.getAdapter();
                        if (adapter != null) {
                            QuestionVideoFragment fragment = adapter.getFragment(currentIndex);
                            if (fragment != null) {
                                fragment.showResultState();
                            }
                        }
                    }
                    // The posted runnable reads currentIndex when it runs. Two quick taps starting
                    // from 2 therefore both scroll to 4.
                    currentIndex++;
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (viewPager != null) {
                                viewPager.setCurrentItem(currentIndex, true);
                            }

                        }
                    }, 10);
                }
            }
        });

        previousIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the next arrow: nothing happens on the first page; otherwise it reveals
                // the leaving page's result and steps back one.
                if (currentIndex > 0) {
                    if (viewPager != null) {
                        VideoPagerAdapter adapter = (VideoPagerAdapter) viewPager.getAdapter();
                        if (adapter != null) {
                            QuestionVideoFragment fragment = adapter.getFragment(currentIndex);
                            if (fragment != null) {
                                fragment.showResultState();
                            }
                        }
                    }
                    currentIndex--;
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (viewPager != null) {
                                viewPager.setCurrentItem(currentIndex, true);
                            }

                        }
                    }, 10);
                }
            }
        });

        bookmarkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty list there is no current question to toggle.
                if (questions.size() == 0) {
                    return;
                }
                if (questions.get(currentIndex).isMarked()) {
                    // The in-memory flag changes only when the database reports an updated row, so
                    // a failed write leaves both the flag and the tint unchanged. An unmarked
                    // question stays in the list and pager; only its flag and tint change.
                    if (database.setQuestionMarked(questions.get(currentIndex), false) > 0) {
                        questions.get(currentIndex).setMarked(false);
                    }
                } else {
                    if (database.setQuestionMarked(questions.get(currentIndex), true) > 0) {
                        questions.get(currentIndex).setMarked(true);
                    }
                }

                if (questions.get(currentIndex).isMarked()) {
                    bookmarkIcon.setColorFilter(getColor(R.color.primary));
                } else {
                    bookmarkIcon.setColorFilter(getColor(R.color.color_text_item_setting_dim));
                }
            }
        });
        if (questions.size() > 0) {
            bottomTitle.setText("Trường hợp " + questions.get(currentIndex).getId() + "/120");
        }

        rightNavView = findViewById(R.id.nav_view_right);
        // In landscape the drawer gets half of the longer screen side; for example, 1920 by 1080
        // gives 960. In portrait it gets two thirds of the width; for example, 1080 gives 720.
        if (!DownloadUtil.isPortrait(this)) {
            // Takes the larger of width and height, so the result does not depend on which side
            // the helper reports as the width.
            final int width = DownloadUtil.getScreenWidth(this) < DownloadUtil.getScreenHeight(this) ? DownloadUtil.getScreenHeight(this) : DownloadUtil.getScreenWidth(this);
            rightNavView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rightNavView.getLayoutParams().width = width / 2;
                    rightNavView.requestLayout();
                }
            }, 10);
        } else {
            // Setting the width field alone does not relayout the view, so requestLayout follows
            // in both branches.
            rightNavView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rightNavView.getLayoutParams().width = DownloadUtil.getScreenWidth(MakerQuestAcitivty.this) * 2 / 3;
                    rightNavView.requestLayout();
                }
            }, 10);
        }


        // Called last, so every view the tour targets is already in the content view.
        showGuideDialog();
    }

    /**
     * Closes the database, then releases the page fragments. Each step catches its own exceptions,
     * including one from a pager never assigned, so one failure does not skip the other.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            database.close();
        } catch (Exception e) {
        }
        try {
            VideoPagerAdapter adapter = (VideoPagerAdapter) viewPager.getAdapter();
            if (adapter != null) {
                adapter.releaseAllFragments();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Gives DrawerToggleListener package access to the private drawer. It returns null before
     * onCreate assigns the drawer, which the listener checks for.
     */
    static DrawerLayout getDrawerLayout(MakerQuestAcitivty activity) {
        return activity.drawerLayout;
    }
}
