/*
 * Common contract for screens that close on request; dismiss reports a boolean result.
 */
package com.cyvanor.solitaire.utils;

public interface Dismissable {
    boolean dismiss();
}
