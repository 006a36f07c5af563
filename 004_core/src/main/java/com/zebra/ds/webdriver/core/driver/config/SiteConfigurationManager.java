/*
 * Keeps one global configuration per domain and assigns one to each request thread, keyed by the
 * thread id. A thread calls SetRequestSiteConfigurationDomain, and later GetSiteConfiguration
 * calls on that thread return that domain's configuration. SetGlobalSiteConfiguration must have
 * stored it beforehand. All methods synchronize on the class, which guards both static maps.
 */
package com.zebra.ds.webdriver.core.driver.config;

import java.util.HashMap;

public class SiteConfigurationManager 
{
	private static HashMap<String,SiteConfiguration> requestConfigurations = new HashMap<>();
	private static HashMap<String,SiteConfiguration> globalConfigurations = new HashMap<>();
	
	/**
	 * Thread-Safe way of getting request-specific configuration settings
	 */
	public static synchronized SiteConfiguration GetSiteConfiguration()
	{
		String key = Long.toString(Thread.currentThread().getId());
		SiteConfiguration requestConfig = requestConfigurations.get(key);
		if (requestConfig == null) {
			return SiteConfiguration.GetDefaultSiteConfiguration("unknown");
		}
		return requestConfig;
	}
	
	/**
	 * Thread-Safe way of setting request-specific configuration settings 
	 */
	public static synchronized void SetRequestSiteConfigurationDomain(String domain)
	{
		String key = Long.toString(Thread.currentThread().getId());
		// An unregistered domain stores null, so GetSiteConfiguration then builds a fresh default
		// configuration on each call.
		requestConfigurations.put(key, globalConfigurations.get(domain));
	}
	
	public static synchronized void SetGlobalSiteConfiguration(SiteConfiguration configuration)
	{
		globalConfigurations.put(configuration.getDomain(), configuration);
	}
}
