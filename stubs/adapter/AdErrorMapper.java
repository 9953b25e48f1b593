// Stand-in for the error mapping of Yandex's AdMob mediation adapter (not served by any registry; its real class
// name is not known here, so the name the app's adapter code uses is kept): turns a Yandex request error into a
// Google Mobile Ads error code.
package adapter;

import com.google.android.gms.ads.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;

public final class AdErrorMapper {
    private AdErrorMapper() {
    }

    /**
     * The Yandex stand-in's errors carry no code to map, and a show failure comes as null: every one is
     * Google's internal error.
     */
    public static int toErrorCode(AdRequestError error) {
        return AdRequest.ERROR_CODE_INTERNAL_ERROR;
    }
}
