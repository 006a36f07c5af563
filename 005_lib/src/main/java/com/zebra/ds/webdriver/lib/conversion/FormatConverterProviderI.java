/*
 * Keeps a changeable set of converters and finds one for a format pair; isFormatSupported asks
 * each available converter in turn.
 */
package com.zebra.ds.webdriver.lib.conversion;

public abstract class FormatConverterProviderI {
  
  public abstract void addFormatConverter(FormatConverterI converter);
  public abstract void removeFormatConverter(FormatConverterI converter);
  public abstract FormatConverterI[] getAvailableFormatConverters();
  public abstract FormatConverterI getFormatConverter(FormatConversion format);
  
  /**
   * Returns true at the first converter that accepts the pair, and false when none does or the
   * list is empty.
   */
  public boolean isFormatSupported(FormatConversion format) {
    for(FormatConverterI fc: this.getAvailableFormatConverters()) {
      if(fc.isFormatConversionSupported(format))
        return true;
    }
    
    return false;
  }
  
}
