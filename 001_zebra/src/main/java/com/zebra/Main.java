/*
 * Lists the paths of the attached USB devices and, if there is at least one, runs 30 attempts
 * against the first of them. Each attempt opens it, sends "~hi", waits 200 ms and prints the reply
 * with the attempt number; a failed attempt prints the trace, waits 2 s and closes the device.
 */
package com.zebra;

import com.zebra.usb.USBDevice;
import com.zebra.usb.USBDeviceInfo;
import com.zebra.usb.USBManager;

public class Main {

    public static void main(String[] args)  {
        try {
            USBDeviceInfo[] devices = USBManager.GetUSBDeviceInfo();
            for(int i = 0; i < devices.length; i++) {
                System.out.println(devices[i].getDevicePath());
            }
            // The single instance obtained here is reused by all 30 attempts.
            USBDevice device = USBManager.GetUSBDeviceInstance();
            if(devices.length > 0) {
                for(int i = 0; i < 30; i++) {
                    try {
                        //Open Up our Connection
                        device.open(devices[0]);
                        System.out.println(" line 70 ");
                        //Write out ~hi
                        device.write("~hi".getBytes());
                        //Give the printer some time to respond
                        Thread.sleep(200);

                        //Read the data.
                        byte[] buf = new byte[1028];
                        // If read returns a negative count, the String constructor below throws,
                        // and the catch handles that attempt.
                        int nread = device.read(buf);
                        System.out.println("Read from printer: " + new String(buf, 0, nread) + i);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Thread.sleep(2000);
                        // The device is closed only after a failed attempt; attempts that succeed
                        // call open again without closing it first.
                        device.close();
                    }


                }
            }
        } catch (Exception e) {
            // Errors from the listing, or from the sleep or close inside the inner catch, end the
            // whole run.
            e.printStackTrace();
        }
    }
}
