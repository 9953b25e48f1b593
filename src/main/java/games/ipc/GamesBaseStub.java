package games.ipc;

/**
 * Base type for the games safe parcelables (levels, visibility); it adds nothing to AbstractSafeParcelable.
 */
public abstract class GamesBaseStub extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable {
}
