/*
 * Starts the local print service and answers the server's questions about the application. main
 * builds one instance, which loads plugins through ServiceLoader, and hands it to WebDriverServer
 * as the source of devices, converters, plugins, build details and host decisions before running
 * the server. Build details come from webdriver.properties, read once when the class loads. Each
 * host decision blocks on one console line, and only one question is asked at a time.
 */
package com.zebra.ds.webdriver.core;

import com.zebra.ds.webdriver.core.driver.AcceptHostCallback;
import com.zebra.ds.webdriver.core.driver.Device;
import com.zebra.ds.webdriver.core.driver.WebDriverServer;
import com.zebra.ds.webdriver.core.driver.config.ApplicationConfigurationI;
import com.zebra.ds.webdriver.core.provider.ClientDependencyProviderI;
import com.zebra.ds.webdriver.core.provider.ZebraDeviceProvider;
import com.zebra.ds.webdriver.core.provider.ZebraImageConverter;
import com.zebra.ds.webdriver.lib.DeviceProviderI;
import com.zebra.ds.webdriver.lib.conversion.FormatConverterI;
import com.zebra.ds.webdriver.lib.plugin.Plugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ServiceLoader;

/**
 * Starts the web driver service: hands WebDriverServer its dependencies and runs it. The user
 * decides on the console which page origins may use the printers.
 */
public class WebDriverApplication implements ClientDependencyProviderI, ApplicationConfigurationI, AcceptHostCallback {

    /**
     * Shared by every instance and filled by the static block below.
     */
    static final Properties BUILD = new Properties();

    static {
        try (InputStream in = WebDriverApplication.class.getResourceAsStream("/webdriver.properties")) {
            // If reading fails, the error is printed and startup goes on; absent properties make
            // getVersion return null and getBuildNumber throw.
            BUILD.load(in);
        } catch (IOException e) {
            System.err.println(e);
        }
    }

    File certificate;
    DeviceProviderI deviceProvider = new ZebraDeviceProvider();
    List<Plugin> plugins = new ArrayList<Plugin>();
    /**
     * Wraps System.in as it is when the instance is built, so a replaced standard input must be
     * set before construction.
     */
    BufferedReader console = new BufferedReader(new InputStreamReader(System.in));

    /**
     * @param certificate Keystore for the https server on 9101, or null for none
     */
    public WebDriverApplication(File certificate) {
        this.certificate = certificate;
        // Each Plugin implementation registered for ServiceLoader on the classpath is instantiated
        // once here; getPlugins returns this same list.
        for (Plugin plugin : ServiceLoader.load(Plugin.class)) {
            plugins.add(plugin);
        }
    }

    /**
     * @param args An optional keystore file (password "password") for the https server
     */
    public static void main(String[] args) throws Exception {
        // Dependencies are set before Run so the server has them when it starts; with no argument
        // there is no https keystore.
        WebDriverServer.SetClientDependencies(new WebDriverApplication(args.length > 0 ? new File(args[0]) : null));
        WebDriverServer.Run();
    }

    @Override
    public DeviceProviderI getDefaultDeviceProvider() {
        return deviceProvider;
    }

    @Override
    public List<DeviceProviderI> getDeviceProviders() {
        // A new, empty list on each call; the only provider this class supplies is the default
        // one.
        return new ArrayList<DeviceProviderI>();
    }

    @Override
    public List<FormatConverterI> getFormatConverters() {
        // A fresh list and converter on every call.
        List<FormatConverterI> converters = new ArrayList<FormatConverterI>();
        converters.add(new ZebraImageConverter());
        return converters;
    }

    @Override
    public List<Plugin> getPlugins() {
        return plugins;
    }

    @Override
    public AcceptHostCallback getAcceptHostCallback() {
        return this;
    }

    @Override
    public ApplicationConfigurationI getApplicationConfiguration() {
        return this;
    }

    @Override
    public File getSelfSignedCertificate() {
        return certificate;
    }

    @Override
    public String getVersion() {
        return BUILD.getProperty("version");
    }

    @Override
    public int getBuildNumber() {
        // Integer.parseInt throws NumberFormatException when build is missing or not an integer.
        return Integer.parseInt(BUILD.getProperty("build"));
    }

    @Override
    public int getApiLevel() {
        return Device.APPLICATION_PROTOCOL_VERSION;
    }

    @Override
    public String getPlatform() {
        return System.getProperty("os.name");
    }

    @Override
    public boolean addHost(String origin) {
        return ask("Allow " + origin + " to use this computer's printers? [y/N]");
    }

    @Override
    public boolean blockHost(String origin) {
        return ask("Block " + origin + " from now on? [y/N]");
    }

    /**
     * One question at a time; no answer (standard input closed) is a no.
     */
    synchronized boolean ask(String question) {
        System.out.println(question);
        try {
            String answer = console.readLine();
            // Trimmed and lower-cased first, so " Yes" counts as yes, while an empty line or end
            // of input (null) counts as no.
            return answer != null && answer.trim().toLowerCase().startsWith("y");
        } catch (IOException e) {
            return false;
        }
    }
}
