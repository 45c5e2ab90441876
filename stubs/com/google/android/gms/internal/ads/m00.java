// Google Mobile Ads internal type stand-in: told when o00's custom tabs client connects.
package com.google.android.gms.internal.ads;

public interface m00 {
    void zza();
}
