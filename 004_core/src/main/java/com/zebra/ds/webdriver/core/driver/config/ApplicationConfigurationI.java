/*
 * Read-only view of application version, build number, API level and platform.
 */
package com.zebra.ds.webdriver.core.driver.config;

public interface ApplicationConfigurationI 
{
	public String getVersion();
	public int getBuildNumber();
	public int getApiLevel();
	public String getPlatform();
}
