/*
 * Picks a Bluetooth backend from the os.name property, and only macOS gets MacBluetooth. On any
 * other system the listing is an empty array and the instance getter returns null.
 */
package com.zebra.bluetooth;

public class BluetoothManager {
    public static BluetoothDeviceInfo[] GetBluetoothDeviceInfo() {
        BluetoothDevice Bluetooth = null;
        if (System.getProperty("os.name").toLowerCase().contains("mac"))
            Bluetooth = new MacBluetooth();
        if (Bluetooth == null)
            return new BluetoothDeviceInfo[0];
        return Bluetooth.getZebraBluetoothDeviceInfo();
    }

    public static BluetoothDevice GetBluetoothDeviceInstance() {
        BluetoothDevice Bluetooth = null;
        if (System.getProperty("os.name").toLowerCase().contains("mac")) {
            Bluetooth = new MacBluetooth();
        }
        // Null on non-mac systems, so callers must check before use.
        return Bluetooth;
    }
}
