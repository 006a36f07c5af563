/*
 * Extends ConnectionService with constants shared by the USB services, including a default device
 * name, and adds no methods.
 */
package com.zebra.ds.communication;

public interface UsbService extends ConnectionService {

	final int ACK						= 0x06;
	final int NAK						= 0x15;

    final int PAUSE 					= 100;
	final int USB_WRITE					= 0xA0;
	final int USB_READ                  = 512;

	final String DEFAULT_USB_DEVICE = "FIRST_USB_PRINTER";
}
