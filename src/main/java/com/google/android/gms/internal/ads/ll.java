/*
 * Lazily creates and caches two vl instances, one for each method, each guarded by its own lock so
 * that the two never block each other. Both use the application context when one exists, and they
 * differ only in where the string argument comes from.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

import f2.A_2;

public final class ll {
    private vl c;
    private vl d;
    private final Object a = new Object();
    private final Object b = new Object();

    private static final Context c(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            return context;
        }
        return appContext;
    }

    public final vl a(Context context, j2.a_2 config, T90 signal) {
        vl instance;
        synchronized (this.a) {
            // The null check runs under the lock, so concurrent first calls create just one
            // instance; later calls return it and ignore their arguments.
            if (this.c == null) {
                Context appContext = c(context);
                String apiKey = (String) A_2.c().a(zf.a);
                this.c = new vl(appContext, config, apiKey, signal);
            }
            instance = this.c;
        }
        return instance;
    }

    public final vl b(Context context, j2.a_2 config, T90 signal) {
        vl instance;
        synchronized (this.b) {
            if (this.d == null) {
                Context appContext = c(context);
                String apiKey = (String) Lg.a.e();
                this.d = new vl(appContext, config, apiKey, signal);
            }
            instance = this.d;
        }
        return instance;
    }
}
