/*
 * Tests ZebraImage's 1-bit encoding and each language's command wrapper on small generated
 * pictures whose bits can be worked out by hand, plus load errors for files and PDFs. The helpers
 * build a half-black picture, write it in an image format, make a two-page PDF with one half of
 * each page filled, and count set bits.
 */
package com.zebra.ds.ImageConverter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.instrument.IllegalClassFormatException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZebraImageTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A picture whose left half is black and right half is the given gray.
     */
    static BufferedImage picture(int width, int height, int gray) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Black for x < width / 2, so a width of 18 gives 9 black columns.
                image.setRGB(x, y, x < width / 2 ? 0 : new Color(gray, gray, gray).getRGB());
            }
        }
        return image;
    }

    static File write(BufferedImage image, File file, String type) throws Exception {
        ImageIO.write(image, type, file);
        return file;
    }

    static File twoPagePdf(File file) throws Exception {
        try (PDDocument document = new PDDocument()) {
            for (int page = 0; page < 2; page++) {
                PDPage pdfPage = new PDPage(new PDRectangle(100, 50));
                document.addPage(pdfPage);
                try (PDPageContentStream content = new PDPageContentStream(document, pdfPage)) {
                    // Page 0 fills its left 50 points and page 1 its right 50, in PDF's default
                    // black fill.
                    content.addRect(page * 50, 0, 50, 50);
                    content.fill();
                }
            }
            document.save(file);
        }
        return file;
    }

    static int ones(byte[] data) {
        int count = 0;
        for (byte b : data) {
            // Masking with 0xFF stops sign extension; unmasked, (byte) 0x80 would give bitCount
            // 25, not 1.
            count += Integer.bitCount(b & 0xFF);
        }
        return count;
    }

    @Test
    public void rowsArePaddedToWholeBytesAndEachCommandStatesItsByteCount() {
        ZebraImage image = new ZebraImage(picture(18, 3, 255));
        // Each row has 18 dots, so it needs 3 bytes: the 9 black dots give 0xFF then 0x80, and the
        // white rest plus padding is 0. Pure black and white leave no dither error, so this holds
        // with dithering on.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0x80, 0, (byte) 0xFF, (byte) 0x80, 0, (byte) 0xFF, (byte) 0x80, 0},
                image.monochrome());

        image.setXPos(4);
        image.setYPos(6);
        String zpl = new String(image.encodeToMonochromeWithZPLAsASCII());
        // 9 is 3 bytes a row times 3 rows, given twice, then 3 bytes a row.
        assertEquals("^FO4,6^GFA,9,9,3,FF8000FF8000FF8000^FS", zpl);
        byte[] binary = image.encodeToMonochromeWithZPL();
        // The header, 9 raw data bytes, then ^FS.
        assertEquals("^FO4,6^GFB,9,9,3,".length() + 9 + 3, binary.length);
        // The name is upper-cased, and the hex data has no trailing ^FS.
        assertEquals("~DGR:LOGO.GRF,9,3,FF8000FF8000FF8000", new String(image.encodeToMonochromeWithZPLForDownload('R', "logo")));
        assertEquals("EG 3 3 4 6 FF8000FF8000FF8000\r\n", new String(image.encodeToMonochromeWithCPCL()));
        byte[] epl = image.encodeToMonochromeWithEPL();
        assertEquals("GW4,6,3,3,", new String(epl, 0, 10));
        // EPL inverts the bits, so 0xFF becomes 0x00 and 0x80 becomes 0x7F; the header is 10
        // characters and one newline ends the data.
        assertEquals(0x00, epl[10]);
        assertEquals(0x7F, epl[11]);
        assertEquals(10 + 9 + 1, epl.length);

        image.setAutoGeneratingHeader(true);
        assertTrue(new String(image.encodeToMonochromeWithZPLAsASCII()).matches("\\^XA\\^FO4,6.*\\^FS\\^XZ"));
        assertTrue(new String(image.encodeToMonochromeWithEPL()).matches("(?s)\nN\nGW4,6.*\nP1\n"));
        // The CPCL label height is yPos plus height, 6 + 3 = 9.
        assertTrue(new String(image.encodeToMonochromeWithCPCL()).matches("(?s)! 0 200 200 9 1\r\nEG .*\r\nPRINT\r\n"));
    }

    @Test
    public void kplPlacesThePictureInThePaperWidth() {
        ZebraImage image = new ZebraImage(picture(16, 2, 255));
        byte[] left = image.encodeToMonochromeWithKPL(Alignment.LEFT, 4);
        // 4 mm at 8 dots a millimetre is 32 dots, 4 bytes a line. After GS v 0 come width 4 and
        // height 2 as low-high pairs, then each line has its 8 black dots in its first byte.
        assertArrayEquals(new byte[] {0x1D, 0x76, 0x30, 0, 4, 0, 2, 0, (byte) 0xFF, 0, 0, 0, (byte) 0xFF, 0, 0, 0}, left);
        byte[] center = image.encodeToMonochromeWithKPL(Alignment.CENTER, 4);
        // Centred, the shift is (32 - 16) / 2 = 8 dots, so the black byte moves to the second
        // byte; bytes 12 to 15 are the second line.
        assertArrayEquals(new byte[] {0, (byte) 0xFF, 0, 0}, Arrays.copyOfRange(center, 12, 16));
        byte[] right = image.encodeToMonochromeWithKPL(Alignment.RIGHT, 4);
        // Right-aligned, the shift is 32 - 16 = 16 dots, putting the black byte third in the first
        // line.
        assertArrayEquals(new byte[] {0, 0, (byte) 0xFF, 0}, Arrays.copyOfRange(right, 8, 12));
        image.setAutoGeneratingHeader(true);
        byte[] wrapped = image.encodeToMonochromeWithKPL(Alignment.LEFT, 4);
        // ESC @ adds 2 bytes before, and GS V 0 adds 3 after.
        assertEquals(2 + left.length + 3, wrapped.length);
        assertEquals(0x1B, wrapped[0]);
    }

    @Test
    public void ditherSpreadsGrayWhereThresholdDropsItAndInvertFlips() {
        ZebraImage image = new ZebraImage(picture(64, 64, 128));
        int dithered = ones(image.monochrome());
        // The black half gives 2048 dots; dithering the 128-gray half adds roughly half of that
        // half's 2048 dots.
        assertTrue(dithered > 32 * 64 + 900 && dithered < 32 * 64 + 1150);

        image.setShouldDither(false);
        // Without dithering, 128 is not below 128, so the gray half prints nothing.
        assertEquals(32 * 64, ones(image.monochrome()));

        image.setShouldInvertColor(true);
        // Inverting prints the 2048 gray dots instead of the black ones, so the count is
        // unchanged. Byte 0 holds black dots 0 to 7, and byte 7 holds gray dots 56 to 63.
        assertEquals(32 * 64, ones(image.monochrome()));
        assertEquals((byte) 0x00, image.monochrome()[0]);
        assertEquals((byte) 0xFF, image.monochrome()[7]);
    }

    @Test
    public void unknownTypeUndecodableFileAndMissingPdfPageAreRefused() throws Exception {
        File text = folder.newFile("notes.txt");
        try {
            ZebraImage.LoadImageFromFile(text.getPath());
            fail();
        } catch (UnknownImageTypeException expected) {
        }
        File broken = folder.newFile("broken.png");
        // A .png name passes the type check, so the failure must come from decoding.
        Files.write(broken.toPath(), "not a picture".getBytes());
        try {
            ZebraImage.LoadImageFromFile(broken.getPath());
            fail();
        } catch (ImageDecodingException expected) {
        }
        File pdf = twoPagePdf(folder.newFile("two.pdf"));
        // PDFBox renders at 72 dpi by default, one pixel a point, so the 100-point page is 100
        // pixels wide.
        assertEquals(100, ZebraImage.LoadImageFromPDF(pdf.getPath(), 2).getWidth());
        try {
            // The document has two pages, so page 3 is refused.
            ZebraImage.LoadImageFromPDF(pdf.getPath(), 3);
            fail();
        } catch (IllegalClassFormatException expected) {
        }
    }
}
