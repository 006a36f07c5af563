/*
 * Bundles the format pair for a conversion, a string key map and image options.
 */
package com.zebra.ds.webdriver.lib.conversion;

import java.util.Map;

public interface FormatConversionRequestI {
  public FormatConversion getFormatConversion();
  public Map<String,String> getKeyMap();
  public ImageOptions getImageOptions();
}
