/*
 * Reports the application's version, build number, API level and platform by asking the wrapped
 * configuration each time a getter runs, so nothing is copied at construction.
 */
package com.zebra.ds.webdriver.core.driver.responses;

import com.zebra.ds.webdriver.core.driver.config.ApplicationConfigurationI;

/**
 * Serialised by toJson() as version, buildNumber, apiLevel and platform.
 */
public class ApplicationConfigurationResponse extends JSONResponse {
    ApplicationConfigurationI configuration;

    public ApplicationConfigurationResponse(ApplicationConfigurationI configuration) {
        this.configuration = configuration;
    }

    public String getVersion() {
        return configuration.getVersion();
    }

    public int getBuildNumber() {
        // Any exception from the configuration's getBuildNumber passes straight through.
        return configuration.getBuildNumber();
    }

    public int getApiLevel() {
        return configuration.getApiLevel();
    }

    public String getPlatform() {
        return configuration.getPlatform();
    }
}
