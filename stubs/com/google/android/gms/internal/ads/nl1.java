// Google Mobile Ads internal type stand-in: the type ll1 extends.
package com.google.android.gms.internal.ads;

public abstract class nl1 {
}
