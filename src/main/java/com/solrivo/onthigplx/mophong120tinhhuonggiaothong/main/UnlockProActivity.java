/*
 * Shows an upgrade screen with two selectable packages. The selection sets trialMode and the
 * action button's label. The action button starts a purchase in that mode, or, once AdHelper.isPro
 * reports pro, shows a non-cancelable congratulation dialog that leads back to MainActivity.
 * setupContent and removeAds pick the same pro or non-pro wording. Leaving without pro goes
 * through showRandomTipDialog, which rotates five tips through a stored index and then either
 * opens MainActivity or just finishes, depending on firstStart.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.rey.material.widget.FrameLayout;
import com.rey.material.widget.RelativeLayout;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.CustomTextView;

import java.util.Random;

import app.common.AdHelper;
import app.common.DialogBuilder;
import app.common.DownloadUtil;
import app.common.Preferences;

public class UnlockProActivity extends BaseActivity {

    private FrameLayout btnClose;
    private RelativeLayout rltButtonAction;
    private CustomTextView tvPackage1;
    private CustomTextView tvPackage2;
    private CustomTextView tvUnlock;
    private RelativeLayout rltProClick, rltSubClick;
    private AppCompatImageView imgCheckPro, imgCheckSub;
    /**
     * Stays false until a subscription row or its check icon is tapped. Its value at tap time is
     * what the action button passes to launchPurchase.
     */
    private boolean trialMode;
    private CustomTextView tvBtnTitle;
    private CustomTextView appContent;

    /**
     * Read once from the launching intent. It decides whether dismissing a tip dialog opens
     * MainActivity before finishing or only finishes.
     */
    private boolean firstStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both flags are assigned before super.onCreate runs, so any use of them in the base
        // class's onCreate already sees false.
        bannerEnabled = false;
        interstitialEnabled = false;
        super.onCreate(savedInstanceState);
        // Both the intent and its extras are checked, because getExtras returns null when nothing
        // was attached. A missing "first_start" key gives false from Bundle.getBoolean.
        if (getIntent() != null &&  getIntent().getExtras() != null) {
            firstStart = getIntent().getExtras().getBoolean("first_start");
        }
        // The layout must be set before findViews, and findViews must run before setupContent and
        // setClickListeners, since both of those dereference the view fields it fills.
        setContentView(R.layout.open_unlock_vip);
        setupExtras();
        findViews();
        setupContent();
        setClickListeners();
    }

    private void setupExtras() {

    }

    private void setClickListeners() {
        rltButtonAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pro status is checked again on every tap rather than cached, so a purchase
                // completed while this screen is open turns the button into the continue path.
                if (AdHelper.isPro(UnlockProActivity.this)) {
                    new DialogBuilder.Builder(UnlockProActivity.this)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setTitle("Chúc mừng bạn")
                            .setMessage("Chúc mừng bạn đã nâng cấp thành công và mở khoá tất cả các tính năng cao cấp của ứng dụng. Chúng tôi sẽ khởi động lại ứng dụng để bạn sử dụng được tất cả các tính năng cao cấp. Chúc bạn thi thật tốt và an toàn trên mọi chặng đường.")
                            .setPositiveText(getString(R.string.text_ok))
                            .onPositive(new DialogBuilder.ConfirmListener() {
                                @Override
                                public void onClick() {
                                    Intent intentss = new Intent(UnlockProActivity.this, MainActivity.class);
                                    // With CLEAR_TOP, if MainActivity is already in the task, the
                                    // activities above it are removed, this screen included, and
                                    // the existing MainActivity is brought to the front.
                                    intentss.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intentss);
                                }
                            })
                            .show();
                } else {
                    // The mode comes from whichever package row was last selected. Without any
                    // selection it is false, the one-time purchase.
                    if (trialMode) {
                        launchPurchase(true);
                    } else {
                        launchPurchase(false);
                    }
                }
            }
        });
        // The row and its check icon carry identical handlers, so tapping either selects the
        // one-time package, marks its icon with the selected theme colour and resets the other
        // icon to normal.
        rltProClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trialMode = false;
                imgCheckPro.setImageResource(R.drawable.ic_settting_check);
                imgCheckPro.setColorFilter(DownloadUtil.resolveThemeAttr(UnlockProActivity.this, R.attr.color_control_selected));
                imgCheckSub.setImageResource(R.drawable.ic_uncheck);
                imgCheckSub.setColorFilter(DownloadUtil.resolveThemeAttr(UnlockProActivity.this, R.attr.color_control_normal));
                if (trialMode) {
                    tvBtnTitle.setText("Bắt đầu dùng thử miễn phí");
                } else {
                    tvBtnTitle.setText("Mở khoá toàn bộ tính năng");
                }
            }
        });
        imgCheckPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trialMode = false;
                imgCheckPro.setImageResource(R.drawable.ic_settting_check);
                imgCheckPro.setColorFilter(DownloadUtil.resolveThemeAttr(UnlockProActivity.this, R.attr.color_control_selected));
                imgCheckSub.setImageResource(R.drawable.ic_uncheck);
                imgCheckSub.setColorFilter(DownloadUtil.resolveThemeAttr(UnlockProActivity.this, R.attr.color_control_normal));
                if (trialMode) {
                    tvBtnTitle.setText("Bắt đầu dùng thử miễn phí");
                } else {
                    tvBtnTitle.setText("Mở khoá toàn bộ tính năng");
                }
            }
        });

        // Mirrors the one-time handlers: tapping the subscription row or its icon sets trialMode
        // to true, which switches the button label to the free-trial text.
        rltSubClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trialMode = true;
                imgCheckSub.setImageResource(R.drawable.ic_settting_check);
                imgCheckSub.setColorFilter(DownloadUtil.resolveThemeAttr(UnlockProActivity.this, R.attr.color_control_selected));
                imgCheckPro.setImageResource(R.drawable.ic_uncheck);
                imgCheckPro.setColorFilter(DownloadUtil.resolveThemeAttr(UnlockProActivity.this, R.attr.color_control_normal));
                if (trialMode) {
                    tvBtnTitle.setText("Bắt đầu dùng thử miễn phí");
                } else {
                    tvBtnTitle.setText("Mở khoá toàn bộ tính năng");
                }
            }
        });
        imgCheckSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trialMode = true;
                imgCheckSub.setImageResource(R.drawable.ic_settting_check);
                imgCheckSub.setColorFilter(DownloadUtil.resolveThemeAttr(UnlockProActivity.this, R.attr.color_control_selected));
                imgCheckPro.setImageResource(R.drawable.ic_uncheck);
                imgCheckPro.setColorFilter(DownloadUtil.resolveThemeAttr(UnlockProActivity.this, R.attr.color_control_normal));
                if (trialMode) {
                    tvBtnTitle.setText("Bắt đầu dùng thử miễn phí");
                } else {
                    tvBtnTitle.setText("Mở khoá toàn bộ tính năng");
                }
            }
        });
        // When not pro, closing does not finish directly. The screen ends only after the user
        // confirms the tip dialog.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AdHelper.isPro(UnlockProActivity.this)) {
                    if (AdHelper.isPro(UnlockProActivity.this)) {
                        new DialogBuilder.Builder(UnlockProActivity.this)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setTitle("Chúc mừng bạn")
                                .setMessage("Chúc mừng bạn đã nâng cấp thành công và mở khoá tất cả các tính năng cao cấp của ứng dụng. Chúng tôi sẽ khởi động lại ứng dụng để bạn sử dụng được tất cả các tính năng cao cấp. Chúc bạn thi thật tốt và an toàn trên mọi chặng đường.")
                                .setPositiveText(getString(R.string.text_ok))
                                .onPositive(new DialogBuilder.ConfirmListener() {
                                    @Override
                                    public void onClick() {
                                        Intent intentss = new Intent(UnlockProActivity.this, MainActivity.class);
                                        intentss.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intentss);
                                    }
                                })
                                .show();
                    }
                } else {
                    showRandomTipDialog();
                }
            }
        });
        // Shares the close path for non-pro users. setupContent and removeAds hide this view once
        // pro, so in practice it is only tappable before upgrading.
        tvUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRandomTipDialog();
            }
        });
    }

    private void findViews() {
        btnClose = findViewById(R.id.btnClose);
        rltButtonAction = findViewById(R.id.rltButtonAction);
        tvPackage1 = findViewById(R.id.tvPackage1);
        tvPackage2 = findViewById(R.id.tvPackage2);
        tvUnlock = findViewById(R.id.tvUnlock);
        rltProClick = findViewById(R.id.rltProClick);
        rltSubClick = findViewById(R.id.rltSubClick);
        imgCheckPro = findViewById(R.id.imgCheckPro);
        imgCheckSub = findViewById(R.id.imgCheckSub);
        tvBtnTitle = findViewById(R.id.tvBtnTitle);
        appContent = findViewById(R.id.app_content);
    }

    private void setupContent() {
        styleButton(btnClose);
        // Highlight the price inside each package description
        String availablePackage1 = "Mua 1 lần và mãi mãi: 29.999đ (chỉ bằng giá 1 tô phở) sử dụng tất cả các tính năng.";
        SpannableString spannablePackage1 = new SpannableString(availablePackage1);
        // Characters 22 up to 29 (end exclusive) are the seven characters of "29.999đ", counting
        // each accented letter as one char, so the colour and bold cover only the price.
        spannablePackage1.setSpan(new ForegroundColorSpan(Color.parseColor("#419C45")), 22, 29, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannablePackage1.setSpan(new StyleSpan(Typeface.BOLD), 22, 29, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvPackage1.setText(spannablePackage1);

        String availablePackage2 = "3 ngày dùng thử miễn phí: Sau giai đoạn dùng thử 49.999đ/năm. Huỷ bất cứ lúc nào.";
        SpannableString spannablePackage2 = new SpannableString(availablePackage2);
        // Characters 49 up to 56 cover the seven characters of "49.999đ", stopping before "/năm".
        // Changing any earlier word shifts this range.
        spannablePackage2.setSpan(new ForegroundColorSpan(Color.parseColor("#419C45")), 49, 56, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannablePackage2.setSpan(new StyleSpan(Typeface.BOLD), 49, 56, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvPackage2.setText(spannablePackage2);

        // Pro users get the continue label and no tvUnlock, and the header congratulates them.
        // Everyone else sees the unlock wording. INVISIBLE keeps tvUnlock's layout space, so the
        // screen does not shift.
        if (AdHelper.isPro(this)) {
            tvBtnTitle.setText("Tiếp tục sử dụng ứng dụng");
            tvUnlock.setVisibility(View.INVISIBLE);
            appContent.setText("Chúc mừng bạn đã mở khoá thành công toàn bộ các tính năng cao cấp dưới đây.");
        } else {
            appContent.setText("Mở khoá tất cả các tính năng");
            tvBtnTitle.setText("Mở khoá toàn bộ tính năng");
            tvUnlock.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void removeAds() {
        super.removeAds();
        Toast.makeText(this, "Chúc mừng bạn đã nâng cấp thành công và mở khoá tất cả các tính năng cao cấp của ứng dụng.", Toast.LENGTH_LONG).show();
        if (AdHelper.isPro(this)) {
            tvBtnTitle.setText("Tiếp tục sử dụng ứng dụng");
            tvUnlock.setVisibility(View.INVISIBLE);
            appContent.setText("Chúc mừng bạn đã mở khoá thành công toàn bộ các tính năng cao cấp dưới đây.");
        } else {
            appContent.setText("Mở khoá tất cả các tính năng");
            tvBtnTitle.setText("Mở khoá toàn bộ tính năng");
            tvUnlock.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The index kept under "key_dialog" is the tip shown last time. The loop draws until it gets a
     * different index in 0 to 4 and stores it before building the dialog, so two calls in a row
     * never show the same tip.
     */
    public void showRandomTipDialog() {
        boolean picked = false;
        int tipIndex = Preferences.getInt("key_dialog");
        String TITLE = "";
        String MESSAGE = "";
        // Pick a tip different from the one shown last time and remember it
        while (!picked) {
            // A fresh Random is created on each draw. Taking the value modulo 5 maps it to a tip
            // index. For example, with stored index 2, a draw of 73 gives 3, which is accepted,
            // saved and shown. A draw of 57 gives 2, so the loop tries again. If the stored value
            // lies outside 0 to 4, the first draw always passes.
            int randomNumber = new Random().nextInt(100000);
            int positionDialog = randomNumber % 5;
            if (tipIndex != positionDialog) {
                picked = true;
                tipIndex = positionDialog;
                Preferences.putInt("key_dialog", positionDialog);
            }
        }
        // Each index from 0 to 4 has a title and message. Since positionDialog is always in that
        // range, one branch always fills both strings before the dialog is shown.
        if (tipIndex == 0) {
            TITLE = "Sử dụng không đầy đủ các tính năng";
            MESSAGE = "Bạn ơi học bằng lái xe cả chục triệu tiếc gì vài chục ngàn ủng hộ phần mềm của chúng tôi. Trong quá trình bạn học sẽ có quảng cáo xuất hiện do chúng tôi cũng cần phải duy trì cuộc sống. Chúng tôi rất xin lỗi về sự bất tiện này!";
        } else if (tipIndex == 1) {
            TITLE = "Quảng cáo có thể xuất hiện";
            MESSAGE = "Chúng tôi rất xin lỗi bạn nếu như quảng cáo xuất hiện và làm bạn mất tập trung trong quá trình học tập. Chúng tôi làm việc và làm ra ứng dụng nhưng cũng cần ăn, cần uống, cần phải duy trì cuộc sống nên rất xin lỗi nếu điều này làm phiền đến bạn mong bạn không đánh giá thấp những nỗ lực và cố gắng của chúng tôi.";
        } else if (tipIndex == 2) {
            TITLE = "Tải video để học ngoại tuyến";
            MESSAGE = "Bạn sẽ không tải video để học ngoại tuyến được và không sử dụng được 1 số tính năng cao cấp của ứng dụng. Sẽ có quảng cáo xuất hiện trong quá trình học. Chúng tôi rất xin lỗi về sự bất tiện này!";
        } else if (tipIndex == 3) {
            TITLE = "Tạo đề thi ngẫu nhiên như thật";
            MESSAGE = "Bạn sẽ không tạo được đề thi ngẫu nhiên giống như thi thật và không sử dụng được 1 số tính năng cao cấp của ứng dụng. Sẽ có quảng cáo xuất hiện trong quá trình học. Chúng tôi rất xin lỗi về sự bất tiện này!";
        } else if (tipIndex == 4) {
            TITLE = "Hiển thị điểm dừng 5,4,3,2,1";
            MESSAGE = "Video sẽ không dừng đúng tại thời điểm 5,4,3,2,1 điểm và bạn không sử dụng được 1 số tính năng cao cấp của ứng dụng. Sẽ có quảng cáo xuất hiện trong quá trình học. Chúng tôi rất xin lỗi về sự bất tiện này!";
        }
        // Both dialogs finish this activity on confirm. On a first start, MainActivity is started
        // first, so the user lands there rather than on whatever was below this screen.
        if (firstStart) {
            new DialogBuilder.Builder(this)
                    .setTitle(TITLE)
                    .setMessage(MESSAGE)
                    .setPositiveText(getString(R.string.text_ok))
                    .onPositive(new DialogBuilder.ConfirmListener() {
                        @Override
                        public void onClick() {
                            Intent intent = new Intent(UnlockProActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    })
                    .show();
        } else {
            new DialogBuilder.Builder(this)
                    .setTitle(TITLE)
                    .setMessage(MESSAGE)
                    .setPositiveText(getString(R.string.text_ok))
                    .onPositive(new DialogBuilder.ConfirmListener() {
                        @Override
                        public void onClick() {
                            finish();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
