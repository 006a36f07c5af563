/*
 * Checks how FormatConversion maps a file name or URL to a source format, builds arrays of
 * conversions, and compares two conversions.
 */
package com.zebra.ds.webdriver.lib.conversion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FormatConversionTest {

    @Test
    public void fromTypeMatchesTheTrailingExtension() {
        // Matching ignores case and looks only at the end of the text, so a full URL works and
        // jpeg counts as JPG.
        assertEquals(FormatConversion.PNG, FormatConversion.GetFromType("http://host/Label.PNG"));
        assertEquals(FormatConversion.JPG, FormatConversion.GetFromType("a.jpeg"));
        assertEquals(FormatConversion.PDF, FormatConversion.GetFromType("doc.pdf"));
        // An extension without an entry gives UNSUPPORTED rather than null.
        assertEquals(FormatConversion.UNSUPPORTED, FormatConversion.GetFromType("scan.tiff"));
        // Only the last extension is returned, dot included; a name with no dot gives an empty
        // string.
        assertEquals(".png", FormatConversion.GetFileFormat("a.b.png"));
        assertEquals("", FormatConversion.GetFileFormat("README"));
    }

    @Test
    public void combinationPairsEachFromWithEachTo() {
        FormatConversion[] all = FormatConversion.GetCombination(new String[] {"png", "pdf"}, new String[] {"zpl", "cpcl", "kpl"});
        // Two sources times three targets gives 6, ordered by source first: png to zpl at index 0
        // through pdf to kpl at index 5.
        assertEquals(6, all.length);
        assertEquals(new FormatConversion("png", "zpl"), all[0]);
        assertEquals(new FormatConversion("pdf", "kpl"), all[5]);
        assertArrayEquals(new FormatConversion[] {new FormatConversion("bmp", "zpl"), new FormatConversion("gif", "zpl")},
                FormatConversion.GetMultiple(new String[] {"bmp", "gif"}, "zpl"));
    }

    @Test
    public void equalOnlyWhenBothFormatsMatch() {
        FormatConversion conversion = new FormatConversion("png", "zpl");
        assertTrue(conversion.equals(new FormatConversion("png", "zpl")));
        assertFalse(conversion.equals(new FormatConversion("png", "cpcl")));
        // A null source compares unequal without throwing, and so does an object of another type.
        assertFalse(conversion.equals(new FormatConversion(null, "zpl")));
        assertFalse(conversion.equals("png"));
    }
}
