/*
 * Lists reachable printers and opens byte streams to them. getAvailableDevices gathers USB
 * printers, Bluetooth printers when the settings allow a Bluetooth search, and the devices added
 * in the settings, stamping each with this class's name as provider. getIOStream opens a
 * ConnectionStream over the transport that matches the device's connection type. It caches that
 * stream per uid and reuses it while it reports open. ConnectionStream adapts the service's read
 * and write calls to java.io streams.
 */
package com.zebra.ds.webdriver.core.provider;

import com.zebra.bluetooth.BluetoothDevice;
import com.zebra.bluetooth.BluetoothDeviceInfo;
import com.zebra.bluetooth.BluetoothManager;
import com.zebra.ds.communication.ConnectionService;
import com.zebra.ds.communication.MultiPlatformUsbService;
import com.zebra.ds.communication.NetworkPrinterService;
import com.zebra.ds.communication.NonBlockingConnectionService;
import com.zebra.ds.webdriver.core.driver.Device;
import com.zebra.ds.webdriver.core.driver.SettingsManager;
import com.zebra.ds.webdriver.lib.DeviceI;
import com.zebra.ds.webdriver.lib.DeviceProviderI;
import com.zebra.ds.webdriver.lib.IOStream;
import com.zebra.usb.USBDeviceInfo;
import com.zebra.usb.USBManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The printers the 001_zebra transports reach: USB, Bluetooth, and the network printers the user
 * added in the settings.
 */
public class ZebraDeviceProvider implements DeviceProviderI {
	private static final Logger log = LoggerFactory.getLogger(ZebraDeviceProvider.class.getName());

	/**
	 * One stream per device uid, reused while it is open.
	 */
	Map<String, IOStream> streams = new HashMap<String, IOStream>();

	@Override
	public DeviceI[] getAvailableDevices() {
		// CommManager finds a device's provider by this class's name.
		String provider = getClass().getName();
		List<DeviceI> devices = new ArrayList<DeviceI>();
		for (USBDeviceInfo usb : USBManager.GetUSBDeviceInfo()) {
			devices.add(new Device(usb.getSerialNumber(), usb.getDevicePath(), DeviceI.Type.PRINTER, DeviceI.Connection.USB, provider));
		}
		SettingsManager settings = SettingsManager.getInstance();
		if (settings.shouldSearchBluetooth()) {
			for (BluetoothDeviceInfo bluetooth : BluetoothManager.GetBluetoothDeviceInfo()) {
				devices.add(new Device(bluetooth.getSerialNumber(), bluetooth.getDevicePath(), DeviceI.Type.PRINTER, DeviceI.Connection.BLUETOOTH, provider));
			}
		}
		try {
			// A JSONException here is logged, and whatever was collected before it is still
			// returned.
			for (DeviceI added : settings.getAddedDevices()) {
				added.setProvider(provider);
				devices.add(added);
			}
		} catch (JSONException e) {
			log.error(e.getMessage(), e);
		}
		return devices.toArray(new DeviceI[devices.size()]);
	}

	/**
	 * A read with nothing waiting comes back empty instead of blocking. Null when the device
	 * cannot be opened.
	 */
	@Override
	public synchronized IOStream getIOStream(DeviceI device) {
		IOStream stream = streams.get(device.getId());
		// A cached stream found closed is not reused; a new one is opened and overwrites the
		// entry.
		if (stream != null && stream.isOpen()) {
			return stream;
		}
		try {
			ConnectionService service;
			if (DeviceI.Connection.USB.equals(device.getConnection())) {
				service = new NonBlockingConnectionService(new MultiPlatformUsbService());
				service.open(device.getId());
			} else if (DeviceI.Connection.NETWORK.equals(device.getConnection())) {
				service = new NonBlockingConnectionService(new NetworkPrinterService());
				service.open(device.getId());
			} else if (DeviceI.Connection.BLUETOOTH.equals(device.getConnection())) {
				BluetoothDevice bluetooth = BluetoothManager.GetBluetoothDeviceInstance();
				// Without a Bluetooth device instance the result is null, as for an unknown
				// connection type.
				if (bluetooth == null) {
					return null;
				}
				bluetooth.open(new BluetoothDeviceInfo(device.getId(), null, device.getName()));
				service = bluetooth;
			} else {
				return null;
			}
			stream = new ConnectionStream(service);
			// Cached only after the open succeeded, so a failed open leaves the old entry or none.
			streams.put(device.getId(), stream);
			return stream;
		} catch (Exception e) {
			log.error("Unable to open " + device.getId(), e);
			return null;
		}
	}

	/**
	 * The IOStream over one ConnectionService.
	 */
	static class ConnectionStream implements IOStream {
		ConnectionService service;

		ConnectionStream(ConnectionService service) {
			this.service = service;
		}

		@Override
		public InputStream getInputStream() {
			return new InputStream() {
				@Override
				public int read() throws IOException {
					byte[] b = new byte[1];
					// A read of 0 or fewer bytes is reported as -1, so nothing waiting looks like
					// end of stream here. & 0xFF maps the signed byte to 0–255, so -1 becomes 255.
					return read(b, 0, 1) > 0 ? b[0] & 0xFF : -1;
				}

				@Override
				public int read(byte[] b, int off, int len) throws IOException {
					// Reads into a fresh buffer of len bytes and copies only the nread bytes
					// received into b at off; nread is returned as is, including 0.
					byte[] buf = new byte[len];
					int nread = service.read(buf);
					if (nread > 0) {
						System.arraycopy(buf, 0, b, off, nread);
					}
					return nread;
				}
			};
		}

		@Override
		public OutputStream getOutputStream() {
			return new OutputStream() {
				@Override
				public void write(int b) throws IOException {
					service.write(new byte[] {(byte) b});
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					// Sends only the requested slice; off 2 and len 3 send b[2] through b[4].
					service.write(Arrays.copyOfRange(b, off, off + len));
				}
			};
		}

		@Override
		public boolean isOpen() {
			return service.isOpen();
		}

		@Override
		public void close() {
			// Failures on close are logged, not thrown, so callers never see them.
			try {
				service.close();
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}
		}
	}
}
