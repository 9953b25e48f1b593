/*
 * An empty abstract class with no members, so it gives subclasses nothing.
 */
package com.cyvanor.solitaire.utils;

public abstract class UtilsBase {
}
