/*
 * Static helpers for streams, files, origins and device ids. The Copy overloads turn file names
 * into File objects and File objects into file streams opened with try-with-resources, and all of
 * them end in the single stream-to-stream loop. ReadToString and ReadToBytes follow the same
 * pattern down to one loop that collects bytes. The device-id helpers treat an id as a host and a
 * port joined by a colon, using 9100 when no port can be parsed, so GetIdFromIPAndPort builds what
 * GetIPAddressFromId and GetPortFromId take apart.
 */
package com.zebra.ds.webdriver.core;

import com.zebra.ds.webdriver.lib.DeviceI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

public class Util {

    /**
     * Moves data in 512-byte chunks until read reports end of stream; neither stream is closed or
     * flushed here, so the caller owns both.
     */
    public static void Copy(InputStream input, OutputStream output) throws IOException {
        byte[] b = new byte[512];
        int nread = 0;
        while ((nread = input.read(b)) > 0) {
            output.write(b, 0, nread);
        }
    }

    /**
     * The file stream is closed whether or not the copy succeeds.
     */
    public static void Copy(InputStream input, File outputFile) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(outputFile)) {
            Copy(input, fos);
        }
    }

    public static void Copy(InputStream input, String outputFileName) throws IOException {
        Copy(input, new File(outputFileName));
    }

    public static void Copy(File inputFile, OutputStream output) throws IOException {
        try (FileInputStream fis = new FileInputStream(inputFile)) {
            Copy(fis, output);
        }
    }

    /**
     * Opens the input first, so a missing input file leaves the output file untouched.
     */
    public static void Copy(File inputFile, File outputFile) throws IOException {
        try (FileInputStream fis = new FileInputStream(inputFile)) {
            Copy(fis, outputFile);
        }
    }

    public static void Copy(File inputFile, String outputFileName) throws IOException {
        Copy(inputFile, new File(outputFileName));
    }

    public static void Copy(String inputFileName, OutputStream output) throws IOException {
        Copy(new File(inputFileName), output);
    }

    public static void Copy(String inputFileName, File outputFile) throws IOException {
        Copy(new File(inputFileName), outputFile);
    }

    public static void Copy(String inputFileName, String outputFileName) throws IOException {
        Copy(inputFileName, new File(outputFileName));
    }

    /**
     * The whole input is decoded at once with the platform charset, so a multi-byte character is
     * never split.
     */
    public static String ReadToString(InputStream input) throws IOException {
        return new String(ReadToBytes(input));
    }

    public static String ReadToString(File file) throws IOException {
        return new String(ReadToBytes(file));
    }

    public static String ReadToString(String fileName) throws IOException {
        return ReadToString(new File(fileName));
    }

    /**
     * Holds the whole stream in memory, so its size is limited only by the heap; the stream is
     * left open for the caller.
     */
    public static byte[] ReadToBytes(InputStream input) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        int nread = 0;
        while ((nread = input.read(buf)) > 0) {
            buffer.write(buf, 0, nread);
        }
        return buffer.toByteArray();
    }

    /**
     * Unlike the stream overload it delegates to, this one opens the file stream and closes it
     * again, even when reading fails.
     */
    public static byte[] ReadToBytes(File file) throws IOException {
        try (FileInputStream fis = new FileInputStream(file)) {
            return ReadToBytes(fis);
        }
    }

    public static byte[] ReadToBytes(String fileName) throws IOException {
        return ReadToBytes(new File(fileName));
    }

    /**
     * A null origin yields the literal string "null". An origin with no host part cannot be parsed
     * into a domain.
     */
    public static String GetDomainFromOrigin(String origin) throws URISyntaxException {
        if (origin == null)
            return "null";

        // URI parsing throws URISyntaxException for malformed input, while a string with no
        // scheme, such as a bare host name, parses but has a null host.
        String host = new URI(origin).getHost();
        if (host == null)
            throw new URISyntaxException(origin, "No host");
        if (host.startsWith("www."))
            host = host.substring(4);

        return host;
    }

    /**
     * IO failures are passed on, and the file stream is closed either way.
     */
    public static void WriteToFile(String filename, byte[] bytes) throws IOException {
        File file = new File(filename);
        // FileOutputStream truncates an existing file, so its earlier contents are replaced rather
        // than appended to.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(bytes, 0, bytes.length);
            fos.flush();
        }
    }

    public static String GetIPAddressFromId(DeviceI device) {
        return GetIPAddressFromId(device.getId());
    }

    /**
     * Keeps the text before the first colon, so host:6101 becomes host; an id with no colon is
     * returned unchanged.
     */
    public static String GetIPAddressFromId(String id) {
        if (id.contains(":")) {
            String[] splits = id.split(":");
            id = splits[0];
        }
        return id;
    }

    public static int GetPortFromId(DeviceI device) {
        return GetPortFromId(device.getId());
    }

    public static int GetPortFromId(String id) {
        // 9100 is used when the id has no colon or its second part is not an integer: host:6101
        // gives 6101, while host:abc and host give 9100.
        int port = 9100;
        if (id.contains(":")) {
            String[] splits = id.split(":");
            try {
                // For an id ending in a colon, split drops the trailing empty part, so splits[1]
                // is out of range and the catch falls back to 9100.
                port = Integer.parseInt(splits[1]);
            } catch (Exception e) {
                port = 9100;
            }
        }
        return port;
    }

    /**
     * Produces the colon-joined form, which GetPortFromId reads back as 9100.
     */
    public static String GetIdFromIP(String ip) {
        return GetIdFromIPAndPort(ip, 9100);
    }

    public static String GetIdFromIPAndPort(String ip, String port) {
        // A null or non-numeric port string falls back to 9100 instead of failing, since
        // parseInt's NumberFormatException is caught.
        int portInt = 9100;
        try {
            portInt = Integer.parseInt(port);
        } catch (Exception e) {
            portInt = 9100;
        }
        return GetIdFromIPAndPort(ip, portInt);
    }

    public static String GetIdFromIPAndPort(String ip, int port) {
        return ip + ":" + Integer.toString(port);
    }

    public static String FormatMacAddress(String macAddress) {
        // Uppercases the input and drops its colons, then keeps exactly the first twelve
        // characters, so input shorter than twelve after stripping throws
        // StringIndexOutOfBoundsException.
        macAddress = macAddress.toUpperCase();
        macAddress = macAddress.replaceAll(":", "");
        macAddress = macAddress.substring(0, 12);
        String mac = "";
        // A colon goes before each even index from 2 to 10, giving six pairs: aabbccddeeff becomes
        // AA:BB:CC:DD:EE:FF.
        for (int i = 0; i < macAddress.length(); i++) {
            if (i == 2 || i == 4 || i == 6 || i == 8 || i == 10) {
                mac += ":";
            }
            mac += macAddress.charAt(i);
        }
        return mac;
    }

}
