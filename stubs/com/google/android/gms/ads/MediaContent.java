// Google Mobile Ads stand-in (never fills): media of a native ad.
package com.google.android.gms.ads;

public abstract class MediaContent {
    public abstract VideoController getVideoController();
}
