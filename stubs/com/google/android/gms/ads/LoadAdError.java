// Google Mobile Ads stand-in (never fills): the error every load reports.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }

    /** Reports "no fill" to a load callback on the main looper, as an ad service does. */
    public static void postNoFill(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(new LoadAdError("No fill: ads are a stand-in"));
            }
        });
    }

    public interface Callback {
        void onFailed(LoadAdError error);
    }
}
