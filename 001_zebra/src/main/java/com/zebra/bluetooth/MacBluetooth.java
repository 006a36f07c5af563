package com.zebra.bluetooth;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MacBluetooth implements BluetoothDevice {
	String devicePath;
	private String path;
	boolean connected = false;
    /**
     * Relative path, resolved against the process working directory.
     */
    private String PathToBTExec = "./MacBluetoothSample";//Enter the path to the program that will print the label
    private String readData = null;
	
	public MacBluetooth() {

	}
	
	/**
	 * Matches by case-insensitive substring of the serial, so "ab" selects the first serial
	 * containing "ab"; with no match nothing opens and connected stays false.
	 */
	@Override
	public void open(String deviceName) throws IOException {
		BluetoothDeviceInfo[] devices = getZebraBluetoothDeviceInfo();
		//Check all available devices to see if one has a serial number with the desired devicename in it
		for(BluetoothDeviceInfo device: devices) {
			if(device.getSerialNumber().toLowerCase().contains(deviceName.toLowerCase())) {
				this.open(device);
				connected = true;
				return;
			}	
		}
	}

	@Override
	public void close() throws IOException {		
	}

	@Override
	public int read(byte[] buf) throws IOException {
    		// Hands out the last reply from write in chunks; any text longer than buf stays for
    		// the next call, and a reply handed out whole is not handed out again. Counts bytes but
    		// slices the String by characters, so multibyte text can misalign.
    		if(readData != null){
            byte[] b = readData.getBytes();
            int count = Math.min(b.length, buf.length);
            System.arraycopy(b, 0, buf, 0, count);
            if(b.length > buf.length)
                readData = readData.substring(buf.length);
            else
                readData = null;
            return count;    
        }

    	// Returns 0, not -1, when no reply is stored.
    	return 0;
	}

	@Override
	public int write(byte[] buf) throws IOException {
        // The payload goes to the helper program as a command-line argument, followed by the path
        // and "1".
        String bytesAsString = new String(buf, "UTF8");
        Process p = Runtime.getRuntime().exec(new String[]{PathToBTExec, path, bytesAsString, "1"});
        BufferedReader readLog = new BufferedReader(new InputStreamReader(p.getErrorStream () ));

        String s=" ";
        // Only the last stderr line survives as readData; earlier lines are overwritten.
        while ((s = readLog.readLine()) != null) {
            readData = s;

        }
        readLog.close();
		p.destroy();
		// Always reports 0 bytes written regardless of length.
		return 0;
	}

	@Override
	public boolean isOpen() {
		return connected;
	}

	@Override
	public void clearReadBuffer() {
		
	}

	@Override
	public void open(BluetoothDeviceInfo device) throws IOException {
		path = device.getDevicePath();
		// An empty path leaves connected unchanged; a null path throws NullPointerException.
		if(!path.isEmpty()){
			connected = true;
			return;
		}
	}

	@Override
	public String getDevicePath() {
		return devicePath;
	}
	
	/**
	 * Calls getBluetoothInfo() to get a list of bluetooth devices,
	 * and then parses those into one or more instances of BluetoothDeviceInfo
	 * @return an array with en entry corresponding to each paired devices with the Zebra Vendor ID
	 */
	@Override
	public  BluetoothDeviceInfo[] getZebraBluetoothDeviceInfo() {
		List<BluetoothDeviceInfo> devices = new ArrayList<BluetoothDeviceInfo>();
		try {
			String[] btInfo = this.getBluetoothInfo();
			// The array is turned into "[a, b, c, d]" and split on commas, so a name that itself
			// contains a comma shifts every following pair.
			String strBTInfo = Arrays.toString(btInfo);
			int arraylength = btInfo.length;
			// Entries come in pairs of address then name, so four entries make two devices.
			int numDevices = arraylength / 2;

			String[] lines = strBTInfo.split(",");
			for (int i = 0; i < numDevices; i++) {
				devices.add(getBluetoothDevice(lines, i));
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		BluetoothDeviceInfo[] BTdevices = new BluetoothDeviceInfo[devices.size()];
		devices.toArray(BTdevices);
		return BTdevices;
	}
	
	/**
	 * Parses one or devices from lines and returns the device that is at 
	 * the position of indx
	 * @param lines - String array of device info,  takes in device ID and device name
	 * @param index - index of the device that we want to return
	 * @return The device
	 */
	public BluetoothDeviceInfo getBluetoothDevice(String[] lines,
			int index) {
		String pid = null;
		String line = null;
		// Pair n lives at lines[2n] (address) and lines[2n+1] (name).
		index = index * 2;
		int pidInt = index + 1;
		if (!(lines[index].isEmpty())) {
			line = lines[index];
			line = line.replace("[", "");
			line = line.replace("]", "");
			// Writes the shared path field as a side effect, which open(BluetoothDeviceInfo) later
			// reads.
			path = line.trim();
			lines[index] = null;
			line = null;

		}
		if (!(lines[pidInt].isEmpty())) {
			line = lines[pidInt];
			line = line.replace("[", "");
			line = line.replace("]", "");
			// Colons are stripped from the name field; the cleaned name serves as both PID and
			// serial.
			line = line.replace(":", "");
			line = line.trim();
			pid = line;
			lines[pidInt] = null;
			line = null;
		}
		if ((pid != null) && (path != null))
			return new BluetoothDeviceInfo(path, pid, pid);
		else
			return new BluetoothDeviceInfo(path, pid, pid);
	}
	
	/**
     * @return gets bluetooth info of all attached devices by running 'system_profiler SPBluetoothDataType'
     * @throws IOException on I/O error
     */
	public String[] getBluetoothInfo() throws IOException {
		boolean checkVID = false;
		String btAddress = "";
		String prevLine = "";
		String devName = "";
		Runtime rt = Runtime.getRuntime();
		Process p = rt.exec("/usr/sbin/system_profiler SPBluetoothDataType");
		BufferedReader BTLog = new BufferedReader(new InputStreamReader(p.getInputStream()));// this is our current BT log data
		List<String> data = new ArrayList<String>();// this will be our information we need (Address, Name)
		// We read line by line, looking for a vendor line that contains the Zebra vendor number 0x0a5f.
		String s=" ";// this will be assigned each line for parsing.
		while((s = BTLog.readLine()) != null){	
			if(s.toLowerCase().contains("address")){
				// Keeps the text after the last ':', then remembers the previous line as the
				// device name.
				s = s.substring(s.lastIndexOf(":") + 1);
				s = s.trim();
				checkVID = true;
				btAddress = s;
				devName = prevLine;
			}
			// A vendor line with 0x0a5f records the pair from the most recent address line; vendor
			// lines never become prevLine.
			if (s.toLowerCase().contains("vendor")){
				if(s.toLowerCase().contains("0x0a5f")){
					data.add(btAddress);
					data.add(devName);
				}
			}else{
				prevLine = s;
			}
		}// Closing while loop
		BTLog.close();
		p.destroy();
		String[] btInfo = data.toArray(new String[0]);
		return btInfo;

	}

}
