package com.zebra.ds.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnixThreadedUsbServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readHandsBackWhatItsReaderBufferedThenZero() throws Exception {
        // A named pipe stands for the device: what is written to it comes back to its reader.
        File device = new File(folder.getRoot(), "lp0");
        new ProcessBuilder("mkfifo", device.getPath()).start().waitFor();
        UnixThreadedUsbService service = new UnixThreadedUsbService();
        service.open(device.getPath());

        service.write("~HS".getBytes());
        Thread.sleep(200);
        byte[] buf = new byte[64];
        int n = service.read(buf);
        assertEquals("~HS", new String(buf, 0, n));
        assertEquals(0, service.read(buf));

        service.close();
        assertFalse(service.isOpen());
    }

    @Test
    public void aSecondOfSilenceKeepsTheLinkAndATimeoutReconnectLeavesItOpen() throws Exception {
        File device = new File(folder.getRoot(), "lp1");
        new ProcessBuilder("mkfifo", device.getPath()).start().waitFor();
        UnixThreadedUsbService service = new UnixThreadedUsbService();
        service.open(device.getPath());
        UnixUsbReader first = service.usbReader;

        Thread.sleep(1100);
        byte[] buf = new byte[64];
        assertEquals(0, service.read(buf));
        assertTrue(service.usbReader == first);

        // Nothing has come for longer than the timeout: the read reconnects.
        service.usbReader.lastReadTimeWithData = 0L;
        assertEquals(0, service.read(buf));
        assertTrue(service.usbReader != first);
        assertTrue(service.isOpen());
    }
}
