/*
 * Shows a goodbye screen that slides two views up from the bottom, one with the delayed animation
 * resource. After 3000 ms a handler finishes the activity by itself. When the activity is
 * destroyed, it asks the runtime for a garbage collection.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main;

import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;

public class ThankYouActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so BaseActivity already sees them as disabled during its
        // own setup.
        bannerEnabled = false;
        interstitialEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_goodbye);

        Animation slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.enter_from_bottom);
        Animation slideUpAnimation2 = AnimationUtils.loadAnimation(this, R.anim.enter_from_bottom_delay);

        findViewById(R.id.tv_thankyou_container).startAnimation(slideUpAnimation);
        findViewById(R.id.tv_thankyou_2).startAnimation(slideUpAnimation2);

        // The activity closes after 3 seconds whether or not the user touches anything.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 3000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runtime.gc() is only a request; the JVM may choose when, or whether, to collect.
        Runtime.getRuntime().gc();
    }
}
