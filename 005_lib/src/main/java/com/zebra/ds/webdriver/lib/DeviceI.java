/*
 * Describes a device as a set of mutable string properties (name, id, type, connection, provider,
 * manufacturer), with nested classes that hold the string values used for connection kinds and
 * device types.
 */
package com.zebra.ds.webdriver.lib;

public interface DeviceI {
  public String getName();
  public void setName(String name);
  public String getId();
  public void setId(String id);
  public String getType();
  public void setType(String type);
  public String getConnection();
  public void setConnection(String connection);
  public String getProvider();
  public void setProvider(String provider);
  public String getManufacturer();
  public void setManufacturer(String manufacturer);
  /**
   * String values for the connection property; setConnection takes any String, so nothing limits
   * it to these.
   */
  public class Connection {
    public static final String USB = "usb";
    public static final String NETWORK = "network";
    public static final String DRIVER = "driver";
    public static final String BLUETOOTH = "bluetooth";
    public static final String HID = "hid";
  }
  public class Type{
    public final static String PRINTER = "printer";
    public final static String SCANNER = "scanner";
  }
}
