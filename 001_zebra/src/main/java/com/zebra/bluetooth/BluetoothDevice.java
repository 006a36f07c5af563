package com.zebra.bluetooth;

import com.zebra.ds.communication.ConnectionService;

import java.io.IOException;

/**
 * A Bluetooth transport that also satisfies ConnectionService, so it can be driven by
 * open(String), read and write.
 */
public interface BluetoothDevice extends ConnectionService{
    /**
     * Opens a specific device
     * @param device - The BluetoothDeviceInfo returned from getZebraBluetoothDeviceInfo
     * @throws IOException - On I\O error
     */
    void open(BluetoothDeviceInfo device) throws IOException;

    /**
     * May return null on implementations that never assign the path.
     */
    String getDevicePath();
    
    /**
     * @return all attached Zebra Printers
     */
    BluetoothDeviceInfo[] getZebraBluetoothDeviceInfo();

}
