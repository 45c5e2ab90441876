/*
 * Learn screen that pages through the video questions of one category. onCreate reads the category
 * and an optional starting question from the intent extras, loads the category's questions from
 * QuizDatabase, and wires a ViewPager2 with one page per question, a question list in the right
 * drawer, next/previous/bookmark buttons and a score-on-Space switch. The currentIndex field is
 * shared by every way of changing page: the buttons and the list set it before moving the pager,
 * while swipes set it in onPageSelected. onPageSelected then updates the title, list highlight,
 * stored category index and button tints. Pages report back through updateQuestion,
 * setPlayingQuestion and onVideoEnded, and onDestroy closes the database and releases the pager's
 * fragments.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.learnquestion;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import adapter2.CategoryVideoPagerAdapter;
import adapter2.QuestionResultAdapter;

import app.common.AdHelper;
import app.common.DialogBuilder;
import app.common.DownloadUtil;
import app.common.Preferences;

import app.video.question.QuestionVideoFragment;

import com.rey.material.widget.FrameLayout;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionCategory;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionVideo;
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

public class LearnQuestAcitivty extends BaseActivity {

    /**
     * Starting question passed in the intent, used in onCreate to find the first page; later
     * replaced through setPlayingQuestion.
     */
    private QuestionVideo currentQuestion;
    /**
     * Page shown first, captured once in onCreate after the starting-question search; drives the
     * initial jump and the initial icon tints.
     */
    private int initialIndex;
    /**
     * The category's questions; the pager adapter and the list adapter are built on this same
     * list, so an index here is a pager position.
     */
    private ArrayList<QuestionVideo> questions;
    private QuestionCategory category;
    private QuizDatabase database;
    private ViewPager2 viewPager;
    /**
     * Page the activity treats as current. It can run ahead of the pager for a short moment,
     * because the buttons and the list change it before their posted setCurrentItem runs.
     */
    private int currentIndex;
    private RecyclerView recyclerView;
    private QuestionResultAdapter listAdapter;
    private ImageView nextIcon;
    private ImageView previousIcon;
    private ImageView bookmarkIcon;
    private CustomTextView titleText;
    private SwitchCompat scoreSwitch;
    private RelativeLayout rightNavView;
    private com.rey.material.widget.RelativeLayout scoreSpaceLayout;
    /**
     * Package-private so DrawerToggleListener can open and close the right drawer.
     */
    DrawerLayout drawerLayout;

    private CategoryVideoPagerAdapter pagerAdapter;

    /**
     * Any exception from the adapter is swallowed, so a bad position leaves the pager unchanged
     * instead of crashing.
     */
    public void removeFragment(int position){
        if(pagerAdapter != null){
            try {
                pagerAdapter.removeFragment(position);
            } catch (Exception ignore){

            }
        }
    }

    /**
     * setUserInputEnabled blocks only swiping; the buttons and the list still move pages through
     * setCurrentItem.
     */
    public void setPagerSwipeEnabled(boolean isEnable){
        if (viewPager != null){
            viewPager.setUserInputEnabled(isEnable);
        }
    }

    /**
     * Both branches lock the orientation, so passing false forces portrait rather than returning
     * to sensor rotation.
     */
    public void setLandscapeMode(boolean landscape) {
        if(landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Needs category, questions and titleText already set, as onCreate arranges. The total in the
     * title is fixed at 120 whatever the list size, so a question with id 37 shows "Trường hợp
     * 37/120".
     */
    public void bindHeaderButtons() {
        TextView txtTitle = findViewById(R.id.timeCounter);
        txtTitle.setText(category.getQuestName());
        // Guards get() on an empty category; category's current index must otherwise lie inside
        // the list.
        if (questions.size() > 0) {
            titleText.setText("Trường hợp " + questions.get(category.getCurrentIndex()).getId()+"/"+120);
        }
        FrameLayout btnBack = findViewById(R.id.btn_back);
        styleButton(btnBack);
        btnBack.setOnClickListener(new BackButtonListener(this));

        FrameLayout btnListQuest = findViewById(R.id.btn_list);
        styleButton(btnListQuest);
        btnListQuest.setOnClickListener(new DrawerToggleListener(this));

    }

    /**
     * Shown until the user presses OK, because only that click stores the flag. The dialog ignores
     * back and outside touches, so OK is the only way out, and it then chains into the feature
     * tour.
     */
    public void showLearnGuideDialog() {
        if (!Preferences.getBoolean("DIALOG_LEARN_GUIDE", false)){
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_guide);

            dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    dialog.dismiss();
                    Preferences.putBoolean("DIALOG_LEARN_GUIDE",true);
                    showFeatureGuide();
                }
            });
            dialog.show();
        }
    }

    /**
     * Order of steps: close the left drawer, else the right drawer, else in landscape either leave
     * (auto-rotate on) or switch back to portrait (auto-rotate off), else leave. With auto-rotate
     * off in landscape, the first back press turns the screen to portrait and a second one leaves.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if(drawer.isDrawerOpen(Gravity.END)){
            drawer.closeDrawer(Gravity.END);
        } else if(!DownloadUtil.isPortrait(this)){
            // ACCELEROMETER_ROTATION is the system auto-rotate setting; a missing value reads as 0
            // and is handled as off.
            int rotation = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            if(rotation == 1){
                super.onBackPressed();
            }else setLandscapeMode(false);
        } else super.onBackPressed();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so any read of it during BaseActivity's onCreate already sees
        // false.
        bannerEnabled = false;
        super.onCreate(savedInstanceState);
        // Called before setContentView so the theme is in place when the layout is inflated.
        if(!DownloadUtil.isPortrait(this)) applyDarkTheme();
        setContentView(R.layout.activity_question_learn_screen);
        database = new QuizDatabase(this);
        // The extras must hold "question_category"; without it category is null and the next line
        // throws.
        Bundle data = getIntent().getExtras();
        category = data.getParcelable("question_category");
        questions = database.getQuestionsByCategory(category.getQuestionCategoryID(),this);
        // Optional; when present, its id overrides the category's stored index. If no id matches,
        // the stored index is kept. Example: id 12 found at list position 11 makes the start index
        // 11.
        currentQuestion = getIntent().getExtras().getParcelable("question");
        if(currentQuestion !=null){
            for (int i =0;i<questions.size();i++){
                if(questions.get(i).getId() == currentQuestion.getId()){
                    category.setCurrentIndex(i);
                    break;
                }
            }
        }
        // Read after the search so it holds the final starting page.
        initialIndex = category.getCurrentIndex();
        titleText = findViewById(R.id.bottomTitle);
        viewPager = findViewById(R.id.viewpager);
        recyclerView = findViewById(R.id.list);
        nextIcon = findViewById(R.id.icon_next);
        previousIcon = findViewById(R.id.icon_previous);
        bookmarkIcon = findViewById(R.id.icon_bookmark);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setScrimColor(getColor(R.color.shadow_light));
        scoreSwitch = findViewById(R.id.swShowScoreSpace);
        scoreSpaceLayout = findViewById(R.id.rltShowScoreSpace);
        // Runs after titleText is found, since it writes the title into it.
        bindHeaderButtons();

        // Non-pro users cannot flip the switch directly; the row click below shows the upgrade
        // dialog instead.
        if(!AdHelper.isPro(this)){
            scoreSwitch.setEnabled(false);
        } else {
            scoreSwitch.setEnabled(true);
        }

        // The state is set before the listener is attached, so loading the stored value does not
        // write it back. From then on every change, including the setChecked call in the row
        // handler, is persisted by the listener.
        scoreSwitch.setChecked(Preferences.getBoolean("show_score_space", false));
        scoreSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.putBoolean("show_score_space", isChecked);
            }
        });
        // Non-pro users get an upgrade dialog whose OK opens openUnlockPro and leaves the switch
        // unchanged; pro users flip the switch.
        scoreSpaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!AdHelper.isPro(LearnQuestAcitivty.this)){
                    new DialogBuilder.Builder(LearnQuestAcitivty.this)
                            .setTitle("Hiển thị ngay kết quả khi bấm Space.")
                            .setMessage("Tăng tốc quá trình học nhanh, biết kết quả ngay khi bấm Space. Bạn cần nâng cấp để sử dụng tính năng này và nhiều tính năng cao cấp khác.")
                            .setPositiveText(getString(R.string.text_ok))
                            .onPositive(new DialogBuilder.ConfirmListener() {
                                @Override
                                public void onClick() {
                                    openUnlockPro();
                                }
                            }).show();
                    return;
                }
                // The new value comes from the stored preference, which the change listener keeps
                // equal to the switch state.
                scoreSwitch.setChecked(!Preferences.getBoolean("show_score_space", false));
            }
        });
        // Setup ViewPager2
        pagerAdapter = new CategoryVideoPagerAdapter(this,questions,category);
        viewPager.setAdapter(pagerAdapter);
        currentIndex = category.getCurrentIndex();

        // Page 0 is the pager's default, so only a later start page needs a jump. Posting runs it
        // after onCreate returns.
        if (initialIndex > 0) {
            viewPager.postDelayed(() -> {
                viewPager.setCurrentItem(initialIndex, false); // false để không có animation
            }, 0);
        }
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // On a swipe, currentIndex still holds the page being left here, so its player is
                // reset before currentIndex is updated. The buttons and the list reset it
                // themselves and set currentIndex to the new page, which is not reset.
                super.onPageSelected(position);
                // Xử lý khi một trang mới được chọn
                if (viewPager != null) {
                    CategoryVideoPagerAdapter adapter = (CategoryVideoPagerAdapter) viewPager.getAdapter();
                    if (adapter != null) {
                        // currentIndex still names the page being left on a swipe, so this fetches
                        // the old page's fragment.
                        QuestionVideoFragment fragment = adapter.getFragment(currentIndex);
                        if(fragment != null && currentIndex != position){
                            fragment.resetPlayer();
                        }
                        adapter.refreshScoreSwitches();
                    }
                }
                currentIndex = position;
                // The list adapter is always a NativeAdAdapter once onCreate has set it. The check
                // also keeps listAdapter from being used if this fires before it exists. The old
                // highlighted row and the new one are both redrawn.
                if(recyclerView.getAdapter()!=null && recyclerView.getAdapter() instanceof NativeAdAdapter){
                    NativeAdAdapter adapter = (NativeAdAdapter) recyclerView.getAdapter();
                    adapter.refreshItem(listAdapter.getSelectedPosition());
                    listAdapter.setSelectedPosition(position);
                    adapter.refreshItem(position);
                }

                // The category's index is written to the database on every page change.
                category.setCurrentIndex(position);
                titleText.setText("Trường hợp " + questions.get(category.getCurrentIndex()).getId()+"/"+120);
                database.saveCategoryIndex(category, position);
                // Tints follow the new page: bookmark highlighted when marked, previous dimmed on
                // the first page, next dimmed on the last. With 5 questions, page 4 dims next.
                if (questions.get(position).isMarked()) {
                    bookmarkIcon.setColorFilter(LearnQuestAcitivty.this.getColor(R.color.primary));
                } else {
                    bookmarkIcon.setColorFilter(LearnQuestAcitivty.this.getColor(R.color.color_text_item_setting_dim));
                }
                if (currentIndex == 0) {
                    previousIcon.setColorFilter(LearnQuestAcitivty.this.getColor(R.color.color_text_item_setting_dim));
                } else {
                    previousIcon.setColorFilter(LearnQuestAcitivty.this.getColor(R.color.primary));
                }

                if (currentIndex == questions.size() - 1) {
                    nextIcon.setColorFilter(LearnQuestAcitivty.this.getColor(R.color.color_text_item_setting_dim));
                } else {
                    nextIcon.setColorFilter(LearnQuestAcitivty.this.getColor(R.color.primary));
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        });

        // Same tints for the starting page, set here without waiting for onPageSelected. With an
        // empty list, previous and bookmark are dimmed and next stays highlighted.
        if(initialIndex == 0){
            previousIcon.setColorFilter(getColor(R.color.color_text_item_setting_dim));
        } else previousIcon.setColorFilter(getColor(R.color.primary));

        if(questions.size() > 0 && initialIndex == questions.size() - 1){
            nextIcon.setColorFilter(getColor(R.color.color_text_item_setting_dim));
        } else nextIcon.setColorFilter(getColor(R.color.primary));

        if (questions.size() > 0 && questions.get(category.getCurrentIndex()).isMarked()){
            bookmarkIcon.setColorFilter(getColor(R.color.primary));
        } else {
            bookmarkIcon.setColorFilter(getColor(R.color.color_text_item_setting_dim));
        }


        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        listAdapter = new QuestionResultAdapter(questions, this);
        // Resets the current page's player and sets currentIndex to the target before scrolling,
        // so onPageSelected sees no change of page and does not reset the new page.
        listAdapter.setListener(new QuestionResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                viewPager.postDelayed(() -> {
                    if (viewPager != null) {
                        CategoryVideoPagerAdapter adapter = (CategoryVideoPagerAdapter) viewPager.getAdapter();
                        if (adapter != null) {
                            QuestionVideoFragment fragment = adapter.getFragment(currentIndex);
                            if (fragment != null) {
                                fragment.resetPlayer();
                            }
                        }
                    }
                    currentIndex = position;
                    viewPager.setCurrentItem(position, true);
                }, 0);
            }
        });
        // Every branch wraps listAdapter in a NativeAdAdapter, so the instanceof checks elsewhere
        // pass; the branches differ only in ad unit id and placement values.
        if(!AdHelper.isPro(this)
                && AdHelper.adsEnabled
                && AdHelper.shouldShowAd(this)) {

            if (DownloadUtil.isPortrait(this)) {
                NativeAdAdapter nativeAdAdapter = NativeAdAdapter.Builder
                        .create(this, AdHelper.getInterstitialAdUnitId(), listAdapter, "small")
                        .setAdInterval(0)
                        .setFirstAdPosition(0)
                        .build();
                recyclerView.setAdapter(nativeAdAdapter);
            } else {
                NativeAdAdapter nativeAdAdapter = NativeAdAdapter.Builder
                        .create(this, AdHelper.getNativeAdUnitId(), listAdapter, "small")
                        .setAdInterval(5)
                        .setFirstAdPosition(2)
                        .build();
                recyclerView.setAdapter(nativeAdAdapter);
            }

        }else{
            NativeAdAdapter nativeAdAdapter = NativeAdAdapter.Builder
                    .create(this, AdHelper.getInterstitialAdUnitId(), listAdapter, "small")
                    .setAdInterval(0)
                    .setFirstAdPosition(0)
                    .build();
            recyclerView.setAdapter(nativeAdAdapter);
        }

        // A no-op on the last page. The posted runnable reads currentIndex when it runs, so two
        // quick taps from page 3 of 5 move currentIndex to 4 and both runnables go to 4.
        nextIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentIndex < questions.size() - 1) {
                    if (viewPager != null) {
                        CategoryVideoPagerAdapter adapter = (CategoryVideoPagerAdapter) viewPager.getAdapter();
                        if (adapter != null) {
                            QuestionVideoFragment fragment = adapter.getFragment(currentIndex);
                            if(fragment != null){
                                fragment.resetPlayer();
                            }
                        }
                    }
                    currentIndex += 1;
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (viewPager != null) {
                                viewPager.setCurrentItem(currentIndex, true);
                            }
                        }
                    },10);

                }
            }
        });
        // Mirror of next: a no-op on page 0, otherwise resets the current player, steps
        // currentIndex back and scrolls after 10 ms.
        previousIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentIndex > 0) {
                    if (viewPager != null) {
                        CategoryVideoPagerAdapter adapter = (CategoryVideoPagerAdapter) viewPager.getAdapter();
                        if (adapter != null) {
                            QuestionVideoFragment fragment = adapter.getFragment(currentIndex);
                            if(fragment != null){
                                fragment.resetPlayer();
                            }
                        }
                    }
                    currentIndex -= 1;
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (viewPager != null) {
                                viewPager.setCurrentItem(currentIndex, true);
                            }
                        }
                    },10);
                }

            }
        });

        // The in-memory flag changes only when the database reports at least one updated row, so
        // the tint shows what was actually stored.
        bookmarkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (questions.size() == 0) {
                    return;
                }
                if (questions.get(currentIndex).isMarked()) {
                    int updated = database.setQuestionMarked(questions.get(currentIndex), false);
                    if (updated > 0) {
                        questions.get(currentIndex).setMarked(false);
                    }
                } else {
                    int updated = database.setQuestionMarked(questions.get(currentIndex), true);
                    if (updated > 0) {
                        questions.get(currentIndex).setMarked(true);
                    }
                }
                if (questions.get(currentIndex).isMarked()) {
                    bookmarkIcon.setColorFilter(LearnQuestAcitivty.this.getColor(R.color.primary));
                } else {
                    bookmarkIcon.setColorFilter(LearnQuestAcitivty.this.getColor(R.color.color_text_item_setting_dim));
                }
            }
        });

        if (questions.size() > 0) {
            titleText.setText("Trường hợp " + questions.get(category.getCurrentIndex()).getId()+"/"+120);
        }
        // In landscape the drawer takes half the longer screen side, for example 960 px on a 1920
        // x 1080 screen; in portrait it takes two thirds of the width, for example 720 px of 1080.
        rightNavView = findViewById(R.id.nav_view_right);
        if(!DownloadUtil.isPortrait(LearnQuestAcitivty.this)){
            int screenSize;
            if (DownloadUtil.getScreenWidth(this) < DownloadUtil.getScreenHeight(this)) {
                screenSize = DownloadUtil.getScreenHeight(this);
            } else screenSize = DownloadUtil.getScreenWidth(this);
            rightNavView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rightNavView.getLayoutParams().width = screenSize / 2;
                    rightNavView.requestLayout();
                }
            }, 10);
        } else {
            rightNavView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rightNavView.getLayoutParams().width = DownloadUtil.getScreenWidth(LearnQuestAcitivty.this) * 2 / 3;
                    rightNavView.requestLayout();
                }
            }, 10);
        }
        // Runs last, so the tour it may start finds all views and listeners already in place.
        showLearnGuideDialog();
    }

    /**
     * Database close and fragment release sit in separate try blocks, so a failure in one does not
     * skip the other. This also covers a null viewPager if onCreate stopped early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            database.close();
        } catch (Exception e) {

        }
        // Release all fragments
        try {
            CategoryVideoPagerAdapter adapter = (CategoryVideoPagerAdapter) viewPager.getAdapter();
            if (adapter != null) {
                adapter.releaseAllFragments();
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * The flag is stored before the tour is built, so the tour shows at most once, even if it is
     * cancelled. The play, pause, reset and Space targets are found with the window-wide
     * findViewById, which returns the first match among the pages loaded at that moment.
     */
    public void showFeatureGuide() {
        if (!Preferences.getBoolean("GUIDE_BOOKMARK_2", false)) {
            Preferences.putBoolean("GUIDE_BOOKMARK_2", true);
            GuideStep guideStepMenu = new GuideStep.Builder(this)
                    .setTarget(findViewById(R.id.btn_list))
                    .setRadius(64f).setTitle(getResources().getString(R.string.guide_menu_title))
                    .setDescription(getResources().getString(R.string.guide_menu_content))
                    .setListener(new GuideStepListener<GuideStep>() {
                        @Override
                        public void onStepShown(@NonNull GuideStep step) {
                        }

                        @Override
                        public void onStepHidden(@NonNull GuideStep step) {
                        }
                    }).build();


            GuideStep guideStepBookmark = new GuideStep.Builder(this)
                    .setTarget(bookmarkIcon)
                    .setRadius(64f).setTitle(getResources().getString(R.string.guide_bookmark_title))
                    .setDescription(getResources().getString(R.string.guide_bookmark_content))
                    .setListener(new GuideStepListener<GuideStep>() {
                        @Override
                        public void onStepShown(@NonNull GuideStep step) {
                        }

                        @Override
                        public void onStepHidden(@NonNull GuideStep step) {
                        }
                    }).build();
            ImageViewButton playVideo = findViewById(R.id.imgPlay);
            GuideStep guideStepPlayVideo = new GuideStep.Builder(this)
                    .setTarget(playVideo)
                    .setRadius(64f).setTitle("Phát video")
                    .setDescription("Bấm vào đây để bắt đầu phát bài học và video bắt đầu được phát")
                    .setListener(new GuideStepListener<GuideStep>() {
                        @Override
                        public void onStepShown(@NonNull GuideStep step) {
                        }

                        @Override
                        public void onStepHidden(@NonNull GuideStep step) {
                        }
                    }).build();
            ImageViewButton pauseVideo = findViewById(R.id.imgPause);
            GuideStep guideStepPauseVideo = new GuideStep.Builder(this)
                    .setTarget(pauseVideo)
                    .setRadius(64f).setTitle("Dừng video")
                    .setDescription("Bấm vào đây để dừng phát video, lưu ý khi bạn dừng phát video thì bạn không thể bấm space chọn tình huống.")
                    .setListener(new GuideStepListener<GuideStep>() {
                        @Override
                        public void onStepShown(@NonNull GuideStep step) {
                        }

                        @Override
                        public void onStepHidden(@NonNull GuideStep step) {
                        }
                    }).build();
            ImageViewButton reloadVideo = findViewById(R.id.imgReset);
            GuideStep guideStepReloadVideo = new GuideStep.Builder(this)
                    .setTarget(reloadVideo)
                    .setRadius(64f).setTitle("Học lại bài học")
                    .setDescription("Bấm vào đây để học lại bài học, video sẽ được phát lại từ đầu")
                    .setListener(new GuideStepListener<GuideStep>() {
                        @Override
                        public void onStepShown(@NonNull GuideStep step) {
                        }

                        @Override
                        public void onStepHidden(@NonNull GuideStep step) {
                        }
                    }).build();
            TextView spaceText = findViewById(R.id.tvSpaceText);
            GuideStep guideStepSpacePress = new GuideStep.Builder(this)
                    .setTarget(spaceText)
                    .setRadius(80f).setTitle("Chọn tình huống")
                    .setDescription("Bấm vào đây để chọn thời điểm bắt đầu có dấu hiệu phát hiện ra tình huống nguy hiểm, lái xe cần xử lý. Lưu ý mỗi bài học chỉ được bấm Space 1 lần.")
                    .setListener(new GuideStepListener<GuideStep>() {
                        @Override
                        public void onStepShown(@NonNull GuideStep step) {
                        }

                        @Override
                        public void onStepHidden(@NonNull GuideStep step) {
                        }
                    }).build();
            // Steps run in the order listed. setCancelable(true) lets the user leave before the last
            // step.
            GuideTour.create(this)
                    .setOverlayColor(ContextCompat.getColor(this, R.color.bg_splotlight))
                    .setDuration(1000)
                    .setInterpolator(new DecelerateInterpolator(2))
                    .setSteps(guideStepMenu, guideStepBookmark, guideStepPlayVideo, guideStepPauseVideo, guideStepReloadVideo, guideStepSpacePress)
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
                    }).start();
        }

    }

    /**
     * Writes the score on the calling thread, then refreshes the list row on the UI thread, so it
     * may be called from a background thread. On a successful save the stored item's bookmark flag
     * is copied onto the new item before it replaces the list element. On a failed save the row is
     * still redrawn with the old data. position must be a valid index in questions.
     */
    public void updateQuestion(QuestionVideo item, int position) {

        int saved = database.saveQuestionScore(item);
        if (saved > 0) {
            item.setMarked(questions.get(position).isMarked());
            questions.set(position, item);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(recyclerView.getAdapter()!= null && recyclerView.getAdapter() instanceof NativeAdAdapter){
                    NativeAdAdapter adapter = (NativeAdAdapter) recyclerView.getAdapter();
                    adapter.refreshItem(position);}
            }
        });

    }

    /**
     * Told by the page whose video starts, before its player exists.
     */
    public void setPlayingQuestion(QuestionVideo question) {
        // Only stored; nothing in this class reads currentQuestion after onCreate.
        currentQuestion = question;
    }

    /**
     * Told by the page at the end of its video, once its result is shown. In landscape the result
     * and explanation below the video are out of sight, so the screen returns to portrait.
     */
    public void onVideoEnded() {
        // In portrait nothing changes; setLandscapeMode(false) locks portrait.
        if (!DownloadUtil.isPortrait(this)) {
            setLandscapeMode(false);
        }
    }

}
