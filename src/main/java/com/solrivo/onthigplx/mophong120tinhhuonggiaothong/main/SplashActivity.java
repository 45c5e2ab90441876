/*
 * Runs the launch screen: it shows a random tip, then plays three fade-in animations one after
 * another (icon, app name, tip text) by having each animation's end listener start the next. One
 * second after the last animation ends, it reads the "finishguide" preference. If that flag is
 * false it opens GuideLineScreen; otherwise it shows an app-open ad when the application is an
 * App, and then opens MainActivity. An action code taken from the launching intent is passed on to
 * MainActivity.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.App;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.CustomTextView;

import java.util.Random;

import app.common.AdHelper;
import app.common.Preferences;

public class SplashActivity extends BaseActivity {
    private LottieAnimationView icon;
    private CustomTextView appNameView;
    private CustomTextView contentView;
    /**
     * Holds the action code from a "write_diary" launch intent; -1 means none was given, and
     * openMainActivity then adds no extra.
     */
    private int pendingAction = -1;
    private Animation welcomeAnimation;
    private Animation contentAnimation;
    private Animation bottomAnimation;

    /**
     * Icon, name and tip run in sequence for 1500, 1500 and 1000 ms, then a further 1000 ms delay,
     * so about 5 seconds pass before navigation.
     */
    private void setupAnimations() {
        welcomeAnimation = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
        welcomeAnimation.setDuration(1500);
        contentAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_from_bottom);
        contentAnimation.setDuration(1500);
        bottomAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_from_bottom);
        bottomAnimation.setDuration(1000);

        // Nay bat dau animation
        icon.startAnimation(welcomeAnimation);
        welcomeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Sets the icon visible at the end of its animation so it stays shown, then starts
                // the app name's fade-in.
                icon.setVisibility(View.VISIBLE);
                appNameView.startAnimation(contentAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // hien noi dung tiep theo
        contentAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                appNameView.setVisibility(View.VISIBLE);
                contentView.startAnimation(bottomAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bottomAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentView.setVisibility(View.VISIBLE);
                // Each launch path below calls finish(), so the splash screen is removed from the
                // back stack.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The preference defaults to false, so a first run (no saved value) always
                        // goes to the guide screen.
                        if (Preferences.getBoolean("finishguide", false)) {
                            Application app = getApplication();
                            if (app instanceof App) {
                                ((App) app).showAdIfAvailable(SplashActivity.this, new App.ShowCallback() {
                                    @Override
                                    public void onFinished() {
                                        openMainActivity();
                                    }
                                });
                            } else {
                                openMainActivity();
                            }
                        } else {
                            Intent intent = new Intent(SplashActivity.this, GuideLineScreen.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }, 1000); // Delay 1 giây sau khi kết thúc bottomAnimation
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Forwards pendingAction as the "ACTION_APP" extra only when it is not the -1 sentinel.
     */
    public void openMainActivity() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        if (pendingAction != -1) {
            intent.putExtra("ACTION_APP", pendingAction);
        }
        startActivity(intent);
        finish();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both flags are assigned before super.onCreate, so their values are already set when
        // BaseActivity.onCreate runs.
        bannerEnabled = false;
        interstitialEnabled = false;
        super.onCreate(savedInstanceState);

        // The action is checked for null first, so an intent without one skips the extra lookup.
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("write_diary")) {
            pendingAction = getIntent().getExtras().getInt("ACTION_APP", -1);
        }
        setContentView(R.layout.activity_splash_view);
        icon = findViewById(R.id.icon_app);
        appNameView = findViewById(R.id.app_name);
        contentView = findViewById(R.id.app_content);
        Random random = new Random();
        // nextInt(length) returns a value from 0 to length-1; for example, with 5 tips it picks an
        // index from 0 to 4. An empty tips array would make nextInt throw
        // IllegalArgumentException.
        int tipIndex = random.nextInt(AdHelper.tips.length);
        if (tipIndex < AdHelper.tips.length) {
            if (contentView != null) {
                contentView.setText(AdHelper.tips[tipIndex]);
            }
        } else {
            if (contentView != null) {
                contentView.setText(AdHelper.tips[0]);
            }
        }
        // Called after findViewById, because the animations and their listeners use the icon, name
        // and tip views.
        setupAnimations();
    }

}
