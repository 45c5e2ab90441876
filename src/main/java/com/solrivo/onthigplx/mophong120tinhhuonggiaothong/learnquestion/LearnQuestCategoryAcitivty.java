/*
 * Lists question categories from QuizDatabase in a RecyclerView and opens one for study. onCreate
 * wires the back, reset and guide buttons, loads every category into a QuestionCategoryAdapter and
 * always wraps it in a NativeAdAdapter. Opening a category runs the interstitial step, records the
 * category and its position, and starts LearnQuestAcitivty. onResume then reloads that category
 * and refreshes its row. Reset works only for pro users: it wipes progress and reloads the whole
 * list. The database opened in onCreate is closed in onDestroy.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.learnquestion;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionCategory;

import java.util.ArrayList;

import adapter2.QuestionCategoryAdapter;
import app.common.AdHelper;
import app.common.DialogBuilder;
import app.common.DownloadUtil;
import app.common.Preferences;
import quiz.data.QuizDatabase;
import videolist.NativeAdAdapter;

public class LearnQuestCategoryAcitivty extends BaseActivity {

	private RecyclerView list;

	private QuestionCategoryAdapter categoryAdapter;

	private ArrayList<QuestionCategory> questionCategories;
	private QuizDatabase questionDb;

	/**
	 * Category opened most recently; it is non-null from openCategory's callback until the next
	 * onResume refreshes it.
	 */
	private QuestionCategory pendingCategory;

	public void setupButtons() {
		styleButton(findViewById(R.id.btn_back));
		styleButton(findViewById(R.id.btn_guide));
		findViewById(R.id.btn_back).setOnClickListener(new BackClickListener(this));

		styleButton(findViewById(R.id.btn_reset));
		findViewById(R.id.btn_reset).setOnClickListener(new ResetClickListener(this));

		// The guide listener is attached only when the layout contains btn_guide.
		if (findViewById(R.id.btn_guide) != null) {
			findViewById(R.id.btn_guide).setOnClickListener(new GuideClickListener(this));
		}

		LottieAnimationView animInfo = findViewById(R.id.animView);

		LottieAnimationView animReset = findViewById(R.id.animViewReset);
		if (Preferences.isDarkMode()) {
			animReset.setAnimation(R.raw.reset_black);
			if (animInfo != null) {
				animInfo.setAnimation(R.raw.info_icon);
			}
		} else {
			if (animInfo != null) {
				animInfo.setAnimation(R.raw.info_icon_black);
			}
			animReset.setAnimation(R.raw.reset);
		}

		// In landscape the list container is narrowed to the shorter screen side; for example,
		// 1920 x 1080 gives a width of 1080.
		if (!DownloadUtil.isPortrait(this)) {
			// Limit the list width to the shorter side of the screen
			final RelativeLayout rltList = findViewById(R.id.rltList);
			final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rltList.getLayoutParams();
			final int width = DownloadUtil.getScreenWidth(this) > DownloadUtil.getScreenHeight(this) ? DownloadUtil
					.getScreenHeight(this) : DownloadUtil.getScreenWidth(this);

			// The new width is applied 10 ms later from the view's queue, and requestLayout on the
			// parent makes it measure again with that width.
			rltList.postDelayed(new Runnable() {
				@Override
				public void run() {
					layoutParams.width = width;
					rltList.setLayoutParams(layoutParams);
					rltList.invalidate();
					rltList.getParent().requestLayout();
				}
			}, 10);
		}
	}

	/**
	 * On the positive choice, non-pro users get a second dialog whose button calls openUnlockPro,
	 * while pro users get their progress reset and the list rebuilt. The negative listener is
	 * empty.
	 */
	public void showResetDialog() {
		new DialogBuilder.Builder(this)
				.setTitle("Reset tất cả bài học")
				.setMessage("Bạn có muốn xóa tất cả các câu đã học." + " Nếu bạn chọn \"Đồng ý\" tất cả các câu đã học sẽ bị xóa và bạn sẽ phải học lại từ đầu.")
				.setNegativeText("Huỷ bỏ")
				.setPositiveText("Đồng ý")
				.onNegative(new DialogBuilder.ConfirmListener() {
					@Override
					public void onClick() {
					}
				})
				.onPositive(new DialogBuilder.ConfirmListener() {
					@Override
					public void onClick() {
						if (!AdHelper.isPro(LearnQuestCategoryAcitivty.this)) {
							new DialogBuilder.Builder(LearnQuestCategoryAcitivty.this)
									.setTitle("Reset tất cả bài học")
									.setMessage("Bạn cần nâng cấp để sử dụng tính năng này và nhiều tính năng cao cấp khác.")
									.setNeutralText(LearnQuestCategoryAcitivty.this.getString(R.string.text_ok))
									.onNeutral(new DialogBuilder.ConfirmListener() {
										@Override
										public void onClick() {
											openUnlockPro();
										}
									})
									.show();
						} else {
							// Progress is reset first, and only then are the categories read
							// again, so the reloaded list reflects the reset before it goes to the
							// adapter.
							getQuestionDb(LearnQuestCategoryAcitivty.this).resetAllProgress();
							setQuestionCategories(LearnQuestCategoryAcitivty.this, getQuestionDb(LearnQuestCategoryAcitivty.this)
									.getAllQuestionCategories());
							getCategoryAdapter(LearnQuestCategoryAcitivty.this).setCategories(getQuestionCategories(LearnQuestCategoryAcitivty.this));

							// Each index from 0 to size-1 is refreshed through the NativeAdAdapter
							// wrapper, which onCreate installs on both branches.
							for (int i = 0; i < getQuestionCategories(LearnQuestCategoryAcitivty.this).size(); i++) {
								if (getRecyclerView(LearnQuestCategoryAcitivty.this).getAdapter() != null && getRecyclerView(LearnQuestCategoryAcitivty.this).getAdapter() instanceof NativeAdAdapter) {
									((NativeAdAdapter) getRecyclerView(LearnQuestCategoryAcitivty.this).getAdapter()).refreshItem(i);
								}
							}
						}
					}
				}).show();
	}

	@Override
	@SuppressLint("SourceLockedOrientationActivity")
	public void onCreate(Bundle savedInstanceState) {
		// Cleared before super.onCreate so the flag is already set when BaseActivity's onCreate
		// runs.
		bannerEnabled = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learning_category_screen);

		// setupButtons looks up views from the inflated layout, so it must follow setContentView.
		setupButtons();

		questionDb = new QuizDatabase(this);

		list = findViewById(R.id.list);
		list.setLayoutManager(new LinearLayoutManager(this));


		questionCategories = questionDb.getAllQuestionCategories();
		categoryAdapter = new QuestionCategoryAdapter(questionCategories, this);

		// List ads appear only for non-pro users when ads are enabled and shouldShowAd agrees.
		// Otherwise a wrapper with interval 0 and first position 0 is still built, so the
		// NativeAdAdapter casts in onResume and reset still match.
		if (!AdHelper.isPro(this) && AdHelper.adsEnabled && AdHelper.shouldShowAd(this)) {
			NativeAdAdapter nativeAdAdapter = NativeAdAdapter.Builder.create(this, AdHelper.getNativeAdUnitId(), categoryAdapter, "medium").setAdInterval(3).setFirstAdPosition(2).build();
			list.setAdapter(nativeAdAdapter);
		} else {
			NativeAdAdapter nativeAdAdapter = NativeAdAdapter.Builder.create(this, AdHelper.getInterstitialAdUnitId(), categoryAdapter, "medium").setAdInterval(0).setFirstAdPosition(0).build();
			list.setAdapter(nativeAdAdapter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any exception from close is caught and ignored, so teardown carries on.
		try {
			questionDb.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Adapter position of pendingCategory, passed to refreshItem when the user comes back.
	 */
	private int selectedPosition;

	@Override
	public void onResume() {
		super.onResume();
		// Runs only after openCategory has set a category. The category is reloaded in place and
		// its row refreshed, then the field is cleared so later resumes skip this.
		if (pendingCategory != null) {
			questionDb.refreshCategory(pendingCategory);


			if (list.getAdapter() != null && list.getAdapter() instanceof NativeAdAdapter) {
				((NativeAdAdapter) list.getAdapter()).refreshItem(selectedPosition);
			}
			pendingCategory = null;
		}
	}

	/**
	 * These static accessors let showResetDialog's positive listener read and replace this
	 * activity's state.
	 */
	static QuizDatabase getQuestionDb(LearnQuestCategoryAcitivty activity) {
		return activity.questionDb;
	}

	static ArrayList<QuestionCategory> getQuestionCategories(LearnQuestCategoryAcitivty activity) {
		return activity.questionCategories;
	}

	static QuestionCategoryAdapter getCategoryAdapter(LearnQuestCategoryAcitivty activity) {
		return activity.categoryAdapter;
	}

	static RecyclerView getRecyclerView(LearnQuestCategoryAcitivty activity) {
		return activity.list;
	}

	static void setQuestionCategories(LearnQuestCategoryAcitivty activity, ArrayList<QuestionCategory> categories) {
		activity.questionCategories = categories;
	}

	/**
	 * The category and index are stored inside the callback before startActivity, so the onResume
	 * after the study screen refreshes that row. countAdShow runs only when adShown is true.
	 */
	public void openCategory(final QuestionCategory category, final int index) {
		showInterstitialWithCooldown(new AdCloseCallback() {
			@Override
			public void onResult(boolean adShown) {
				pendingCategory = category;
				selectedPosition = index;

				Intent intent = new Intent(LearnQuestCategoryAcitivty.this, LearnQuestAcitivty.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("question_category", category);
				intent.putExtras(bundle);
				startActivity(intent);
				if (adShown) {
					countAdShow();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
