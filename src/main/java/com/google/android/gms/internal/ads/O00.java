/*
 * Each zzb builds a new R10 from the E10 of the first provider (which must be a G10) and the
 * scheduler from the second. It also adds an Integer read from zf.sc through A_2.c() on every call
 * and widened to long.
 */
package com.google.android.gms.internal.ads;

import f2.A_2;

import java.util.concurrent.ScheduledExecutorService;

public final class O00 implements fz0 {
    private final wz0 a;
    private final wz0 b;

    public O00(wz0 task, wz0 executor) {
        this.a = task;
        this.b = executor;
    }

    @Override
    public final Object zzb() {
        E10 task = ((G10) this.a).zzb();
        ScheduledExecutorService scheduler = (ScheduledExecutorService) this.b.zzb();
        long timeoutMs = ((Integer) A_2.c().a(zf.sc)).intValue();
        return new R10(task, timeoutMs, scheduler);
    }
}
