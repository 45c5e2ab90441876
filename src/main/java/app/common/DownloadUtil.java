/*
 * Formatting and device helpers for downloads: speed and ETA strings from string resources, screen
 * size and orientation, dp conversion and theme lookup. getVideoUrl picks a random server base for
 * each video id through JNIUtil and stores it encrypted in Preferences under "video_link_<id>".
 * Later calls decrypt the stored value, so each id keeps the same server. getDoneImageUrl derives
 * the image archive URL from the URL for id 1.
 */
package app.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.R;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.JNIUtil;

import java.text.DecimalFormat;
import java.util.Random;

public final class DownloadUtil {

    /**
     * resolveRefs is true, so references are followed to the final value. If the theme lacks the
     * attribute, data keeps its initial 0.
     */
    public static int resolveThemeAttr(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(attr, typedValue, true);

        return typedValue.data;
    }

    @NonNull
    public static String formatDownloadSpeed(@NonNull Context context, long speedInBps) {

        if(speedInBps < 0)
            return "";

        double speedInKbps = speedInBps/1000.0;
        double speeedInMbps = speedInKbps/1000.0;
        DecimalFormat decimalFormat2Digits = new DecimalFormat(".##");

        if(speeedInMbps >= 1.0)
            return context.getString(R.string.download_speed_mb, decimalFormat2Digits.format(speeedInMbps));
        else if (speedInKbps >= 1.0)
            return context.getString(R.string.download_speed_kb, decimalFormat2Digits.format(speedInKbps));
        else
            return context.getString(R.string.download_speed_bytes, speedInBps);
    }
    @NonNull
    public static String formatEtaTime(@NonNull Context context, long etaInMilliSeconds) {

        if(etaInMilliSeconds < 0)
            return "";

        int seconds = (int) (etaInMilliSeconds / 1000);
        long hours = seconds / 3600;
        seconds -= hours * 3600;
        long minutes = seconds / 60;
        seconds -= minutes * 60;

        if(hours>0)
            return context.getString(R.string.download_eta_hrs, hours, minutes, seconds);
        else if (minutes > 0)
            return context.getString(R.string.download_eta_min, minutes, seconds);
        else
            return context.getString(R.string.download_eta_sec, seconds);
    }

    public static int getScreenHeight(FragmentActivity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }
    public static int getScreenWidth(FragmentActivity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    /**
     * Requests the id 1 video URL and swaps its "/DoneVideo/1.mp4" tail for "/doneimg.zip". If
     * that segment is absent, the URL is returned unchanged.
     */
    public static String getDoneImageUrl(Context context) {
        return getVideoUrl(context, 1).replace("/DoneVideo/1.mp4", "/doneimg.zip");
    }

    /**
     * A null stored value and an empty one both pick a server index from 0 to 5, store it
     * encrypted and use it unencrypted. Otherwise the stored value is decrypted. The id is then
     * appended, so id 7 yields base + "7.mp4".
     */
    public static String getVideoUrl(Context context, int id) {
        String baseUrl = "";

        if (Preferences.getString("video_link_" + id) == null) {
            String url = JNIUtil.getServer(context, new Random().nextInt(6));
            try {
                Preferences.putString("video_link_" + id, CipherUtil.encrypt(JNIUtil.apiKey(context), url));
            } catch (Exception ex) {
            }
            baseUrl = url;
        } else {
            String url = "";
            if (!Preferences.getString("video_link_" + id).isEmpty()) {
                try {
                    url = CipherUtil.decrypt(JNIUtil.apiKey(context), Preferences.getString("video_link_" + id));
                } catch (Exception e) {

                }
            } else {
                url = JNIUtil.getServer(context, new Random().nextInt(6));
                try {
                    Preferences.putString("video_link_" + id, CipherUtil.encrypt(JNIUtil.apiKey(context), url));
                } catch (Exception ex) {
                }
            }
            baseUrl = url;
        }
        return baseUrl + id + ".mp4";
    }
    /**
     * Any orientation other than landscape, including undefined, counts as portrait.
     */
    public static boolean isPortrait(Context context){
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
    /**
     * This method converts density independent pixels to device specific pixels.
     *
     * @param context      Context to get resources and device specific display metrics
     * @param dp  The value in dp that will be converted into pixels
     * @return The rounded pixel value equivalent to the dp value
     */
    public static int dpToPx(Context context, int dp) {
        // Rounds rather than truncates: densityDpi 480 divided by 160 is 3.0, so 8 dp gives 24 px.
        return Math.round(dp * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }
}
