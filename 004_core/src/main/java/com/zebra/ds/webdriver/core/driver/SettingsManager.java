package com.zebra.ds.webdriver.core.driver;

import com.zebra.ds.webdriver.lib.DeviceI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsManager {
	//Setting keys
    private static final String SEARCH_BROADCAST = "search_broadcast";
    private static final String SEARCH_DRIVERS = "search_drivers";
    private static final String SEARCH_BLUETOOTH = "search_bluetooth";
    private static final String SEND_USAGE_DATA = "send_usage_data";
    private static final String HOSTS = "hosts";
    /**
     * These key strings are the names stored in the file; renaming them would drop existing saved
     * values.
     */
    private static final String BLOCKED_HOSTS = "blocke_hosts";
    private static final String FIRST_RUN = "first_run";
    private static final String EULA_ACCEPTED = "eula_accepted";
    public static final String DEFAULTS = "defaults";
    private static final String ADDED_DEVICES = "added_devices";
    private static final String DISCOVERED_DEVICES = "discoverd_devices";
    
    //Logging
    private static final Logger log = LoggerFactory.getLogger(SettingsManager.class.getName());

    //File we will save settings to
    public static final String SETTINGS_FILE = "./settings.json";
    private static File settingsFile = new File(SETTINGS_FILE);

    //Singleton
    static SettingsManager manager;

    /**
     * Lazily creates the shared instance and loads the file on first use. This method is not
     * synchronized, so concurrent first calls can each build their own instance.
     */
    public static SettingsManager getInstance() {
        if (manager == null) {
            manager = new SettingsManager();
            manager.loadSettingsFromFile();
        }
        return manager;
    }

    //Settings
    boolean searchBroadcast = true;
    boolean searchDrivers = false;
    boolean searchBluetooth = true;
    boolean sendUsageData = true;

    List<String> acceptedHosts = new ArrayList<>();
    List<String> blockedHosts = new ArrayList<>();
    List<String> addedDevices = new ArrayList<>();
    List<String> discoveredDevices = new ArrayList<>();
    List<OnSettingsChangedListener> onChangeListeners = new LinkedList<OnSettingsChangedListener>();
    Map<String, JSONObject> defaults = new HashMap<String, JSONObject>();
    boolean firstRun = false;

    String eulaAcceptedBy = "";

    /**
     * Loads settings from disk. Falls back to default settings if the file can't be read or parsed
     @return This manager
     */
    public synchronized SettingsManager loadSettingsFromFile() {
        // Resets every field first, because parseSettings only overwrites keys present in the
        // file; without this a reload would keep values and list entries from the previous load.
        clearLoadedSettings();
        JSONObject loadedSettings;
        FileInputStream fis = null;
        try {
            //Load file from disk
            fis = new FileInputStream(getSettingsFile());
            StringBuffer buffer = new StringBuffer();
            int nread = 0;
            byte[] buf = new byte[512];
            // Reads 512-byte chunks until end of stream. Each chunk is decoded with the platform
            // default charset, so a multi-byte character split across a chunk boundary can decode
            // differently than the whole file would.
            while ((nread = fis.read(buf)) > 0){
                buffer.append(new String(buf, 0, nread));
            }

            loadedSettings = new JSONObject(buffer.toString());
            parseSettings(loadedSettings);

        } catch (Exception e) {
        	// Any failure (unreadable file, empty file, invalid JSON) parses an empty object,
        	// which leaves the defaults set by clearLoadedSettings and marks this as a first run.
        	loadedSettings = new JSONObject();
            parseSettings(loadedSettings);
        } finally {
            try {
				if(fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        return this;
    }

    /**
     * Affects later loads and saves only; the settings already loaded are not reread.
     */
    public static void SetSettingsFile(File file) {
        settingsFile = file;
    }

    private File getSettingsFile() {
        try {
            log.debug("Attempting to createNewFile at " + settingsFile.getAbsolutePath());
            // Creates an empty file if none exists. An empty file then fails JSON parsing in
            // loadSettingsFromFile and falls back to defaults.
            settingsFile.createNewFile(); //Do nothing if file exists, or create it if it doesnt
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
        log.debug("Using settings file located at " + settingsFile.getAbsolutePath());
        return settingsFile;
    }

    /**
     * Takes in a standard settings JSONObject and set the manager settings
     * @param settings - JSON representation of settings
     */
    private void parseSettings(JSONObject settings) {
    	//Output for debugging
        log.debug("Parsing settings from file:");
        log.debug(settings.toString());

        //Apply results
        acceptedHosts.clear();
        blockedHosts.clear();

        if (settings.has(SEARCH_BROADCAST)) {
            try {
                searchBroadcast = settings.getBoolean(SEARCH_BROADCAST);
            } catch (JSONException e) {
                log.error(e.getMessage(), e);
            }
        }
        if (settings.has(SEARCH_DRIVERS)) {
            try {
                searchDrivers = settings.getBoolean(SEARCH_DRIVERS);
            } catch (JSONException e) {
                log.error(e.getMessage(), e);
            }
        }
        if (settings.has(SEARCH_BLUETOOTH)) {
            try {
                searchBluetooth = settings.getBoolean(SEARCH_BLUETOOTH);
            } catch (JSONException e) {
                log.error(e.getMessage(), e);
            }
        }
        if (settings.has(SEND_USAGE_DATA)) {
            try {
                sendUsageData = settings.getBoolean(SEND_USAGE_DATA);
            } catch (JSONException e) {
                log.error(e.getMessage(), e);
            }
        }

        if (settings.has(HOSTS)) {
            try {
                JSONArray array = settings.getJSONArray(HOSTS);
                for (int i = 0; i < array.length(); i++) {
                    String val = array.getString(i);
                    val = this.removeProtocolFromUrl(val);
                    if (!acceptedHosts.contains(val))
                    {
                        acceptedHosts.add(val);
                    }
                }

            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }

        if (settings.has(BLOCKED_HOSTS)) {
            try {
                JSONArray array = settings.getJSONArray(BLOCKED_HOSTS);
                for (int i = 0; i < array.length(); i++) {
                    String val = array.getString(i);
                    val = this.removeProtocolFromUrl(val);
                    if (!blockedHosts.contains(val))
                    {
                        blockedHosts.add(val);
                    }
                }

            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }

        if (settings.has(ADDED_DEVICES)) {
            try {
                JSONArray array = settings.getJSONArray(ADDED_DEVICES);
                for (int i = 0; i < array.length(); i++) {
                    String val = array.getString(i);
                    // Device entries are kept as raw JSON strings, and the file order is
                    // preserved. Unlike the host lists, duplicates are not removed here.
                    addedDevices.add(val);
                }
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }

        if (settings.has(DISCOVERED_DEVICES)) {
            try {
                JSONArray array = settings.getJSONArray(DISCOVERED_DEVICES);
                for (int i = 0; i < array.length(); i++) {
                    String val = array.getString(i);
                    discoveredDevices.add(val);
                }
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }


        if (settings.has(DEFAULTS)) {
            try {
                JSONObject defaultDevices = settings.getJSONObject(DEFAULTS);

                Iterator<String> iter = defaultDevices.keys();
                while (iter.hasNext()){
                    String key = iter.next();
                    // Entries are added to the existing map without clearing it here; the map is
                    // cleared in clearLoadedSettings.
                    defaults.put(key, defaultDevices.getJSONObject(key));
                }

            } catch (JSONException e) {
                log.error(e.getMessage(), e);
            }
        }

        // save always writes this key, so it is missing only when the file was never saved by this
        // class or could not be read.
        if (settings.has(FIRST_RUN)) {
            firstRun = false;
        } else {
            firstRun = true;
        }

        // If this key is absent, eulaAcceptedBy keeps its current value, because
        // clearLoadedSettings does not reset it.
        if(settings.has(EULA_ACCEPTED)) {
            try {
                eulaAcceptedBy = settings.getString(EULA_ACCEPTED);
            } catch (JSONException e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    private void onSettingsChanged() {
    	//Notify any interested listeners that settings have changed
        for(OnSettingsChangedListener listener: onChangeListeners) {
            listener.OnSettingsChanged();
        }
    }

    /**
     * Save the current settings to disk
     */
    public synchronized void save() {
        log.debug("Saving settings...");
        JSONObject settings = new JSONObject();
        try {
            settings.put(SEARCH_BROADCAST, searchBroadcast);
            settings.put(SEARCH_DRIVERS, searchDrivers);
            settings.put(SEARCH_BLUETOOTH, searchBluetooth);
            settings.put(SEND_USAGE_DATA, sendUsageData);
            settings.put(EULA_ACCEPTED, eulaAcceptedBy);

            JSONArray hosts = new JSONArray();
            for(String host: acceptedHosts) {
                hosts.put(host);
            }
            settings.put(HOSTS, hosts);

            JSONArray blocked = new JSONArray();
            for(String host: blockedHosts) {
                blocked.put(host);
            }
            settings.put(BLOCKED_HOSTS, blocked);

            JSONArray devices = new JSONArray();
            for(String device: addedDevices) {
                devices.put(device);
            }
            settings.put(ADDED_DEVICES, devices);

            JSONArray discoveredDevicesJA = new JSONArray();
            for(String device : discoveredDevices) {
                discoveredDevicesJA.put(device);
            }
            settings.put(DISCOVERED_DEVICES, discoveredDevicesJA);

            JSONObject defaultDevices = new JSONObject();
            for(String key: defaults.keySet()) {
                defaultDevices.put(key, defaults.get(key));
            }

            settings.put(DEFAULTS, defaultDevices);

            // Only the presence of this key matters to parseSettings; its value is never read.
            settings.put(FIRST_RUN, true);
        } catch (JSONException e) {
            log.error(e.getMessage(), e);
        }

        //Now write to disk
        try {
            File settingsFile = getSettingsFile();
            log.debug("Saving settings to file at " + settingsFile.getAbsolutePath());

            // Truncates and rewrites the file in place. The text is encoded with the platform
            // default charset.
            try (FileOutputStream fos = new FileOutputStream(settingsFile)) {
                byte b[] = settings.toString().getBytes();
                fos.write(b, 0, b.length);
                fos.flush();
            }

        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        onSettingsChanged();
    }

    /**
     * Clear live settings. This does not permanently delete anything unless followed by a call to save
     */
    public synchronized void clearLoadedSettings() {
        searchBroadcast = true;
        searchDrivers = false;
        searchBluetooth = true;
        sendUsageData = true;
        acceptedHosts.clear();
        blockedHosts.clear();
        addedDevices.clear();
        defaults.clear();
        discoveredDevices.clear();
    }

    /**
     * Clear live settings and call save
     */
    public synchronized void clear() {
        clearLoadedSettings();
        save();
    }
    public boolean shouldSearchBroadcast() {
        return searchBroadcast;
    }

    public synchronized void setSearchBroadcast(boolean searchBroadcast) {
        this.searchBroadcast = searchBroadcast;
        save();
    }

    public boolean shouldSearchDrivers() {
        return searchDrivers;
    }

    public synchronized void setSearchDrivers(boolean searchDrivers) {
        this.searchDrivers = searchDrivers;
        save();
    }

    public boolean shouldSearchBluetooth() {
        return searchBluetooth;
    }

    public synchronized void setSearchBluetooth(boolean searchBluetooth) {
        this.searchBluetooth = searchBluetooth;
        save();
    }

    public boolean shouldSendUsageData() {
        return sendUsageData;
    }

    public synchronized void setSendUsageData(boolean sendUsageData) {
        this.sendUsageData = sendUsageData;
        save();
    }

    public DeviceI getDefaultDevice(String type) throws JSONException {
        JSONObject device = defaults.get(type);
        // Returns null when no default has been stored for this type.
        return device == null? null: new Device(device);
    }

    public synchronized void setDefaultDevice(DeviceI device) throws JSONException {
        // Replaces any earlier default of the same type, because the type is the map key.
        defaults.put(device.getType(), new Device(device).toJsonObject());
        save();
    }

    public String getEulaAcceptedBy() {
        return this.eulaAcceptedBy;
    }

    public synchronized void setEulaAcceptedBy(String eulaAcceptedBy) {
        this.eulaAcceptedBy = eulaAcceptedBy;
        save();
    }

    /**
     * Entries whose JSON cannot be turned into a Device are logged and left out, so the result may
     * hold fewer entries than the stored defaults.
     */
    public Map<String, DeviceI> getDefaultDevices() {
        Map<String, DeviceI> de = new HashMap<>();
        for(String key: defaults.keySet()) {
            try {
                de.put(key, new Device(defaults.get(key)));
            } catch (JSONException e) {
                log.error(e.getMessage(), e);
            }
        }
        return de;
    }

    /**
     * Adds a host which is allowed to use the driver service and saves settings to disk
     * @param host - value to add
     */
    public synchronized void addHost(String host) {
        // Normalised the same way as loaded hosts so that lookups match stored entries.
        host = this.removeProtocolFromUrl(host);

        //Don't allow duplicates
        if(!acceptedHosts.contains(host)) {
            acceptedHosts.add(host);
        }

        save();
    }

    /**
     * Remove a host from the list of allowed hosts
     @param host - value to remove
     */
    public synchronized void removeHost(String host) {
        host = this.removeProtocolFromUrl(host);
        acceptedHosts.remove(host);
        save();
    }

    /**
     * Check if the list of allowed hosts contains a host
     * @param host - value to check for
     * @return True if host is in the allowed list, false if not
     */
    public synchronized boolean containsHost(String host) {
        host = this.removeProtocolFromUrl(host);
        return acceptedHosts.contains(host);
    }

    /**
     * Add a host which is not allowed to use the driver service
     * @param host - value to add
     */
    public synchronized void addBlockedHost(String host) {
        host = this.removeProtocolFromUrl(host);
        //Don't allow duplicates
        if(!blockedHosts.contains(host)) {
            blockedHosts.add(host);
        }
        save();
    }

    /**
     * Remove a host from the blocked list
     * @param host - value to remove
     */
    public synchronized void removeBlockedHost(String host) {
        host = this.removeProtocolFromUrl(host);
        blockedHosts.remove(host);
        save();
    }

    /**
     * Check if the blocked list contains a given host
     * @param host - value to check for
     * @return Whether or not the value is present on the list of non allowed hosts
     */
    public synchronized boolean containsBlockedHost(String host) {
        host = this.removeProtocolFromUrl(host);
        return blockedHosts.contains(host);
    }

    /**
     * Gets the number of hosts allowed to access the driver service
     * without passing back the list of strings
     @return Number of hosts
     */
    public synchronized int getHostCount() {
        return acceptedHosts.size();
    }

    /**
     * Gets the number of hosts which are not allowed to access the driver service
     * without passing back the list of strings
     @return Number of hosts
     */
    public synchronized int getBlockedHostCount() {
        return blockedHosts.size();
    }

    /**
     * Clears the list of hosts allowed to access the driver service and saves settings
     */
    public synchronized void clearHosts() {
        acceptedHosts.clear();
        save();
    }

    public synchronized void clearBlockedHosts() {
        blockedHosts.clear();
        save();
    }

    /**
     * @return Array of hosts allowed to access the driver service
     */
    public synchronized String[] getAcceptedHosts()
    {
        String[] hosts = new String[acceptedHosts.size()];
        acceptedHosts.toArray(hosts);
        return hosts;
    }

    /**
     * @return Array of hosts not allowed to access the driver service
     */
    public synchronized String[] getBlockedHosts()
    {
        String[] hosts = new String[blockedHosts.size()];
        blockedHosts.toArray(hosts);
        return hosts;
    }

    public interface OnSettingsChangedListener {
        public void OnSettingsChanged();
    }

    /**
     * Checks if this is the first run of the software
     * @return True - first run, false- not first run
     */
    public synchronized boolean isFirstRun() {
        return this.firstRun;
    }

    public synchronized void registerOnSettingsChangedListener(OnSettingsChangedListener listener) {
        if(listener != null) {
            // Null listeners are ignored. The same listener can be registered more than once and
            // will then be notified once for each registration.
            onChangeListeners.add(listener);
        }
    }

    public synchronized void unregisterOnSettingsChangedListener(OnSettingsChangedListener listener) {
        if(listener != null) {
            onChangeListeners.remove(listener);
        }
    }

    /**
     * List of devices manually added by the user
     */
    public synchronized DeviceI[] getAddedDevices() throws JSONException {
        List<DeviceI> devices = new ArrayList<DeviceI>();

        for(String device:addedDevices) {
            // Throws on the first entry that is not valid device JSON, and no partial array is
            // returned.
            devices.add(new Device(new JSONObject(device)));
        }

        // Sized from the stored strings, which matches the list size because each string adds
        // exactly one device.
        DeviceI[] devicesArr = new DeviceI[addedDevices.size()];
        devices.toArray(devicesArr);
        return devicesArr;
    }

    /**
     * Adds device to list
     * @param device - device to add
     * @throws JSONException
     */
    public synchronized void addDevice(DeviceI device) throws JSONException {
        String deviceJson = new Device(device).toJsonObject().toString();
        // Duplicates are found by comparing serialized JSON strings, so two devices count as equal
        // only if they serialize to identical text, including key order.
        if(!addedDevices.contains(deviceJson)) {
            addedDevices.add(deviceJson);
            save();
        }
    }

    /**
     * Remove device
     * @param device - device to remove
     * @throws JSONException
     */
    public synchronized void removeAddedDevice(DeviceI device) throws JSONException {
        // Removes only the first stored entry whose JSON text matches exactly.
        addedDevices.remove(new Device(device).toJsonObject().toString());
        save();
    }

    /**
     * Clears all devices from list
     */
    public synchronized void clearAddedDevices() {
        addedDevices.clear();
        save();
    }

    /**
     * Adds device to the list of discovered devices if it isn't there yet
     * @param device - device to add
     * @throws JSONException
     */
    public synchronized void addDiscoveredDevice(DeviceI device) throws JSONException{
        if (!wasDeviceDiscovered(device))
        {
            // Unlike the other setters, save runs only when the list actually changes.
            discoveredDevices.add(new Device(device).toJsonObject().toString());
            save();
        }
    }

    /**
     * Whether or not this device is in the list of discovered devices
     * @param device - device to check for
     * @return True if the device was discovered before
     * @throws JSONException
     */
    public synchronized boolean wasDeviceDiscovered(DeviceI device)throws JSONException {
       return  discoveredDevices.contains(new Device(device).toJsonObject().toString());
    }

    private String removeProtocolFromUrl(String url) {
        // Case is ignored only for the scheme test; the rest of the host keeps its original case,
        // so host comparisons are case sensitive.
        if(url.toLowerCase().startsWith("https://")) {
            url = url.substring(8);
        }

        if(url.toLowerCase().startsWith("http://")) {
            url = url.substring(7);
        }

        return url;
    }
}
