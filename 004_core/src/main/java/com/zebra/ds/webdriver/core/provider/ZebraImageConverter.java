/*
 * Converts pictures to printer languages with ZebraImage. convert writes the incoming bytes to a
 * temporary file for ZebraImage to load. It then applies scaling and the dither, invert and
 * label-header options. It picks the encoder from the target format, and for ZPL also from the
 * action and the data format. The result carries the encoded bytes and the picture's size after
 * scaling.
 */
package com.zebra.ds.webdriver.core.provider;

import com.zebra.ds.ImageConverter.Alignment;
import com.zebra.ds.ImageConverter.ZebraImage;
import com.zebra.ds.webdriver.core.driver.requests.FormatConversionResult;
import com.zebra.ds.webdriver.lib.conversion.ConversionException;
import com.zebra.ds.webdriver.lib.conversion.FormatConversion;
import com.zebra.ds.webdriver.lib.conversion.FormatConversionRequestI;
import com.zebra.ds.webdriver.lib.conversion.FormatConversionResultI;
import com.zebra.ds.webdriver.lib.conversion.FormatConverterI;
import com.zebra.ds.webdriver.lib.conversion.ImageOptions;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

/**
 * Converts pictures (a PDF's first page) to ZPL, CPCL or KPL with ZebraImage.
 */
public class ZebraImageConverter implements FormatConverterI {

	/**
	 * Built once from seven source formats and three target formats; both methods below answer
	 * from this array.
	 */
	static final FormatConversion[] SUPPORTED = FormatConversion.GetCombination(
			new String[] {FormatConversion.JPG, FormatConversion.JPEG, FormatConversion.PNG, FormatConversion.BMP,
					FormatConversion.GIF, FormatConversion.TIF, FormatConversion.PDF},
			new String[] {FormatConversion.ZPL, FormatConversion.CPCL, FormatConversion.KPL});

	@Override
	public FormatConversion[] getSupportedFormatConversions() {
		return SUPPORTED;
	}

	@Override
	public boolean isFormatConversionSupported(FormatConversion format) {
		// Uses List.contains, so a match depends on FormatConversion.equals.
		return Arrays.asList(SUPPORTED).contains(format);
	}

	@Override
	public FormatConversionResultI convert(FormatConversionRequestI request, byte[] data) throws ConversionException {
		FormatConversion format = request.getFormatConversion();
		ImageOptions options = request.getImageOptions();
		ZebraImage image = load(data, format.getFromFormat());

		if (options.getScaleType() == ImageOptions.ScaleType.FIT_TO_AREA) {
			// The float casts keep fractions. A 40×20 picture fitted to 10×100 gives min(0.25, 5)
			// = 0.25 and becomes 10×5, whereas integer 10/40 would be 0.
			float fit = Math.min(options.getWidth() / (float) image.getWidth(), options.getHeight() / (float) image.getHeight());
			image.scale(fit);
		} else if (options.getScaleType() == ImageOptions.ScaleType.SCALE) {
			image.scale(options.getScale());
		}
		image.setShouldDither(options.isDithered());
		image.setShouldInvertColor(options.isInverted());
		image.setAutoGeneratingHeader(options.shouldWrapInLabel());

		byte[] converted;
		// CPCL and KPL are checked first, so action and data format matter only for ZPL, and STORE
		// wins over any data format.
		if (FormatConversion.CPCL.equals(format.getToFormat())) {
			converted = image.encodeToMonochromeWithCPCL();
		} else if (FormatConversion.KPL.equals(format.getToFormat())) {
			converted = image.encodeToMonochromeWithKPL(Alignment.CENTER, 80);
		} else if (options.getAction() == ImageOptions.Action.STORE) {
			converted = encodeForDownload(image, options.getStorageLocation());
		} else if (options.getDataFormat() == ImageOptions.DataFormat.ASCII) {
			converted = image.encodeToMonochromeWithZPLAsASCII();
		} else if (options.getDataFormat() == ImageOptions.DataFormat.BASE64) {
			// Base64 of the binary ZPL bytes, so the result is ASCII text.
			converted = Base64.getEncoder().encode(image.encodeToMonochromeWithZPL());
		} else {
			converted = image.encodeToMonochromeWithZPL();
		}
		// Width and height are read after scaling, so they describe the encoded picture.
		return new FormatConversionResult(converted, image.getWidth(), image.getHeight(), options.getStorageLocation());
	}

	/**
	 * ZPL that stores the picture at a location such as "E:NAME.GRF": the drive before the ':',
	 * the name without its .GRF.
	 */
	static byte[] encodeForDownload(ZebraImage image, String location) throws ConversionException {
		if (location == null) {
			throw new ConversionException("Failed to specify storageName to store the image");
		}
		char drive = 'E';
		String name = location;
		// "R:LOGO.GRF" gives drive R and name LOGO; without a colon the drive stays E, so
		// "logo.grf" gives E and logo.
		if (name.contains(":")) {
			drive = name.charAt(0);
			name = name.substring(name.indexOf(':') + 1);
		}
		// The suffix test ignores case, and the last four characters are cut.
		if (name.toLowerCase().endsWith(".grf")) {
			name = name.substring(0, name.length() - 4);
		}
		return image.encodeToMonochromeWithZPLForDownload(drive, name);
	}

	/**
	 * ZebraImage reads files, so the bytes go through a temporary file named by their format.
	 */
	static ZebraImage load(byte[] data, String fromFormat) throws ConversionException {
		File file = null;
		try {
			// The suffix carries the format, for example ".png"; createTempFile adds a unique part
			// after "convert".
			file = File.createTempFile("convert", "." + fromFormat);
			Files.write(file.toPath(), data);
			return ZebraImage.LoadImageFromFile(file.getPath());
		} catch (Exception e) {
			// A failure in writing the file or in ZebraImage becomes a ConversionException, for
			// example "Failed to load the png image: ..." for png input.
			throw new ConversionException("Failed to load the " + fromFormat + " image: " + e.getMessage());
		} finally {
			if (file != null) {
				// Runs after LoadImageFromFile has returned or failed, so the file is removed in
				// both cases.
				file.delete();
			}
		}
	}
}
