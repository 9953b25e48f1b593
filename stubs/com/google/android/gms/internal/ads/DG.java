package com.google.android.gms.internal.ads;

// Stand-in for a play-services-ads internal: the object II builds from a gK and dr.a.
public final class DG {
    final gK a;
    final dr b;

    public DG(gK a, dr b) {
        this.a = a;
        this.b = b;
    }
}
