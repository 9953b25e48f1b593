package com.google.android.gms.internal.ads;

// Stand-in for a play-services-ads internal: a flag whose e() gives its String value.
public final class Lg {
    public static final Lg a = new Lg("");
    private final Object value;

    Lg(Object value) {
        this.value = value;
    }

    public Object e() {
        return value;
    }
}
