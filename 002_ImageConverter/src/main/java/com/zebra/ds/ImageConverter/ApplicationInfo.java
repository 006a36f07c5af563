/*
 * Loads version.properties from the classpath once, when the class initializes, and exposes the
 * application name, version and prototype flag read from it.
 */
package com.zebra.ds.ImageConverter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ApplicationInfo {
    public static Properties VersionProperties = new Properties();

    static {
        try (InputStream in = ApplicationInfo.class.getClassLoader().getResourceAsStream("version.properties")) {
            VersionProperties.load(in);
        } catch (IOException e) {
            System.err.print(e);
        }
    }

    /**
     * These fields are declared after the static block, so they read the properties it has already
     * loaded; a missing key gives null here, and parseBoolean of null gives false.
     */
    public static final String APP_NAME = VersionProperties.getProperty("app_name");
    public static final String VERSION = VersionProperties.getProperty("version");
    public static final boolean PROTOTYPE = Boolean.parseBoolean(ApplicationInfo.VersionProperties.getProperty("prototype"));
}
