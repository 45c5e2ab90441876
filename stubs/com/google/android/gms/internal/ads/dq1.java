// Google Mobile Ads internal type stand-in: a plain type the first commit's com/google/android/gms/internal/ads files name.
package com.google.android.gms.internal.ads;

public class dq1 {
}
