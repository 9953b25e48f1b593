package com.google.android.gms.internal.ads;

import com.google.android.gms.common.util.Clock;

// Stand-in for a play-services-ads internal: the object o00 builds.
public final class TZ {
    final t10 a;
    final Long b;
    final Clock c;
    final gl0 d;
    final gO e;

    public TZ(t10 a, Long b, Clock c, gl0 d, gO e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }
}
