/*
 * Tests SettingsManager's save-and-reload round trip and AcceptedHosts' handling of its callback.
 * Before each test a fresh settings.json in a temporary folder becomes the settings file, and
 * after each test the service fixture's file is set again. The first test changes one manager,
 * then loads a second from the same file to see what was kept, then breaks the file to see the
 * defaults. The second test drives AcceptedHosts first without a callback and then with one.
 */
package com.zebra.ds.webdriver.core.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zebra.ds.webdriver.core.ServiceFixture;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SettingsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    File file;

    @Before
    public void ownSettingsFile() throws Exception {
        file = folder.newFile("settings.json");
        // SetSettingsFile is static, so this choice holds for every manager in the JVM until the
        // After method sets the fixture's file back, which the service tests read.
        SettingsManager.SetSettingsFile(file);
    }

    @After
    public void backToTheServiceSettings() {
        SettingsManager.SetSettingsFile(ServiceFixture.settingsFile);
    }

    @Test
    public void savedSettingsReloadAndHostsLoseTheirProtocol() throws Exception {
        SettingsManager settings = new SettingsManager().loadSettingsFromFile();
        // An empty file, as newFile creates, is expected to count as a first run.
        assertTrue(settings.isFirstRun());

        settings.addHost("https://Shop.example");
        // The same host under a second protocol: the reload expects one entry, Shop.example, with
        // its case kept.
        settings.addHost("http://Shop.example");
        // The protocol is expected to be dropped even when it is written in capitals.
        settings.addBlockedHost("HTTP://bad.example");
        Device printer = new Device("Desk", "127.0.0.1:6101", "printer", "network", "provider");
        settings.addDevice(printer);
        settings.setDefaultDevice(printer);
        settings.addDiscoveredDevice(printer);
        settings.setSearchBluetooth(false);

        // No save call is made, so the reload expects each change above to be in the file already.
        SettingsManager reloaded = new SettingsManager().loadSettingsFromFile();
        assertFalse(reloaded.isFirstRun());
        assertArrayEquals(new String[] {"Shop.example"}, reloaded.getAcceptedHosts());
        assertTrue(reloaded.containsHost("https://Shop.example"));
        // Lookup strips the protocol but compares case-sensitively, so the lower-case name is not
        // found.
        assertFalse(reloaded.containsHost("shop.example"));
        assertTrue(reloaded.containsBlockedHost("bad.example"));
        assertEquals(printer, reloaded.getAddedDevices()[0]);
        assertEquals(printer, reloaded.getDefaultDevice("printer"));
        assertTrue(reloaded.wasDeviceDiscovered(printer));
        assertFalse(reloaded.shouldSearchBluetooth());

        // Content that is not JSON must give the defaults: a first run, no hosts and Bluetooth
        // search on.
        Files.write(file.toPath(), "not json".getBytes());
        SettingsManager broken = new SettingsManager().loadSettingsFromFile();
        assertTrue(broken.isFirstRun());
        assertEquals(0, broken.getHostCount());
        assertTrue(broken.shouldSearchBluetooth());
    }

    @Test
    public void acceptedHostsAskTheCallbackAndKeepAYes() {
        AcceptedHosts hosts = new AcceptedHosts();
        // With no callback set, each of these three requests is refused and nothing is left
        // pending.
        assertFalse(hosts.addHost("https://nobody-asked.example"));
        assertFalse(hosts.blockHost("https://nobody-asked.example"));
        assertFalse(hosts.isPending("https://nobody-asked.example"));

        hosts.setAcceptHostCallback(new AcceptHostCallback() {
            public boolean addHost(String origin) {
                return origin.contains("good");
            }

            public boolean blockHost(String origin) {
                return true;
            }
        });
        // A yes from the callback stores the bare host, so hasAccess finds it without a protocol;
        // a no stores nothing.
        assertTrue(hosts.addHost("https://good-callback.example"));
        assertTrue(hosts.hasAccess("good-callback.example"));
        assertFalse(hosts.addHost("https://evil-callback.example"));
        assertFalse(hosts.hasAccess("https://evil-callback.example"));
        assertTrue(hosts.blockHost("https://evil-callback.example"));
        // A block is kept by host alone, so the http form matches the https request.
        assertTrue(hosts.isBlocked("http://evil-callback.example"));
    }
}
