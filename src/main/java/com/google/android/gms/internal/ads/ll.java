/*
 * Parcelable creator that rebuilds zzaxe objects from a Parcel and allocates zzaxe arrays of the
 * requested size.
 */
package com.google.android.gms.internal.ads;

import android.os.Parcel;
import android.os.Parcelable;

final class ll implements Parcelable.Creator {
    ll() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new zzaxe(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzaxe[size];
    }
}
