/*
 * Tests UnixThreadedUsbService on a named pipe made with the mkfifo command. Read hands back what
 * the service's background reader buffered, then 0. A read after long silence replaces the
 * UnixUsbReader while the service stays open.
 */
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

    /**
     * A named pipe stands for the device: what is written to it comes back to its reader.
     */
    UnixThreadedUsbService openOnPipe(String name) throws Exception {
        File device = new File(folder.getRoot(), name);
        // waitFor makes sure the pipe exists before open is called on it.
        new ProcessBuilder("mkfifo", device.getPath()).start().waitFor();
        UnixThreadedUsbService service = new UnixThreadedUsbService();
        service.open(device.getPath());
        return service;
    }

    @Test
    public void readHandsBackWhatItsReaderBufferedThenZero() throws Exception {
        UnixThreadedUsbService service = openOnPipe("lp0");

        service.write("~HS".getBytes());
        // Gives the reader thread time to pick up the echoed bytes.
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
        UnixThreadedUsbService service = openOnPipe("lp1");
        UnixUsbReader first = service.usbReader;

        // Just over a second with no data; the read must keep the same reader, so this gap is
        // below the reconnect timeout.
        Thread.sleep(1100);
        byte[] buf = new byte[64];
        assertEquals(0, service.read(buf));
        assertTrue(service.usbReader == first);

        // Nothing has come for longer than the timeout: the read reconnects.
        service.usbReader.lastReadTimeWithData = 0L;
        assertEquals(0, service.read(buf));
        // The reader object is replaced, yet read still returns 0 and the service still reports
        // open.
        assertTrue(service.usbReader != first);
        assertTrue(service.isOpen());
    }
}
