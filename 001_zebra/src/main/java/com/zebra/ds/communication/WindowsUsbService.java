/*
 * Implements UsbService by passing open, close, read, write and isOpen straight to a ZUsb2 driver
 * object, with no buffering or retries.
 */
package com.zebra.ds.communication;

import com.zebra.ds.util.BufferedByteArray;
import com.zebra.usb.ZUsb2;

import java.io.IOException;

public class WindowsUsbService implements UsbService {
	
	ZUsb2 usbDriver;
	BufferedByteArray buffer = new BufferedByteArray();
	
	public WindowsUsbService() {
		usbDriver = new ZUsb2();
	}

	@Override
	public void open(String deviceName) throws IOException {
		
		usbDriver.open(deviceName);						

	}

	@Override
	public void close() throws IOException {
		
		usbDriver.close();		
	}

	
	@Override
	public int read(byte[] buf) throws IOException
	{		
		return usbDriver.read(buf);	
	}
	
	@Override
	public int write(byte[] buf) throws IOException
	{
		return usbDriver.write(buf);
	}
	
	
	@Override
	public boolean isOpen() 
	{		
		return usbDriver.isOpen();
	}

	@Override
	public void clearReadBuffer()
	{
		// Any exception from the zero-length read is swallowed, so the local buffer is cleared
		// even when that read fails; in this class only this method touches buffer.
		try
		{
			read(new byte[0]);	
		}
		catch(Exception e)
		{			
		}

		buffer.clear();
	}	
	
}
