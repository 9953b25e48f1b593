package com.google.android.gms.internal.ads;

// Stand-in for a play-services-ads internal: the ads flag table; each flag holds its default value, read through f2.A_2.
public final class zf {
    public static final zf a = new zf("");
    public static final zf sc = new zf(Integer.valueOf(10000));
    private final Object value;

    zf(Object value) {
        this.value = value;
    }

    public Object value() {
        return value;
    }
}
