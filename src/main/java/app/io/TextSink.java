package app.io;

/**
 * Receives text output one piece at a time.
 */
public interface TextSink {
    void writeChar(char c);

    void writeString(String str);

    void writeName(String str);

    void writeLong(long value);
}
