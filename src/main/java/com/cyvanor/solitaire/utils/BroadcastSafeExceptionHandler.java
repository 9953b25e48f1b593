/*
 * Drops uncaught exceptions whose class name contains CannotDeliverBroadcastException and forwards
 * every other one to the default handler captured at construction.
 */
package com.cyvanor.solitaire.utils;

public class BroadcastSafeExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;

    public BroadcastSafeExceptionHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Matched on the simple name, so a class with that text in its name in any package counts.
        if (throwable.getClass().getSimpleName().contains("CannotDeliverBroadcastException")) {
            // Swallowed instead of being passed on to the default handler
        } else {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
