/*
 * Converts print data between format pairs and reports which pairs it handles; convert can fail
 * with ConversionException or UnsupportedConversionException.
 */
package com.zebra.ds.webdriver.lib.conversion;

public interface FormatConverterI {
  public FormatConversion[] getSupportedFormatConversions();
  public boolean isFormatConversionSupported(FormatConversion format);
  public FormatConversionResultI convert(FormatConversionRequestI request, byte[] printData) throws ConversionException, UnsupportedConversionException;
}
