/*
 * Presents the questions returned by QuizDatabase.getWrongQuestions as swipeable video pages in a
 * ViewPager2, with a right-hand drawer listing the same questions through
 * WrongQuestionResultAdapter wrapped in a NativeAdAdapter. The field currentIndex is the shared
 * position that swipes, the next and previous arrows and list taps all move, and each of these
 * stops playback on the page being left before the pager settles on the new one. Bookmark changes
 * and updateQuestion go to the database first and change the in-memory list only when the database
 * reports an updated row. onCreate must load the list and look up the views before initButtons,
 * the listeners and the one-time guide dialog run, and onDestroy closes the database and releases
 * the pager adapter.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.wrong;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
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

import adapter2.QuestionPagerAdapter;
import adapter2.WrongQuestionResultAdapter;

import app.common.AdHelper;
import app.common.DialogBuilder;
import app.common.DownloadUtil;
import app.common.Preferences;

import app.wrongquestion.WrongQuestionVideoFragment;

import com.rey.material.widget.FrameLayout;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;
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

public class WrongQuestAcitivty extends BaseActivity{

    /**
     * Loaded once in onCreate; the same list object is handed to both the pager adapter and the
     * list adapter, and updateQuestion and the bookmark click change its entries in place.
     */
    private ArrayList<QuestionVideo> questions;

    private CustomTextView titleText;
    private ViewPager2 viewPager;
    private RecyclerView recyclerView;
    private ImageView nextIcon;
    private ImageView previousIcon;
    private ImageView bookmarkIcon;
    private DrawerLayout drawerLayout;
    private QuizDatabase database;
    private QuestionVideo selectedQuestion;
    private QuestionPagerAdapter pagerAdapter;
    private WrongQuestionResultAdapter listAdapter;
    private RelativeLayout rightNavView;
    private SwitchCompat scoreSwitch;
    private com.rey.material.widget.RelativeLayout scoreSpaceRow;
    /**
     * Index into questions of the page treated as current; it starts at 0, the arrows and list
     * taps set it before scrolling, and onPageSelected overwrites it with the selected position.
     */
    private int currentIndex;

    /**
     * Package-private so DrawerToggleListener can reach the drawer; it returns null until onCreate
     * has assigned the field.
     */
    DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    /**
     * Does nothing before the pager adapter exists, and any exception thrown by the adapter's
     * removal is swallowed, so callers get no failure signal.
     */
    public void removeFragment(int index)
    {
        if(pagerAdapter != null){
            try {
                pagerAdapter.removeFragment(index);
            } catch (Exception ignored) { }
        }
    }

    /**
     * Only blocks swiping by the user; the arrows and list taps still move the pager because
     * setCurrentItem is not user input.
     */
    public void setPagingEnabled(boolean enable){
        if(viewPager!=null){
            viewPager.setUserInputEnabled(enable);
        }
    }

    /**
     * Locks the requested orientation rather than following the sensor; onBackPressed calls this
     * with false to go back to portrait instead of leaving the screen.
     */
    public void setLandscape(boolean isLandscape)
    {
        if(isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    /**
     * Reads questions, currentIndex and titleText, so it must run after onCreate has loaded the
     * list and found the title view; with an empty list the title keeps its layout text.
     */
    public void initButtons()
    {
        final TextView timeCounter = findViewById(R.id.timeCounter);
        timeCounter.setText("Các câu hỏi hay sai");
        if (questions.size() > 0) {
            // The title is the current question's id followed by the fixed suffix "/120", not its
            // position in the wrong-question list; for example the question at index 0 with id 37
            // shows 37/120.
            titleText.setText("Trường hợp "+questions.get(currentIndex).getId() + "/120");
        }
        FrameLayout btnBack = findViewById(R.id.btn_back);
        styleButton(btnBack);
        btnBack.setOnClickListener(new BackButtonListener(this));
        FrameLayout btnList = findViewById(R.id.btn_list);
        styleButton(btnList);
        btnList.setOnClickListener(new DrawerToggleListener(this));
    }

    /**
     * Shown until OK stores the key. The dialog cannot be cancelled, so OK is the only way out.
     * The key is stored before the tour starts.
     */
    public void showLearnGuideDialog()
    {
        // Once the OK button has stored this flag, later calls return here and neither the dialog
        // nor the tour chained from OK is shown again.
        if(Preferences.getBoolean("DIALOG_LEARN_GUIDE", false))return;
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_guide);
        View okButton = dialog.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                dialog.dismiss();
                Preferences.putBoolean("DIALOG_LEARN_GUIDE", true);
                showGuideTour();
            }
        });
        dialog.show();
    }

    /**
     * Shown at most once: the flag is written before any step is built, so leaving the activity
     * mid-tour still counts as seen.
     */
    public void showGuideTour()
    {
        if(Preferences.getBoolean("GUIDE_BOOKMARK_2", false))
        {
            return;
        }
        Preferences.putBoolean("GUIDE_BOOKMARK_2", true);
        // Each step targets a view looked up at this moment; the order of the steps is set by
        // setSteps below, not by the order they are built in.
        GuideStep menuGuide = new GuideStep.Builder(this)
                .setTarget(findViewById(R.id.btn_list))
                .setRadius(64)
                .setTitle(getResources().getString(R.string.guide_menu_title))
                .setDescription(getResources().getString(R.string.guide_menu_content))
                .setListener(new GuideStepListener<GuideStep>() {
                    @Override
                    public void onStepShown(GuideStep instance) {

                    }
                    @Override
                    public void onStepHidden(GuideStep instance) {

                    }
                }).build();
        GuideStep bookmarkGuide = new GuideStep.Builder(this)
                .setTarget(bookmarkIcon)
                .setRadius(64)
                .setTitle(getResources().getString(R.string.guide_bookmark_title))
                .setDescription(getResources().getString(R.string.guide_bookmark_content))
                .setListener(new GuideStepListener<GuideStep>() {
                    @Override
                    public void onStepShown(GuideStep instance) {

                    }
                    @Override
                    public void onStepHidden(GuideStep instance) {

                    }
                }).build();
        // The play, pause and reset buttons and the space label are looked up through the
        // activity, so they are found only if a page's views are already part of the window.
        ImageViewButton imgPlay = findViewById(R.id.imgPlay);
        GuideStep playGuide = new GuideStep.Builder(this)
                .setTarget(imgPlay)
                .setRadius(64)
                .setTitle("Phát video")
                .setDescription("Bấm vào đây để bắt đầu phát bài học và video bắt đầu được phát")
                .setListener(new GuideStepListener<GuideStep>() {
                    @Override
                    public void onStepShown(GuideStep instance) {

                    }
                    @Override
                    public void onStepHidden(GuideStep instance) {

                    }
                }).build();
        ImageViewButton imgPause = findViewById(R.id.imgPause);
        GuideStep pauseGuide = new GuideStep.Builder(this)
                .setTarget(imgPause)
                .setRadius(64)
                .setTitle("Dừng video")
                .setDescription("Bấm vào đây để dừng phát video, lưu ý khi bạn dừng phát video thì bạn không thể " +
                        "bấm space chọn tình huống.")
                .setListener(new GuideStepListener<GuideStep>() {
                    @Override
                    public void onStepShown(GuideStep instance) {

                    }
                    @Override
                    public void onStepHidden(GuideStep instance) {

                    }
                }).build();
        ImageViewButton imgReset = findViewById(R.id.imgReset);
        GuideStep resetGuide = new GuideStep.Builder(this)
                .setTarget(imgReset)
                .setRadius(64)
                .setTitle("Học lại bài học")
                .setDescription("Bấm vào đây để học lại bài học, video sẽ được phát lại từ đầu")
                .setListener(new GuideStepListener<GuideStep>() {
                    @Override
                    public void onStepShown(GuideStep instance) {

                    }
                    @Override
                    public void onStepHidden(GuideStep instance) {

                    }
                }).build();
        TextView tvSpaceText = findViewById(R.id.tvSpaceText);
        GuideStep spaceGuide = new GuideStep.Builder(this)
                .setTarget(tvSpaceText)
                .setRadius(80)
                .setTitle("Chọn tình huống")
                .setDescription("Bấm vào đây để chọn thời điểm bắt đầu có dấu hiệu phát hiện ra tình huống nguy hiểm, lái xe cần xử lý." +
                        " Lưu ý mỗi bài học chỉ được bấm Space 1 lần.")
                .setListener(new GuideStepListener<GuideStep>() {
                    @Override
                    public void onStepShown(GuideStep instance) {

                    }
                    @Override
                    public void onStepHidden(GuideStep instance) {

                    }
                }).build();
        // The tour steps run in this order: list menu, bookmark, play, pause, reset, then space;
        // the tour can be cancelled and animates with a decelerating interpolator over 1000 ms.
        GuideTour tour = GuideTour.create(this)
                .setOverlayColor(ContextCompat.getColor(this, R.color.bg_splotlight))
                .setDuration(1000)
                .setInterpolator(new DecelerateInterpolator(2f))
                .setSteps(menuGuide, bookmarkGuide, playGuide, pauseGuide, resetGuide, spaceGuide)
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
                });
        tour.start();
    }

    /**
     * Saves the question through saveTimeSelectedWrong; only when that reports at least one
     * changed row does the new object replace the old entry at index, taking over the old entry's
     * bookmark flag so the bookmark state survives. The list row is redrawn either way.
     */
    public void updateQuestion(QuestionVideo question, int index)
    {
        if (database.saveTimeSelectedWrong(question) > 0) {
            question.setMarked(questions.get(index).isMarked());
            questions.set(index, question);
        }
        // runOnUiThread runs the refresh at once on the UI thread or posts it from any other
        // thread, so this method can be called from a background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The index is passed straight to the NativeAdAdapter as a row position, the same
                // convention onPageSelected uses for the list highlight.
                if(recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof NativeAdAdapter)
                ((NativeAdAdapter) recyclerView.getAdapter()).refreshItem(index);
            }
        });
    }

    /**
     * Told by the page whose video starts, before its player exists.
     */
    public void selectQuestion(QuestionVideo question) {
        selectedQuestion = question;
    }

    /**
     * Back closes an open start drawer first, then an open end drawer; only with both drawers
     * closed does orientation decide whether the screen is left.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
            return;
        }
        // In landscape with system auto-rotate off, Back leaves the activity only after a first
        // press has switched to portrait; with auto-rotate on, or already in portrait, Back leaves
        // at once.
        if (!DownloadUtil.isPortrait(this)) {
            // A missing setting reads as 0, which is treated like auto-rotate off.
            if(Settings.System.getInt(getContentResolver(),Settings.System.ACCELEROMETER_ROTATION, 0) == 1){
                super.onBackPressed();
            }
            else{
                setLandscape(false);
            }
        }
        else{
            super.onBackPressed();
        }
    }
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        bannerEnabled = false;
        super.onCreate(savedInstanceState);
        // Called before setContentView, so it runs before the layout is inflated.
        if (!DownloadUtil.isPortrait(this)) {
            applyDarkTheme();
        }
        setContentView(R.layout.activity_question_maker_screen);
        // Opened here and closed in onDestroy; every bookmark and updateQuestion write goes
        // through this instance.
        database = new QuizDatabase(this);
        questions = database.getWrongQuestions(this);
        titleText = findViewById(R.id.bottomTitle);
        viewPager = findViewById(R.id.viewpager);
        recyclerView = findViewById(R.id.list);
        nextIcon = findViewById(R.id.icon_next);
        previousIcon = findViewById(R.id.icon_previous);
        bookmarkIcon = findViewById(R.id.icon_bookmark);
        drawerLayout = findViewById(R.id.drawer_layout);

        drawerLayout.setScrimColor(getColor(R.color.shadow_light));

        scoreSwitch = findViewById(R.id.swShowScoreSpace);
        scoreSpaceRow = findViewById(R.id.rltShowScoreSpace);

        // Runs only after questions and titleText are set above, which initButtons depends on.
        initButtons();
        // Non-pro users cannot flip the switch directly; for them the row click below shows the
        // upgrade dialog instead.
        if (!AdHelper.isPro(this)) scoreSwitch.setEnabled(false);
        else scoreSwitch.setEnabled(true);

        // The switch starts from the stored preference, and any later change to its checked state,
        // including one made by the row click, is written straight back.
        scoreSwitch.setChecked(Preferences.getBoolean("show_score_space", false));
        scoreSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.putBoolean("show_score_space", isChecked);
            }
        });
        // For pro users a tap anywhere on the row flips the switch against the stored value, and
        // the switch listener then stores the new value; for others the dialog's positive button
        // opens the unlock flow.
        scoreSpaceRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!AdHelper.isPro(WrongQuestAcitivty.this)){
                    new DialogBuilder
                            .Builder(WrongQuestAcitivty.this)
                            .setTitle("Hiển thị ngay kết quả khi bấm Space.")
                            .setMessage("Tăng tốc quá trình học nhanh, biết kết quả ngay khi bấm Space." +
                                    " Bạn cần nâng cấp để sử dụng tính năng này và nhiều tính năng cao cấp khác.")
                            .setPositiveText(getString(R.string.text_ok))
                            .onPositive(new DialogBuilder.ConfirmListener() {
                                @Override
                                public void onClick() {
                                    openUnlockPro();
                                }
                            })
                            .show();
                }else
                    scoreSwitch.setChecked(!Preferences.getBoolean("show_score_space", false));
            }
        });

        // The pager is built over the same questions list, and the shared index starts at 0 to
        // match the first page.
        pagerAdapter = new QuestionPagerAdapter(this, questions);
        viewPager.setAdapter(pagerAdapter);
        currentIndex = 0;

        // On a swipe, playback on the page in currentIndex is stopped before currentIndex is
        // overwritten with the new position. The arrows and the list stop it themselves and set
        // currentIndex to the new page, which keeps playing.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if(viewPager != null){
                    final QuestionPagerAdapter adapter = (QuestionPagerAdapter) viewPager.getAdapter();
                    if(adapter != null)
                    {
                        WrongQuestionVideoFragment fragment = adapter.getFragment(currentIndex);
                        // Example: swiping from page 2 to 3 finds currentIndex still 2, so page 2
                        // is stopped; an arrow or list tap has already set currentIndex to the
                        // target, so the check is false and the new page keeps playing.
                        if (fragment != null && currentIndex != position)
                        {
                            fragment.stopPlayback();
                        }
                        adapter.refresh();
                    }
                }
                currentIndex = position;
                // The old highlighted row and the new one are both redrawn, so the highlight moves
                // without rebinding the whole list.
                if(recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof NativeAdAdapter)
                {
                    NativeAdAdapter nativeAdapter = (NativeAdAdapter)recyclerView.getAdapter();
                    nativeAdapter.refreshItem(listAdapter.getSelectedPosition());
                    listAdapter.setSelectedPosition(currentIndex);
                    nativeAdapter.refreshItem(currentIndex);
                }
                titleText.setText("Trường hợp "+questions.get(currentIndex).getId() + "/120");
                if(questions.get(position).isMarked()){
                    bookmarkIcon.setColorFilter(getColor(R.color.primary));
                }
                else{
                    bookmarkIcon.setColorFilter(getColor(R.color.color_text_item_setting_dim));
                }
                // The arrows are dimmed at the ends: with 5 questions, index 0 dims previous and
                // index 4 dims next; with a single question both are dimmed.
                if(currentIndex==0) {
                    previousIcon.setColorFilter(getColor(R.color.color_text_item_setting_dim));
                }
                else{
                    previousIcon.setColorFilter(getColor(R.color.primary));
                }
                if(currentIndex==questions.size()-1)
                {
                    nextIcon.setColorFilter(getColor(R.color.color_text_item_setting_dim));
                }
                else
                {
                    nextIcon.setColorFilter(getColor(R.color.primary));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position,positionOffset,positionOffsetPixels);
            }
        });

        // Applies the same arrow and bookmark colours as onPageSelected for the starting index 0,
        // so the previous arrow always starts dimmed here.
        if(currentIndex==0){
            previousIcon.setColorFilter(getColor(R.color.color_text_item_setting_dim));
        }
        else{
            previousIcon.setColorFilter(getColor(R.color.primary));
        }

        // The size checks keep an empty list from being indexed; with no questions the next arrow
        // stays in the primary colour and the bookmark is dimmed.
        if(questions.size() > 0 && currentIndex==questions.size()-1)
        {
            nextIcon.setColorFilter(getColor(R.color.color_text_item_setting_dim));
        }
        else
        {
            nextIcon.setColorFilter(getColor(R.color.primary));
        }

        if(questions.size() > 0 && questions.get(currentIndex).isMarked()){
            bookmarkIcon.setColorFilter(getColor(R.color.primary));
        }
        else{
            bookmarkIcon.setColorFilter(getColor(R.color.color_text_item_setting_dim));
        }

        // A list tap stops the current page, stores the tapped position in currentIndex and then
        // scrolls the pager, so onPageSelected sees an equal index and does not stop the new page.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        listAdapter = new WrongQuestionResultAdapter(questions, this);
        listAdapter.setListener(new WrongQuestionResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Posting with zero delay runs the switch from the pager's message queue after the
                // current click handling has returned.
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(viewPager != null){
                            final QuestionPagerAdapter adapter = (QuestionPagerAdapter) viewPager.getAdapter();
                            if(adapter != null)
                            {
                                WrongQuestionVideoFragment fragment = adapter.getFragment(currentIndex);
                                if (fragment != null)
                                {
                                    fragment.stopPlayback();
                                }
                            }
                        }
                        currentIndex = position;
                        viewPager.setCurrentItem(position, true);
                    }
                },0);
            }
        });
        // All three branches wrap listAdapter in a NativeAdAdapter, so the instanceof checks in
        // updateQuestion and onPageSelected pass once this adapter is set. Only a non-pro user in
        // landscape, with ads enabled and allowed, gets the native ad unit with first position 5
        // and interval 2; every other case uses the interstitial unit id with 0 and 0.
        if(!AdHelper.isPro(this) && AdHelper.adsEnabled && AdHelper.shouldShowAd(this)) {
            if (DownloadUtil.isPortrait(this)) {
                NativeAdAdapter nativeAdAdapter = NativeAdAdapter.Builder
                        .create(this, AdHelper.getInterstitialAdUnitId(), listAdapter, "small")
                        .setFirstAdPosition(0)
                        .setAdInterval(0)
                        .build();
                recyclerView.setAdapter(nativeAdAdapter);
            }
            else{
                NativeAdAdapter nativeAdAdapter = NativeAdAdapter.Builder
                        .create(this, AdHelper.getNativeAdUnitId(), listAdapter, "small")
                        .setFirstAdPosition(5)
                        .setAdInterval(2)
                        .build();
                recyclerView.setAdapter(nativeAdAdapter);
            }
        }
        else{
            NativeAdAdapter nativeAdAdapter = NativeAdAdapter.Builder
                    .create(this, AdHelper.getInterstitialAdUnitId(), listAdapter, "small")
                    .setFirstAdPosition(0)
                    .setAdInterval(0)
                    .build();
            recyclerView.setAdapter(nativeAdAdapter);
        }
        // Does nothing on the last question. Otherwise it stops the current page, advances
        // currentIndex and scrolls 10 ms later; the runnable reads the field when it runs, so two
        // quick taps from index 2 both scroll to index 4.
        nextIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentIndex < questions.size() - 1){
                    if(viewPager != null){
                        final QuestionPagerAdapter adapter = (QuestionPagerAdapter) viewPager.getAdapter();
                        if(adapter != null)
                        {
                            WrongQuestionVideoFragment fragment = adapter.getFragment(currentIndex);
                            if (fragment != null)
                            {
                                fragment.stopPlayback();
                            }
                        }
                    }
                    currentIndex ++;
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(viewPager != null) {
                                viewPager.setCurrentItem(currentIndex, true);
                            }
                        }
                    },10);
                }
            }
        });
        // Mirror of the next arrow: does nothing at index 0, otherwise stops the current page,
        // steps currentIndex back and scrolls to it 10 ms later.
        previousIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentIndex > 0){
                    if(viewPager != null){
                        final QuestionPagerAdapter adapter = (QuestionPagerAdapter) viewPager.getAdapter();
                        if(adapter != null)
                        {
                            WrongQuestionVideoFragment fragment = adapter.getFragment(currentIndex);
                            if (fragment != null)
                            {
                                fragment.stopPlayback();
                            }
                        }
                    }
                    currentIndex --;
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(viewPager != null) {
                                viewPager.setCurrentItem(currentIndex, true);
                            }
                        }
                    },10);
                }
            }
        });
        // Ignored when the list is empty. The database update comes first and the in-memory flag
        // changes only if it reports a changed row, so after a failed update the icon colour,
        // which is read back from the flag, shows the unchanged state.
        bookmarkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(questions.size() == 0){
                    return;
                }
                if(questions.get(currentIndex).isMarked()){
                    int updated = database.setQuestionMarked(questions.get(currentIndex),false);
                    if(updated > 0){
                        questions.get(currentIndex).setMarked(false);
                    }
                } else{
                    int updated = database.setQuestionMarked(questions.get(currentIndex),true);
                    if(updated > 0){
                        questions.get(currentIndex).setMarked(true);
                    }
                }
                if(questions.get(currentIndex).isMarked()){
                    bookmarkIcon.setColorFilter(getColor(R.color.primary));
                }
                else{
                    bookmarkIcon.setColorFilter(getColor(R.color.color_text_item_setting_dim));
                }
            }
        });
        if (questions.size() > 0) {
            titleText.setText("Trường hợp "+questions.get(currentIndex).getId() + "/120");
        }

        // The drawer width depends on orientation. In landscape it is half the longer screen side,
        // so 2400 by 1080 gives 1200. In portrait it is two thirds of the screen width with
        // integer division, so 1081 gives 2162 / 3 = 720.
        rightNavView = findViewById(R.id.nav_view_right);
        if (!DownloadUtil.isPortrait(this)) {
            int width = DownloadUtil.getScreenWidth(this);
            int height = DownloadUtil.getScreenHeight(this);
            int maxSide = width < height? height : width;
            // The width is set from a runnable posted 10 ms later, after onCreate has returned,
            // and requestLayout makes the changed params take effect.
            rightNavView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = rightNavView.getLayoutParams();
                    params.width = maxSide / 2;
                    rightNavView.requestLayout();
                }
            }, 10);
        }else{
            rightNavView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = rightNavView.getLayoutParams();
                    params.width = 2*DownloadUtil.getScreenWidth(WrongQuestAcitivty.this)/3;
                    rightNavView.requestLayout();
                }
            }, 10);
        }
        // Called last because the tour it can start targets views and fields that are only
        // assigned above.
        showLearnGuideDialog();
    }

    /**
     * The database and the pager adapter are closed in separate try blocks, so a failure closing
     * the database still lets the adapter be released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            database.close();
        } catch (Exception ignored) { }
        try{
            QuestionPagerAdapter adapter = (QuestionPagerAdapter) viewPager.getAdapter();
            if(adapter != null)
            {
                adapter.release();
            }
        }
        catch (Exception ignored)
        {

        }
    }

}
