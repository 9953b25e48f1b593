package com.google.android.gms.internal.ads;

// Stand-in for a play-services-ads internal: the object v10 provides to o00.
public class t10 {
}
