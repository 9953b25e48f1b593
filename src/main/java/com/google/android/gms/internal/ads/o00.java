/*
 * Each zzb returns a new TZ that combines the t10 from the first provider (which must be a v10), a
 * Clock, the pool from O80.b(), the gO from the stored third provider, and the Long from qg.e.
 */
package com.google.android.gms.internal.ads;

public final class o00 implements fz0 {
    private final wz0 a;
    private final wz0 b;
    private final wz0 c;

    public o00(wz0 t10, wz0 clock, wz0 unused, wz0 gO) {
        this.a = t10;
        this.b = clock;
        this.c = gO;
    }

    @Override
    public final Object zzb() {
        t10 t10Inst = ((v10) a).zzb();
        com.google.android.gms.common.util.Clock clock = (com.google.android.gms.common.util.Clock) b.zzb();
        gl0 threadPool = O80.b();
        gO gO = (gO) c.zzb();
        return new TZ(t10Inst, (Long) qg.e.e(), clock, threadPool, gO);
    }
}
