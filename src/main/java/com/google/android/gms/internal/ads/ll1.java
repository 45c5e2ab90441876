/*
 * Abstract nl1 subtype that requires subclasses to supply four typed accessors.
 */
package com.google.android.gms.internal.ads;

public abstract class ll1 extends nl1 {
    public abstract ap1 i();
    public abstract sp1 j();
    public abstract dq1 k();
    public abstract nq1 l();
}
