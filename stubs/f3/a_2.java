package f3;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

// Stand-in for a play-services-ads internal: the measurement SDK interface that ads' Il forwards to (events,
// user properties, conditional user properties, current screen, ids), here only the members Il calls.
public interface a_2 {
    void a(String value);

    void b(String first, String second, Bundle bundle);

    void c(String value);

    long d();

    String e();

    String f();

    List g(String first, String second);

    String h();

    String i();

    String j();

    int l(String value);

    Map m(String first, String second, boolean flag);

    void n(String first, String second, Bundle bundle);

    void o(Bundle bundle);

    Bundle p(Bundle bundle);

    void q(Bundle bundle);

    void r(Bundle bundle);

    void s(Activity activity, String first, String second);

    void t(String first, String second, Object value);
}
