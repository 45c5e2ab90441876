/*
 * Lists the stored simulation exam tests in a RecyclerView, opens each test for answering or as a
 * result screen, and resets or adds tests through QuizDatabase. A tap records the test's index in
 * selectedIndex and launches an activity through resultLauncher. A RESULT_OK reply goes to
 * handleResult, which reads its "action" extra and starts a restart, a review or the next test. On
 * return, onResume reloads the recorded test from the database, refreshes its row and clears
 * selectedIndex. The static listener classes reach back into the activity through a stored
 * reference and run its dialogs, ad callbacks and database resets.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.exam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter2.TestListAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.GuideExamActivity;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionVideo;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionVideoCategory;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.Test;

import quiz.data.QuizDatabase;
import videolist.NativeAdAdapter;

import app.common.AdHelper;
import app.common.DialogBuilder;
import app.common.DownloadUtil;
import app.common.Preferences;

import java.util.ArrayList;

public class ExamTestCategory extends BaseActivity {

    /**
     * Opened in onCreate and closed in onDestroy; every list, insert and reset in this activity
     * goes through this one instance.
     */
    private QuizDatabase database;
    /**
     * Carries the ResultActivity and ExamQuestAcitivty launches whose RESULT_OK replies are handed
     * to handleResult; startActivity launches bypass it.
     */
    private ActivityResultLauncher<Intent> resultLauncher;

    private RecyclerView testList;

    private TestListAdapter testAdapter;
    private ArrayList<Test> tests;
    /**
     * Index into tests of the test whose row needs refreshing on the next onResume; -1 means
     * nothing is pending.
     */
    private int selectedIndex = -1;

    private LottieAnimationView infoAnim, resetAnim;

    /**
     * Builds the screen, wires the buttons, loads all tests into the list and, outside portrait,
     * narrows the list. Registration, database setup and adapter wiring must finish here before
     * any click or result can arrive.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate, so the flag already holds false while the base class runs its
        // own onCreate.
        bannerEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_category_activity);

        // Registered in onCreate because the Activity Result API requires registration before the
        // activity is started; registering later throws IllegalStateException.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Cancelled or failed returns are ignored, so handleResult only sees
                        // results carrying the extras set by the launched screen.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            handleResult(result.getData());
                        }
                    }
                });

        database = new QuizDatabase(this);
        testList = findViewById(R.id.list);
        testList.setLayoutManager(new LinearLayoutManager(this));

        styleButton(findViewById(R.id.btn_reset));
        findViewById(R.id.btn_create_random).setOnClickListener(new CreateRandomClickListener(this));

        findViewById(R.id.btn_reset).setOnClickListener(new ResetClickListener(this));


        styleButton(findViewById(R.id.btn_back));
        findViewById(R.id.btn_back).setOnClickListener(new BackClickListener(this));

        styleButton(findViewById(R.id.btn_guide));
        if(findViewById(R.id.btn_guide) != null){
            findViewById(R.id.btn_guide).setOnClickListener(new GuideClickListener(this));
        }

        tests = new ArrayList<Test>();
        tests = database.getAllTests();

        testAdapter = new TestListAdapter(tests, this);

        // Ads are inserted only for non-pro users when ads are enabled and allowed right now, with
        // the first ad at position 5 and an interval of 2.
        if (!AdHelper.isPro(this) && AdHelper.adsEnabled && AdHelper.shouldShowAd(this)) {

            NativeAdAdapter adapter = NativeAdAdapter.Builder
                    .create(this, AdHelper.getNativeAdUnitId(), testAdapter, "medium")
                    .setFirstAdPosition(5)
                    .setAdInterval(2).build();

            testList.setAdapter(adapter);
        } else {
            // The list is still wrapped in NativeAdAdapter here, so every later cast of
            // testList.getAdapter() to NativeAdAdapter holds in both branches.
            NativeAdAdapter adapter = NativeAdAdapter.Builder
                    .create(this, AdHelper.getInterstitialAdUnitId(), testAdapter, "medium")
                    .setFirstAdPosition(0)
                    .setAdInterval(0).build();
            testList.setAdapter(adapter);
        }

        testAdapter.setListener(new TestListAdapter.OnTestClickListener() {
            @Override
            public void onItemClick(View view, final int position) {

                // Navigation runs in the callback whether or not an ad appeared; adShown only
                // decides whether the show is counted.
                showInterstitialWithCooldown(new AdCloseCallback() {
                    @Override
                    public void onResult(boolean adShown) {

                        // Recorded before launching so that onResume, after the launched screen
                        // closes, reloads this test and refreshes its row.
                        selectedIndex = position;
                        // A finished test opens its result screen and an unfinished one opens the
                        // question screen; both replies come back through resultLauncher.
                        if (tests.get(position).isFinish()) {
                            Intent intent = new Intent(ExamTestCategory.this, ResultActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("test", tests.get(position));
                            intent.putExtras(bundle);

                            resultLauncher.launch(intent);

                        } else {
                            Intent intent = new Intent(ExamTestCategory.this, ExamQuestAcitivty.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("test", tests.get(position));
                            intent.putExtras(bundle);

                            resultLauncher.launch(intent);
                        }
                        if(adShown){
                            countAdShow();
                        }


                    }
                });

            }
        });

        infoAnim = findViewById(R.id.animView);
        resetAnim = findViewById(R.id.animViewReset);

        // The animation files are chosen in opposite pairs: light mode gets reset_black with
        // info_icon, dark mode gets info_icon_black with reset. Only infoAnim is null-checked, so
        // the layout may omit it.
        if(!Preferences.isDarkMode()){
            resetAnim.setAnimation(R.raw.reset_black);
            if(infoAnim != null) infoAnim.setAnimation(R.raw.info_icon);
        }
        else{
            if(infoAnim != null) infoAnim.setAnimation(R.raw.info_icon_black);
            resetAnim.setAnimation(R.raw.reset);

        }

        // Outside portrait, limit the list width to the shorter screen side
        if(!DownloadUtil.isPortrait(this)) {
            final RelativeLayout listLayout = findViewById(R.id.rltList);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listLayout.getLayoutParams();

            // The shorter screen side becomes the list width; for a 2400 by 1080 screen this gives
            // 1080.
            int width = DownloadUtil.getScreenWidth(this) > DownloadUtil.getScreenHeight(this) ?
                    DownloadUtil.getScreenHeight(this) : DownloadUtil.getScreenWidth(this);

            // The captured params are changed 10 ms later on the view's queue rather than at once,
            // and the parent is asked to lay out again so the new width takes effect.
            listLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutParams.width = width;
                    listLayout.setLayoutParams(layoutParams);
                    listLayout.invalidate();
                    listLayout.getParent().requestLayout();
                }
            }, 10);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Any exception from close is swallowed so that teardown continues.
        try {
            database.close();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * Brings the row of the last opened test up to date after returning from the exam, result or
     * restart screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Only one index is tracked, so only the most recently selected test is reloaded per
        // resume.
        if (selectedIndex >= 0) {

            database.loadTest(tests.get(selectedIndex));

            // refreshItem takes the index into tests. It is not the wrapped position,
            // which can include ad rows.
            if (testList.getAdapter() != null && testList.getAdapter() instanceof NativeAdAdapter)
                ((NativeAdAdapter) testList.getAdapter()).refreshItem(selectedIndex);
            // Cleared so that a later resume without a new selection does not reload or refresh
            // again.
            selectedIndex = -1;
        }

    }

    /**
     * Inserts a new empty test, fills it with random questions from every category and appends it
     * to the list. The new test starts unfinished, at question 0, with a score of 0.
     */
    public void createRandomTest() {

        Test test = new Test();
        test.setFinish(false);
        test.setCurrentQuest(0);
        test.setTotalScore(0);

        // The returned id links the questions to the test; a value of 0 or below skips all
        // question inserts and the list reload.
        int idTest = database.insertTest(test);

        if (idTest > 0) {
            ArrayList<QuestionVideoCategory> categories = database.getAllCategories();
            ArrayList<QuestionVideo> result = new ArrayList<>();
            // Each category adds its own random pick, so the test's size is the sum of the picks;
            // picks of 3 and 2 questions from two categories give 5 insertTestQuest calls.
            for (QuestionVideoCategory c : categories) {
                ArrayList<QuestionVideo> questions = c.getRamdomQuestion();

                for (QuestionVideo q : questions) {
                    result.add(q);
                }

            }

            for (QuestionVideo q : result) {
                database.insertTestQuest(q, idTest);
            }

            // The list is read back from the database instead of appended to by hand, so the new
            // test appears in the stored order.
            tests = database.getAllTests();
            testAdapter.setTests(tests);
            testAdapter.notifyDataSetChanged();
        }

        // The wrapper is notified as well, because it maps rows to the inner adapter and its own
        // count changes.
        if (testList.getAdapter() != null && testList.getAdapter() instanceof NativeAdAdapter) {
            NativeAdAdapter nativeAdapter = (NativeAdAdapter) testList.getAdapter();
            nativeAdapter.notifyDataSetChanged();

            // Scrolls to the wrapper's last row so the newly appended test comes into view; this
            // count includes any ad rows.
            testList.scrollToPosition(nativeAdapter.getItemCount() - 1);
        }

    }

    /**
     * Acts on the "action" extra returned by the result or exam screen: "restart" clears and
     * reopens the test, "review" reopens it for review, "next" offers the following unfinished
     * test. Any other action does nothing.
     */
    public void handleResult(Intent data) {

        // Each branch first finds the returned test's index by idTest; if no id matches,
        // selectedIndex keeps its earlier value.
        if (data.getStringExtra("action").equals("restart")) {

            Test test = data.getExtras().getParcelable("test");
            for (int i = 0; i < tests.size(); i++) {
                if (tests.get(i).getIdTest() == test.getIdTest()) {
                    selectedIndex = i;
                    break;
                }
            }

            // reset test
            database.resetTestQuests(test);

            // Clears the in-memory copy to match the reset question rows, then saves it before the
            // exam screen reads it.
            test.setFinish(false);
            test.setCurrentQuest(0);
            test.setCountQuestion(0);
            test.setTotalScore(0);
            database.saveTestProgress(test);

            Intent intent = new Intent(ExamTestCategory.this, ExamQuestAcitivty.class);
            Bundle bundle = new Bundle();
            intent.putExtra("action", "restart");
            bundle.putParcelable("test", test);
            intent.putExtras(bundle);
            // Launched with startActivity, so its reply never reaches handleResult; the
            // selectedIndex set above still makes onResume refresh this row when the user returns.
            startActivity(intent);

        } else if (data.getStringExtra("action").equals("review")) {

            // Review reopens the same test with no reset, so its saved answers and score stay as
            // they are.
            Test test = data.getExtras().getParcelable("test");
            for (int i = 0; i < tests.size(); i++) {
                if (tests.get(i).getIdTest() == test.getIdTest()) {
                    selectedIndex = i;
                    break;
                }
            }
            Intent intent = new Intent(ExamTestCategory.this, ExamQuestAcitivty.class);
            Bundle bundle = new Bundle();
            intent.putExtra("action", "review");
            bundle.putParcelable("test", test);
            intent.putExtras(bundle);
            startActivity(intent);

        } else if (data.getStringExtra("action").equals("next")) {
            Test test = data.getExtras().getParcelable("test");
            for (int i = 0; i < tests.size(); i++) {
                if (tests.get(i).getIdTest() == test.getIdTest()) {
                    selectedIndex = i;
                    break;
                }
            }

            // Offer the first unfinished test from the current one onwards, with the current one
            // read back from the database first, since it may have just been finished
            database.loadTest(tests.get(selectedIndex));
            // The scan starts at the current index itself; if the current test is still unfinished
            // after reloading, it is the one offered.
            for (int i = selectedIndex; i < tests.size(); i++) {

                if (!tests.get(i).isFinish()) {

                    // A positive question count marks a test that was started but not finished, so
                    // the dialog offers to continue it rather than to start it.
                    if (tests.get(i).getCountQuestion() > 0) {
                        final int position = i;
                        // The number shown is the list index plus one, so the test at index 3
                        // appears as number 4.
                        new DialogBuilder.Builder(this).setTitle("Làm tiếp đề chưa hoàn thành")
                                .setMessage("Bạn có muốn tiếp tục làm đề thi mô phỏng số " + (i + 1)
                                        + " chưa hoàn thành không?")
                                .setPositiveText(getResources().getString(R.string.text_ok))
                                .setNegativeText(getResources().getString(R.string.text_cancel))
                                .onPositive(new DialogBuilder.ConfirmListener() {

                                    @Override
                                    public void onClick() {

                                        selectedIndex = position;
                                        Intent intent = new Intent(ExamTestCategory.this, ExamQuestAcitivty.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("test", tests.get(position));
                                        intent.putExtras(bundle);

                                        // Launched through resultLauncher, so finishing this test
                                        // sends its reply to handleResult again and can chain to
                                        // the next one.
                                        resultLauncher.launch(intent);

                                    }

                                }).show();
                    } else {
                        final int position = i;
                        new DialogBuilder.Builder(this).setTitle("Làm đề thi tiếp theo")
                                .setMessage("Bạn có muốn đề thi mô phỏng số " + (i + 1)
                                        + " không?")
                                .setPositiveText(getResources().getString(R.string.text_ok))
                                .setNegativeText(getResources().getString(R.string.text_cancel))
                                .onPositive(new DialogBuilder.ConfirmListener() {

                                    @Override
                                    public void onClick() {

                                        selectedIndex = position;
                                        Intent intent = new Intent(ExamTestCategory.this, ExamQuestAcitivty.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("test", tests.get(position));
                                        intent.putExtras(bundle);

                                        resultLauncher.launch(intent);

                                    }

                                }).show();

                    }
                    // Stops at the first unfinished test, so at most one dialog is shown; if all
                    // remaining tests are finished, nothing is shown.
                    break;
                }

            }
        }

    }
    /**
     * Closes the screen as a back press would; debounced like the other buttons.
     */
    private static class BackClickListener extends DebouncedClickListener {

        final ExamTestCategory category;

        BackClickListener(ExamTestCategory category) {
            // Qualified superclass constructor call: DebouncedClickListener is an inner class, so
            // it needs this activity as its enclosing instance.
            category.super();
            this.category = category;
        }

        @Override

        public void onSafeClick(View view) {
            category.onBackPressed();
        }
    }

    /**
     * Asks for confirmation before resetting every test; the reset itself is handled in
     * ConfirmResetListener.
     */
    private static class ResetClickListener extends DebouncedClickListener {

        final ExamTestCategory category;

        ResetClickListener(ExamTestCategory category) {
            category.super();
            this.category = category;
        }

        public void onSafeClick(View view) {
            new DialogBuilder.Builder(category)
                            .setTitle("Làm lại tất cả các đề thi")
                            .setMessage("Bạn có muốn làm lại tất cả các đề thi từ đầu không?")
                            .setPositiveText(category.getResources().getString(R.string.text_ok))
                            .setNegativeText(category.getResources().getString(R.string.text_cancel))
                            .onPositive(new ConfirmResetListener(this))
                            .show();
        }

        /**
         * Non-pro users get only an upgrade dialog; pro users get all tests and their question
         * rows cleared in the database.
         */
        private static class ConfirmResetListener implements DialogBuilder.ConfirmListener {

            final ResetClickListener clickListener;

            ConfirmResetListener(ResetClickListener clickListener) {
                this.clickListener = clickListener;
            }

            public void onClick() {

                if (!AdHelper.isPro(clickListener.category)) {
                    new DialogBuilder.Builder(clickListener.category).setTitle("Reset tất cả bài học")
                            .setMessage("Bạn cần nâng cấp để sử dụng tính năng này và nhiều tính năng cao cấp khác.")
                            .setNeutralText(clickListener.category.getString(R.string.text_ok))
                            .onNeutral(new DialogBuilder.ConfirmListener() {

                                @Override
                                public void onClick() {

                                    clickListener.category.openUnlockPro();
                                }
                            }).show();
                } else {
                    // Both the test rows and their question rows are reset, so no test keeps
                    // answers from before.
                    clickListener.category.database.resetAllTests();
                    clickListener.category.database.resetAllTestQuests();

                    clickListener.category.tests = clickListener.category.database.getAllTests();
                    clickListener.category.testAdapter.setTests(clickListener.category.tests);

                    // After the reload, every row index is refreshed through the wrapper one by
                    // one instead of through a full data change notification.
                    for (int i = 0; i < clickListener.category.tests.size(); i++)
                        if (clickListener.category.testList.getAdapter() != null
                                && clickListener.category.testList.getAdapter() instanceof NativeAdAdapter)
                            ((NativeAdAdapter) clickListener.category.testList.getAdapter())
                                    .refreshItem(i);
                }
            }
        }
    }

    /**
     * Opens the exam guide after a cooldown-limited interstitial attempt.
     */
    private static class GuideClickListener extends DebouncedClickListener {

        final ExamTestCategory category;

        GuideClickListener(ExamTestCategory category) {
            category.super();
            this.category = category;
        }

        public void onSafeClick(View view) {

            category.showInterstitialWithCooldown(new GuideOpenListener(this));
        }

        /**
         * The guide opens whether or not an ad was shown; only a shown ad is counted.
         */
        private static class GuideOpenListener implements AdCloseCallback {

            final GuideClickListener clickListener;

            GuideOpenListener(GuideClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onResult(boolean adShown) {
                Intent intent = new Intent(clickListener.category, GuideExamActivity.class);
                clickListener.category.startActivity(intent);
                if (adShown) {
                    clickListener.category.countAdShow();
                }
            }
        }
    }

    /**
     * Shows a confirmation describing the random test before any ad, upgrade check or insert
     * happens.
     */
    private static class CreateRandomClickListener extends DebouncedClickListener {

        final ExamTestCategory category;

        CreateRandomClickListener(ExamTestCategory category) {
            category.super();
            this.category = category;
        }

        public void onSafeClick(View view) {
            new DialogBuilder.Builder(category)
                    .setTitle("Tạo đề ngẫu nhiên")
                    .setMessage("Tạo đề ngẫu nhiên từ 120 video mô phỏng theo đúng cấu trúc đề thi như thi thật")
                    .setPositiveText(category.getResources().getString(R.string.text_ok))
                    .setNegativeText(category.getResources().getString(R.string.text_cancel))
                    .onPositive(new ConfirmRandomListener(this))
                    .show();
        }

        /**
         * Chooses how a confirmed random test is created, based on the current number of tests and
         * the pro status.
         */
        private static class ConfirmRandomListener implements DialogBuilder.ConfirmListener {
            final CreateRandomClickListener clickListener;

            ConfirmRandomListener(CreateRandomClickListener clickListener) {
                this.clickListener = clickListener;
            }

            public void onClick() {
                // Below 14 tests a random test is created after an ad; beyond that only in the pro version
                if (clickListener.category.tests != null
                        && clickListener.category.tests.size() < 14) {
                    // With 13 tests this path runs; with 14 or more, creation falls through to the
                    // pro check. This path uses showInterstitial rather than the cooldown variant
                    // used elsewhere.
                    clickListener.category.showInterstitial(new RandomRefreshListener(this));
                } else {
                    if (!AdHelper.isPro(clickListener.category)) {
                        new DialogBuilder.Builder(clickListener.category)
                                .setTitle("Tạo đề thi ngẫu nhiên với cấu trúc như đề thi thật")
                                .setMessage("Bạn cần nâng cấp để sử dụng tính năng này và nhiều tính năng cao cấp khác.")
                                .setNeutralText(clickListener.category.getString(R.string.text_ok))
                                .onNeutral(new UpgradeDialogListener(this)).show();
                    } else {
                        // Pro users with 14 or more tests get the test created immediately, with
                        // no ad.
                        clickListener.category.createRandomTest();
                    }
                }
            }

            /**
             * Runs createRandomTest once the interstitial attempt ends, shown or not.
             */
            private static class RandomRefreshListener implements AdCloseCallback {
                final ConfirmRandomListener confirmListener;

                RandomRefreshListener(ConfirmRandomListener confirmListener) {
                    this.confirmListener = confirmListener;
                }

                @Override
                public void onResult(boolean adShown) {

                    // The test is created whether or not an ad was actually shown. adShown only
                    // decides whether the show is counted.
                    confirmListener.clickListener.category.createRandomTest();
                    if (adShown) {
                        confirmListener.clickListener.category.countAdShow();
                    }
                }
            }

            /**
             * Opens the pro unlock screen from the upgrade dialog's single button.
             */
            private static class UpgradeDialogListener implements DialogBuilder.ConfirmListener {
                final ConfirmRandomListener confirmListener;

                UpgradeDialogListener(ConfirmRandomListener confirmListener) {
                    this.confirmListener = confirmListener;
                }

                public void onClick() {
                    confirmListener.clickListener.category.openUnlockPro();
                }
            }
        }
    }
}
