package com.zebra.ds.webdriver.core.plugin;

import com.zebra.ds.webdriver.lib.DeviceI;
import com.zebra.ds.webdriver.lib.plugin.BrowserPrintCoreI;

public class BrowserPrintCoreImplementation implements BrowserPrintCoreI{

	@Override
	public DeviceI getDevice() {
		return null;
	}

	@Override
	public void write(DeviceI device, byte[] data) {
	}

	@Override
	public byte[] read(DeviceI device) {
		return null;
	}

}
