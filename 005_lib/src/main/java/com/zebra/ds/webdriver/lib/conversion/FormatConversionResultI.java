/*
 * Holds the output bytes of a conversion, its dimensions and storage location, plus a NextAction
 * that tells the caller to send the data to a device, return it, or do nothing.
 */
package com.zebra.ds.webdriver.lib.conversion;

public interface FormatConversionResultI {
  
  public static enum NextAction {
    NOTHING,
    SEND_TO_DEVICE,
    RETURN_TO_CALLER
  }
  
  public NextAction getNextAction();
  public void setNextAction(NextAction action);
  public byte[] getData();
  public void setData(byte[] data);
  public String getStorageLocation();
  public void setStorageLocation(String location);
  public int getWidth();
  public void setWidth(int width);
  public int getHeight();
  public void setHeight(int height);
}
