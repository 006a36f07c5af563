package com.zebra.ds.webdriver.core.provider;

import com.zebra.ds.webdriver.core.driver.Device;
import com.zebra.ds.webdriver.lib.DeviceI;
import com.zebra.ds.webdriver.lib.DeviceProviderI;
import com.zebra.ds.webdriver.lib.IOStream;

/**
 * The provider the tests' providers.json names: one scanner, and no stream to it.
 */
public class ScannerProvider implements DeviceProviderI {

    @Override
    public DeviceI[] getAvailableDevices() {
        return new DeviceI[] {new Device("Desk scanner", "scanner-1", DeviceI.Type.SCANNER, DeviceI.Connection.USB, getClass().getName())};
    }

    @Override
    public IOStream getIOStream(DeviceI device) {
        return null;
    }
}
