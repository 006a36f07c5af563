/*
 * Lists the devices that can be found and opens an IOStream for a chosen device.
 */
package com.zebra.ds.webdriver.lib;

public interface DeviceProviderI {
  public DeviceI[] getAvailableDevices();
  public IOStream getIOStream(DeviceI device);
}
