package games.model;

import android.os.Parcelable;

import com.google.android.gms.common.data.Freezable;

/**
 * A player's friends-list visibility status, as a data-buffer entity and as a Parcelable.
 */
public interface FriendsListVisibility extends Freezable, Parcelable {
    /**
     * This is the raw status integer; nothing here checks its range.
     */
    int getVisibilityStatus();

    /**
     * A frozen value is always valid; a row answers for its buffer.
     */
    default boolean isDataValid() {
        return true;
    }
}
