package com.google.android.gms.internal.ads;

// Stand-in for a play-services-ads internal: a component handed to the lI builder.
public interface DF {
}
