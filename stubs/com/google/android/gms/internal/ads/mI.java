package com.google.android.gms.internal.ads;

// Stand-in for a play-services-ads internal: the subcomponent the lI builder builds.
public interface mI {
}
