/*
 * API options that also carry a Bundle of extra values.
 */
package games.model;

import android.os.Bundle;

import com.google.android.gms.common.api.Api;

public interface ExtraDataHolder
        extends Api.ApiOptions.HasOptions {
    Bundle getExtras();
}
