package com.zebra.bluetooth;

import java.util.ArrayList;

public class BluetoothDeviceInfo {
    String devicePath;
    String productId;
    String serialNumber;
    
    

    public static class InvalidPathException extends Exception {

        private static final long serialVersionUID = 1L;

        public InvalidPathException(String message) {
            super(message);
        }
    }

    /**
     * Parses serial and PID out of the path; throws InvalidPathException when either is absent.
     */
    public BluetoothDeviceInfo(String path) throws InvalidPathException {
        devicePath = path;
        serialNumber = GetSerialNumber(devicePath);
        productId = GetPID(devicePath);
    }

    public BluetoothDeviceInfo(String devicePath, String productId, String serialNumber) {
        super();
        this.devicePath = devicePath;
        this.serialNumber = serialNumber;
        this.productId = productId;
    }

    /**
     * @return the serial number which is needed for DS
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * @return - returns the path to the device.
     */
    public String getDevicePath() {
        return devicePath;
    }

    /**
     * @return - returns the PID of the device
     */
    public String getProductId() {
        return productId;
    }

    /**
     * @param path - device path
     * @return - the DS compatible serial number
     * @throws InvalidPathException If the device is doesn't have a serial number embedded in the device path
     */
    private static String GetSerialNumber(String path) throws InvalidPathException {
        // The serial is the text between the second and third '#'; for "a#b#SN1#c" it returns
        // "SN1".
        int index = path.indexOf('#');
        if (index == -1)
            throw new InvalidPathException("No '#' symbols");
        path = path.substring(index + 1);
        index = path.indexOf('#');
        if (index == -1)
            throw new InvalidPathException("No '#' symbols");
        path = path.substring(index + 1);
        index = path.indexOf('#');
        if (index == -1)
            throw new InvalidPathException("No '#' symbols");
        // Fewer than three '#' characters fail at whichever search runs out first.
        path = path.substring(0, index);
        return path;
    }

    /**
     * @param path - The device path
     * @return - The PID
     * @throws InvalidPathException If the devicepath doesn't have a PID in it.
     */
    private static String GetPID(String path) throws InvalidPathException {
        // Matching is case-sensitive, so "PID_" is not found.
        int index = path.indexOf("pid_");
        if (index == -1) {
            throw new InvalidPathException("No PID in path");
        }
        path = path.substring(index + "pid_".length());
        if (path.length() < 4)
            throw new InvalidPathException("No PID in path");
        // Only the four characters after "pid_" are kept; "pid_0085x" gives "0085".
        return path.substring(0, 4);
    }

    /**
     * Paths that fail to parse are dropped silently, so the result may be shorter than the input;
     * null input gives an empty array.
     */
    public static BluetoothDeviceInfo[] GetMacBluetoothDeviceInfo(String[] devices) {
        if (devices == null)
            return new BluetoothDeviceInfo[0];
        ArrayList<BluetoothDeviceInfo> bts = new ArrayList<BluetoothDeviceInfo>();
        for (int i = 0; i < devices.length; i++)
            try {
                bts.add(new BluetoothDeviceInfo((devices[i])));
            } catch (InvalidPathException e) {
            }
        BluetoothDeviceInfo[] bt = new BluetoothDeviceInfo[bts.size()];
        bts.toArray(bt);
        return bt;
    }

    @Override
    public String toString() {
        return devicePath + " " + serialNumber + " " + productId;
    }
    
}
