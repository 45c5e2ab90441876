// Google Mobile Ads internal type stand-in: the parcelled value ll rebuilds.
package com.google.android.gms.internal.ads;

import android.os.Parcel;

public class zzaxe {
    public zzaxe(Parcel parcel) {
    }
}
