/*
 * Checked exception with a message, declared by FormatConverterI.convert for failed conversions.
 */
package com.zebra.ds.webdriver.lib.conversion;

public class ConversionException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public ConversionException(String val) {
		super(val);
	}
	
}
