package com.google.android.gms.internal.ads;

// Stand-in for a play-services-ads internal: holder of the shared value a that II passes to DG.
public final class dr {
    public static final dr a = new dr();
}
