package com.google.android.gms.internal.ads;

import android.content.Context;

// Stand-in for a play-services-ads internal: the per-key object ll creates once from a context, a version info, a key and a signal.
public final class vl {
    final Context a;
    final j2.a_2 b;
    final String c;
    final T90 d;

    public vl(Context a, j2.a_2 b, String c, T90 d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }
}
