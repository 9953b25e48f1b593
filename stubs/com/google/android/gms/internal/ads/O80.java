package com.google.android.gms.internal.ads;

import java.util.concurrent.Executors;

// Stand-in for a play-services-ads internal: holder of the shared background executor, b().
public final class O80 {
    private static final gl0 a = new gl0(Executors.newCachedThreadPool());

    public static gl0 b() {
        return a;
    }
}
