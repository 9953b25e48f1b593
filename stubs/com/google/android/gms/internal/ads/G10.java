package com.google.android.gms.internal.ads;

// Stand-in for a play-services-ads internal: a provider whose zzb() builds a new E10.
public class G10 implements wz0 {
    @Override
    public E10 zzb() {
        return new E10();
    }
}
