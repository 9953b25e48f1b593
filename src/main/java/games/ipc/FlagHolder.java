/*
 * Singleton holding a closed flag that markClosed sets and nothing here resets; volatile makes
 * that write visible to other threads.
 */
package games.ipc;

public final class FlagHolder {
    private volatile boolean closed = false;
    private static final FlagHolder INSTANCE = new FlagHolder();

    FlagHolder() {
    }

    public static FlagHolder getInstance() {
        return INSTANCE;
    }

    public final void markClosed() {
        closed = true;
    }
}
