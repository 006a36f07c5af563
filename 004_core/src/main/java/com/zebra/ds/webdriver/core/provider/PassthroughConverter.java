/*
 * Converter for requests whose source and target formats are the same: it returns the input bytes
 * as the result without looking at the request.
 */
package com.zebra.ds.webdriver.core.provider;

import com.zebra.ds.webdriver.core.driver.requests.FormatConversionResult;
import com.zebra.ds.webdriver.lib.conversion.ConversionException;
import com.zebra.ds.webdriver.lib.conversion.FormatConversion;
import com.zebra.ds.webdriver.lib.conversion.FormatConversionRequestI;
import com.zebra.ds.webdriver.lib.conversion.FormatConversionResultI;
import com.zebra.ds.webdriver.lib.conversion.FormatConverterI;
import com.zebra.ds.webdriver.lib.conversion.UnsupportedConversionException;

public class PassthroughConverter implements FormatConverterI{
	@Override
	public FormatConversionResultI convert(FormatConversionRequestI conversionRequest, byte[] data) throws ConversionException, UnsupportedConversionException {
		return new FormatConversionResult(data, 0, 0, null);
		
	}

	@Override
	public FormatConversion[] getSupportedFormatConversions() {
		// It advertises no conversions, so GetSupportedConversions never lists it, yet
		// GetFormatConverter can still pick it for same-format requests once it is registered.
		return new FormatConversion[0];
	}

	@Override
	public boolean isFormatConversionSupported(FormatConversion conversion) {
		return conversion.getFromFormat().equals(conversion.getToFormat());
	}

}
