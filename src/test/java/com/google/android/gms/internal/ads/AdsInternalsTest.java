/*
 * Checks ads classes only through what they expose. Three factories build objects from the
 * providers they are given, and their fields are compared with the supplied instances. A holder
 * hands back two separate cached instances. Il passes each call on to a delegate, and a recording
 * proxy checks the call order and the arguments that reach it.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.common.util.DefaultClock;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsInternalsTest {

    @Test
    public void factoriesBuildTheirObjects() {
        gK k = new gK();
        // The provider yields k, so field a must be that same instance, and field b the static
        // dr.a.
        DG dg = (DG) new II(new AI(), () -> k).zzb();
        assertSame(k, dg.a);
        assertSame(dr.a, dg.b);

        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        // The built object holds 10000 in b and the provided scheduler in c. The scheduler is shut
        // down so its thread does not outlive the test.
        R10 r10 = (R10) new O00(new G10(), () -> scheduler).zzb();
        assertEquals(10000L, r10.b);
        assertSame(scheduler, r10.c);
        scheduler.shutdown();

        gO g = new gO();
        // DefaultClock::getInstance is passed as a provider; the third argument is null. Field b
        // starts at 0.
        TZ tz = (TZ) new o00(new v10(), DefaultClock::getInstance, null, () -> g).zzb();
        assertSame(DefaultClock.getInstance(), tz.c);
        assertSame(O80.b(), tz.d);
        assertSame(g, tz.e);
        assertEquals(Long.valueOf(0L), tz.b);
    }

    @Test
    public void llKeepsTwoSeparateLazySingletons() {
        Application app = RuntimeEnvironment.getApplication();
        ll holder = new ll();
        // a returns the same object on a later call, even with fresh argument objects. b keeps its
        // own instance and, once made, returns it even when given nulls.
        vl first = holder.a(app, new j2.a_2(), new T90());
        assertSame(first, holder.a(app, new j2.a_2(), new T90()));
        vl second = holder.b(app, new j2.a_2(), new T90());
        assertSame(second, holder.b(app, null, null));
        assertNotSame(first, second);
        assertSame(app, first.a);
    }

    @Test
    public void ilForwardsEachCallToItsDelegate() {
        List<String> calls = new ArrayList<>();
        // The proxy records each call's name and arguments. It returns 7 for long methods, 3 for
        // int methods and null otherwise, so Il's return values can be checked too.
        f3.a_2 delegate = (f3.a_2) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{f3.a_2.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : Arrays.asList(args)));
                    Class<?> type = method.getReturnType();
                    return type == long.class ? (Object) 7L : type == int.class ? (Object) 3 : null;
                });
        Il il = new Il(delegate);
        Bundle bundle = new Bundle();
        il.B0(bundle); il.N4("a", "b", bundle); il.N5("a", "b", bundle); il.S(bundle); il.V("v");
        il.Z(bundle); assertEquals(3, il.b("x")); il.j0(bundle); il.j1(null, "s", "c"); il.o0("o");
        il.p2("n", "o", ObjectWrapper.wrap("val")); assertEquals(7L, il.q()); il.r(); il.r4("p", "q"); il.s();
        il.u(); il.v(); il.w(); il.w5("p", "q", true);
        // The list follows call order, so each call must be forwarded once and in sequence. An
        // empty Bundle prints as Bundle[{}], and "val" shows that the delegate gets the string
        // itself, not the wrapper.
        assertEquals(Arrays.asList("r[Bundle[{}]]", "n[a, b, Bundle[{}]]", "b[a, b, Bundle[{}]]", "q[Bundle[{}]]",
                "a[v]", "p[Bundle[{}]]", "l[x]", "o[Bundle[{}]]", "s[null, s, c]", "c[o]", "t[n, o, val]", "d", "e",
                "g[p, q]", "f", "i", "h", "j", "m[p, q, true]"), calls);
    }
}
