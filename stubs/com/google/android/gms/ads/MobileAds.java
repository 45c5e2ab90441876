// Google Mobile Ads stand-in (never fills): SDK start-up.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Called at once on the caller's thread here, not later as in Google Mobile Ads.
        if (listener != null) listener.onInitializationComplete(new InitializationStatus());
    }
}
