// Google Mobile Ads internal type stand-in: a plain type that an accessor of ll1 returns.
package com.google.android.gms.internal.ads;

public class ap1 {
}
