package com.zebra.ds.webdriver.lib.plugin;

import com.zebra.ds.webdriver.lib.DeviceI;
import com.zebra.ds.webdriver.lib.DeviceProviderI;
import com.zebra.ds.webdriver.lib.IOStream;

/**
 * Extension point for the host; both defaults may be overridden independently.
 */
public interface Plugin {
  /**
   * The url that requests will be routed through.
   * 
   * @return The root path to inform Browser Print to redirect requests from. e.g. "/adirectory/"
   */
	public String getRootPath();
	/**
	 * Gets the DeviceProviderI interface that provides the ability for the plugin to discover and initialize logical connections to devices.
	 */
	public default DeviceProviderI getDeviceProvider(){
		// Default provider reports no devices and returns a null stream, so callers must check for
		// null.
		return new DeviceProviderI() {
			@Override
			public IOStream getIOStream(DeviceI device) {
				//stub code
				return null;
			}
			@Override
			public DeviceI[] getAvailableDevices() {
				//stub code
				return new DeviceI[0];
			}
		};
	}
	/**
	 * Gets a collection of endpoints for which the plugin contains individual handlers.
	 */
	public default EndpointI[] getEndpoints() {
		// An empty array, not null, means no endpoints.
		return new EndpointI[0];
	}
	
}
