/*
 * Base class for Games API calls run through a GoogleApiClient, bound to GamesApi.API.
 */
package games.model;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;

public abstract class GamesImplBase
        extends com.google.android.gms.common.api.internal.BaseImplementation.ApiMethodImpl {
    public GamesImplBase(GoogleApiClient googleApiClient) {
        super(GamesApi.API, googleApiClient);
    }

    @Override
    public final void setResult(Object result) {
        // Passes the result on as a Result.
        super.setResult((Result) result);
    }
}
