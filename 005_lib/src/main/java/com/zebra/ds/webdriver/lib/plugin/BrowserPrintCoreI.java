package com.zebra.ds.webdriver.lib.plugin;

import com.zebra.ds.webdriver.lib.DeviceI;

/**
 * Device access the host gives to plugin endpoint handlers.
 */
public interface BrowserPrintCoreI {

  /**
   * Gets the device set to use for writing to.
   * 
   * @return The device that should be used for writing to.
   */
  public DeviceI getDevice();
  /**
   * Writes the given data to the given device.
   * 
   * @param device The device to write to.
   * @param data The data to write to the device.
   */
  public void write(DeviceI device, byte[] data);
  
  
  /**
   * Reads from the given device.
   * 
   * @param device The device to read from.
   * @return The data from the device.
   */
  public byte[] read(DeviceI device);
}
