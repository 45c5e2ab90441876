/*
 * Shows the tips (questions read from QuizDatabase) as a scrolling list. The TipListAdapter is
 * wrapped in a NativeAdAdapter that mixes native ads into the rows when ads apply. Tapping a row
 * runs the interstitial-with-cooldown step and, once its callback fires, opens LearnQuestAcitivty
 * with the tapped question and its category. Tapping a row's index shows a question dialog
 * instead. The database opened in onCreate stays open for those click lookups and is closed in
 * onDestroy.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.tips;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter2.TipListAdapter;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.learnquestion.LearnQuestAcitivty;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionCategory;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionVideo;

import java.util.ArrayList;

import app.common.AdHelper;
import quiz.data.QuizDatabase;
import videolist.NativeAdAdapter;

/**
 * Tips list with native ads between the items.
 */
public class TipsActivity extends BaseActivity {

    private QuizDatabase database;
    private ArrayList<QuestionVideo> videos = new ArrayList<>();
    private RecyclerView recyclerView;
    private TipListAdapter adapter;

    private int videoIndex = -1;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already false when BaseActivity's onCreate
        // runs.
        bannerEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tips_activity);

        database = new QuizDatabase(this);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        styleButton(findViewById(R.id.btn_back));

        findViewById(R.id.btn_back).setOnClickListener(new BackButtonListener(this));

        // Replaces the empty list from the field initializer; the adapter and both click handlers
        // share this same list, so pos indexes into it.
        videos = database.getAllQuestions(this);
        adapter = new TipListAdapter(videos, this);

        adapter.setListener(new TipListAdapter.OnTipClickListener() {

            @Override
            public void onTipClick(View v, int pos) {
                // Navigation happens inside the callback, so nothing opens until the ad step
                // reports back; adWasShown only decides whether countAdShow runs.
                showInterstitialWithCooldown(new AdCloseCallback() {
                    @Override
                    public void onResult(boolean adWasShown) {
                        // The category is fetched from the database on each tap, using the tapped
                        // question's category ID.
                        QuestionCategory category = database.getQuestionCategory(videos.get(pos).getCategoryID());
                        Intent intent = new Intent(TipsActivity.this, LearnQuestAcitivty.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("question_category", category);
                        bundle.putParcelable("question", videos.get(pos));
                        intent.putExtras(bundle);
                        startActivity(intent);
                        if (adWasShown) countAdShow();
                    }
                });
            }

            @Override
            public void onTipIndexClick(View v, int pos) {
                AdHelper.showLearnQuestionDialog(TipsActivity.this, videos.get(pos));
            }
        });

        // Setup native ads if not pro
        if (!AdHelper.isPro(this) && AdHelper.adsEnabled && AdHelper.shouldShowAd(this)) {
            NativeAdAdapter nativeAdAdapter = NativeAdAdapter.Builder
                    .create(this, AdHelper.getNativeAdUnitId(),
                            adapter, "big")
                    .setFirstAdPosition(3) // hiển thị lần đầu ở vị trí số 3
                    .setAdInterval(2)     // Mỗi 2 item xen 1 ad
                    .build();
            recyclerView.setAdapter(nativeAdAdapter);

        } else {
            // Without ads the list is still wrapped in NativeAdAdapter, with first position and
            // interval both 0, so the RecyclerView holds the same adapter type in either branch.
            NativeAdAdapter nativeAdAdapter = NativeAdAdapter.Builder
                    .create(this, AdHelper.getInterstitialAdUnitId(),
                            adapter, "big")
                    .setFirstAdPosition(0) // Không show ad
                    .setAdInterval(0)
                    .build();
            recyclerView.setAdapter(nativeAdAdapter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from closing the database is swallowed, so teardown finishes regardless.
        try {
            database.close();
        } catch (Exception e) {
        }
    }
}
