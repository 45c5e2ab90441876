/*
 * Manages a Custom Tabs connection for an activity. b binds the custom tabs service of the package
 * named by tt3.a, c records the connected client, warms it up and notifies the optional m00
 * listener, and a lazily creates one shared session from that client. d drops the client and
 * session but keeps the service connection, while f unbinds that connection and clears all three.
 * Until c has stored a client, a returns null. g separately checks whether that same package owns
 * the default handler for web links.
 */
package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class o00 {
    @Nullable
    private CustomTabsClient b;

    @Nullable
    private CustomTabsServiceConnection c;

    @Nullable
    private CustomTabsSession a;

    @Nullable
    private m00 d;

    // True when the default handler for web links belongs to the custom tabs provider package.
    public static boolean g(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        ResolveInfo resolveActivity = packageManager.resolveActivity(intent, 0);
        List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (queryIntentActivities == null || resolveActivity == null) {
            return false;
        }
        // Only the entry whose class name matches the resolved default activity decides the
        // answer; if none matches, the result is false.
        for (int i = 0; i < queryIntentActivities.size(); i++) {
            ResolveInfo resolveInfo = queryIntentActivities.get(i);
            if (resolveActivity.activityInfo.name.equals(resolveInfo.activityInfo.name)) {
                return resolveActivity.activityInfo.packageName.equals(tt3.a(context));
            }
        }
        return false;
    }

    public final void b(Activity activity) {
        // Binding is skipped while a client is held, so repeated calls open no second connection;
        // a null package from tt3.a also skips it.
        if (this.b != null) {
            return;
        }
        String packageName = tt3.a(activity);
        if (packageName == null) {
            return;
        }
        this.c = new ut3(this, null);
        CustomTabsClient.bindCustomTabsService(activity, packageName, this.c);
    }

    public final void c(CustomTabsClient customTabsClient) {
        this.b = customTabsClient;
        customTabsClient.warmup(0L);
        if (this.d != null) {
            this.d.zza();
        }
    }

    @Nullable
    public final CustomTabsSession a() {
        // Without a client any cached session is discarded, so the result stays null until c
        // supplies one; otherwise the first session created is reused.
        if (this.b == null) {
            this.a = null;
        } else if (this.a == null) {
            this.a = this.b.newSession(null);
        }
        return this.a;
    }

    public final void d() {
        this.b = null;
        this.a = null;
    }

    public final void e(m00 listener) {
        this.d = listener;
    }

    public final void f(Activity activity) {
        // Returns early when b never bound a connection, since unbindService needs that connection
        // object.
        if (this.c == null) {
            return;
        }
        activity.unbindService(this.c);
        this.b = null;
        this.a = null;
        this.c = null;
    }
}
