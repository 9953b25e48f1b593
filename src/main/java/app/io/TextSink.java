/*
 * Receives text output as characters, strings, names and longs.
 */
package app.io;

public interface TextSink {
    void writeChar(char c);

    void writeString(String text);

    void writeName(String text);

    void writeLong(long value);
}
