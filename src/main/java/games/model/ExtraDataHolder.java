package games.model;

import android.os.Bundle;

import api.ApiDescriptor;

/**
 * Client options that carry an extra Bundle.
 */
public interface ExtraDataHolder
        extends ApiDescriptor.ClientOptions {
    Bundle getExtras();
}
