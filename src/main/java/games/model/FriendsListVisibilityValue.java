/*
 * Immutable holder of a friends-list visibility status, and home of the static equals, hash and
 * describe helpers that FriendsListVisibilityRow also uses. checkEquals compares any
 * FriendsListVisibility by status alone, so a value and a row that both hold status 2 are equal,
 * and computeHash gives them the same hash. Parcelling goes through FriendsListVisibilityCreator,
 * which is also the CREATOR.
 */
package games.model;

import android.os.Parcel;
import android.os.Parcelable;

import games.ipc.GamesBaseStub;
import com.google.android.gms.common.internal.Objects;

public final class FriendsListVisibilityValue
        extends GamesBaseStub implements FriendsListVisibility {
    public static final Parcelable.Creator<FriendsListVisibilityValue> CREATOR = new FriendsListVisibilityCreator();
    private final int visibilityStatus;

    /**
     * Copies the status once, so the new value never reads from the source object again.
     */
    public FriendsListVisibilityValue(FriendsListVisibility visibility) {
        this.visibilityStatus = visibility.getVisibilityStatus();
    }

    public FriendsListVisibilityValue(int visibilityStatus) {
        this.visibilityStatus = visibilityStatus;
    }

    static int computeHash(FriendsListVisibility visibility) {
        return Objects.hashCode(visibility.getVisibilityStatus());
    }

    static boolean checkEquals(FriendsListVisibility visibility, Object other) {
        // instanceof is false for null, so null is never equal.
        if (!(other instanceof FriendsListVisibility)) {
            return false;
        }
        if (other == visibility) {
            return true;
        }
        FriendsListVisibility otherVisibility = (FriendsListVisibility) other;
        return otherVisibility.getVisibilityStatus() == visibility.getVisibilityStatus();
    }

    static String describe(FriendsListVisibility visibility) {
        // For example, status 1 gives a string that contains FriendsListVisibilityStatus=1.
        Objects.ToStringHelper helper = Objects.toStringHelper(visibility);
        helper.add("FriendsListVisibilityStatus", visibility.getVisibilityStatus());
        return helper.toString();
    }

    @Override
    public final boolean equals(Object other) {
        return checkEquals(this, other);
    }

    @Override
    public final Object freeze() {
        // The object is already immutable, so freezing returns the same instance.
        return this;
    }

    @Override
    public final int getVisibilityStatus() {
        return this.visibilityStatus;
    }

    @Override
    public final int hashCode() {
        return computeHash(this);
    }

    @Override
    public final String toString() {
        return describe(this);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        FriendsListVisibilityCreator.writeVisibilityToParcel(this, dest, flags);
    }
}
