package com.google.android.gms.internal.ads;

// Stand-in for a play-services-ads internal: a provider whose zzb() builds a new t10.
public class v10 implements wz0 {
    @Override
    public t10 zzb() {
        return new t10();
    }
}
