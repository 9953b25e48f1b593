package com.google.android.gms.internal.ads;

// Stand-in for a play-services-ads internal: a factory, a provider that builds a new object on each zzb().
public interface fz0 extends wz0 {
}
