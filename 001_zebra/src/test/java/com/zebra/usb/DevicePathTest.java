/*
 * Checks how device paths are split into serial number and product ID. USBDeviceInfo and
 * BluetoothDeviceInfo take Windows-style '#'-separated paths, and UnixUSB takes udevadm attribute
 * output.
 */
package com.zebra.usb;

import static org.junit.Assert.assertEquals;

import com.zebra.bluetooth.BluetoothDeviceInfo;

import org.junit.Test;

public class DevicePathTest {

    /**
     * The third '#' field, ZBR1234, is expected as the serial, and the digits after pid_ in the
     * second field, 0085, as the product ID.
     */
    static final String PATH = "\\\\?\\usb#vid_0a5f&pid_0085#ZBR1234#{28d78fad-5a12-11d1-ae5b-0000f803a8c2}";
    /**
     * Of these, only PATH has pid_ in its second '#' field; both list builders keep just that one
     * entry.
     */
    static final String[] PATHS = {PATH, "no-hash-here", "a#b#c#pid_08", "\\\\?\\usb#vid_0a5f#SER9#x"};

    @Test
    public void usbPathGivesSerialAndProductIdAndBadPathsAreDropped() throws Exception {
        USBDeviceInfo info = new USBDeviceInfo(PATH);
        assertEquals("ZBR1234", info.getSerialNumber());
        assertEquals("0085", info.getProductId());

        USBDeviceInfo[] list = USBDeviceInfo.GetUSBDeviceInfo(PATHS);
        assertEquals(1, list.length);
        assertEquals(PATH, list[0].getDevicePath());
        // A null array gives an empty list rather than an exception.
        assertEquals(0, USBDeviceInfo.GetUSBDeviceInfo(null).length);
    }

    @Test
    public void bluetoothPathGivesSerialAndProductIdAndBadPathsAreDropped() throws Exception {
        BluetoothDeviceInfo info = new BluetoothDeviceInfo(PATH);
        assertEquals("ZBR1234", info.getSerialNumber());
        assertEquals("0085", info.getProductId());
        assertEquals(1, BluetoothDeviceInfo.GetMacBluetoothDeviceInfo(PATHS).length);
    }

    @Test
    public void udevadmOutputGivesFirstSerialAndProduct() {
        String udevadm = "  looking at device '/devices/pci0000:00/usb1/1-1/1-1:1.0/usbmisc/lp0':\n"
                + "    KERNEL==\"lp0\"\n"
                + "  looking at parent device '/devices/pci0000:00/usb1/1-1':\n"
                + "    ATTRS{idProduct}==\"0085\"\n"
                + "    ATTRS{idVendor}==\"0a5f\"\n"
                + "    ATTRS{serial}==\"D2J161400521\"\n"
                + "  looking at parent device '/devices/pci0000:00/usb1':\n"
                + "    ATTRS{idProduct}==\"0002\"\n"
                + "    ATTRS{serial}==\"0000:00:14.0\"\n";
        // Only the first parent block's idProduct and serial are expected; the later bus block
        // carries its own values, which must not win.
        USBDeviceInfo info = new UnixUSB().getUSBDevice("/dev/usb/lp0", udevadm);
        assertEquals("/dev/usb/lp0", info.getDevicePath());
        assertEquals("D2J161400521", info.getSerialNumber());
        assertEquals("0085", info.getProductId());
    }
}
