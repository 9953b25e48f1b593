/*
 * Declares the Games API handle used to build a GoogleApiClient. CLIENT_KEY identifies the
 * GamesClientImpl instance, and PlayGamesClientBuilder creates it. GamesOptions holds no settings,
 * so its builder always returns a new empty options object.
 */
package games.model;

import com.google.android.gms.common.api.Api;

import ipc.GamesClientImpl;

/**
 * The Games API: its client key, its client builder and its options.
 */
public final class GamesApi {
    private static final Api.ClientKey<GamesClientImpl> CLIENT_KEY = new Api.ClientKey<>();
    public static final Api<GamesOptions> API = new Api<>("Games.API", new PlayGamesClientBuilder(), CLIENT_KEY);

    private GamesApi() {
    }

    public static final class GamesOptions implements Api.ApiOptions.HasOptions {
        GamesOptions() {
        }

        public static final class GamesOptionsBuilder {
            GamesOptionsBuilder(byte[] unused) {
            }

            public GamesOptions build() {
                return new GamesOptions();
            }
        }
    }
}
