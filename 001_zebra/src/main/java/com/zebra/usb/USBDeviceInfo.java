package com.zebra.usb;

import java.util.ArrayList;

/**
 * This class represents all the information about one device that could
 * be retrieved before connecting through the transport layer.
 */
public class USBDeviceInfo {
	String devicePath;
	String productId;
	String serialNumber;
	
	public static class InvalidPathException extends Exception{

		private static final long serialVersionUID = 1L;

		public InvalidPathException(String message) {
			super(message);
		}
		
	}
	
	/**
	 * Parses the serial number and product ID out of a device path.
	 * @param path The whole path seen from USB detection.
	 */
	public USBDeviceInfo(String path) throws InvalidPathException{
		devicePath = path;
		serialNumber = GetSerialNumber(devicePath);
		productId = GetPID(devicePath);
	}
	
	public USBDeviceInfo(String devicePath, String productId, String serialNumber){
		this.devicePath = devicePath;
		this.serialNumber = serialNumber;
		this.productId = productId;
	}
	
	/**
	 * Gets the serial number of this USB device.
	 * @return The OEM provided serial number.
	 */
	public String getSerialNumber(){
		return serialNumber;
	}
	
	/**
	 * This returns the devicePath that you would use if you already knew the vendor ID, serial number, and product ID.
	 * @return The devicePath used to open the devices.
	 */
	public String getDevicePath(){
		return devicePath;
	}
	
	/**
	 * This method returns the product ID for the USB device.
	 * @return the PID
	 */
	public String getProductId(){
		return productId;
	}
	
	private static String GetSerialNumber(String path) throws InvalidPathException{
		int index;
		// Takes the text between the second and third '#' characters: "a#b#SER#c" gives "SER".
		index = path.indexOf('#');
		if(index ==-1)
			throw new InvalidPathException("No '#' symbols");
		
		path = path.substring(index + 1);
		
		index = path.indexOf('#');
		if(index ==-1)
			throw new InvalidPathException("No '#' symbols");

		path = path.substring(index + 1);
		
		index = path.indexOf('#');
		if(index ==-1)
			throw new InvalidPathException("No '#' symbols");

		path = path.substring(0, index);
		return path;
	}

	private static String GetPID(String path) throws InvalidPathException{
		int index;
		index = path.indexOf("pid_");
		if(index == -1){
			throw new InvalidPathException("No PID in path");
		}
		path = path.substring(index + "pid_".length());
		
		if(path.length() < 4)
			throw new InvalidPathException("No PID in path");
		
		// The PID is the four characters after "pid_"; fewer than four is rejected.
		return path.substring(0, 4);
	}
	
	public static USBDeviceInfo[] GetUSBDeviceInfo(String[] devices){
		if(devices == null)
			return new USBDeviceInfo[0];
		ArrayList<USBDeviceInfo> usbs = new ArrayList<USBDeviceInfo>();
		for(int i = 0; i < devices.length; i++){
			try{
				usbs.add(new USBDeviceInfo(devices[i]));
			} catch(InvalidPathException ipe){ }
		}
		USBDeviceInfo[] usb = new USBDeviceInfo[usbs.size()];
		usbs.toArray(usb);
		return usb;
	}
	
	@Override
	public String toString(){
		return devicePath + " " + serialNumber + " " + productId;
	}
}
