/*
 * Each zzb call returns a new DG made from the provider's object, cast to gK, together with dr.a.
 */
package com.google.android.gms.internal.ads;

public final class II implements fz0 {
    private final wz0 a;

    public II(AI module, wz0 provider) {
        this.a = provider;
    }

    @Override
    public final Object zzb() {
        gK gk = (gK) a.zzb();
        return new DG(gk, dr.a);
    }
}
