/*
 * Static exam guide page with only a back button. The banner and interstitial flags are cleared
 * before super.onCreate and the layout is inflated. Then btn_back is looked up, styled and wired
 * to onBackPressed. initPlaceholder does nothing.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main;

import android.os.Bundle;
import android.view.View;

import com.rey.material.widget.FrameLayout;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;

public class GuideExamActivity extends BaseActivity {

    private FrameLayout backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        bannerEnabled = false;
        interstitialEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_exam_activity);
        initPlaceholder();
        // findViews must run before the style and click steps, since both use backButton and would
        // fail on null otherwise.
        findViews();
        applyButtonStyle();
        setupBackClick();
    }

    private void setupBackClick() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void findViews() {
        backButton = findViewById(R.id.btn_back);
    }

    private void initPlaceholder() {
    }

    private void applyButtonStyle() {
        styleButton(backButton);
    }
}
