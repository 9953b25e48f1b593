package games.model;

import api.ApiConnection;
import api.ApiResult;

/**
 * Base for Games API calls, bound to GamesApi.API on the given connection.
 */
public abstract class GamesImplBase
        extends com.google.android.gms.common.api.internal.a_2 {
    public GamesImplBase(ApiConnection googleApiClient) {
        super(GamesApi.API, googleApiClient);
    }

    @Override
    public final void b(Object resultCallback) {
        // Passes the callback on as an ApiResult.
        super.h((ApiResult) resultCallback);
    }
}
