package com.zebra.usb;

import com.zebra.ds.util.BufferedByteArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MacUSB implements USBDevice {
   //Connection info
   private String path;
   boolean connected = false;
   BufferedByteArray rcvdData = new BufferedByteArray();
   private String RecvdDataSaved = "";
   private String userName = System.getProperty("user.name");
   private String readData;
   private USBDeviceInfo myDevice;

  
   // Native library and methods
   static {
      // Runs when the class is first loaded; if the native library is missing, class
      // initialisation fails and no MacUSB can be created.
      System.loadLibrary("MacUsb");
   }
   public static native int isUsbDllLoaded();
   public static native int isMacUsbDllLoaded();
   public static native int macWrite(String deviceName, String writeData);
   public static native String macRead(String deviceName);
   public static native String findDevice(String VID, String PID);
   
  
   public void open(String deviceName) throws IOException {
	  USBDeviceInfo[] devices;
      devices = getZebraUSBDeviceInfo();
 
         for (USBDeviceInfo myDevice : devices) {
                if (myDevice.getSerialNumber().toLowerCase().contains(deviceName.toLowerCase())){
                   // A substring match on the serial number means the first listed device whose
                   // serial contains deviceName is opened.
                   open(myDevice);  //Open System Configuration->USB->device to find path
                   break;
                }
         }
         // If no device matched, path keeps its old value, so an earlier successful open still
         // counts as connected; with no path at all the open fails.
         if (path != null && !path.isEmpty()){   //Mark device connected if there is a path
            connected = true;
        }
         else throw new IOException("Error opening device, no device matches " + deviceName);

      
   }

   public void close() throws IOException { }

   public void open(USBDeviceInfo device) throws IOException { 

	      myDevice = device;					//Save this for finding same serial number during WRITE
	      USBDeviceInfo[] devices;
	      devices = getZebraUSBDeviceInfo();
	      // Reset so that a failed lookup leaves the device disconnected.
	      path="";
	         for (USBDeviceInfo myDevice : devices) {
	                if (myDevice.getSerialNumber().toLowerCase().contains(device.getSerialNumber().toLowerCase())){
	                   path = myDevice.getDevicePath();
	                   break;
	                }
	         }
	         if (!path.isEmpty()){   //Mark device connected if there is a path
	            connected = true;
	        }
   }


 

 
   public int write(byte[] buf) throws IOException {
	  int result;
	  USBDeviceInfo[] devices;
      devices = getZebraUSBDeviceInfo();
      // The device list is scanned again before every write so the path follows a device that was
      // re-enumerated; with no match the old path is kept.
      for (USBDeviceInfo myDevice : devices) {
             // myDevice is set only by open(USBDeviceInfo), so write before open throws
             // NullPointerException.
             if (myDevice.getSerialNumber().toLowerCase().contains(this.myDevice.getSerialNumber().toLowerCase())){
                path = myDevice.getDevicePath();
             }
      }
      // The bytes travel to native code as a String, so input that is not valid UTF-8 is altered
      // before it is sent.
      String bytesAsString = new String(buf, "UTF8");
      
      if(isMacUsbDllLoaded()==1){         
      }      
      // The byte count when macWrite reports success; a failure throws.
      if (macWrite(path,bytesAsString)==1){
    	  result= buf.length;
      }
 	  else throw new IOException("Error writing device");														
      return result;      
   }

   public int read(byte[] buf) throws IOException {
  	 if(!connected){
  			throw new IOException("Error reading device, device not connected");
  		}
  	 
      readData = macRead(path);           							// read data from kernel transfer structure
  	
      	if(readData != null){												// If we have received something on the endpoint..
      		// Each read adds everything returned by the native call; anything that does not fit in
      		// buf stays in rcvdData for the next read.
      		rcvdData.append(readData.getBytes());							// append read data to local buffer
    			if(rcvdData.size() <= 0 ){
    				return 0;}
    			// poll never returns more than buf.length, so both branches copy exactly what was
    			// polled.
    			if(rcvdData.size() > buf.length){							//If more bytes than "buf.length" available to poll
        			byte[] temp= rcvdData.poll(buf.length);	       			
        			System.arraycopy(temp,0,buf,0,buf.length);  			//Get only the default # of bytes
        			return buf.length;
        		}    		
      			byte[] temp= rcvdData.poll(buf.length);      
      			System.arraycopy(temp,0,buf,0,temp.length);  				//Get as many bytes as possible < default
      			return temp.length;    						
      	}
      	else 
      		return 0;
      	
    }
   
    public boolean isOpen() {
  	  return connected;
    }

    public void clearReadBuffer(){
    	
    }


	public String getDevicePath() {

		return path;
	}
   

	public USBDeviceInfo[] getZebraUSBDeviceInfo(){
        USBDeviceInfo[] usbdevices = null;
        List<USBDeviceInfo> devices = new ArrayList<USBDeviceInfo>();
        try {
           String[] usbInfo = getUSBInfo();
           // Arrays.toString wraps the array in brackets and joins entries with ", ", so splitting
           // on "," brings back the entries with leading spaces and bracket marks on the first and
           // last.
           String strusbInfo = Arrays.toString(usbInfo);
           int arraylength= usbInfo.length;
           // getUSBInfo adds three entries per matched device, name, serial and location, so any
           // trailing remainder is ignored.
           int numUsbDevs = arraylength/3;   //Number of devices by 3 elements for each device
               
           
          // Split string into array 
          String[] lines = strusbInfo.split(",");
         
          for(int i=0;i<numUsbDevs;i++){ 
            
             USBDeviceInfo usbdevice = getUSBDevice(lines,i);                       
             devices.add(usbdevice);
          }
    
       } catch (IOException e) {
           e.printStackTrace();
       }
       usbdevices = new USBDeviceInfo[devices.size()];
       devices.toArray(usbdevices);
        return usbdevices;   
	}	

	public USBDeviceInfo getUSBDevice(String[] lines, int index){
		
        String pid=null, usbpath=null, serial=null;
        String line = null;
        // Entries go name, serial, path; device 2 uses entries 6, 7 and 8.
        index = index * 3;   //Current index is number of devices so multiply by 3 for array of 3 strings each
		int serialInt = index+1;
		int pathInt = index+2;
        
           
           if (!lines[index].isEmpty()){
              line = lines[index];
              line = line.replace("[","");  //replace removes left brace
              line = line.replace("]","");  //replace removes right brace
              pid = line;    // array was converted to a string earlier, NO NULL check
              // Entries that have been read are set to null, so calling this again with the same
              // index throws NullPointerException.
              lines[index] = null;
              line =null;
            }
           if (!lines[pathInt].isEmpty()){
              line = lines[pathInt];
              line = line.replace("[","");  //replace removes left brace
              line = line.replace("]","");  //replace removes right brace
              line = line.toUpperCase();    //Capitalizes "x"
              // After uppercasing, the "0x" prefix of the location is stripped, so " 0x14100000"
              // becomes "14100000".
              line = line.replaceAll("0X","");  //Removes "0X"
              line = line.trim();
              usbpath = line;  // array was converted to a string earlier
              lines[pathInt] = null;
              line =null;
            }
           
            if (!lines[serialInt].isEmpty()){
                 line = lines[serialInt];
                 line = line.replace("[","");
                 line = line.replace("]","");
            	 serial = line;
            	 lines[serialInt] = null;
                 line =null;
            }         	   
          
    	
       	if(serial == null || pid == null || usbpath == null)
    		return new USBDeviceInfo(usbpath, pid, serial);
    	return new USBDeviceInfo(usbpath, pid, serial);
		
}
public String[] getUSBInfo() throws IOException {
	    
    	boolean saveDeets = false ;
    	String keepThisName = "";
    	int vendorLine = 0;
        Runtime rt = Runtime.getRuntime();
        // Parses the text output of system_profiler, so changes to its line layout break the
        // matching below.
        Process p = rt.exec("/usr/sbin/system_profiler SPUSBDataType");
        BufferedReader UsbLog = new BufferedReader(new InputStreamReader(p.getInputStream()));
        
        List<String> data = new ArrayList<String>();
        List<String> allLines = new ArrayList<String>();
        
        String s;

        // The reader and the process are released even when a line fails to parse.
        try {
        while ((s = UsbLog.readLine()) != null) {
        	allLines.add(s);
        	if(s.contains("Vendor ID")){         //Check for VID match at this level name
        		if(s.contains("0x0a5f")){
        			saveDeets = true;
        			// The line just added, so a repeated Vendor ID line keeps its own device name.
        			vendorLine = allLines.size() - 1;
        			// Takes the device name from three lines above Vendor ID and keeps the text
        			// before its last colon; a line with no colon throws
        			// StringIndexOutOfBoundsException.
        			keepThisName = allLines.get(vendorLine-3);		//This should contain USB name info - need to split for blank after colon
           			keepThisName = keepThisName.trim();
            	    keepThisName = keepThisName.substring(0,keepThisName.lastIndexOf(":"));//Remove colon and everything afterward     
        			data.add(keepThisName);
        			// The serial's place, kept empty for a device that reports none.
        			data.add("");
        		}
        		else saveDeets = false;
        	}
           	if(saveDeets){  //For this level grab serial and path
           		if(s.contains("Serial Number:")){ 							//serial number - prints below Product ID
        			s = s.substring(s.lastIndexOf(":") + 1);				//check end of line names for tab
        			s = s.trim();
        			data.set(data.size() - 1, s);
    	        }
            	
            	if(s.contains("Location ID")){									//path - look for "Location ID" end of line
            		s = s.substring(s.lastIndexOf(":") + 1);					//Grab stuff after colon
            			if (s.contains("/"))									//Chop off slash and anything after if it's there
            				s = s.substring(0,s.indexOf("/"));
            		s = s.trim();
            		data.add(s);
            		// Location ID ends a device's block; any later Serial Number line is ignored
            		// until the next matching Vendor ID.
            		saveDeets = false;
        		}  

            	
        	}
        	
            	
        

        }
        } finally {
            UsbLog.close();
            p.destroy();
        }
        
            String[] usbinfo = data.toArray(new String[0]); 
  		   return usbinfo;
            
    	}
}
