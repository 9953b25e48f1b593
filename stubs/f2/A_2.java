package f2;

import com.google.android.gms.internal.ads.zf;

// Stand-in for a play-services-ads internal: the ads flag reader; a(flag) gives the flag's value.
public final class A_2 {
    private static final A_2 INSTANCE = new A_2();

    public static A_2 c() {
        return INSTANCE;
    }

    public Object a(zf flag) {
        return flag.value();
    }
}
