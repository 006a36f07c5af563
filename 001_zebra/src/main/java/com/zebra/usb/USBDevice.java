package com.zebra.usb;

import com.zebra.ds.communication.ConnectionService;

import java.io.IOException;

/**
 * This is the interface to USB devices.
 */
public interface USBDevice extends ConnectionService{

	/**
	 * Attempts to open a particular USB device.
	 * @param usbInfo The configuration details.
	 * @throws IOException
	 */
	public void open(USBDeviceInfo usbInfo) throws IOException;
	
	
	/**
	 * This method should be called before a connection is open for reliability.
	 * @return The devicePath that will be used for this open.
	 */
	public String getDevicePath();
	
	/**
	 * This method should return an array of Zebra supported usb devices.
	 * @return The list of USBDeviceInfo that can be passed into open.
	 */
	public USBDeviceInfo[] getZebraUSBDeviceInfo();
}
