package com.zebra.usb;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * The UnixUSB class is the highest level Java class for Unix devices.
 * This class allows us to Open USB devices and Read/Write from it.
 *
 */
public class UnixUSB implements USBDevice {
	String devicePath;
	boolean connected = false;

	private RandomAccessFile dev;


	/* (non-Javadoc)
	 * @see com.zebra.usb.USBDevice#open(com.zebra.usb.USBDeviceInfo)
	 */
	public void open(USBDeviceInfo usbInfo) throws IOException {
		devicePath = usbInfo.getDevicePath();
		openFile(usbInfo.getDevicePath());
	}

	public void open(String deviceName) throws IOException{
		USBDeviceInfo[] usbList = getZebraUSBDeviceInfo();

		// Substring match: the first device whose serial contains deviceName wins, and with no
		// match nothing is opened and an IOException is raised.
		for(USBDeviceInfo usb : usbList){
			if(usb.getSerialNumber().toLowerCase().contains(deviceName.toLowerCase())){
				open(usb);
				return;
			}
		}
		throw new IOException("Error opening device, no device matches " + deviceName);
	}
	
	/**
	 * @param deviceFile the absolute path to a USB device file
	 * @return true if the device file opens ok; throws otherwise.
	 */
	public boolean openFile(String deviceFile) throws IOException {

		try{
			// A "rw" RandomAccessFile needs read and write permission on the device node. A file
			// still open from an earlier open is closed first.
			if(dev != null)
				dev.close();
			dev = new RandomAccessFile(new File(deviceFile), "rw");
			connected = true;
		}
		catch(IOException e){
			e.printStackTrace();
			connected = false;
			throw e;
		}
		return connected;
	}

	/**
	 * Close Unix USB file.
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException {
		try {
			if(dev != null)
				dev.close();	
			// Marked closed even when dev was never opened.
			connected = false;
		} catch (IOException e) {
			connected = false;
			throw new IOException("Failed to close USB port.\n" + e.getMessage());
		}
	}

	/**
	 * Guards reads from the device.
	 */
	public Object readLock = new Object();
	
	/**
	 * Read a packet from the device.  This will not time out.
	 *
	 * @param buf The buffer to read data into.  It must be the right size.
	 */
	public int read(byte[] buf) throws IOException {
		if(!connected){
			throw new IOException("Error reading device, device not connected");
		}
	    // Only reads are serialised; a concurrent write uses writeLock and may run at the same
	    // time.
	    synchronized(readLock){
			int readLen = 0;		
			try{
				// The device file may return fewer bytes than buf holds, and -1 at end of file is
				// passed on unchanged.
				readLen = dev.read(buf);
			} catch(IOException ioe){
				// Any read error marks the connection closed, so later reads fail fast until it is
				// reopened.
				connected = false;
				throw new IOException("Error reading device");
			}
			return readLen;
	    }
	}
	
	/**
	 * Guards writes to the device.
	 */
	public Object writeLock = new Object();
	
	/** 
	 * @see #write(byte[], int)
	 */
	public int write(byte[] buf) throws IOException{
		return write(buf, buf.length);
	}
	
	/**
	*	Write a packet to the device.  This will not time out.
	*	@param buf The data to write to the USB device.  This array will not be modified at all.
	*	@param len the actual length of data.
	*	@return Always 0.
	*/
	public int write(byte[] buf, int len) throws IOException {
		if(!connected){
			throw new IOException("Error writing device, device not connected");
		}
		synchronized(writeLock){
			try{
	    		// Only the first len bytes of buf are written.
	    		dev.write(buf, 0, len);
			} catch(Exception e){
				connected = false;
				throw new IOException("Error writing device");
			}
		}
		return 0;
	}
	
	/**
	 * This will return true if the USB device is connected and if it has encountered no errors.
	 * @return true if everything is ok with the USB device, false otherwise (disconnection, or error).
	 */
	public boolean isOpen() {
		return connected;
	}


	/**
	 * This method will return an array of Zebra supported usb devices.
	 * @return The list of Strings that can be used to open in this UsbConnection.
	 */
	public USBDeviceInfo[] getZebraUSBDeviceInfo(){
		USBDeviceInfo[] usbdevices = null;
		
		List<USBDeviceInfo> devices = new ArrayList<USBDeviceInfo>();
		File devUsb = new File("/dev/usb");

		// list() returns null when /dev/usb is absent or unreadable, which yields no devices.
		String dirs[] = devUsb.list() == null ? new String[0] : devUsb.list();
		for(String port : dirs){
			try{
				File usbPort = new File(devUsb, port);
				String usbInfo = getUSBInfo(usbPort.getAbsolutePath());

				// Only devices whose udev attributes show vendor ID 0a5f are kept.
				if(usbInfo.contains("ATTRS{idVendor}==\"0a5f\"")){
					devices.add(getUSBDevice(usbPort.getAbsolutePath(), usbInfo));
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		usbdevices = new USBDeviceInfo[devices.size()];
		devices.toArray(usbdevices);
		return usbdevices;
	}
	
	/**
	 * This method collects and returns the udevadm info on the given system level USB file.
	 * @param path The full path to the file (Ex. /dev/usb/lp0).
	 * @return The resulting data from the udevadm command. 
	 * @throws IOException
	 */
	public String getUSBInfo(String path) throws IOException{
		Process p = Runtime.getRuntime().exec(new String[] {"udevadm", "info", "-a", path});
		
		InputStream is = p.getInputStream();
		// The error stream is never drained, so a command with lots of error output could block.
		p.getErrorStream();
		
		StringBuffer input = new StringBuffer();
		byte[] b = new byte [512];
		int nread = 0;
		// Each chunk is decoded alone with the default charset, so a multibyte character split
		// between chunks is altered.
		while((nread = is.read(b)) > 0)
			input.append(new String(b, 0, nread));
		// The output has been read to its end; this closes the process's streams.
		p.destroy();

		return input.toString();
	}
	
	/**
	 * This will return a USB objects to a USB device file.  This USB object is all we can 
	 * get but it does not have any actual control of the USB device.
	 * @param path The absolute path to the USB device file (Ex. /dev/usb/lp0)
	 * @param usbinfo The output from running the udevadm command on path.
	 * @return The USBDeviceInfo object Representing the path(Ex. /dev/usb/lp1)
	 */
	public USBDeviceInfo getUSBDevice(String path, String usbinfo){
		String pid = null, serial = null;
		int start, end;
		String[] lines = usbinfo.split("\n");
		for(String line : lines){
			// The first line containing "serial" is used, even if its wording differs; a line
			// without two quotes throws StringIndexOutOfBoundsException.
			if(line.contains("serial")){
				start = line.indexOf('\"')+1;
				end = line.indexOf('\"', start);
				serial = line.substring(start, end);
			} else if(line.contains("idProduct")){
				start = line.indexOf('\"')+1;
				end = line.indexOf('\"', start);
				pid = line.substring(start, end);
			}
			// Stops at the first serial and product ID pair, so values from parent devices later
			// in the udevadm output are not used.
			if(serial != null && pid != null)
				break;
		}
		return new USBDeviceInfo(path, pid, serial);
	}


	@Override
	public void clearReadBuffer() {}

	@Override
	public String getDevicePath() {
		return devicePath;
	}
}
