package com.google.android.gms.internal.ads;

// Stand-in for a play-services-ads internal: a flag whose e() gives its Long value.
public final class qg {
    public static final qg e = new qg(Long.valueOf(0L));
    private final Object value;

    qg(Object value) {
        this.value = value;
    }

    public Object e() {
        return value;
    }
}
