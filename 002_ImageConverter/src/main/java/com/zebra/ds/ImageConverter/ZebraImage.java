package com.zebra.ds.ImageConverter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.IllegalClassFormatException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * One picture and its print settings, encoded as 1-bit rows for ZPL, EPL, CPCL or KPL.
 */
public class ZebraImage {

    /**
     * Matched against the lower-cased extension, so every entry must be lower case.
     */
    static final List<String> IMAGE_TYPES = Arrays.asList("bmp", "png", "jpg", "jpeg", "gif", "tif", "tiff");
    static final String HEX = "0123456789ABCDEF";

    /**
     * Kiosk printers print 8 dots a millimetre.
     */
    static final int KPL_DOTS_PER_MM = 8;

    BufferedImage image;
    int xPos = 0;
    int yPos = 0;
    boolean autoGeneratingHeader = false;
    boolean shouldDither = true;
    boolean shouldInvertColor = false;

    /**
     * Every picture is redrawn as opaque RGB at its own size, so later steps never see
     * transparency.
     */
    ZebraImage(BufferedImage picture) {
        image = drawOnWhite(picture, picture.getWidth(), picture.getHeight());
    }

    /**
     * Loads a BMP, PNG, JPEG, GIF or TIFF file, or the first page of a PDF file.
     */
    public static ZebraImage LoadImageFromFile(String file) throws IOException, UnknownImageTypeException, ImageDecodingException {
        // The type is the text after the last dot, in lower case. A name with no dot uses the
        // whole name, which then fails the list check.
        String type = file.substring(file.lastIndexOf('.') + 1).toLowerCase();
        if (type.equals("pdf")) {
            try {
                // A missing page is passed on as ImageDecodingException, so callers of this method
                // catch just one type for input that cannot be used.
                return LoadImageFromPDF(file, 1);
            } catch (IllegalClassFormatException e) {
                throw new ImageDecodingException(e.getMessage());
            }
        }
        if (!IMAGE_TYPES.contains(type)) {
            throw new UnknownImageTypeException("Unknown image type: " + file);
        }
        BufferedImage picture;
        try (InputStream in = new FileInputStream(file)) {
            picture = ImageIO.read(in);
        } catch (IIOException e) {
            throw new ImageDecodingException("Failed to decode " + file + ": " + e.getMessage());
        }
        // ImageIO.read returns null when no installed reader recognises the data. The IIOException
        // above covers a reader that fails partway.
        if (picture == null) {
            throw new ImageDecodingException("Failed to decode " + file);
        }
        return new ZebraImage(picture);
    }

    /**
     * Renders one page of a PDF file; page 1 is the first.
     * @throws IllegalClassFormatException If the document has no such page
     */
    public static ZebraImage LoadImageFromPDF(String file, int page) throws IOException, IllegalClassFormatException {
        try (PDDocument document = Loader.loadPDF(new File(file))) {
            // Pages here count from 1; renderImage counts from 0.
            if (page < 1 || page > document.getNumberOfPages()) {
                throw new IllegalClassFormatException("Page " + page + " is not in " + file);
            }
            // Renders at one pixel per PDF point: a 100-point-wide page gives a 100-pixel-wide
            // image.
            return new ZebraImage(new PDFRenderer(document).renderImage(page - 1));
        }
    }

    public static void WriteImageToFile(String file, byte[] data) throws IOException {
        Files.write(Paths.get(file), data);
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public void scale(float factor) {
        // The floor of 1 keeps small factors from producing a zero size, which BufferedImage
        // refuses. For example, 40 × 0.01 rounds to 0 and becomes 1.
        resize(Math.max(1, Math.round(getWidth() * factor)), Math.max(1, Math.round(getHeight() * factor)));
    }

    public void resize(int width, int height) {
        // Resamples the current image, so repeated resizes add their losses together.
        image = drawOnWhite(image, width, height);
    }

    public void setXPos(int x) {
        xPos = x;
    }

    public void setYPos(int y) {
        yPos = y;
    }

    /**
     * With the header on, each encoder wraps the picture in its language's label start and end.
     */
    public void setAutoGeneratingHeader(boolean header) {
        autoGeneratingHeader = header;
    }

    /**
     * On: error-diffusion dithering to black and white. Off: a plain threshold.
     */
    public void setShouldDither(boolean dither) {
        shouldDither = dither;
    }

    public void setShouldInvertColor(boolean invert) {
        shouldInvertColor = invert;
    }

    /**
     * ^FO at the position, then ^GF with binary data; header ^XA ... ^XZ.
     */
    public byte[] encodeToMonochromeWithZPL() {
        return zpl('B', monochrome());
    }

    /**
     * As encodeToMonochromeWithZPL, with the data as hexadecimal ASCII.
     */
    public byte[] encodeToMonochromeWithZPLAsASCII() {
        return zpl('A', toHex(monochrome()).getBytes());
    }

    /**
     * ~DG storing the graphic on the printer as drive:NAME.GRF.
     */
    public byte[] encodeToMonochromeWithZPLForDownload(char drive, String name) {
        byte[] data = monochrome();
        BufferedByteArray out = new BufferedByteArray();
        // Gives the binary byte count and the bytes per row, although the payload is hex and twice
        // as long. The name is upper-cased.
        out.append("~DG" + drive + ":" + name.toUpperCase() + ".GRF," + data.length + "," + rowBytes() + ",");
        out.append(toHex(data));
        return out.getArray();
    }

    /**
     * GW at the position; header N before and P1 after.
     */
    public byte[] encodeToMonochromeWithEPL() {
        byte[] data = monochrome();
        // EPL's GW prints the dots whose bit is 0.
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) ~data[i];
        }
        BufferedByteArray out = new BufferedByteArray();
        if (autoGeneratingHeader) {
            out.append("\nN\n");
        }
        // Row length is given in bytes and height in dots.
        out.append("GW" + xPos + "," + yPos + "," + rowBytes() + "," + getHeight() + ",");
        out.append(data);
        out.append("\n");
        if (autoGeneratingHeader) {
            out.append("P1\n");
        }
        return out.getArray();
    }

    /**
     * EG hexadecimal graphics at the position; header "! 0 200 200 height 1" before and PRINT
     * after.
     */
    public byte[] encodeToMonochromeWithCPCL() {
        BufferedByteArray out = new BufferedByteArray();
        if (autoGeneratingHeader) {
            // The label height is yPos plus the picture height, so the label reaches the picture's
            // bottom edge. For example, 6 + 3 = 9.
            out.append("! 0 200 200 " + (yPos + getHeight()) + " 1\r\n");
        }
        out.append("EG " + rowBytes() + " " + getHeight() + " " + xPos + " " + yPos + " ");
        out.append(toHex(monochrome()));
        out.append("\r\n");
        if (autoGeneratingHeader) {
            out.append("PRINT\r\n");
        }
        return out.getArray();
    }

    /**
     * Raster lines (GS v 0) as wide as the paper, the picture placed in them by alignment and cut
     * at the paper's edge; header ESC @ before and a cut (GS V 0) after.
     * @param paperWidth Paper width in millimetres
     */
    public byte[] encodeToMonochromeWithKPL(Alignment alignment, int paperWidth) {
        // Each raster row is as wide as the paper. For example, 80 mm is 640 dots, or 80 bytes.
        int paperDots = paperWidth * KPL_DOTS_PER_MM;
        int paperBytes = (paperDots + 7) / 8;
        int shift = 0;
        if (alignment == Alignment.CENTER) {
            // A picture wider than the paper makes the shift negative. Dots that land before 0 or
            // at paperDots and beyond are dropped by the check below.
            shift = (paperDots - getWidth()) / 2;
        } else if (alignment == Alignment.RIGHT) {
            shift = paperDots - getWidth();
        }
        byte[] rows = monochrome();
        int rowBytes = rowBytes();
        byte[] raster = new byte[paperBytes * getHeight()];
        for (int y = 0; y < getHeight(); y++) {
            for (int x = 0; x < getWidth(); x++) {
                int dot = x + shift;
                // Bit x of the picture row is copied to bit dot of the paper row.
                if (dot >= 0 && dot < paperDots && (rows[y * rowBytes + x / 8] & (0x80 >> (x % 8))) != 0) {
                    raster[y * paperBytes + dot / 8] |= 0x80 >> (dot % 8);
                }
            }
        }
        BufferedByteArray out = new BufferedByteArray();
        if (autoGeneratingHeader) {
            out.append(new byte[] {0x1B, 0x40});
        }
        // Width in bytes and height in dots, each as two bytes with the low byte first. Both must
        // stay below 65536.
        out.append(new byte[] {0x1D, 0x76, 0x30, 0x00, (byte) paperBytes, (byte) (paperBytes >> 8),
                (byte) getHeight(), (byte) (getHeight() >> 8)});
        out.append(raster);
        if (autoGeneratingHeader) {
            out.append(new byte[] {0x1D, 0x56, 0x00});
        }
        return out.getArray();
    }

    private byte[] zpl(char dataType, byte[] data) {
        // Both ^GF counts are the binary byte count, also for the 'A' form, whose data is twice as
        // long. For example, 18 × 3 dots gives 9.
        int total = monochromeLength();
        BufferedByteArray out = new BufferedByteArray();
        if (autoGeneratingHeader) {
            out.append("^XA");
        }
        out.append("^FO" + xPos + "," + yPos + "^GF" + dataType + "," + total + "," + total + "," + rowBytes() + ",");
        out.append(data);
        out.append("^FS");
        if (autoGeneratingHeader) {
            out.append("^XZ");
        }
        return out.getArray();
    }

    private int rowBytes() {
        // Rounds up to whole bytes. For example, 18 dots gives 3.
        return (getWidth() + 7) / 8;
    }

    private int monochromeLength() {
        return rowBytes() * getHeight();
    }

    /**
     * The picture as rows of 8 dots a byte, the first dot in the high bit, each row padded to
     * whole bytes; a 1 bit is a printed dot.
     */
    byte[] monochrome() {
        int width = getWidth();
        int height = getHeight();
        float[][] gray = new float[height][width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = image.getRGB(x, y);
                // Weighted luminance in the range 0 to 255. The high alpha byte is left out by the
                // masks.
                gray[y][x] = 0.299f * ((rgb >> 16) & 0xFF) + 0.587f * ((rgb >> 8) & 0xFF) + 0.114f * (rgb & 0xFF);
            }
        }
        int rowBytes = rowBytes();
        byte[] data = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // A gray of exactly 128 counts as white.
                boolean black = gray[y][x] < 128;
                if (shouldDither) {
                    // Floyd-Steinberg: the rounding error goes on to the dots not yet decided.
                    float error = gray[y][x] - (black ? 0 : 255);
                    spread(gray, x + 1, y, error * 7 / 16);
                    spread(gray, x - 1, y + 1, error * 3 / 16);
                    spread(gray, x, y + 1, error * 5 / 16);
                    spread(gray, x + 1, y + 1, error / 16);
                }
                // Unequal acts as an exclusive or. Inverting flips each decision after dithering,
                // so the error follows the uninverted picture.
                if (black != shouldInvertColor) {
                    data[y * rowBytes + x / 8] |= 0x80 >> (x % 8);
                }
            }
        }
        return data;
    }

    private static void spread(float[][] gray, int x, int y, float error) {
        // y never falls below the current row, so it needs no lower bound. Shares that fall off an
        // edge are dropped.
        if (y < gray.length && x >= 0 && x < gray[y].length) {
            gray[y][x] += error;
        }
    }

    private static String toHex(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The mask after the shift removes sign extension. For example, byte 0x80 gives "80",
            // not a negative index.
            hex.append(HEX.charAt((b >> 4) & 0xF)).append(HEX.charAt(b & 0xF));
        }
        return hex.toString();
    }

    /**
     * Draws the picture at the given size over a white ground, so transparent parts print blank.
     */
    private static BufferedImage drawOnWhite(BufferedImage picture, int width, int height) {
        // TYPE_INT_RGB has no alpha. The white fill below makes transparent pixels blank instead
        // of black.
        BufferedImage drawn = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = drawn.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.drawImage(picture, 0, 0, width, height, null);
        g.dispose();
        return drawn;
    }
}
