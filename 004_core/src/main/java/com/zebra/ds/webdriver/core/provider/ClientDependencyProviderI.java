/*
 * Supplies the parts a client build plugs into the core: device providers with one marked as
 * default, format converters, plugins, a callback for accepting hosts, the application
 * configuration and a self-signed certificate file.
 */
package com.zebra.ds.webdriver.core.provider;

import com.zebra.ds.webdriver.core.driver.AcceptHostCallback;
import com.zebra.ds.webdriver.core.driver.config.ApplicationConfigurationI;
import com.zebra.ds.webdriver.lib.DeviceProviderI;
import com.zebra.ds.webdriver.lib.conversion.FormatConverterI;
import com.zebra.ds.webdriver.lib.plugin.Plugin;

import java.io.File;
import java.util.List;

public interface ClientDependencyProviderI {

	public DeviceProviderI getDefaultDeviceProvider();
	
	public List<DeviceProviderI> getDeviceProviders();
	
	public List<FormatConverterI> getFormatConverters();
	
	public List<Plugin> getPlugins();
	
	public AcceptHostCallback getAcceptHostCallback();
	
	public ApplicationConfigurationI getApplicationConfiguration();
	
	public File getSelfSignedCertificate();
	
}
