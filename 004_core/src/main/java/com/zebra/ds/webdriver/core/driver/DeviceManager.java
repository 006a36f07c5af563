/*
 * Gathers devices from every loaded provider and returns them as an array, a map by type, or a
 * JSON object keyed by type. Listing through GetAllDevices, and fetching a default, also records
 * the devices as discovered in SettingsManager, which CommManager checks before any write or read.
 * GetAllDevicesByType does not record them. Each returned device is a new Device copy rather than
 * the provider's own object.
 */
package com.zebra.ds.webdriver.core.driver;

import com.zebra.ds.webdriver.core.provider.DeviceProviderLoader;
import com.zebra.ds.webdriver.lib.DeviceI;
import com.zebra.ds.webdriver.lib.DeviceProviderI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceManager {
	 private static final Logger log = LoggerFactory.getLogger(DeviceManager.class.getName());
	 public static final String DEFAULT_PRINTER = "default_printer";
	 public static final String TOP_OBJECT_NAME = "printers";
	 
	 
	 /**
	  * Gets a list of all devices discovered by all installed providers
	  * and registers each of them as discovered
	  */
	 public static Device[] GetAllDevices(){
		 SettingsManager settings = SettingsManager.getInstance();
		 List<Device> devices = new ArrayList<Device>();
		 DeviceProviderI[] providers = DeviceProviderLoader.GetAllProviders();
		 for(DeviceProviderI provider : providers){
			 // Each provider is queried afresh on every call, and nothing is cached here.
			 DeviceI[] available = provider.getAvailableDevices();
			 for(DeviceI d : available){
				 try {
					 // If recording fails, the error is logged and the device is still listed,
					 // even though it was not recorded as discovered.
					 settings.addDiscoveredDevice(d);
		         } catch (JSONException e) {
		             log.error(e.getMessage(), e);
		         }
				 devices.add(new Device(d));
			 }
		 }
		 Device [] arr = new Device[devices.size()];
		 devices.toArray(arr);
		 return arr;
	 }
	 
	 /**
	  * Gets a map of all available devices, where the key is device type
	  * and the value is a list of devices of that type
	  */
	 public static Map<String,List<Device>> GetAllDevicesByType(){
		 Map<String,List<Device>> map = new HashMap<String,List<Device>>();
		 DeviceProviderI[] providers = DeviceProviderLoader.GetAllProviders();
		 for(DeviceProviderI provider : providers){
			 DeviceI[] available = provider.getAvailableDevices();
			 for(DeviceI d : available){
				 // A list is created the first time a type appears, and within each type devices
				 // keep provider order.
				 if(!map.containsKey(d.getType())){
					 map.put(d.getType(), new ArrayList<Device>());
				 }
				 map.get(d.getType()).add(new Device(d));
			 }
		 }
		 return map;
	 }
	 
	 /**
	  * Gets all available devices as a JSONObject holding one array per device type
	  */
	 public static JSONObject GetAvailableDevicesJSON(){
		 // Goes through GetAllDevices, so building the JSON also records every device as
		 // discovered.
		 Device[] devices = GetAllDevices();
		 Map<String,List<Device>> devicesByType = new HashMap<String,List<Device>>();
		 for(Device device : devices){
			 if(!devicesByType.containsKey(device.getType())){
				 List<Device> deviceList = new ArrayList<Device>();
				 devicesByType.put(device.getType(), deviceList);
			 }
			 devicesByType.get(device.getType()).add(device);
		 }
		 // Maps each type to an array of device objects, so a type with two devices gives one key
		 // holding a two-element array; key order follows the HashMap and is not fixed.
		 JSONObject top = new JSONObject();
		 for(String type : devicesByType.keySet()){
			 JSONArray typeArray = new JSONArray();
			 for(Device device : devicesByType.get(type)){
				 // A device that fails to serialize is printed and skipped, so an array can be
				 // shorter than its type's list.
				 try {
					JSONObject object = device.toJsonObject();
					typeArray.put(object);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			 }
			 try {
				top.put(type, typeArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		 }
		 return top;
	 }
	 
	 private static JSONArray devicesToJSONArray(List<Device> devices) throws JSONException{
		 JSONArray array = new JSONArray();
		 for(Device device : devices){
			 array.put(device.toJsonObject());
		 }
		 return array;
	 }
	 
	 public static DeviceI GetDefaultDevice(String type){		 
		 try{
			 SettingsManager settings = SettingsManager.getInstance();
			 // The default comes from SettingsManager, not from a provider scan.
			 DeviceI device = SettingsManager.getInstance().getDefaultDevice(type);
			 // Recording the default as discovered lets CommManager accept it even if no listing
			 // has run.
			 if(device != null)
				 settings.addDiscoveredDevice(device);
			 return device;
		 }catch(JSONException e){
		 }
		 // Reached when settings raise a JSONException, so the caller gets the same null as when
		 // no default is set.
		 return null;
	 }
}
