/*
 * Offers one USB scanner, Desk scanner, with this class's name as its provider. Each getIOStream
 * call makes a new pair: the input is empty, so a read ends at once, output goes to a buffer that
 * nothing reads, isOpen always answers true and close does nothing.
 */
package com.zebra.ds.webdriver.core.provider;

import com.zebra.ds.webdriver.core.driver.Device;
import com.zebra.ds.webdriver.lib.DeviceI;
import com.zebra.ds.webdriver.lib.DeviceProviderI;
import com.zebra.ds.webdriver.lib.IOStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The provider the tests' providers.json names: one scanner, whose stream has ended.
 */
public class ScannerProvider implements DeviceProviderI {

    @Override
    public DeviceI[] getAvailableDevices() {
        return new DeviceI[] {new Device("Desk scanner", "scanner-1", DeviceI.Type.SCANNER, DeviceI.Connection.USB, getClass().getName())};
    }

    @Override
    public IOStream getIOStream(DeviceI device) {
        return new IOStream() {
            public InputStream getInputStream() {
                return new ByteArrayInputStream(new byte[0]);
            }

            public OutputStream getOutputStream() {
                return new ByteArrayOutputStream();
            }

            public boolean isOpen() {
                return true;
            }

            public void close() {
            }
        };
    }
}
