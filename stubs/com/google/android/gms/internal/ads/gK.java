package com.google.android.gms.internal.ads;

// Stand-in for a play-services-ads internal: the object a provider hands to II to build a DG.
public class gK {
}
