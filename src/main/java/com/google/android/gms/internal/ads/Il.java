/*
 * Implements the methods it overrides from Mu by forwarding each call to the f3.a_2 delegate given
 * at construction and returning what the delegate returns. Names differ on the two sides, for
 * example B0 calls r and S calls q, so the pairing must be kept when either side changes. Only j1
 * and p2 do work of their own: they unwrap an IObjectWrapper argument first and pass null through
 * when the wrapper is null.
 */
package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.util.List;
import java.util.Map;

public final class Il extends Mu {
    /**
     * Receives every call; it is set once in the constructor.
     */
    private final f3.a_2 b;

    Il(f3.a_2 delegate) {
        this.b = delegate;
    }

    @Override
    public final void B0(Bundle bundle) {
        b.r(bundle);
    }

    @Override
    public final void N4(String first, String second, Bundle bundle) {
        b.n(first, second, bundle);
    }

    @Override
    public final void N5(String first, String second, Bundle bundle) {
        b.b(first, second, bundle);
    }

    @Override
    public final void S(Bundle bundle) {
        b.q(bundle);
    }

    @Override
    public final void V(String value) {
        b.a(value);
    }

    @Override
    public final Bundle Z(Bundle bundle) {
        return b.p(bundle);
    }

    @Override
    public final int b(String value) {
        return b.l(value);
    }

    @Override
    public final void j0(Bundle bundle) {
        b.o(bundle);
    }

    @Override
    public final void j1(IObjectWrapper wrappedActivity, String first, String second) {
        // unwrap gives back the wrapped object, which is then cast; a wrapped non-Activity throws
        // ClassCastException.
        Activity activity = wrappedActivity != null ? (Activity) ObjectWrapper.unwrap(wrappedActivity) : null;
        b.s(activity, first, second);
    }

    @Override
    public final void o0(String value) {
        b.c(value);
    }

    @Override
    public final void p2(String first, String second, IObjectWrapper wrappedObject) {
        // Unlike j1, no cast is made here, so the wrapped object of any type reaches t unchanged.
        Object value = wrappedObject != null ? ObjectWrapper.unwrap(wrappedObject) : null;
        b.t(first, second, value);
    }

    @Override
    public final long q() {
        return b.d();
    }

    @Override
    public final String r() {
        return b.e();
    }

    @Override
    public final List r4(String first, String second) {
        return b.g(first, second);
    }

    @Override
    public final String s() {
        return b.f();
    }

    @Override
    public final String u() {
        return b.i();
    }

    @Override
    public final String v() {
        return b.h();
    }

    @Override
    public final String w() {
        return b.j();
    }

    @Override
    public final Map w5(String first, String second, boolean flag) {
        return b.m(first, second, flag);
    }
}
