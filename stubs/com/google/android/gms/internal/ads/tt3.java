// Google Mobile Ads internal type stand-in: finds the package that provides custom tabs.
package com.google.android.gms.internal.ads;

import android.content.Context;

import androidx.browser.customtabs.CustomTabsClient;

public class tt3 {
    /** The custom tabs provider's package, or null when none is installed. */
    public static String a(Context context) {
        return CustomTabsClient.getPackageName(context, null);
    }
}
