/*
 * Home screen of a driving-test practice app. onCreate binds the home views, schedules a reminder
 * if enabled, may show one promotional dialog based on stored flags and the date, and sends an
 * incoming ACTION_APP extra to the exam, wrong-question or learning screens. onResume reloads
 * counts and a random question from QuizDatabase and rotates an app-promotion banner through
 * configAds, with its position kept in Preferences under "other_ads_index". The back button closes
 * open drawers first, then pops fragments, then chooses between an exit ad, a promotion dialog and
 * a normal exit. The database is opened in onCreate before onResume first reads it, and closed in
 * onDestroy.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.rey.material.widget.FrameLayout;
import com.rey.material.widget.LinearLayout;
import com.rey.material.widget.RelativeLayout;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.download.DownloadListActivity;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.exam.ExamQuestAcitivty;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.exam.ExamTestCategory;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.exam.ResultActivity;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.learnquestion.LearnQuestAcitivty;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.learnquestion.LearnQuestCategoryAcitivty;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.ConfigAds;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionCategory;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionVideo;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.Test;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.CustomTextView;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.wrong.WrongQuestAcitivty;

import com.squareup.picasso.Picasso;
import quiz.data.QuizDatabase;
import scheduler.AlarmScheduler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import app.common.AdHelper;
import app.common.DialogBuilder;
import app.common.DownloadUtil;
import app.common.Preferences;

/**
 * Ad, pro-status, store-check and interstitial helpers (showInterstitial, countAdShow,
 * openUnlockPro, isPackageInstalled, loadNativeAd, configAds) come from BaseActivity. This class
 * only calls them and reacts to the adShown flag passed to each AdCloseCallback.
 */
public class MainActivity extends BaseActivity{
    private RelativeLayout homeIcon1, homeIcon2, homeIcon3, homeIcon4, homeIcon5, homeIcon6;
    private CustomTextView indexText, tipText, tipNameText;
    private ImageView answerImage;
    private QuizDatabase database;
    /**
     * Set on every onResume from getRandomQuestion. The answer-image and tip-card listeners read
     * it at click time, so they always act on the question that is currently shown.
     */
    private QuestionVideo currentQuestion;
    private LinearLayout tipLayout;
    private CustomTextView testCountText, wrongText, markedText;
    private LinearLayout shareLayout, emailLayout, otherLayout, guideLayout, reviewLayout, settingsLayout, classLayout;
    private RelativeLayout downloadLayout;
    private FrameLayout platinumButton;
    private DrawerLayout drawerLayout;

    /**
     * Checked in onCreate before either promotional dialog is shown.
     */
    private boolean dialogShown = false;

    /**
     * Builds a promotion dialog for the app stored under the "other_*" preference keys. isClose is
     * true when this comes from the back button and false when it comes from the daily check in
     * onCreate. It controls the exit button's label and whether leaving the dialog also finishes
     * this activity.
     */
    @Override
    public void showMoreAppDialog(final boolean isClose) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog window is transparent, so only the custom layout's own background shows.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Unlike showNewAppDialog, this dialog can be dismissed by the back key or by touching
        // outside it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.customdialog_moreapp);

        TextView btExit = dialog.findViewById(R.id.btn_custom_dialog_exit_quit);
        TextView btOk = dialog.findViewById(R.id.btn_custom_dialog_exit_ok);
        TextView appName = dialog.findViewById(R.id.tv_app_name);
        ImageView appIcon = dialog.findViewById(R.id.icon_app);
        final com.rey.material.widget.TextView buttonInstall = dialog.findViewById(R.id.btn_install);

        TextView description1 = dialog.findViewById(R.id.tv_description_1);
        TextView description2 = dialog.findViewById(R.id.tv_description_2);
        ImageView image1 = dialog.findViewById(R.id.img_ads_1);
        ImageView image2 = dialog.findViewById(R.id.img_ads_2);
        ImageView image3 = dialog.findViewById(R.id.img_ads_3);

        appName.setText(Preferences.getString("other_name"));
        description1.setText(Preferences.getString("other_des1"));
        description2.setText(Preferences.getString("other_des2"));
        btExit.setVisibility(View.VISIBLE);
        appIcon.setVisibility(View.VISIBLE);

        // Picasso loads each image asynchronously, so the dialog shows before the images arrive.
        // The URLs are whatever the preferences hold.
        Picasso.with(this).load(Preferences.getString("other_img1")).into(image1);
        Picasso.with(this).load(Preferences.getString("other_img2")).into(image2);
        Picasso.with(this).load(Preferences.getString("other_img3")).into(image3);
        Picasso.with(this).load(Preferences.getString("other_icon")).into(appIcon);

        btOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                dialog.dismiss();
                // The package is read when the button is clicked, so the store page matches the
                // current preference value.
                String appPackage = Preferences.getString("other_package");

                // The market: URI opens the store app. If no activity handles it,
                // ActivityNotFoundException is thrown and the same details page opens in a browser
                // over https.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)));
                }
                // After redirecting to the store, the home activity closes in both the exit and
                // the later case.
                finish();
            }
        });
        // The install button does exactly what the OK button does: dismiss, open the store page
        // with the same fallback, and finish.
        buttonInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                dialog.dismiss();
                String appPackage = Preferences.getString("other_package");
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)));
                }
                finish();
            }
        });

        if (isClose) {
            btExit.setText("Thoát");
        } else {
            btExit.setText("Cài đặt sau");
        }

        btExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                dialog.dismiss();
                // Only in the exit case (isClose) does leaving the dialog also end the activity.
                // The daily prompt just closes the dialog.
                if (isClose) finish();
            }
        });
        dialog.show();
    }

    /**
     * Called from onCreate after setContentView, because every findViewById here needs the
     * inflated activity_main_view layout. Besides caching views, it attaches all home click
     * listeners once. onResume later fills the views with data.
     */
    public void bindViews() {
        platinumButton = findViewById(R.id.btn_platium);
        downloadLayout = findViewById(R.id.rltClickDownload);
        indexText = findViewById(R.id.tv_index);
        tipText = findViewById(R.id.tv_tip);
        tipNameText = findViewById(R.id.tv_tip_name);
        tipLayout = findViewById(R.id.rltTip);
        answerImage = findViewById(R.id.imgDesAnswer);

        emailLayout = findViewById(R.id.lnEmail);
        shareLayout = findViewById(R.id.lbShare);
        otherLayout = findViewById(R.id.lnOther);
        guideLayout = findViewById(R.id.lnGuide);
        classLayout = findViewById(R.id.lnClass);
        reviewLayout = findViewById(R.id.lnReview);

        drawerLayout = findViewById(R.id.drawer_layout);
        homeIcon1 = findViewById(R.id.iconHome1);
        homeIcon2 = findViewById(R.id.iconHome2);
        homeIcon3 = findViewById(R.id.iconHome3);
        homeIcon4 = findViewById(R.id.iconHome4);
        homeIcon5 = findViewById(R.id.iconHome5);
        homeIcon6 = findViewById(R.id.iconHome6);
        settingsLayout = findViewById(R.id.lnSettings);

        testCountText = findViewById(R.id.tv_sub_1);
        wrongText = findViewById(R.id.tv_sub_3);
        markedText = findViewById(R.id.tv_sub_4);

        styleButton(platinumButton);
        // Pro users never see the upgrade button. Everyone else gets it wired to openUnlockPro.
        if(AdHelper.isPro(MainActivity.this)){
            platinumButton.setVisibility(View.GONE);
        }else{
            platinumButton.setVisibility(View.VISIBLE);
        }

        platinumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUnlockPro();
            }
        });

        // The null check lets a layout without the download row skip this listener instead of
        // crashing.
        if (downloadLayout != null){
            downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DialogBuilder.Builder(MainActivity.this)
                            .setTitle("Tải trước bài học")
                            .setMessage("Tải trước toàn bộ hình ảnh và video cho phép bạn sử dụng đầy đủ chức năng của ứng dụng và học ngay cả khi không có kết nối mạng.")
                            .setPositiveText(MainActivity.this.getString(R.string.text_ok))
                            .setNegativeText(MainActivity.this.getString(R.string.text_cancel))
                            .onPositive(new DialogBuilder.ConfirmListener() {
                                @Override
                                public void onClick() {
                                    // The download list opens whether or not an ad was shown.
                                    // countAdShow runs only when the callback reports adShown as
                                    // true.
                                    showInterstitial(new AdCloseCallback() {
                                        @Override
                                        public void onResult(boolean adShown) {
                                            Intent intent = new Intent(MainActivity.this, DownloadListActivity.class);
                                            startActivity(intent);
                                            if(adShown) countAdShow();
                                        }
                                    });
                                }
                            }).show();
                }
            });
        }

        // Each home tile has its own listener class that holds this activity, so navigation for a
        // tile is changed in that class, not here.
        homeIcon1.setOnClickListener(new HomeIcon1ClickListener(this));
        homeIcon2.setOnClickListener(new HomeIcon2ClickListener(this));
        homeIcon3.setOnClickListener(new HomeIcon3ClickListener(this));
        homeIcon4.setOnClickListener(new HomeIcon4ClickListener(this));
        homeIcon5.setOnClickListener(new HomeIcon5ClickListener(this));
        homeIcon6.setOnClickListener(new HomeIcon6ClickListener(this));

        settingsLayout.setOnClickListener(new SettingsClickListener(this));

        FrameLayout menuLayout = findViewById(R.id.btn_menu);
        styleButton(menuLayout);

        menuLayout.setOnClickListener(new MenuClickListener(this));

        // The same random-tip logic runs again in onResume, so the header tip changes each time
        // the screen returns.
        final TextView title = this.findViewById(R.id.tv_title);
        Random random = new Random();
        // nextInt returns a value from 0 to length - 1. tips must not be empty, because nextInt
        // throws for a bound of zero.
        int tipIndex = random.nextInt(AdHelper.tips.length);

        if (tipIndex < AdHelper.tips.length) title.setText(AdHelper.tips[tipIndex]);
        else title.setText("Muốn nhanh thì phải từ từ - Đi thong thả cho đỡ vất vả.");

        reviewLayout.setOnClickListener(new ReviewClickListener(this));
        guideLayout.setOnClickListener(new GuideClickListener(this));
        classLayout.setOnClickListener(new ClassClickListener(this));
        otherLayout.setOnClickListener(new OtherAppsClickListener(this));
        shareLayout.setOnClickListener(new ShareClickListener(this));
        emailLayout.setOnClickListener(new EmailClickListener(this));
        // This passes whatever question onResume last loaded, which may be null if the database
        // returned none.
        answerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdHelper.showLearnQuestionDialog(MainActivity.this, currentQuestion);
            }
        });
    }

    /**
     * Opens this app's own store page, using the same market-then-https fallback as the promotion
     * dialogs.
     */
    public void openAppStore(){
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Promotion dialog for the app under the "newapp_*" keys. It cannot be cancelled, its exit
     * button is invisible and its icon is removed. Neither button dismisses it or finishes the
     * activity, so after returning from the store the dialog is still on screen.
     */
    public void showNewAppDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.customdialog_moreapp);

        TextView btExit = dialog.findViewById(R.id.btn_custom_dialog_exit_quit);
        TextView btOk = dialog.findViewById(R.id.btn_custom_dialog_exit_ok);
        TextView appName = dialog.findViewById(R.id.tv_app_name);
        ImageView appIcon = dialog.findViewById(R.id.icon_app);
        final com.rey.material.widget.TextView buttonInstall = dialog.findViewById(R.id.btn_install);

        TextView description1 = dialog.findViewById(R.id.tv_description_1);
        TextView description2 = dialog.findViewById(R.id.tv_description_2);
        ImageView image1 = dialog.findViewById(R.id.img_ads_1);
        ImageView image2 = dialog.findViewById(R.id.img_ads_2);
        ImageView image3 = dialog.findViewById(R.id.img_ads_3);

        // The texts and the three images come from the newapp_* preferences. No icon is loaded
        // because appIcon is hidden with GONE.
        appName.setText(Preferences.getString("newapp_name"));
        description1.setText(Preferences.getString("newapp_des1"));
        description2.setText(Preferences.getString("newapp_des2"));
        btExit.setVisibility(View.INVISIBLE);
        appIcon.setVisibility(View.GONE);

        Picasso.with(this).load(Preferences.getString("newapp_img1")).into(image1);
        Picasso.with(this).load(Preferences.getString("newapp_img2")).into(image2);
        Picasso.with(this).load(Preferences.getString("newapp_img3")).into(image3);

        // Both buttons open the store page for "newapp_package", using the market: URI first and
        // the https page if no activity handles it.
        btOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String appPackage = Preferences.getString("newapp_package");

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)));
                }
            }
        });
        buttonInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appPackage = Preferences.getString("newapp_package");
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)));
                }
            }
        });
        dialog.show();
    }

    /**
     * One-time hint, shown from onCreate, about font size and dark mode in the settings screen.
     * The inflated view_suggest_settings has no parent and is handed to DialogBuilder as its
     * custom content.
     */
    public void showSettingsSuggestion(){
        View view = getLayoutInflater().inflate(R.layout.view_suggest_settings, null);
        new DialogBuilder.Builder(MainActivity.this)
                .setTitle("Thay đổi kích thước chữ và chế độ nền tối")
                .setMessage("Ấn biểu tượng menu bên trái trên cùng màn hinh trang chủ -> vào Cài đặt ứng dụng để thay đổi kích thước phông chữ và chế độ hiển thị. Chọn chế độ nền tối để bảo vệ mắt của bạn đỡ mỏi khi ôn thi trong 1 thời gian dài.")
                .setNegativeText(MainActivity.this.getString(R.string.text_cancel))
                .setPositiveText(MainActivity.this.getString(R.string.text_ok))
                .onNegative(new DialogBuilder.ConfirmListener() {
                    @Override
                    public void onClick() {
                    }
                })
                .onPositive(new DialogBuilder.ConfirmListener() {
                    @Override
                    public void onClick() {
                        // Uses the cooldown variant of the interstitial. SettingsActivity opens in
                        // every case, and countAdShow runs only when an ad was actually shown.
                        showInterstitialWithCooldown(new AdCloseCallback() {
                            @Override
                            public void onResult(boolean adShown) {
                                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                                startActivity(intent);
                                if(adShown) countAdShow();
                            }
                        });
                    }
                })
                .setCustomView(view).show();
    }

    /**
     * Checks run in a fixed priority: the left drawer, the right drawer, then the fragment back
     * stack. Only when none of them takes the press does the exit logic below run, so a back press
     * never exits while a drawer or pushed fragment is visible.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }else if(drawerLayout.isDrawerOpen(Gravity.END)){
            drawerLayout.closeDrawer(Gravity.END);
        }else if (getSupportFragmentManager().getBackStackEntryCount() > 0){
            super.onBackPressed();
        } else if (Preferences.getBoolean("other_redirect", false)) {
            if (!isPackageInstalled(Preferences.getString("other_package"), getPackageManager())) {
                // Presses alternate on the parity of "showValue". For example, 0 is even, so the
                // exit ad shows and 1 is stored. The next press sees 1, which is odd, so
                // showMoreAppDialog(true) shows and 2 is stored.
                if (Preferences.getInt("showValue", 0) % 2 == 0) {
                    int value = Preferences.getInt("showValue", 0);
                    Preferences.putInt("showValue", value + 1);
                    showExitAd();
                } else {
                    int value = Preferences.getInt("showValue", 0);
                    Preferences.putInt("showValue", value + 1);
                    showMoreAppDialog(true);
                }
            } else {
                // canExitDirectly decides between showing the exit ad and letting the base class
                // finish the activity.
                if (!AdHelper.canExitDirectly(MainActivity.this)) {
                    showExitAd();
                } else {
                    super.onBackPressed();
                }
            }
        } else {
            if (!AdHelper.canExitDirectly(MainActivity.this)) {
                showExitAd();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Runs setup in order: flags, reminder, layout, database, views, then a one-time promotion,
     * the layout width for landscape, the native ad, and finally the deep-link action from the
     * launching intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already false while the base class's onCreate
        // runs.
        this.bannerEnabled = false;
        super.onCreate(savedInstanceState);
        if(Preferences.isReminderOn()) AlarmScheduler.scheduleReminder(this);

        setContentView(R.layout.activity_main_view);
        // Opened here and closed in onDestroy. onResume runs after onCreate and queries it
        // directly, so it must exist by then.
        database = new QuizDatabase(this);
        bindViews();

        // "newapp_redirect" takes priority. When it is on, the daily date check below is skipped
        // entirely, including its date update.
        if (Preferences.getBoolean("newapp_redirect", false)) {
            if (!dialogShown) { showNewAppDialog(); }
        } else {
            try {
                Date currentTime = Calendar.getInstance().getTime();
                System.out.println("Current time => " + currentTime);
                // Days are compared as dd-MM-yyyy strings, so any change of calendar day makes the
                // stored and current strings differ.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                String todayDate = dateFormat.format(currentTime);
                // A missing value is treated as an empty string, which marks a first launch.
                String savedDate = (Preferences.getString("current_date") == null) ? "" : Preferences.getString("current_date");

                // The prompt fires only on the first launch of a new day. On the very first launch
                // savedDate is empty, so the date is just stored by the check below and no prompt
                // appears.
                if (!savedDate.equals(todayDate) && !savedDate.isEmpty()) {
                    Preferences.putString("current_date", todayDate);
                    // With "other_redirect" on, the promotion dialog (non-closing variant) is
                    // used. Otherwise non-pro users get the unlock-pro screen instead.
                    if (Preferences.getBoolean("other_redirect", false)) {
                        if (!dialogShown) { showMoreAppDialog(false); }
                    } else if (!AdHelper.isPro(MainActivity.this)) {
                        openUnlockPro();
                    }
                }
                if (savedDate.isEmpty()) {
                    Preferences.putString("current_date", todayDate);
                }
            } catch (Exception e) {
            }
        }

        // The settings hint appears once, and only in portrait. A landscape start leaves the flag
        // unset, so the hint waits for a later portrait launch.
        boolean showSettings = Preferences.getBoolean("show_settings", false);
        if (!showSettings && DownloadUtil.isPortrait(this)) {
            showSettingsSuggestion();
            Preferences.putBoolean("show_settings", true);
        }

        // In landscape the content column is narrowed to the shorter screen side. For example, a
        // 1920×1080 screen gives a width of 1080.
        if(!DownloadUtil.isPortrait(this)){
            // Limit the layout width to the shorter screen side
            android.widget.LinearLayout contentLayout = findViewById(R.id.buttonCuttingDiet);
            final android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            final int delayMillis = 10;
            int width;
            if (DownloadUtil.getScreenWidth(this) > DownloadUtil.getScreenHeight(this)) {
                width = DownloadUtil.getScreenHeight(this);
            } else {
                width = DownloadUtil.getScreenWidth(this);
            }
            // The width change is posted 10 ms later on the view's queue. It then requests a
            // layout from the parent so the new width is measured.
            contentLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutParams.width = width;
                    contentLayout.setLayoutParams(layoutParams);
                    contentLayout.invalidate();
                    contentLayout.getParent().requestLayout();
                }
            }, delayMillis);
        }

        // The native ad container is hidden for pro users, when ads are globally off, or when
        // shouldShowAd says no. Otherwise a native ad is loaded into it. Both branches tolerate a
        // layout without the container.
        if(AdHelper.isPro(this) || !AdHelper.adsEnabled || !AdHelper.shouldShowAd(this)) {
            if (findViewById(R.id.container_ads_native) != null) findViewById(R.id.container_ads_native).setVisibility(View.GONE);
        }else if (findViewById(R.id.container_ads_native) != null) {
            loadNativeAd(findViewById(R.id.container_ads_native));
        }

        if (getIntent() != null && getIntent().getExtras() != null) {
            // A missing ACTION_APP gives -1, which matches no branch, so a plain launch just shows
            // the home screen. The values 0 to 3 open the current test, the wrong-question review,
            // the learning categories and the test categories.
            int action = getIntent().getExtras().getInt("ACTION_APP", -1);
            Log.e("tester.sample", ""+action);
            if(action == 0){
                // A "CURRENT_TEST" value of -1 means no test is in progress, so the test category
                // list opens instead.
                if(Preferences.getInt("CURRENT_TEST") != -1) {
                    Test currentTest = database.getTest(Preferences.getInt("CURRENT_TEST"));
                    // A finished test opens its result screen and an unfinished one reopens the
                    // exam. Both receive the Test as a parcelable under "test".
                    if (currentTest.isFinish()) {
                        Intent intent = new Intent(MainActivity.this, ResultActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("test", currentTest);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, ExamQuestAcitivty.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("test", currentTest);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }else{
                    startActivity(new Intent(MainActivity.this, ExamTestCategory.class));
                }
            }else if(action == 1){
                // Wrong-question review opens only when there is at least one wrong answer, after
                // the cooldown interstitial. With none, an informational dialog with a single OK
                // button is shown instead.
                if(database.countWrongQuestions() > 0){
                    showInterstitialWithCooldown(new AdCloseCallback() {
                        @Override
                        public void onResult(boolean adShown) {
                            Intent intent = new Intent(MainActivity.this, WrongQuestAcitivty.class);
                            startActivity(intent);
                            if(adShown) countAdShow();
                        }
                    });
                }else {
                    new DialogBuilder.Builder(MainActivity.this)
                            .setTitle(getString(R.string.learn_by_wrong_dialog_title))
                            .setMessage(getString(R.string.learn_by_wrong_dialog_content))
                            .setNeutralText(this.getResources().getString(R.string.text_ok))
                            .onNeutral(new DialogBuilder.ConfirmListener() {
                                @Override
                                public void onClick() {
                                }
                            }).show();
                }
            }else if(action == 2){
                startActivity(new Intent(MainActivity.this, LearnQuestCategoryAcitivty.class));
            }else if(action == 3){
                startActivity(new Intent(MainActivity.this, ExamTestCategory.class));
            }
        }
    }

    /**
     * Closes the database opened in onCreate. Any exception from close is ignored so destruction
     * always completes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try{
            database.close();
        }catch (Exception e){

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
            }
        }
    }

    /**
     * Everything here is recomputed on each resume, so counts and the sample question reflect work
     * done in screens the user just returned from.
     */
    @Override
    public void onResume() {
        super.onResume();
        final TextView title = this.findViewById(R.id.tv_title);
        Random random = new Random();
        int tipIndex = random.nextInt(AdHelper.tips.length);

        if(tipIndex < AdHelper.tips.length) title.setText(AdHelper.tips[tipIndex]);
        else title.setText("Muốn nhanh thì phải từ từ - Đi thong thả cho đỡ vất vả.");

        // The views are looked up again on each resume, replacing the references that bindViews
        // set.
        testCountText = findViewById(R.id.tv_sub_1);
        wrongText = findViewById(R.id.tv_sub_3);
        markedText = findViewById(R.id.tv_sub_4);

        indexText = findViewById(R.id.tv_index);
        tipText = findViewById(R.id.tv_tip);
        tipNameText = findViewById(R.id.tv_tip_name);
        tipLayout = findViewById(R.id.rltTip);

        // Each count is a fresh database query. Zero counts get a fallback message instead of "0
        // ...".
        int testCount = database.countTests();
        testCountText.setText(testCount + " đề thi");
        int markedCount = database.countMarkedQuestions();
        if(markedCount > 0) {
            markedText.setText(markedCount + " câu hỏi đánh dấu");
        }else{
            markedText.setText("Chưa có câu hỏi đánh dấu");
        }
        int wrongCount = database.countWrongQuestions();
        if(wrongCount > 0) {
            wrongText.setText(wrongCount + " câu hỏi sai");
        }else {
            wrongText.setText("Chưa có câu hỏi sai");
        }
        // If no question is returned, the card keeps its previous contents and no new tip listener
        // is attached on this resume.
        currentQuestion = database.getRandomQuestion(this);
        if(currentQuestion != null){
            indexText.setText(currentQuestion.getName());
            tipText.setText(currentQuestion.getImageDescription());
            tipNameText.setText(currentQuestion.getDescription());
            // A downloaded copy is preferred: for example, question id 12 maps to
            // img_app/doneimg/TH12.webp under the cache dir. If that file is absent, the image URL
            // stored with the question is loaded instead.
            File cachedImage = new File(getCacheDir().toString() + "/img_app/doneimg/TH"+ currentQuestion.getId() + ".webp");
            if(cachedImage.exists()){
                Uri uri = Uri.fromFile(cachedImage);
                Picasso.with(this).load(uri).into(answerImage);
            }else {
                Picasso.with(this).load(Uri.parse(currentQuestion.getImage())).into(answerImage);
            }

            tipLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The category is looked up at click time and passed with the question, so
                    // LearnQuestAcitivty opens on that question inside its category.
                    QuestionCategory category = database.getQuestionCategory(currentQuestion.getCategoryID());
                    Intent intent = new Intent(MainActivity.this, LearnQuestAcitivty.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("question_category", category);
                    bundle.putParcelable("question", currentQuestion);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        // The promotion banner is hidden first and shown again only if an entry qualifies. An
        // entry qualifies when it is enabled, its index is above the stored "other_ads_index" and
        // its package is not installed.
        if(configAds != null && configAds.size()>0){
            findViewById(R.id.rltAdsBaner).setVisibility(View.GONE);
            for (int i = 0; i <configAds.size(); i++) {
                final ConfigAds ad = configAds.get(i);
                if(!ad.isEnable()) continue;

                // Example with three entries and a stored index of 0: entry 0 is skipped, and
                // entry 1 is shown if it is enabled and not installed, which stores 1.
                if(Preferences.getInt("other_ads_index", -1) < i){
                    if(!isPackageInstalled(ad.getPackages(), this.getPackageManager())){
                        Preferences.putInt("other_ads_index", i);

                        final RelativeLayout rltAdsBaner = findViewById(R.id.rltAdsBaner);
                        final ImageView appIcon = findViewById(R.id.icon_app);

                        TextView appName = findViewById(R.id.tv_app_name);
                        TextView description1 = findViewById(R.id.tv_description_1);
                        TextView description2 = findViewById(R.id.tv_description_2);

                        final com.rey.material.widget.TextView buttonInstall = findViewById(R.id.btn_install);

                        appName.setText(ad.getName());
                        rltAdsBaner.setVisibility(View.VISIBLE);

                        // Description fields that are null or empty keep whatever text the layout
                        // already had.
                        if(ad.getDes1() != null && !ad.getDes1().isEmpty()){
                            description1.setText(ad.getDes1());
                        }

                        if(ad.getDes2() != null && !ad.getDes2().isEmpty()){
                            description2.setText(ad.getDes2());
                        }

                        // Start again from the first ad after the last one was shown
                        if(i == configAds.size() - 1) Preferences.putInt("other_ads_index", - 1);

                        Picasso.with(this).load(ad.getIcon()).into(appIcon);
                        // The install button and the whole banner both open the store page for
                        // this entry's package, with the same https fallback.
                        buttonInstall.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ad.getPackages())));
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + ad.getPackages())));
                                }
                            }
                        });
                        rltAdsBaner.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ad.getPackages())));
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + ad.getPackages())));
                                }
                            }
                        });

                        // Only one entry is shown per resume. The next resume continues from the
                        // index stored above.
                        break;
                    }
                }
            }
            // With no entry left to show, the next resume starts the rotation over.
            if (findViewById(R.id.rltAdsBaner).getVisibility() == View.GONE) Preferences.putInt("other_ads_index", -1);
        }
    }

    /**
     * This and the remaining lifecycle overrides only forward to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
