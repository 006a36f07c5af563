package com.zebra.ds.webdriver.core;

import static com.zebra.ds.webdriver.core.ServiceFixture.body;
import static com.zebra.ds.webdriver.core.ServiceFixture.device;
import static com.zebra.ds.webdriver.core.ServiceFixture.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zebra.ds.webdriver.core.driver.Device;
import com.zebra.ds.webdriver.core.driver.SettingsManager;

import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class WebDriverServerTest {

    static final String PAGE = "https://page.example";

    @BeforeClass
    public static void start() throws Exception {
        ServiceFixture.start();
    }

    static String deviceRequest(String key, String value) {
        JSONObject request = new JSONObject().put("device", new JSONObject(device));
        return (key == null ? request : request.put(key, value)).toString();
    }

    @Test
    public void availableListsTheAddedPrinterAndRecordsItAsDiscovered() throws Exception {
        String response = http("GET", "/available", PAGE, null);
        assertTrue(response.startsWith("HTTP/1.1 200"));
        JSONObject printer = new JSONObject(body(response)).getJSONArray("printer").getJSONObject(0);
        assertEquals(new JSONObject(device).toMap(), printer.toMap());
        assertTrue(SettingsManager.getInstance().wasDeviceDiscovered(new Device(printer)));
    }

    @Test
    public void availableListsTheProviderNamedInProvidersJson() throws Exception {
        JSONObject scanner = new JSONObject(body(http("GET", "/available", PAGE, null))).getJSONArray("scanner").getJSONObject(0);
        assertEquals("Desk scanner", scanner.getString("name"));

        // Its stream has ended, so a read answers empty.
        String read = http("POST", "/read", PAGE, new JSONObject().put("device", scanner).toString());
        assertTrue(read.startsWith("HTTP/1.1 200"));
        assertEquals("", body(read));
    }

    @Test
    public void writeReadAndWriteAndReadReachThePrinter() throws Exception {
        http("GET", "/available", PAGE, null);
        ServiceFixture.takeReceived();
        assertEquals("{}", body(http("POST", "/write", PAGE, deviceRequest("data", "^XA^FO20,20^FDHello^FS^XZ"))));
        assertEquals("^XA^FO20,20^FDHello^FS^XZ", ServiceFixture.waitForReceived("^XZ"));

        String answer = body(http("POST", "/write_and_read", PAGE, deviceRequest("data", "~HI")));
        assertEquals("\u0002ZT410-203dpi,V75.20.01Z,8,4096KB\u0003\r\n", answer);

        http("POST", "/write", PAGE, deviceRequest("data", "~hi"));
        Thread.sleep(300);
        assertTrue(body(http("POST", "/read", PAGE, deviceRequest(null, null))).startsWith("\u0002ZT410"));
        assertEquals("", body(http("POST", "/read", PAGE, deviceRequest(null, null))));
    }

    @Test
    public void undiscoveredDeviceIsRefused() throws Exception {
        String stranger = new JSONObject(device).put("uid", "127.0.0.1:1").toString();
        String response = http("POST", "/write", PAGE, new JSONObject().put("device", new JSONObject(stranger)).put("data", "x").toString());
        assertTrue(response.startsWith("HTTP/1.1 500"));
        assertEquals("Failed to write to device: Unauthorized device detected", body(response));
    }

    @Test
    public void defaultIsTheStoredDeviceOrEmpty() throws Exception {
        assertEquals(new JSONObject(device).toMap(), new JSONObject(body(http("GET", "/default?type=printer", PAGE, null))).toMap());
        assertEquals("{}", body(http("GET", "/default?type=scanner", PAGE, null)));
    }

    @Test
    public void configAndSslSupport() throws Exception {
        JSONObject application = new JSONObject(body(http("GET", "/config", PAGE, null))).getJSONObject("application");
        assertEquals("1.0.0", application.getString("version"));
        assertEquals(0, application.getInt("buildNumber"));
        assertEquals(Device.APPLICATION_PROTOCOL_VERSION, application.getInt("apiLevel"));
        assertEquals(System.getProperty("os.name"), application.getString("platform"));

        assertEquals("SSL Certificate Has been accepted. Retry connection.", body(http("GET", "/ssl_support", null, null)));
        String secure = ServiceFixture.https("/ssl_support");
        assertTrue(secure.startsWith("HTTP/1.1 200"));
        assertTrue(body(ServiceFixture.https("/available")).contains("Desk printer"));
    }

    @Test
    public void accessRules() throws Exception {
        assertTrue(http("GET", "/available", "http://blocked.example", null).startsWith("HTTP/1.1 401"));
        assertTrue(http("GET", "/available", null, null).startsWith("HTTP/1.1 200"));

        // The console answers y to the first new origin, then n and y (block it) to the second.
        assertTrue(http("GET", "/available", "https://new.example", null).startsWith("HTTP/1.1 200"));
        assertTrue(SettingsManager.getInstance().containsHost("new.example"));
        assertTrue(http("GET", "/available", "https://refused.example", null).startsWith("HTTP/1.1 401"));
        assertTrue(SettingsManager.getInstance().containsBlockedHost("refused.example"));
        assertFalse(SettingsManager.getInstance().containsHost("refused.example"));

        String options = http("OPTIONS", "/write", PAGE, null);
        assertTrue(options.startsWith("HTTP/1.1 200"));
        assertTrue(options.contains("Access-Control-Allow-Methods: POST, GET, OPTIONS, DELETE, PUT, HEAD"));
        assertTrue(http("GET", "/unknown", PAGE, null).startsWith("HTTP/1.1 404"));

        String remote = http("127.0.0.2", "GET", "/available", PAGE, null, null);
        assertTrue(remote.startsWith("HTTP/1.1 401"));
        assertEquals("Remote access not allowed", body(remote));
    }

    @Test
    public void pluginEndpointWritesToTheDefaultPrinter() throws Exception {
        http("GET", "/available", PAGE, null);
        ServiceFixture.takeReceived();
        String response = http("POST", "/plugin/test/print", PAGE, "^XA^FDfrom plugin^FS^XZ");
        assertTrue(response.startsWith("HTTP/1.1 201"));
        assertEquals("printed", body(response));
        assertEquals("^XA^FDfrom plugin^FS^XZ", ServiceFixture.waitForReceived("^XZ"));
    }

    @Test
    public void pluginEndpointAnswersWhenNoDefaultIsStored() throws Exception {
        byte[] saved = Files.readAllBytes(ServiceFixture.settingsFile.toPath());
        JSONObject settings = new JSONObject(new String(saved));
        settings.remove("defaults");
        Files.write(ServiceFixture.settingsFile.toPath(), settings.toString().getBytes());
        SettingsManager.getInstance().loadSettingsFromFile();
        try {
            String response = http("POST", "/plugin/test/print", PAGE, "^XA^XZ");
            assertTrue(response.startsWith("HTTP/1.1 404"));
            assertEquals("no default printer", body(response));
        } finally {
            Files.write(ServiceFixture.settingsFile.toPath(), saved);
            SettingsManager.getInstance().loadSettingsFromFile();
        }
    }
}
