package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;

// Stand-in for Play Games v1's Games entry points: the games scope and the clients for an Activity and account.
// The clients work on this device only (see SnapshotsClient).
public final class Games {
    public static final Scope SCOPE_GAMES = new Scope(Scopes.GAMES);

    private Games() {
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account) {
        return new SnapshotsClient(activity, account);
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        // The activity and account are ignored by this stub.
        return new GamesClient();
    }
}
