/*
 * Reads the rotation in degrees (0, 90, 180 or 270) recorded in an image stream's orientation
 * entry, and returns 0 whenever the data is missing, unsupported or malformed. readOrientation
 * walks the stream segment by segment with readFully, stops at the first segment with marker 0xe1
 * whose six-byte header matches, and reads the rest of that segment into memory. It then scans the
 * segment's first directory of 12-byte entries for tag 0x0112, decoding multi-byte values with
 * readBytesValue in the byte order the segment declares. The stream is read past the segment but
 * never closed here, so the caller keeps ownership of it.
 */
package com.cyvanor.solitaire.utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public abstract class ExifOrientationReader {

    public static int readOrientation(InputStream in) {

        if (in == null) return 0;

        // Ends up as the byte count left in the matched segment after its six-byte header; it
        // stays 0 when the walk ends without a match, which leads to the "not found" branch.
        int skipSize = 0;
        int orientation = 0;
        byte[] buffer = new byte[8];
        while (true) {
            // Each segment must start with a 0xFF byte; any other byte, or the end of the stream,
            // ends the walk with skipSize still 0.
            if (!readFully(in, buffer, 2) || (buffer[0] & 0xff) != 0xff) {
                break;
            }
            int marker = buffer[1] & 0xff;

            // These marker values are treated as carrying no length field, so the loop reads the
            // next two bytes as a fresh marker pair.
            if (marker == 0xff || marker == 0xd8 || marker == 0x01) {
                continue;
            }
            if (marker == 0xd9 || marker == 0xda) {
                return 0;
            }

            if (!readFully(in, buffer, 2)) return 0;

            // The length is big-endian and counts its own two bytes, so a stored 16 leaves 14
            // bytes of payload after the subtraction below.
            int length = readBytesValue(buffer, 0, 2, false);
            if (length < 2) {
                Log.e("Exif", "Invalid length");
                return 0;
            }
            length -= 2;

            if (marker == 0xe1 && length >= 6) {
                if (!readFully(in, buffer, 6)) return 0;
                length -= 6;
                // The first four header bytes must equal the constant and the next two must be
                // zero; any other segment falls through to the skip below.
                if (readBytesValue(buffer, 0, 4, false) == 0x45786966 &&
                        readBytesValue(buffer, 4, 2, false) == 0) {
                    // Breaking here leaves the stream positioned just after the header, which is
                    // exactly where the segment body is read below.
                    skipSize = length;
                    break;
                }
            }

            try {
                // skip may pass over fewer bytes than asked, so it is repeated for the rest
                while (length > 0) {
                    long skipped = in.skip(length);
                    if (skipped <= 0) return 0;
                    length -= skipped;
                }
            } catch (IOException e) {
                return 0;
            }
        }

        // Bytes 0-7 hold the byte-order word and the first-directory offset, so a body of 8 bytes
        // or fewer cannot contain any entry.
        if (skipSize > 8) {
            byte[] exifBuffer = new byte[skipSize];
            if (!readFully(in, exifBuffer, skipSize)) {
                return 0;
            }

            int endian = readBytesValue(exifBuffer, 0, 4, false);
            if (endian != 0x49492A00 && endian != 0x4D4D002A) {
                Log.e("Exif", "Invalid byte order");
                return 0;
            }

            // The first accepted word selects little-endian reads for every later value; the other
            // selects big-endian.
            boolean isLittleEndian = endian == 0x49492A00;
            int offset = readBytesValue(exifBuffer, 4, 4, isLittleEndian);
            // The +2 makes offset point past the two-byte entry count, which is then read at
            // offset - 2; a stored 8 becomes 10, so the count sits at bytes 8-9 and the first
            // entry starts at byte 10.
            offset += 2;
            if (offset < 10 || offset > skipSize) {
                Log.e("Exif", "Invalid offset");
                return 0;
            }

            // skipSize now counts the bytes from the current entry to the end of the buffer, so
            // the loop's >= 12 test keeps every entry read, including bytes 8-9, inside the
            // buffer.
            skipSize -= offset;

            int tagCount = readBytesValue(exifBuffer, offset - 2, 2, isLittleEndian);
            while (tagCount-- > 0 && skipSize >= 12) {
                int tag = readBytesValue(exifBuffer, offset, 2, isLittleEndian);
                if (tag == 0x0112) {
                    // The value sits in bytes 8-9 of the 12-byte entry.
                    int value = readBytesValue(exifBuffer, offset + 8, 2, isLittleEndian);
                    switch (value) {
                        case 1:
                            orientation = 0;
                            break;
                        case 3:
                            orientation = 180;
                            break;
                        case 6:
                            orientation = 90;
                            break;
                        case 8:
                            orientation = 270;
                            break;
                        default:
                            Log.i("Exif", "Unsupported orientation");
                            return 0;
                    }
                    return orientation;
                }
                offset += 12;
                skipSize -= 12;
            }

            Log.i("Exif", "Orientation not found");

        } else {

            Log.i("Exif", "Orientation not found");

        }

        return orientation;
    }

    /**
     * Builds an int from count bytes (at most four fit); big-endian reads forward, while
     * little-endian starts at the last byte and steps backwards so the most significant byte still
     * enters first, e.g. bytes 01 02 give 0x0102 big-endian and 0x0201 little-endian.
     */
    private static int readBytesValue(byte[] buffer, int offset, int count, boolean isLittleEndian) {
        int result = 0;
        int increment = 1;
        if (isLittleEndian) {
            offset += count - 1;
            increment = -1;
        }
        while (count-- > 0) {
            result = (result << 8) | (buffer[offset] & 0xff);
            offset += increment;
        }
        return result;
    }

    /**
     * Succeeds only if count bytes are read, over as many read calls as the stream needs; the end
     * of the stream before that counts as failure.
     */
    private static boolean readFully(InputStream in, byte[] buffer, int count) {
        try {
            int read = 0;
            while (read < count) {
                int n = in.read(buffer, read, count - read);
                if (n <= 0) return false;
                read += n;
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

}
