/*
 * Loads the native library gplx-lib on first use of the class; both native methods are implemented
 * there.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main;

import android.content.Context;

public class JNIUtil {
    static {
        System.loadLibrary("gplx-lib");
    }

    public static native String apiKey(Context context);

    public static native String getServer(Context context, int serverId);
}
