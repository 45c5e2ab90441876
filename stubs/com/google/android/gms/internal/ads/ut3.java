// Google Mobile Ads internal type stand-in: hands o00 the custom tabs client once bound.
package com.google.android.gms.internal.ads;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

public class ut3 extends CustomTabsServiceConnection {
    private final o00 owner;

    public ut3(o00 owner, Object unused) {
        this.owner = owner;
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        owner.c(client);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        owner.d();
    }
}
