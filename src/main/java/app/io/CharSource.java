/*
 * Reads characters into part of a caller's buffer.
 */
package app.io;

public interface CharSource {
    int readChars(char[] buffer, int offset, int length);
}
