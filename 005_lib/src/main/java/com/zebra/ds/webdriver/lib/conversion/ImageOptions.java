/*
 * Carries mutable settings for image conversion: a scaling mode with optional width, height and
 * scale factor, the output data encoding, what to do with the result, label wrapping, inversion,
 * dithering and a storage location. A fresh instance means no scaling, ASCII output, the print
 * action, dithered, not inverted and not wrapped.
 */
package com.zebra.ds.webdriver.lib.conversion;

public class ImageOptions {

  public static enum ScaleType {
    NONE,
    FIT_TO_AREA,
    SCALE,
    RESIZE
  }
  
  public static enum DataFormat {
    BINARY,
    ASCII,
    BASE64
  }
  
  public static enum Action {
    /**
     * Default action.
     */
    PRINT,
    /**
     * Store the converted data at the location given by setStorageLocation().
     */
    STORE,
    /**
     * Return the converted data to the caller.
     */
    RETURN
  }
  
  /**
   * The setters do no null checks, so these enum fields can become null after their defaults are
   * replaced.
   */
  ScaleType scaleType = ScaleType.NONE;
  DataFormat dataFormat = DataFormat.ASCII;
  Action action = Action.PRINT;
  boolean wrapInLabel = false;
  String storageLocation = null;
  boolean inverted = false;
  boolean dithered = true;
  /**
   * These boxed values stay null until set, so null means no value was given; callers must check
   * before unboxing them.
   */
  Integer width = null;
  Integer height = null;
  Float scale = null;
  
  public ImageOptions() {
    
  }

  public ScaleType getScaleType() {
    return scaleType;
  }

  public void setScaleType(ScaleType scaleType) {
    this.scaleType = scaleType;
  }

  public Integer getWidth() {
    return width;
  }

  public void setWidth(Integer width) {
    this.width = width;
  }

  public Integer getHeight() {
    return height;
  }

  public void setHeight(Integer height) {
    this.height = height;
  }

  public Float getScale() {
    return scale;
  }

  public void setScale(Float scale) {
    this.scale = scale;
  }

  /**
   * shouldWrapInLabel and isWrapInLabel read the same field and always agree.
   */
  public boolean shouldWrapInLabel() {
    return this.wrapInLabel;
  }
  
  public void setWrapInLabel(boolean val) {
    this.wrapInLabel = val;
  }

  public DataFormat getDataFormat() {
    return dataFormat;
  }

  public void setDataFormat(DataFormat dataFormat) {
    this.dataFormat = dataFormat;
  }

  public boolean isInverted() {
    return inverted;
  }

  public void setInverted(boolean invert) {
    this.inverted = invert;
  }

  public boolean isDithered() {
    return dithered;
  }

  public void setDithered(boolean dither) {
    this.dithered = dither;
  }

  public String getStorageLocation() {
    return this.storageLocation;
  }
  
  /**
   * Per the STORE note on Action, this is the location where stored data goes; it stays null
   * unless set.
   */
  public void setStorageLocation(String location) {
    this.storageLocation = location;
  }

  public boolean isWrapInLabel() {
    return wrapInLabel;
  }

  public Action getAction() {
    return action;
  }

  public void setAction(Action action) {
    this.action = action;
  }
  
}
