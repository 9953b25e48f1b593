package com.google.android.gms.internal.ads;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

// Stand-in for a play-services-ads internal: the ads SDK's executor type, here wrapping a plain ExecutorService.
public class gl0 implements Executor {
    private final ExecutorService a;

    public gl0(ExecutorService a) {
        this.a = a;
    }

    @Override
    public void execute(Runnable command) {
        a.execute(command);
    }
}
