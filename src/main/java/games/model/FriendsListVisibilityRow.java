/*
 * Live view of the friends-list visibility status in one DataHolder row, reading the column named
 * by the supplied ColumnNames. Equality, hashing and text go through FriendsListVisibilityValue's
 * static helpers, so a row and a value with the same status compare equal. freeze and
 * writeToParcel copy the current status into a FriendsListVisibilityValue, so the copy no longer
 * reads from the holder.
 */
package games.model;

import android.os.Parcel;

import com.google.android.gms.common.data.DataHolder;

import player.ColumnNames;

public final class FriendsListVisibilityRow
        extends DataRow
        implements FriendsListVisibility {
    private final ColumnNames columns;

    public FriendsListVisibilityRow(DataHolder dataHolder, int row, ColumnNames columns) {
        super(dataHolder, row);
        this.columns = columns;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object other) {
        return FriendsListVisibilityValue.checkEquals(this, other);
    }

    @Override
    public final Object freeze() {
        return new FriendsListVisibilityValue(this);
    }

    @Override
    public final int getVisibilityStatus() {
        // An absent or null column reads as 0, so only hasVisibilityStatus can tell that case
        // apart from a stored 0.
        return getIntegerOrDefault(this.columns.friendsListVisibilityStatus, 0);
    }

    public final boolean hasVisibilityStatus() {
        return hasColumn(this.columns.friendsListVisibilityStatus) && !hasNull(this.columns.friendsListVisibilityStatus);
    }

    @Override
    public final int hashCode() {
        return FriendsListVisibilityValue.computeHash(this);
    }

    @Override
    public final String toString() {
        return FriendsListVisibilityValue.describe(this);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        FriendsListVisibilityCreator.writeVisibilityToParcel(new FriendsListVisibilityValue(this), dest, flags);
    }
}
