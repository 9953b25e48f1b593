/*
 * Covers two helpers. DigitConverter rewrites ASCII digits in the default locale's numbering and
 * leaves other characters alone. ExifOrientationReader turns an Exif tag in a JPEG stream into
 * degrees and gives 0 when that tag is absent.
 */
package com.cyvanor.solitaire.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void convertDigitsUsesTheLocaleDigits() {
        // The default locale is process-wide, so it is put back in finally even when an assertion
        // fails.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.forLanguageTag("ar-EG-u-nu-arab"));
            // With Arabic-Indic numbering, "10:5" becomes U+0661 U+0660, then ':', then U+0665.
            assertEquals("\u0661\u0660:\u0665", DigitConverter.convertDigits("10:5"));
            Locale.setDefault(Locale.US);
            assertEquals("10:5", DigitConverter.convertDigits("10:5"));
        } finally {
            Locale.setDefault(before);
        }
    }

    /** A JPEG start, an APP1 Exif segment with a little-endian TIFF header and one IFD entry. */
    private static byte[] jpeg(int tag, int value) {
        return new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe1, 0, 30,
                'E', 'x', 'i', 'f', 0, 0, 'I', 'I', 42, 0, 8, 0, 0, 0, 1, 0,
                (byte) tag, (byte) (tag >> 8), 3, 0, 1, 0, 0, 0, (byte) value, 0, 0, 0};
    }

    @Test
    public void readOrientationReadsTheExifTag() {
        assertEquals(90, ExifOrientationReader.readOrientation(new ByteArrayInputStream(jpeg(0x0112, 6))));
        assertEquals(270, ExifOrientationReader.readOrientation(new ByteArrayInputStream(jpeg(0x0112, 8))));
        // A different tag number with the same value yields 0, as does a stream holding only start
        // and end markers.
        assertEquals(0, ExifOrientationReader.readOrientation(new ByteArrayInputStream(jpeg(0x0110, 6))));
        assertEquals(0, ExifOrientationReader.readOrientation(new ByteArrayInputStream(
                new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9})));
        // A stream that hands over at most four bytes a read still gives the tag.
        assertEquals(90, ExifOrientationReader.readOrientation(new FilterInputStream(new ByteArrayInputStream(jpeg(0x0112, 6))) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Capping each read at four bytes makes the reader cope with short reads instead
                // of expecting whole segments at once.
                return super.read(b, off, Math.min(len, 4));
            }
        }));
    }
}
