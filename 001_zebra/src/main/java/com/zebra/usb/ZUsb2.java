/*
 * Wraps a native USB library behind the USBDevice interface, loading the library once when the
 * class initializes. The open methods resolve a name to a full device path from the list returned
 * by findUsbDevices, then store the native handle in usbPortPtr. read, readAll and write share
 * that handle, each calling reconnect before taking its own lock. readLock and writeLock are
 * separate, so one read and one write can run at the same time. Static helpers filter the device
 * list by vendor-ID substrings.
 */
package com.zebra.usb;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class ZUsb2 implements USBDevice {
	private static final String SWECOIN_VID = "088C";
	private static final String SWECOIN_VID_R = "8C08";

	static {
		try {
			// Only Windows loads a library; if the first load throws an Error the second name is
			// tried, and a failure of that second load is an Error, which the catch below does not
			// handle. On other platforms the thrown Exception is caught and printed, so the class
			// still initializes but native calls will fail.
			if (System.getProperty("os.name").toLowerCase().contains("window")) {
				try {
					System.loadLibrary("ZUsb2");
				} catch (Error e) {
					System.loadLibrary("ZUsb2_64");
				}
			} else {
				System.err.println("Attempting to load Windows .dll file on a Non-Windows platform");
				System.err.println("Please use a USB service class designed to work with " + System.getProperty("os.name"));
				throw new Exception("Error loading dll");
			}
		} catch (Exception e) {
			System.err.println("Unable to load Zusb.dll");
			e.printStackTrace();
		}
	}

	String buffer;
	Object readLock = new Object();
	Object writeLock = new Object();

	private static native int isUsbDllLoaded();

	private native long usbConnect(long portPtr, String manufacturer, int size);

	private native int usbDisconnect(long portPtr);

	private native int usbSend(long portPtr, byte[] sndBuff, int sndBuffLen);

	private native int usbRecv(long portPtr, byte[] recvBuff, int recvBuffLen);

	private native String usbRecvTillEmpty(long portPtr);

	private static native String findUsbDevices(int device);

	private native boolean usbIsConnected(long portPtr);

	/**
	 * Zero means no open connection; open, close, reconnect and finalize all test or reset this
	 * value. It is volatile because reads, writes and reconnect touch it outside or across
	 * different locks.
	 */
	private volatile long usbPortPtr = 0L;

	String devicePath;

	/**
	 * When true, every read and write first tries to reopen devicePath if the native side reports
	 * the device disconnected.
	 */
	boolean autoReconnect = false;

	/**
	 * Opens a currently connected USB device. Searches all USB devices on the
	 * system for one whose name contains <code>usbDeviceName</code> (case
	 * insensitive) and connects to the first match. If none matches, the given
	 * name itself is used.
	 * 
	 * @param usbDeviceName
	 *            The name of the USB device
	 * @return true on success
	 * @throws Exception
	 *             If a connection could not be established to the device.
	 */
	public boolean openNonZebraDevice(String usbDeviceName) throws Exception {
		// The name is matched as an uppercase substring, so an empty or null name matches the
		// first listed device. This method does not set devicePath, so getDevicePath and reconnect
		// keep whatever an earlier open stored.
		if (usbDeviceName == null)
			usbDeviceName = "";
		usbDeviceName = usbDeviceName.toUpperCase();
		String[] usbDevices = getAllUsbDevices();
		for (String device : usbDevices)
			if (device.toUpperCase().contains(usbDeviceName)) {
				usbDeviceName = device;
				break;
			}

		usbPortPtr = usbConnect(usbPortPtr, usbDeviceName, usbDeviceName.length());
		if (usbPortPtr == 0L) {
			throw new Exception("Error connecting to USB device " + usbDeviceName);
		}

		return true;
	}

	@Override
	public void open(USBDeviceInfo device) throws IOException {
		devicePath = device.getDevicePath();
		open(device.getDevicePath());
	}

	/**
	 * This implementation does not need a vid/pid to seaerch for devices, so
	 * this assumes that the device vid/pid is the same as the devicePath. The
	 * deviceName can either be a zebra device path exactly, or an case
	 * insensitive lookup for a vid/pid. If a device name str is given and is
	 * not connected an exception is thrown. If no device name str is given the
	 * first zebra device is opened, or the first Swecoin device if there is no
	 * zebra device.
	 */
	@Override
	public void open(String deviceName) throws IOException {
		devicePath = deviceName;
		if (devicePath == null)
			devicePath = "";
		devicePath = devicePath.toUpperCase();

		// A name containing either SWECOIN_VID constant skips all other matching and opens the
		// first device from getSwecoinUsbDevices; for example "088c" and "VID_088C&PID_0001" both
		// choose that same first device.
		if (devicePath.contains(SWECOIN_VID) || devicePath.contains(SWECOIN_VID_R)) {
			String[] swecoinDevices = getSwecoinUsbDevices();
			if (swecoinDevices.length == 0)
				throw new IOException("No Swecoin USB devices connected to system.");

			devicePath = swecoinDevices[0];
		} else {
			String[] zebraDevices = getZebraUsbDevices();
			// Null is already mapped to "" above, so here only "" or FIRST_USB_PRINTER choose the
			// first matching device, falling back to the first Swecoin device.
			if (devicePath == null || devicePath.equals("") || devicePath.equals("FIRST_USB_PRINTER")) {
				if (zebraDevices.length != 0) {
					devicePath = zebraDevices[0];
				} else {
					String[] swecoinDevices = getSwecoinUsbDevices();
					if (swecoinDevices.length == 0)
						throw new IOException("No Zebra USB devices connected to system.");

					devicePath = swecoinDevices[0];
				}
			} else {
				// Otherwise the uppercase name must be a substring of a listed device, e.g.
				// "vid_0a5f" becomes "VID_0A5F" and picks the first device path containing it.
				int place = -1;
				for (int i = 0; i < zebraDevices.length; i++)
					if (zebraDevices[i].toUpperCase().contains(devicePath)) {
						place = i;
						break;
					}
				if (place == -1)
					throw new IOException("Error connecting to USB device " + devicePath + " Device not found!");
				else
					devicePath = zebraDevices[place];
			}
		}

		usbPortPtr = usbConnect(usbPortPtr, devicePath, devicePath.length());

		if (usbPortPtr == 0L)
			throw new IOException("Error connecting to USB device " + devicePath);
	}

	@Override
	public void close() throws IOException {
		// A negative native result leaves usbPortPtr unchanged, so the handle is kept and close
		// can be called again.
		if (usbDisconnect(usbPortPtr) < 0)
			throw new IOException("Error Disconnecting USB");
		usbPortPtr = 0L;
	}

	public String readAll() {

		String response = null;

		reconnect();

		synchronized (readLock) {
			// Returns null rather than throwing when the device is not connected.
			if (usbIsConnected(usbPortPtr)) {
				response = usbRecvTillEmpty(usbPortPtr);
			}
		}
		return response;
	}

	@Override
	public int read(byte[] buf) throws IOException {

		int nread = -1;

		reconnect();

		synchronized (readLock) {
			// nread stays -1 both when the device is not connected and when the native receive
			// fails; only a failed receive also closes the handle. In either case an IOException
			// follows, and close may throw its own IOException first.
			if (usbIsConnected(usbPortPtr)) {
				nread = usbRecv(usbPortPtr, buf, buf.length);
				if (nread == -1)
					close();
			}
		}

		if (nread == -1) {
			throw new IOException("Error reading from port. Connection closed");
		}

		return nread;
	}

	public int write(byte[] buf, int len) throws IOException {


		int ret = -1;

		reconnect();

		synchronized (writeLock) {
			if (usbIsConnected(usbPortPtr)) {
				ret = usbSend(usbPortPtr, buf, len);
				if (ret == -1)
					close();
			}
			// The check runs inside writeLock, so a failed send is closed and reported before
			// another writer can use the handle.
			if (ret == -1)
				throw new IOException("Error writing to port, connection closed");
		}

		return ret;
	}

	@Override
	public int write(byte[] buf) throws IOException {
		return write(buf, buf.length);
	}

	public int write(String str) throws IOException {
		// Uses the platform default charset.
		return write(str.getBytes(), str.getBytes().length);
	}






	/* Static usb functions */

	public static String[] getAllUsbDevices() {
		String devices = findUsbDevices(-1);
		// An empty native result splits into one empty entry, not an empty array.
		String[] deviceArray = devices.split(";");
		return deviceArray;
	}

	public static String[] getZebraUsbDevices() {

		String[] allDevices = getAllUsbDevices();
		LinkedList<String> zebraDeviceList = new LinkedList<String>();

		for (int i = 0; i < allDevices.length; i++) {
			// Matching checks both byte orders of the vendor ID, case-insensitively, anywhere in
			// the path.
			if (allDevices[i].toUpperCase().indexOf("VID_0A5F") >= 0 || allDevices[i].toUpperCase().indexOf("VID_5F0A") >= 0) {
				zebraDeviceList.add(allDevices[i]);
			}
		}

		String[] zebraDeviceArray = new String[zebraDeviceList.size()];
		for (int i = 0; i < zebraDeviceList.size(); i++) {
			zebraDeviceArray[i] = zebraDeviceList.get(i);
		}

		return zebraDeviceArray;
	}

	public static String[] getSwecoinUsbDevices() {

		String[] allDevices = getAllUsbDevices();
		LinkedList<String> swecoinDeviceList = new LinkedList<String>();

		for (int i = 0; i < allDevices.length; i++) {
			if (allDevices[i].toUpperCase().indexOf("VID_" + SWECOIN_VID) >= 0 || allDevices[i].toUpperCase().indexOf("VID_" + SWECOIN_VID_R) >= 0) {
				swecoinDeviceList.add(allDevices[i]);
			}
		}

		String[] swecoinDeviceArray = new String[swecoinDeviceList.size()];
		for (int i = 0; i < swecoinDeviceList.size(); i++) {
			swecoinDeviceArray[i] = swecoinDeviceList.get(i);
		}

		return swecoinDeviceArray;
	}

	@Override
	public boolean isOpen() {
		return usbIsConnected(usbPortPtr);
	}

	@Override
	protected void finalize() throws Throwable {
		// Exceptions from the disconnect are ignored so that super.finalize still runs.
		if (usbPortPtr != 0L) {
			try {
				usbDisconnect(usbPortPtr);
				usbPortPtr = 0L;
			} catch (Exception e) {}
		}
		super.finalize();
	}

	@Override
	public USBDeviceInfo[] getZebraUSBDeviceInfo() {

		List<USBDeviceInfo> info = new LinkedList<USBDeviceInfo>();

		String[] devices = getZebraUsbDevices();

		for (String device : devices) {

			try {
				// Paths that USBDeviceInfo rejects are printed and left out, so the array can be
				// shorter than getZebraUsbDevices.
				USBDeviceInfo deviceInfo = new USBDeviceInfo(device);
				info.add(deviceInfo);
			} catch (USBDeviceInfo.InvalidPathException e) {
				e.printStackTrace();
			}

		}

		USBDeviceInfo[] infoArr = new USBDeviceInfo[info.size()];
		info.toArray(infoArr);

		return infoArr;
	}

	@Override
	public void clearReadBuffer() {
	}

	@Override
	public String getDevicePath() {
		return devicePath;
	}

	private void reconnect() {

		if (autoReconnect == false) {
			return;
		}

		// Needs devicePath set by an earlier open. A failed reconnect leaves usbPortPtr at zero
		// without reporting it; the caller's own connected check then decides the outcome.
		if (!usbIsConnected(usbPortPtr)) {
			usbPortPtr = usbConnect(usbPortPtr, devicePath, devicePath.length());
			if (usbPortPtr == 0L) {
			}
		}
	}

	public boolean isAutoReconnect() {
		return autoReconnect;
	}

	public void setAutoReconnect(boolean autoReconnect) {
		this.autoReconnect = autoReconnect;
	}

}
