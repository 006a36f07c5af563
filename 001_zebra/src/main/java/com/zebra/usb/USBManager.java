package com.zebra.usb;

import com.zebra.ds.communication.ConnectionService;
import com.zebra.ds.communication.NonBlockingConnectionService;

import java.io.IOException;

/**
 * This class contains the static methods to retrieve USB devices in a uniform way.
 */
public class USBManager {

	/**
	 * This method will return a list of USBDeviceInfo that can be used to construct a USBDevice with.
	 * @return An array of USBDeviceInfo objects that represent the Zebra USB devices found.
	 */
	public static USBDeviceInfo[] GetUSBDeviceInfo(){
		USBDevice usb = null;

		// The OS checks run in order, so a name containing both "window" and "linux" picks ZUsb2.
		if(System.getProperty("os.name").toLowerCase().contains("window"))
			usb = new ZUsb2();
		else if(System.getProperty("os.name").toLowerCase().contains("linux"))
			usb = new UnixUSB();
		else if(System.getProperty("os.name").toLowerCase().contains("mac"))
			usb = new MacUSB();
		// Returns an empty array instead of null on unrecognised platforms.
		if(usb == null)
			return new USBDeviceInfo[0];
		return usb.getZebraUSBDeviceInfo();
	}

	/**
	 * This method returns an instance of a USB device.
	 */
	public static USBDevice GetUSBDeviceInstance(){
		USBDevice usb = null;
		
		if(System.getProperty("os.name").toLowerCase().contains("window"))
			usb = new ZUsb2();
		else if(System.getProperty("os.name").toLowerCase().contains("linux"))
			usb = new UnixUSB();
		else if(System.getProperty("os.name").toLowerCase().contains("mac"))
			usb = new MacUSB();
		// Null on platforms none of the checks recognise.
		return usb;
	}
	
	/**
	 * This method returns an instance of a non blocking USB device based on the user platform.
	 * @return USBDevice The USB interface for the system.  This will be non blocking.
	 */
	public static USBDevice GetNonBlockingUSBDeviceInstance(){
		USBDevice usb = null;
		
		// No Mac branch here, so on macOS this returns null.
		if(System.getProperty("os.name").toLowerCase().contains("window"))
			usb = new ZUsb2();
		else if(System.getProperty("os.name").toLowerCase().contains("linux"))
			usb = new NonBlockingUSBDevice(new UnixUSB());
		
		return usb;
	}
	
	private static class NonBlockingUSBDevice extends NonBlockingConnectionService implements USBDevice{
		USBDevice device;
		String deviceInfo;

		/**
		 * This constructor leaves device null, so getZebraUSBDeviceInfo on an instance built this
		 * way throws NullPointerException.
		 */
		public NonBlockingUSBDevice(ConnectionService service) {
			super(service);
		}

		public NonBlockingUSBDevice(USBDevice usb) {
			super(usb);
			device = usb;
		}

		@Override
		public void open(USBDeviceInfo usbInfo) throws IOException {
			deviceInfo = usbInfo.getDevicePath();
			// Reopens by serial number through the inherited open(String); the path is kept only
			// for getDevicePath.
			open(usbInfo.getSerialNumber());
		}

		@Override
		public USBDeviceInfo[] getZebraUSBDeviceInfo() {
			return device.getZebraUSBDeviceInfo();
		}
		
		/**
		 * This method should be called before a connection is open for reliability.
		 * @return The devicePath or connection "name" if you want to keep the same name for all platforms.
		 */
		public String getDevicePath(){
			return deviceInfo;
		}
	}
	
}
