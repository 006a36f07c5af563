/*
 * Gives plugins access to the core: the default printer comes from DeviceManager, raw bytes are
 * written and read through CommManager, and I/O errors are logged rather than thrown.
 */
package com.zebra.ds.webdriver.core.plugin;

import com.zebra.ds.webdriver.core.driver.CommManager;
import com.zebra.ds.webdriver.core.driver.DeviceManager;
import com.zebra.ds.webdriver.lib.DeviceI;
import com.zebra.ds.webdriver.lib.plugin.BrowserPrintCoreI;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrowserPrintCoreImplementation implements BrowserPrintCoreI{
	private static final Logger log = LoggerFactory.getLogger(BrowserPrintCoreImplementation.class.getName());

	/**
	 * The default printer stored in the settings.
	 */
	@Override
	public DeviceI getDevice() {
		return DeviceManager.GetDefaultDevice(DeviceI.Type.PRINTER);
	}

	@Override
	public void write(DeviceI device, byte[] data) {
		try {
			// An IOException is only logged, so the caller gets no sign that the write failed.
			CommManager.Write(device, data);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Null when the device cannot be read.
	 */
	@Override
	public byte[] read(DeviceI device) {
		try {
			// The read result is turned into a byte array before it is returned.
			return CommManager.Read(device).getBytes();
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

}
