package com.google.android.gms.internal.ads;

// Stand-in for a play-services-ads internal: the provider interface its factories implement.
public interface wz0 {
    Object zzb();
}
