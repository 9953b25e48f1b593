package player;

import android.os.Parcelable;

import com.google.android.gms.common.data.Freezable;

/**
 * A game's player statistics summary, as a data-buffer entity and as a Parcelable; no member is read here.
 */
public interface StatsSummary extends Freezable, Parcelable {
}
