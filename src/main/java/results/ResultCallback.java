package results;

import android.os.Parcelable;

/**
 * The parcelable contents holder that travels with snapshot calls and callbacks.
 */
public interface ResultCallback extends Parcelable {
}
