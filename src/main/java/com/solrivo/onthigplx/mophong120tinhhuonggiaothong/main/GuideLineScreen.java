/*
 * Guide screen that reveals its content step by step. The intro text fades in, and the end of each
 * fade-in posts the next view's fade-in 2 s later, through four guide views and finally the
 * beginUsing layout, after which the scroll view jumps to the bottom. Intent extras decide the
 * mode. With extras, the back button and padding show and beginUsing just finishes. Without them,
 * beginUsing records finishguide and opens UnlockProActivity as a first start.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.core.widget.NestedScrollView;

import com.hanks.htextview.typer.TyperTextView;
import com.rey.material.widget.RelativeLayout;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.CustomTextView;

import app.common.Preferences;

public class GuideLineScreen extends BaseActivity {

    private Animation introAnimation;
    TyperTextView guideText;
    CustomTextView firstGuideView, secondGuideView, thirdGuideView, fourthGuideView;
    private Animation guide1Animation, guide2Animation, guide3Animation, guide4Animation;
    private RelativeLayout beginUsingLayout;
    private NestedScrollView scrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        bannerEnabled = false;
        interstitialEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b2_guilde_screen);
        scrollView = findViewById(R.id.scrView);
        View padding = findViewById(R.id.padding);
        FrameLayout btnBack = findViewById(R.id.btn_back);
        // The back button starts hidden and is shown only when the intent carries extras, whatever
        // their contents.
        btnBack.setVisibility(View.GONE);
        styleButton(findViewById(R.id.btn_back));
        findViewById(R.id.btn_back).setOnClickListener(new BackClickListener(this));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            btnBack.setVisibility(View.VISIBLE);
            padding.setVisibility(View.VISIBLE);
        }

        guideText = findViewById(R.id.guide);
        // Text size is 13 plus the font_setting_size preference; for example, a stored 2 gives 15.
        guideText.setTextSize(13 + Preferences.getInt("font_setting_size"));
        firstGuideView = findViewById(R.id.guide1);
        secondGuideView = findViewById(R.id.guide2);
        thirdGuideView = findViewById(R.id.guide3);
        fourthGuideView = findViewById(R.id.guide4);
        beginUsingLayout = findViewById(R.id.beginUsing);

        // The four guide views and beginUsing start INVISIBLE, which keeps their space, so the
        // layout does not shift as each one is revealed.
        firstGuideView.setVisibility(View.INVISIBLE);
        secondGuideView.setVisibility(View.INVISIBLE);
        thirdGuideView.setVisibility(View.INVISIBLE);
        fourthGuideView.setVisibility(View.INVISIBLE);
        beginUsingLayout.setVisibility(View.INVISIBLE);

        // Timeline with 500 ms fades and 2 s gaps: the intro ends at 0.5 s, guide1 fades in at 2.5
        // s, guide2 at 5.0 s, guide3 at 7.5 s, guide4 at 10.0 s, and beginUsing appears at 12.5 s.
        introAnimation = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
        introAnimation.setDuration(500L);
        guideText.setVisibility(View.VISIBLE);
        guideText.startAnimation(introAnimation);

        // The listener is attached after startAnimation, yet it still sees the end, because the
        // animation only advances on frames drawn after onCreate returns.
        introAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A Handler built here uses the main looper, since animation callbacks run on the
                // UI thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // guide1Animation is read when this runnable fires, seconds after onCreate
                        // has assigned it below.
                        firstGuideView.setVisibility(View.VISIBLE);
                        firstGuideView.startAnimation(guide1Animation);

                    }
                }, 2000L);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });


        // Each animation that follows uses the same pattern: its end schedules the next step 2000
        // ms later.
        guide1Animation = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
        guide1Animation.setDuration(500L);
        guide1Animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        secondGuideView.setVisibility(View.VISIBLE);
                        secondGuideView.startAnimation(guide2Animation);

                    }
                }, 2000L);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        guide2Animation = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
        guide2Animation.setDuration(500L);
        guide2Animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        thirdGuideView.setVisibility(View.VISIBLE);
                        thirdGuideView.startAnimation(guide3Animation);

                    }
                }, 2000L);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        guide3Animation = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
        guide3Animation.setDuration(500L);
        guide3Animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        fourthGuideView.setVisibility(View.VISIBLE);
                        fourthGuideView.startAnimation(guide4Animation);

                    }
                }, 2000L);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // guide4Animation's end reveals beginUsing rather than another guide view.
        guide4Animation = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
        guide4Animation.setDuration(500L);
        guide4Animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Last step: beginUsing is shown without a fade, and no further animation
                        // follows.
                        beginUsingLayout.setVisibility(View.VISIBLE);


                        // The scroll is posted rather than run at once, so it happens on a later
                        // pass of the main queue, once the view made visible here can be laid out.
                        scrollView.post(new Runnable() {

                            @Override
                            public void run() {
                                scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
                            }
                        });
                    }
                }, 2000L);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        beginUsingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extras choose the mode again: a repeat visit just closes, while a first run
                // marks the guide done and continues to UnlockProActivity with first_start set.
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    finish();

                } else {
                    Preferences.putBoolean("finishguide", true);
                    Intent intent = new Intent(GuideLineScreen.this, UnlockProActivity.class);
                    intent.putExtra("first_start", true);
                    startActivity(intent);
                    // finish removes the guide from the back stack, so going back from
                    // UnlockProActivity does not return here.
                    finish();
                }

            }
        });
    }
}
