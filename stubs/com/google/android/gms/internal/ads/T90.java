package com.google.android.gms.internal.ads;

// Stand-in for a play-services-ads internal: the signal object ll hands to each vl.
public class T90 {
}
