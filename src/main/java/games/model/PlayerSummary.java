/*
 * Freezable, parcelable summary of a player: id, level, avatar URL and profile URL.
 */
package games.model;

import android.os.Parcelable;

public interface PlayerSummary
        extends com.google.android.gms.common.data.Freezable, Parcelable {
    String getPlayerId();
    int getLevel();
    String getAvatarUrl();
    String getProfileUrl();
}
