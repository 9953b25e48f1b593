package com.google.android.gms.internal.ads;

import java.util.concurrent.ScheduledExecutorService;

// Stand-in for a play-services-ads internal: the object O00 builds from a task, a timeout in ms and a scheduler.
public final class R10 {
    final E10 a;
    final long b;
    final ScheduledExecutorService c;

    public R10(E10 a, long b, ScheduledExecutorService c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
