/*
 * Static helpers for ad gating, native ad rendering, screen measurement and two question-image
 * dialogs. Ad display is gated by an isPro flag in the SharedPreferences file "carlicense" and by
 * usage counts read from QuizDatabase. shouldShowAd and canExitDirectly combine these, and
 * unlockPro sets the flag they read. populateNativeAdView binds a NativeAd onto a NativeAdView
 * whose children come from the app layout. The two dialog methods share one layout and one sizing
 * rule, and each loads a per-question image from the cache folder or from the question's image
 * URI.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.learnquestion.LearnQuestAcitivty;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.BaseActivity;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionCategory;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.model.QuestionVideo;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.CustomButton;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util.CustomTextView;

import java.io.File;

import quiz.data.QuizDatabase;
import com.squareup.picasso.Picasso;

public class AdHelper {

    /**
     * Asks the context's WindowManager for default-display metrics, so any Context works, not just
     * an Activity.
     */
    private static DisplayMetrics getScreenMetrics(Context context){

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);

        return dm;
    }
    public static int getScreenWidth(Context context) {
        return getScreenMetrics(context).widthPixels;
    }

    /**
     * The int cast truncates rather than rounds: 1.5 dp at density 2.625 gives 3.9375, returned as
     * 3.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
    /**
     * Adds 0.5 but keeps the float, so nothing is rounded here. For example, 10 dp at density 2.0
     * returns 20.5, and a caller that casts to int gets 20.
     */
    public static float dpToPxFloat(Resources resource, float dp)
    {
        return dp * resource.getDisplayMetrics().density + 0.5f;
    }
    /**
     * Uses scaledDensity so the user's font-size setting is applied: 14 sp at scaledDensity 3.0
     * gives 42.0.
     */
    public static float spToPx(Resources resource, float sp)
    {
        return sp * resource.getDisplayMetrics().scaledDensity;

    }

    /**
     * Mutable static, shared by every caller in the process; canExitDirectly reads it before any
     * database work.
     */
    public static boolean adsEnabled = true;
    public static int adIntervalSeconds = 60;
    /**
     * Fixed array of Vietnamese tip sentences. The reference is final, but its elements can still
     * be reassigned.
     */
    public static final String[] tips = new String[] {
            "Dừng đèn đỏ - chứng tỏ văn minh.", "Muốn nhanh thì phải từ từ - Đi thong thả cho đỡ vất vả.", "Xe không có thắng – chạy thẳng vào hòm."
            , "Miếng cồn khởi nguồn tai nạn.", "Đi đúng làn, thấy thật an nhàn.", "Ý thức là ở trong ta, chấp hành đội mũ mẹ cha an lòng.",
            "Đua xe đường phố là bố tử thần.", "Chạy nhanh thắng gấp, nằm sấp như chơi.", "Có văn hóa giao thông là sống vì cộng đồng.",
            "Đi đúng đường, nhường đúng lối, không cần vội, vui tới nhà.", "Nhường nhau không phải là hèn - Nhường nhau để khỏi lách, lèn, kẹt xe.",
            "Phía trước tay lái là sự sống. Hãy lái xe bằng cả trái tim.", "Ý thức là ở trong ta, chấp hành đội mũ mẹ cha an lòng",
        "Hãy kể cho tôi cách bạn tham gia giao thông, tôi sẽ nói cho bạn biết bạn là người thế nào.",
        "Nhường nhau không phải là hèn - Nhường nhau để khỏi lách, lèn, kẹt xe.",
        "An toàn giao thông – hạnh phúc của mọi người, mọi nhà.",
        "Trẻ em trên 6 tuổi phải đội mũ bảo hiểm đúng quy định khi tham gia giao thông bằng xe mô tô, xe gắn máy, xe đạp điện.",
        "Đội mũ bảo hiểm đúng quy định khi đi mô tô, xe gắn máy, xe đạp điện.",
        "An toàn giao thông là không tai nạn.",
        "Xi-nhan không phải là hâm, Xi-nhan để khỏi bị đâm vỡ đèn",
        "Sử dụng còi xe chính là thể hiện phong cách của chủ xe",
        "Tính mạng con người nằm trong cách chúng ta điều khiển phương tiện giao thông",
        "An toàn giao thông? Nói không với bia rượu",
        "Đội mũ bảo hiểm giảm được 80% tỷ lệ chấn thương sọ não.",
        "Hãy chung tay góp phần xây dựng một đất nước không có tai nạn giao thông",
        "Hãy thể hiện mình là người có văn hóa khi tham gia giao thông.",
        "Đèn đỏ qua rồi lại đến, sinh mạng không có lần hai", "Nhanh một phút, chậm cả đời.",
        "Vững bước tới trường, đi đúng phần đường là an toàn nhất",
        "Chậm lại vài giây, hơn gây tai nạn.", "Trẻ em như búp trên cành, giao thông đội mũ an lành cho con",
        "Thay đổi văn hóa giao thông - bắt đầu từ chính bạn.", "Đi trên đường nên nhường nhịn nhau.", "Đi đúng chiều gặp nhiều may mắn."};
    /**
     * Returns true only for a non-pro user past one of two usage thresholds. For example, 16
     * answered test questions gives true, while 15 answered with 10 selected gives false, because
     * both checks are strict greater-than.
     */
    public static boolean shouldShowAd(Context context) {
        if (context == null) return false; // ✅ Tránh lỗi nếu context null
        // Checked before the database is opened, so pro users never trigger the two count queries.
        if (isPro(context)) return false;

        // A fresh QuizDatabase is opened on every call and closed right after both counts are
        // read.
        QuizDatabase quizDatabase = new QuizDatabase(context);
        int answeredTestQuests = quizDatabase.countAnsweredTestQuests();
        int selectedQuestions = quizDatabase.countTimeSelectedQuestions();
        // Any exception from close is swallowed so the counts already read still decide the
        // result.
        try {
            quizDatabase.close();
        }catch (Exception e){

        }
        if (answeredTestQuests > 15 || selectedQuestions > 10) return true;

        return false;
    }
    /**
     * Reads the same "carlicense" preferences file and "isPro" key that unlockPro writes. It
     * defaults to false when the key has never been written.
     */
    public static boolean isPro(Context mActivity){
        return mActivity.getSharedPreferences("carlicense",Context.MODE_PRIVATE).getBoolean("isPro",false);
    }
    /**
     * Back on the home screen closes the app at once when no exit ad applies: ads off, a pro user,
     * or a user who has not yet reached the ad thresholds of shouldShowAd.
     */
    public static boolean canExitDirectly(Context context) {
        // Short-circuit order matters: when adsEnabled is false, shouldShowAd and its database
        // queries are skipped.
        return !adsEnabled || !shouldShowAd(context);
    }
    public static boolean isRated(Context context){
        // Defaults to false until something stores "isRated" in the "carlicense" file.
        return context.getSharedPreferences("carlicense",Context.MODE_PRIVATE).getBoolean("isRated",false);
    }

    /**
     * Registers each asset view on the NativeAdView, fills it from the NativeAd, and only then
     * calls setNativeAd. Missing text assets become INVISIBLE so they keep their space, while a
     * missing icon becomes GONE and collapses. The casts require the layout to use CustomTextView
     * for the text assets, CustomButton for the call to action and RatingBar for the stars; any
     * other type throws ClassCastException.
     */
    public static void populateNativeAdView(NativeAd nativeAd, com.google.android.gms.ads.nativead.NativeAdView unifiedNativeAdView) {
        // The media view is optional: layouts without R.id.ad_media skip setMediaView, and the
        // later media block is then skipped too.
        if(unifiedNativeAdView.findViewById(R.id.ad_media) != null) {
            // Set the media view.
            unifiedNativeAdView.setMediaView((MediaView) unifiedNativeAdView.findViewById(R.id.ad_media));
        }
        // Set other ad assets.
        unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.ad_headline));
        unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.ad_body));
        unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.ad_call_to_action));
        unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.ad_app_icon));
        unifiedNativeAdView.setPriceView(unifiedNativeAdView.findViewById(R.id.ad_price));
        unifiedNativeAdView.setStarRatingView(unifiedNativeAdView.findViewById(R.id.ad_stars));
        unifiedNativeAdView.setStoreView(unifiedNativeAdView.findViewById(R.id.ad_store));
        unifiedNativeAdView.setAdvertiserView(unifiedNativeAdView.findViewById(R.id.ad_advertiser));

        // Tint the filled rating stars.
        RatingBar ratingBar = unifiedNativeAdView.findViewById(R.id.ad_stars);
        if(ratingBar != null)
        {
            // Layer index 2 of a RatingBar progress LayerDrawable is the filled-progress layer, so
            // only filled stars get the colour filter.
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            if (stars != null)
            {
                stars.getDrawable(2).setColorFilter(Color.parseColor("#FAA618"), PorterDuff.Mode.SRC_ATOP);
            }
        }


        // The headline view is never hidden. If the ad has no headline, the layout's existing text
        // stays.
        if((unifiedNativeAdView.getHeadlineView() != null) && (nativeAd.getHeadline() != null))
            ((CustomTextView) unifiedNativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        if(unifiedNativeAdView.getMediaView() != null)
        {
            if(unifiedNativeAdView.getMediaView() != null)
               unifiedNativeAdView.getMediaView().setMediaContent(nativeAd.getMediaContent());
            if(unifiedNativeAdView.getMediaView() != null)
                unifiedNativeAdView.getMediaView().setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // INVISIBLE rather than GONE keeps the body's space, so the other assets do not shift when
        // the body is missing.
        if (nativeAd.getBody() == null)
        {
            if(unifiedNativeAdView.getBodyView() != null)
                unifiedNativeAdView.getBodyView().setVisibility(View.INVISIBLE);
        }
        else
        {
            if(unifiedNativeAdView.getBodyView() != null)
                unifiedNativeAdView.getBodyView().setVisibility(View.VISIBLE);
            if(unifiedNativeAdView.getBodyView() != null)
                ((CustomTextView) unifiedNativeAdView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null)
        {
            if(unifiedNativeAdView.getCallToActionView() != null)
                unifiedNativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
        }
        else
        {
            if(unifiedNativeAdView.getCallToActionView() != null)
                unifiedNativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
            if(unifiedNativeAdView.getCallToActionView() != null)
                ((CustomButton) unifiedNativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // The icon is the one asset set to GONE when absent, so the layout closes the gap it
        // leaves.
        if (nativeAd.getIcon() == null)
        {
            if(unifiedNativeAdView.getIconView() != null)
                unifiedNativeAdView.getIconView().setVisibility(View.GONE);
        }
        else
        {
            if(unifiedNativeAdView.getIconView() != null)
                ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            if(unifiedNativeAdView.getIconView() != null)
                unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null)
        {
            if(unifiedNativeAdView.getPriceView() != null)
                unifiedNativeAdView.getPriceView().setVisibility(View.INVISIBLE);
        }
        else
        {
            if(unifiedNativeAdView.getPriceView() != null)
                unifiedNativeAdView.getPriceView().setVisibility(View.VISIBLE);
            if(unifiedNativeAdView.getPriceView() != null)
                ((CustomTextView) unifiedNativeAdView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null)
        {
            if(unifiedNativeAdView.getStoreView() != null)
                unifiedNativeAdView.getStoreView().setVisibility(View.INVISIBLE);
        }
        else
        {
            if(unifiedNativeAdView.getStoreView() != null)
                unifiedNativeAdView.getStoreView().setVisibility(View.VISIBLE);
            if(unifiedNativeAdView.getStoreView() != null)
                ((CustomTextView) unifiedNativeAdView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null)
        {
            if(unifiedNativeAdView.getStarRatingView() != null)
                unifiedNativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);
        }
        else {
            // getStarRating returns a Double, which floatValue narrows for RatingBar.setRating.
            if(unifiedNativeAdView.getStarRatingView() != null)
                ((RatingBar) unifiedNativeAdView.getStarRatingView()).setRating(
                   nativeAd.getStarRating().floatValue());
            if(unifiedNativeAdView.getStarRatingView() != null)
                unifiedNativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null)
        {
            if(unifiedNativeAdView.getAdvertiserView() != null)
                unifiedNativeAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
        }
        else {
            if(unifiedNativeAdView.getAdvertiserView() != null)
                ((CustomTextView) unifiedNativeAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            if(unifiedNativeAdView.getAdvertiserView() != null)
                unifiedNativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Called after every asset view is registered and filled, so the ad SDK sees the complete
        // view when it attaches the ad.
        unifiedNativeAdView.setNativeAd(nativeAd);

        if (nativeAd.getMediaContent() != null) {
            com.google.android.gms.ads.VideoController videoController = nativeAd.getMediaContent().getVideoController();

            // Only media that actually carries video gets lifecycle callbacks; image-only ads skip
            // this.
            if (videoController != null && videoController.hasVideoContent()) {

                videoController.setVideoLifecycleCallbacks(new com.google.android.gms.ads.VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
            }
        }
    }

    /**
     * commit writes to storage synchronously on the calling thread before returning. After that,
     * isPro and shouldShowAd report the user as pro.
     */
    public static void unlockPro(Context mActivity){
        SharedPreferences.Editor editor = mActivity.getSharedPreferences("carlicense",Context.MODE_PRIVATE).edit();
        editor.putBoolean("isPro",true);
        editor.commit();
    }
    /**
     * Shows a cancelable, centred tip dialog with the question's answer image, an OK button that
     * closes it and a learn button. The learn button passes through the host activity's
     * interstitial cooldown, then opens LearnQuestAcitivty. The activity must be a BaseActivity,
     * or the learn click throws ClassCastException.
     */
    public static void showLearnQuestionDialog(final AppCompatActivity activity, final QuestionVideo question) {
        final Dialog dialog;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.layout_tip_question);


        dialog.getWindow().setGravity(Gravity.CENTER);
        // Portrait spans the full width. Landscape uses two thirds of the longer screen side: on a
        // 1920x1080 display, 2 * 1920 / 3 gives a width of 1280.
        if (DownloadUtil.isPortrait(activity))
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        else {
            try {
                int longerSide = (DownloadUtil.getScreenWidth(activity)
                        < DownloadUtil.getScreenHeight(activity)) ? DownloadUtil
                        .getScreenHeight(activity) : DownloadUtil
                        .getScreenWidth(activity);
                dialog.getWindow().setLayout(2 * longerSide / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
            } catch (Exception ex) {

                // If the screen measurement throws, the dialog falls back to sizing around its
                // content.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }


        final ImageView imgAnswerDes = dialog.findViewById(R.id.imgDesAnswer);
        if (imgAnswerDes != null) {
            // The cached file name embeds the question id, so id 12 looks for TH12.webp under
            // cacheDir/img_app/doneimg. If that file is missing, the image is fetched from the
            // question's own image URI instead.
            File imgFile = new  File(activity.getCacheDir().toString() + "/img_app/doneimg/TH" + question.getId() + ".webp");
            if (imgFile.exists()) {
                Picasso.with(activity).load(Uri.fromFile(imgFile)).into(imgAnswerDes);
            } else
                Picasso.with(activity).load(Uri.parse(question.getImage())).into(imgAnswerDes);
        }

        final CustomTextView btnOK = dialog.findViewById(R.id.btn_ok);
        final CustomTextView btnLearn = dialog.findViewById(R.id.btn_learn);
        // The isShowing guard keeps repeated taps from dismissing a dialog that is already closed.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog.cancel();
                }

            }
        });
        btnLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               ((BaseActivity) activity).showInterstitialWithCooldown(new BaseActivity.AdCloseCallback() {
                   @Override
                   public void onResult(boolean closedByUser) {
                       // This runs after the interstitial flow ends, whether or not an ad was
                       // shown. It reads the question's category from a new QuizDatabase and sends
                       // both parcelables to LearnQuestAcitivty under "question_category" and
                       // "question".
                       QuestionCategory currentQuestionCategory = new QuizDatabase(activity).getQuestionCategory(question.getCategoryID());
                       Intent intent = new Intent(activity, LearnQuestAcitivty.class);
                       Bundle bundle = new Bundle();
                       bundle.putParcelable("question_category", currentQuestionCategory);
                       bundle.putParcelable("question", question);
                       intent.putExtras(bundle);
                       activity.startActivity(intent);
                       if (dialog != null && dialog.isShowing()) {
                           dialog.dismiss();
                           dialog.cancel();
                       }
                       // Only an ad the user actually closed is counted toward the activity's ad
                       // tally.
                       if(closedByUser)
                           ((BaseActivity) activity).countAdShow();
                   }
               });
               }
        });
         dialog.show();
    }
    /**
     * Reuses the tip-question layout and sizing, but shows the ln_done row with a single Done
     * button. The OK/learn row is made INVISIBLE, so it still reserves its space.
     */
    public static void showAnswerDoneDialog(final AppCompatActivity activity, final QuestionVideo question) {
        final Dialog dialog;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.layout_tip_question);


        dialog.getWindow().setGravity(Gravity.CENTER);
        if (DownloadUtil.isPortrait(activity))
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        else {
            try {
                int longerSide = (DownloadUtil.getScreenWidth(activity)
                        < DownloadUtil.getScreenHeight(activity)) ? DownloadUtil
                        .getScreenHeight(activity) : DownloadUtil
                        .getScreenWidth(activity);
                dialog.getWindow().setLayout(2 * longerSide / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
            } catch (Exception ex) {

                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        final LinearLayout lnDone = dialog.findViewById(R.id.ln_done);
        final LinearLayout lnOKCancel = dialog.findViewById(R.id.lnOKCancel);
        // Both rows must exist in layout_tip_question; if either id is missing, findViewById
        // returns null and this line throws.
        lnDone.setVisibility(View.VISIBLE);
        lnOKCancel.setVisibility(View.INVISIBLE);
        final ImageView imgAnswerDes = dialog.findViewById(R.id.imgDesAnswer);
        if (imgAnswerDes != null) {
            File imgFile = new  File(activity.getCacheDir().toString() + "/img_app/doneimg/TH" + question.getId() + ".webp");
            if (imgFile.exists()) {
                Picasso.with(activity).load(Uri.fromFile(imgFile)).into(imgAnswerDes);
            } else
                Picasso.with(activity).load(Uri.parse(question.getImage())).into(imgAnswerDes);
        }

        final CustomTextView btnDone = dialog.findViewById(R.id.btn_done);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog.cancel();
                }

            }
        });
        dialog.show();
    }
    /**
     * Each ad unit getter returns one fixed string, so every caller gets the same id for that ad
     * format.
     */
    public static String getInterstitialAdUnitId() {
        return "YOUR_INTERSTITIAL_AD_UNIT_ID";
    }
    public static String getBannerAdUnitId() {
        return "YOUR_BANNER_AD_UNIT_ID";
    }
    public static String getAppOpenAdUnitId() {
        return "YOUR_APP_OPEN_AD_UNIT_ID";
    }
    public static String getRewardedAdUnitId() {
        return "YOUR_REWARDED_AD_UNIT_ID";
    }
    public static String getNativeAdUnitId() {
        return "YOUR_NATIVE_AD_UNIT_ID";
    }
}
