package games.model;

import android.os.Parcel;
import android.os.Parcelable;

import games.ipc.GamesBaseStub;
import com.google.android.gms.common.internal.Objects;

/**
 * Immutable visibility value; equality and hashing compare only the status int, so it equals any
 * FriendsListVisibility with the same status, including a row.
 */
public final class FriendsListVisibilityValue
        extends GamesBaseStub implements FriendsListVisibility {
    public static final Parcelable.Creator<FriendsListVisibilityValue> CREATOR = new FriendsListVisibilityCreator();
    private final int visibilityStatus;

    public FriendsListVisibilityValue(FriendsListVisibility paramFriendsListVisibility) {
        this.visibilityStatus = paramFriendsListVisibility.getVisibilityStatus();
    }

    public FriendsListVisibilityValue(int paramInt) {
        this.visibilityStatus = paramInt;
    }

    /**
     * Shared with the row class so value and row hash alike.
     */
    static int computeHash(FriendsListVisibility paramFriendsListVisibility) {
        return Objects.hashCode(new Object[]{Integer.valueOf(paramFriendsListVisibility.getVisibilityStatus())});
    }

    /**
     * A non-FriendsListVisibility argument, null included, is unequal.
     */
    static boolean checkEquals(FriendsListVisibility paramFriendsListVisibility, Object paramObject) {
        if (!(paramObject instanceof FriendsListVisibility)) {
            return false;
        }
        if (paramObject == paramFriendsListVisibility) {
            return true;
        }
        FriendsListVisibility localFriendsListVisibility = (FriendsListVisibility) paramObject;
        return localFriendsListVisibility.getVisibilityStatus() == paramFriendsListVisibility.getVisibilityStatus();
    }

    static String describe(FriendsListVisibility paramFriendsListVisibility) {
        Objects.ToStringHelper helper = Objects.toStringHelper(paramFriendsListVisibility);
        helper.add("FriendsListVisibilityStatus", Integer.valueOf(paramFriendsListVisibility.getVisibilityStatus()));
        return helper.toString();
    }

    @Override
    public final boolean equals(Object paramObject) {
        return checkEquals(this, paramObject);
    }

    @Override
    public final Object freeze() {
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
    public final void writeToParcel(Parcel paramParcel, int paramInt) {
        FriendsListVisibilityCreator.writeVisibilityToParcel(this, paramParcel, paramInt);
    }
}
