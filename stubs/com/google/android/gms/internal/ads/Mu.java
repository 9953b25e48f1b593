package com.google.android.gms.internal.ads;

import android.os.Bundle;

import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.List;
import java.util.Map;

// Stand-in for a play-services-ads internal: the binder stub of the ads SDK's measurement interface, here only
// the methods that Il implements.
public abstract class Mu {
    public abstract void B0(Bundle bundle);

    public abstract void N4(String first, String second, Bundle bundle);

    public abstract void N5(String first, String second, Bundle bundle);

    public abstract void S(Bundle bundle);

    public abstract void V(String value);

    public abstract Bundle Z(Bundle bundle);

    public abstract int b(String value);

    public abstract void j0(Bundle bundle);

    public abstract void j1(IObjectWrapper wrappedActivity, String first, String second);

    public abstract void o0(String value);

    public abstract void p2(String first, String second, IObjectWrapper wrappedObject);

    public abstract long q();

    public abstract String r();

    public abstract List r4(String first, String second);

    public abstract String s();

    public abstract String u();

    public abstract String v();

    public abstract String w();

    public abstract Map w5(String first, String second, boolean flag);
}
