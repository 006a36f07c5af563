/*
 * Checked exception with a message, declared by FormatConverterI.convert alongside
 * ConversionException.
 */
package com.zebra.ds.webdriver.lib.conversion;

public class UnsupportedConversionException extends Exception {

  private static final long serialVersionUID = 1L;
  
  public UnsupportedConversionException(String val) {
    super(val);
  }
  
}
