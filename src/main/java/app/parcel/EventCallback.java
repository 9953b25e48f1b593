package app.parcel;

/**
 * Three flags and two flag arrays, as StateCreator reads them from fields 1 to 5.
 */
public final class EventCallback {
    final boolean first;
    final boolean second;
    final boolean third;
    final boolean[] fourth;
    final boolean[] fifth;

    /**
     * Both arrays are stored as given, not copied, and either may be null.
     */
    EventCallback(boolean first, boolean second, boolean third, boolean[] fourth, boolean[] fifth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }
}
