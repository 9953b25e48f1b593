package com.google.android.gms.internal.ads;

// Stand-in for a play-services-ads internal: the subcomponent builder base that lI extends.
public interface hC {
}
