/*
 * Sends bytes to devices and reads their replies through the IOStream that each device's provider
 * hands out. Write and Read first check that the device was discovered. Each then takes a per-id
 * lock from WRITE_LOCK or READ_LOCK, so two writes to one device never interleave, and neither do
 * two reads. WriteAndRead holds both locks, write lock first, so no other thread can write to or
 * read from that device between its request and its reply. A failed write or read closes the
 * stream before the exception is passed on.
 */
package com.zebra.ds.webdriver.core.driver;

import com.zebra.ds.webdriver.core.provider.DeviceProviderLoader;
import com.zebra.ds.webdriver.lib.DeviceI;
import com.zebra.ds.webdriver.lib.DeviceProviderI;
import com.zebra.ds.webdriver.lib.IOStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommManager {
	 private static final Logger log = LoggerFactory.getLogger(CommManager.class.getName());
	 
	 /**
	  * Holds one monitor object per device id, created on first use and shared by every thread
	  * that touches that id.
	  */
	 public static final Map<String,Object> WRITE_LOCK = new ConcurrentHashMap<String,Object>();
	 public static final Map<String,Object> READ_LOCK = new ConcurrentHashMap<String,Object>();
	 
	 public static void Write(DeviceI device, byte[] data) throws IOException{
		 
		// The check runs before the lock is taken, so an unauthorized device fails without waiting
		// on other writers.
		checkDeviceAuthorization(device);
		 
		String uid = device.getId();
		// putIfAbsent installs at most one lock object per id, however many threads race.
		WRITE_LOCK.putIfAbsent(uid, new Object());
		synchronized(WRITE_LOCK.get(uid)){
			DeviceProviderI provider = DeviceProviderLoader.GetProvider(device.getProvider());
			if(provider == null){
				log.error("Write Provider class "+device.getProvider()+" was not found in the loaded provider list.");
				throw new IOException("Unable to load device. Provider not found.");
			}
			log.debug("Write getting IOStream for device "+ device);
			IOStream iostream = provider.getIOStream(device);
			if(iostream == null){
				throw new IOException("Unable to establish connection to "+device.getName());
			}
			try{
			OutputStream os = iostream.getOutputStream();
			// A stream with no output side counts as a successful write of nothing.
			if(os!=null){
				os.write(data);
				os.flush();
			}
			}
			catch(Exception e){
				log.error(e.getMessage(),e);
				// Any exception, checked or not, closes the stream and is rethrown unchanged;
				// Java's precise rethrow lets the method still declare only IOException.
				iostream.close();
				throw e;
			}
		}
	 }
	 
	 public static String Read(DeviceI device) throws IOException{
		 
		 checkDeviceAuthorization(device);
		 
		String uid = device.getId();
		READ_LOCK.putIfAbsent(uid, new Object());
		synchronized(READ_LOCK.get(uid)){
			DeviceProviderI provider = DeviceProviderLoader.GetProvider(device.getProvider());
			// Unlike Write, a missing provider gives an empty reply rather than an exception.
			if(provider == null){
				log.error("Provider class "+device.getProvider()+" was not found in the loaded provider list.");
				return "";
			}
			log.debug("Read getting IOStream for "+ device);
			IOStream iostream = provider.getIOStream(device);
			if(iostream == null){
				throw new IOException("Unable to establish connection to "+device.getName());
			}
			InputStream is = iostream.getInputStream();
			if(is != null){
				log.debug("Attempting to read...");
				try{
					byte[] b = new byte[1024*400];//a single read returns at most 400 KB
					// A single read call; a response longer than one chunk is cut short. Nothing
					// read, or -1 at end of stream, gives an empty response.
					int nread = is.read(b);
					String response = nread > 0 ? new String(b,0,nread) : "";
					log.debug("Read: "+response);
					return response;
				}
				catch(SocketTimeoutException e){
					// A read timeout returns an empty reply and leaves the stream open, unlike
					// other IO errors, which close it.
					return "";
				}
				catch(IOException e){
					log.error(e.getMessage(),e);
					iostream.close();
					throw e;
				}
			}
				
			return "";
		}
	 }
	 
	 public static String WriteAndRead(DeviceI device, byte[] data) throws IOException{
			String uid = device.getId();
			READ_LOCK.putIfAbsent(uid, new Object());
			WRITE_LOCK.putIfAbsent(uid, new Object());
			// Takes the locks in the same order as Write before Read; since monitors are
			// reentrant, the nested Write and Read take them again without blocking.
			synchronized(WRITE_LOCK.get(uid)){
				synchronized(READ_LOCK.get(uid)){
					Write(device, data);
					return Read(device);
				}
			}
	 }
	 
	 private static boolean isImage(String url){
		 url = url.toLowerCase();
		 return (url.endsWith(".bmp") ||
				 url.endsWith(".png") ||
				 url.endsWith(".jpg") ||
				 url.endsWith(".jpeg") ||
				 url.endsWith(".gif") ||
				 url.endsWith(".tif") ||
				 url.endsWith(".pdf"));
	 }

	 public static void checkDeviceAuthorization(DeviceI device) throws IOException{
		 //verify that the device was discovered
		try{
			SettingsManager settingsManager = SettingsManager.getInstance();
			
			// Only devices recorded as discovered can be written to or read from; DeviceManager
			// records them when listing devices or fetching a default.
			if(!settingsManager.wasDeviceDiscovered(device))
				throw new IOException("Unauthorized device detected");
		}catch(JSONException e1){
			throw new IOException("Failed to parse device json");
		}
	 }
}
