/*
 * Checks that UnixUSB.write sends only the first length bytes of its array to the opened file.
 */
package com.zebra.usb;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnixUSBTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writeSendsOnlyTheGivenLength() throws Exception {
        File device = folder.newFile("lp0");
        UnixUSB usb = new UnixUSB();
        usb.openFile(device.getPath());
        // Of the seven bytes, only ~HI may reach the file.
        usb.write("~HIxxxx".getBytes(), 3);
        usb.close();
        assertArrayEquals("~HI".getBytes(), Files.readAllBytes(device.toPath()));
    }
}
