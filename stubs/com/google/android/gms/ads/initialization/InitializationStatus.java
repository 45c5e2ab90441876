// Google Mobile Ads stand-in (never fills): start-up status.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
