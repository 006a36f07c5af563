/*
 * Checks connection sharing between MultiPlatformUsbService objects. Two objects opened on one
 * path are expected to hold the same underlying service, counted in ConnectionManager.connections,
 * and only the last close drops that entry. A plain temporary file is opened as the device, so the
 * bytes both objects wrote can be read back in order. A failed open must leave no entry behind.
 */
package com.zebra.ds.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

public class MultiPlatformUsbServiceTest {

    @Test
    public void twoOpensShareOneConnectionThatClosesOnTheLastClose() throws Exception {
        File device = File.createTempFile("lp0", ".dev");
        device.deleteOnExit();
        MultiPlatformUsbService first = new MultiPlatformUsbService();
        MultiPlatformUsbService second = new MultiPlatformUsbService();
        first.open(device.getPath());
        second.open(device.getPath());

        assertTrue(first.service instanceof UnixUsbService);
        assertTrue(first.service == second.service);
        // Each open of the same path adds one reference, so first.close() below lowers the count
        // to 1 and second stays open.
        assertEquals(2, ConnectionManager.connections.get(device.getPath()).references);

        first.write("~HI".getBytes());
        first.close();
        assertTrue(second.isOpen());
        second.write("~HS".getBytes());
        second.close();

        assertFalse(second.isOpen());
        assertFalse(ConnectionManager.connections.containsKey(device.getPath()));
        // The file holds first's bytes and then second's, each written once.
        assertArrayEquals("~HI~HS".getBytes(), Files.readAllBytes(device.toPath()));
    }

    @Test
    public void openOfAMissingDeviceFails() {
        // A relative path inside a folder that does not exist, so no file can be at it.
        String missing = new File("no-such-dir", "lp9").getPath();
        MultiPlatformUsbService service = new MultiPlatformUsbService();
        try {
            service.open(missing);
            fail();
        } catch (IOException e) {
            assertFalse(ConnectionManager.connections.containsKey(missing));
        }
    }
}
