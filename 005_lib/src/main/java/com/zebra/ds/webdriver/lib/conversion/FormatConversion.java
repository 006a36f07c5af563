/*
 * Pairs a source format with a target format, using the lowercase format names declared as
 * constants. Static helpers build many pairs at once and guess a source format from a URL or file
 * name. Converters advertise and accept these pairs through FormatConverterI, and equals compares
 * both fields by value.
 */
package com.zebra.ds.webdriver.lib.conversion;

import java.util.ArrayList;
import java.util.List;

public class FormatConversion {
  public static final String ZPL = "zpl";
  public static final String CPCL = "cpcl";
  public static final String KPL = "kpl";
  public static final String JPG = "jpg";
  public static final String JPEG = "jpeg";
  public static final String PNG = "png";
  public static final String BMP = "bmp";
  public static final String GIF = "gif";
  public static final String TIF = "tif";
  public static final String PDF = "pdf";
  public static final String UNSUPPORTED = "unsupported";
  
  final String fromFormat;
  final String toFormat;
  
  /**
   * Pairs each entry of from with the same target and keeps the input order; an empty list gives
   * an empty list.
   */
  public static List<FormatConversion> GetMultiple(List<String> from, String to) {
    ArrayList<FormatConversion> formats = new ArrayList<FormatConversion>();
    for(String fr : from) {
      formats.add(new FormatConversion(fr,to));
    }
    return formats;
  }
  
  public static FormatConversion[] GetMultiple(String[] from, String to) {
    ArrayList<FormatConversion> formats = new ArrayList<FormatConversion>();
    for(String fr : from) {
      formats.add(new FormatConversion(fr,to));
    }
    // The array is sized to from.length, which matches the list size exactly, so toArray fills
    // this array in place and returns it.
    FormatConversion[] arr = new FormatConversion[from.length];
    formats.toArray(arr);
    return arr;
  }
  
  /**
   * Builds the cross product in from-major order: from {zpl, cpcl} and to {png} give zpl to png,
   * then cpcl to png; an empty input on either side gives an empty array.
   */
  public static FormatConversion[] GetCombination(String[] from, String[] to) {
    ArrayList<FormatConversion> formats = new ArrayList<FormatConversion>();
    for(String fr : from) {
      for(String t : to) {
        formats.add(new FormatConversion(fr,t));
      }
    }
    FormatConversion[] arr = new FormatConversion[from.length*to.length];
    formats.toArray(arr);
    return arr;
  }
  
  public static String GetFromType(String url) {
    // Lowercasing makes the suffix check ignore case, so "A.PNG" gives png; a URL with text after
    // the extension, such as "x.png?v=1", falls through to UNSUPPORTED.
    url = url.toLowerCase();
    if(url.endsWith(".bmp")) {
      return FormatConversion.BMP;
    } else if(url.endsWith(".png")) {
      return FormatConversion.PNG;
    } else if(url.endsWith(".jpg") || url.endsWith(".jpeg")) {
      return FormatConversion.JPG;
    } else if(url.endsWith(".gif")) {
      return FormatConversion.GIF;
    } else if(url.endsWith(".tif")) {
      return FormatConversion.TIF;
    } else if(url.endsWith(".pdf")) {
      return FormatConversion.PDF;
    } else {
      return FormatConversion.UNSUPPORTED;
    }
  }
  
  /**
   * Unlike GetFromType, this keeps the case and the dot: "label.zpl" gives ".zpl", "a.b.png" gives
   * ".png", and a name without a dot gives the empty string.
   */
  public static String GetFileFormat(String filename) {
    if(filename.contains(".")) {
      int index = filename.lastIndexOf('.');
      return filename.substring(index);
    }
    return "";
  }
  
  public FormatConversion(String from, String to) {
    fromFormat = from;
    toFormat = to;
  }
  
  public String getFromFormat() {
    return fromFormat;
  }
  
  public String getToFormat() {
    return toFormat;
  }
  
  /**
   * Equal only when both the from and to formats match by String.equals; a null format on either
   * side makes the result false, even when an instance is compared with itself.
   */
  @Override
  public boolean equals(Object obj) {
    if(obj instanceof FormatConversion) {
      FormatConversion sf = (FormatConversion) obj;
      if(sf.toFormat == null || sf.fromFormat == null)
        return false;
      return sf.toFormat.equals(this.toFormat) && sf.fromFormat.equals(this.fromFormat);
    }
    return false;
  }
}
