package com.zebra.ds.webdriver.core;

import com.zebra.ds.webdriver.core.driver.SettingsManager;
import com.zebra.ds.webdriver.core.driver.WebDriverServer;
import com.zebra.ds.webdriver.core.provider.ScannerProvider;
import com.zebra.ds.webdriver.core.provider.ZebraDeviceProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The service as its main class starts it, once per test run: a settings file of the tests' own,
 * a network printer on a loopback port, and a keystore for the https server.
 */
public class ServiceFixture {

    public static File settingsFile;
    public static ServerSocket printer;
    public static String device;
    static ByteArrayOutputStream received = new ByteArrayOutputStream();

    public static synchronized void start() throws Exception {
        if (WebDriverServer.IsRunning()) {
            return;
        }
        printer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(ServiceFixture::acceptPrinterConnections);
        accept.setDaemon(true);
        accept.start();

        File dir = Files.createTempDirectory("webdriver").toFile();
        device = new JSONObject().put("name", "Desk printer").put("uid", "127.0.0.1:" + printer.getLocalPort())
                .put("deviceType", "printer").put("connection", "network").put("version", 4)
                .put("provider", ZebraDeviceProvider.class.getName()).put("manufacturer", "Zebra Technologies").toString();
        JSONObject settings = new JSONObject()
                .put("hosts", new JSONArray().put("localhost").put("https://page.example"))
                .put("blocke_hosts", new JSONArray().put("blocked.example"))
                .put("added_devices", new JSONArray().put(device))
                .put("defaults", new JSONObject().put("printer", new JSONObject(device)));
        settingsFile = new File(dir, "settings.json");
        Files.write(settingsFile.toPath(), settings.toString().getBytes());
        SettingsManager.SetSettingsFile(settingsFile);
        SettingsManager.getInstance().loadSettingsFromFile();

        File keystore = new File(dir, "keystore.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "webdriver", "-keyalg", "RSA", "-dname", "CN=localhost", "-keystore", keystore.getPath(),
                "-storetype", "PKCS12", "-storepass", "password", "-keypass", "password").inheritIO().start();
        keytool.waitFor();

        // What the user answers on the console to the new-origin test's questions.
        System.setIn(new ByteArrayInputStream("y\nn\ny\n".getBytes()));
        // A provider named in ./providers.json, which the service reads as it starts.
        File providers = new File("providers.json");
        Files.write(providers.toPath(), new JSONObject().put("providers", new JSONArray().put(new JSONObject().put("company", "Test")
                .put("lib", "scanner.jar").put("providerClass", ScannerProvider.class.getName()))).toString().getBytes());
        try {
            WebDriverApplication.main(new String[] {keystore.getPath()});
        } finally {
            providers.delete();
        }
    }

    static void acceptPrinterConnections() {
        try {
            while (true) {
                Socket connection = printer.accept();
                Thread reader = new Thread(() -> answer(connection));
                reader.setDaemon(true);
                reader.start();
            }
        } catch (Exception e) {
            // the printer was closed
        }
    }

    /**
     * Keeps what arrives, and answers ~HI with the printer's identification.
     */
    static void answer(Socket connection) {
        try (InputStream in = connection.getInputStream(); OutputStream out = connection.getOutputStream()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                synchronized (received) {
                    received.write(buf, 0, n);
                }
                if (new String(buf, 0, n, "ISO-8859-1").toUpperCase().contains("~HI")) {
                    out.write("\u0002ZT410-203dpi,V75.20.01Z,8,4096KB\u0003\r\n".getBytes());
                }
            }
        } catch (Exception e) {
            // the connection was closed
        }
    }

    /**
     * What the printer received since the last call.
     */
    public static String takeReceived() {
        synchronized (received) {
            String all = new String(received.toByteArray(), StandardCharsets.ISO_8859_1);
            received.reset();
            return all;
        }
    }

    public static String waitForReceived(String expected) throws InterruptedException {
        String all = "";
        for (int i = 0; i < 50 && !all.contains(expected); i++) {
            Thread.sleep(100);
            all += takeReceived();
        }
        return all;
    }

    /**
     * One HTTP request over a socket from the given local address; returns the whole response.
     */
    public static String http(String from, String method, String path, String origin, String contentType, byte[] body) throws Exception {
        try (Socket socket = new Socket()) {
            socket.bind(new InetSocketAddress(from, 0));
            socket.connect(new InetSocketAddress("127.0.0.1", 9100));
            return exchange(socket, method, path, origin, contentType, body);
        }
    }

    public static String http(String method, String path, String origin, String body) throws Exception {
        return http("127.0.0.1", method, path, origin, "text/plain", body == null ? null : body.getBytes());
    }

    public static String https(String path) throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        try (Socket socket = context.getSocketFactory().createSocket("127.0.0.1", 9101)) {
            return exchange(socket, "GET", path, null, null, null);
        }
    }

    static String exchange(Socket socket, String method, String path, String origin, String contentType, byte[] body) throws Exception {
        StringBuilder request = new StringBuilder(method + " " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n");
        if (origin != null) {
            request.append("Origin: ").append(origin).append("\r\n");
        }
        if (body != null) {
            request.append("Content-Type: ").append(contentType).append("\r\nContent-Length: ").append(body.length).append("\r\n");
        }
        OutputStream out = socket.getOutputStream();
        out.write(request.append("\r\n").toString().getBytes());
        if (body != null) {
            out.write(body);
        }
        out.flush();
        return new String(socket.getInputStream().readAllBytes(), "UTF-8");
    }

    public static String body(String response) {
        return response.substring(response.indexOf("\r\n\r\n") + 4);
    }
}
