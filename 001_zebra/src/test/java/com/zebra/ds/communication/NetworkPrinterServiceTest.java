package com.zebra.ds.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NetworkPrinterServiceTest {

    ServerSocket printer;

    @Before
    public void listen() throws IOException {
        // Port 0 lets the system pick a free port, which address() reads back; binding to loopback
        // keeps the listener off other interfaces.
        printer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    }

    @After
    public void stop() throws IOException {
        printer.close();
    }

    String address() {
        return "127.0.0.1:" + printer.getLocalPort();
    }

    @Test(timeout = 10000)
    public void writeArrivesAndReplyIsReadBack() throws Exception {
        NetworkPrinterService service = new NetworkPrinterService();
        service.open(address());
        try (Socket peer = printer.accept()) {
            service.write("~HI".getBytes());
            byte[] got = new byte[3];
            InputStream in = peer.getInputStream();
            assertEquals(3, in.readNBytes(got, 0, 3));
            assertEquals("~HI", new String(got));

            peer.getOutputStream().write("ZT410".getBytes());
            byte[] buf = new byte[64];
            int n = service.read(buf);
            assertEquals("ZT410", new String(buf, 0, n));

            // Clearing drains what is waiting, and returns when nothing is.
            peer.getOutputStream().write("STALE".getBytes());
            // Gives STALE time to arrive so the first clear has something to drain; the second
            // clear, on an empty stream, must return rather than block, which the 10-second
            // timeout would catch.
            Thread.sleep(200);
            service.clearReadBuffer();
            service.clearReadBuffer();
            peer.getOutputStream().write("FRESH".getBytes());
            assertEquals("FRESH", new String(buf, 0, service.read(buf)));
            assertTrue(service.isOpen());
        }
        service.close();
        assertFalse(service.isOpen());
    }

    @Test
    public void badPortIsRefused() {
        try {
            // The part after the colon is not a number, so open must fail with exactly this
            // message.
            new NetworkPrinterService().open("127.0.0.1:printer");
            fail();
        } catch (IOException e) {
            assertEquals("Invalid Port Number!", e.getMessage());
        }
    }

    @Test
    public void nonBlockingReadHandsBackWhatWasBufferedThenZero() throws Exception {
        NonBlockingConnectionService service = new NonBlockingConnectionService(new NetworkPrinterService());
        service.open(address());
        try (Socket peer = printer.accept()) {
            OutputStream out = peer.getOutputStream();
            out.write("PRINTER STATUS".getBytes());
            out.flush();
            // Lets the status bytes reach the service before the read, so one read returns all 14
            // of them.
            Thread.sleep(300);
            byte[] buf = new byte[64];
            int n = service.read(buf);
            assertEquals("PRINTER STATUS", new String(buf, 0, n));
            // Nothing more is waiting, so the wrapper's read returns 0 instead of blocking.
            assertEquals(0, service.read(buf));
        }
    }

    @Test
    public void nonBlockingReadReconnectsToTheNetworkPrinterThatDropped() throws Exception {
        Thread server = new Thread(() -> {
            try {
                // The first connection is closed at once so the service sees its peer drop; the
                // second accept takes the reconnect.
                printer.accept().close();
                try (Socket second = printer.accept()) {
                    // after the reconnect has cleared its buffer, before the read that follows it
                    Thread.sleep(3000);
                    second.getOutputStream().write("AFTER RECONNECT".getBytes());
                }
            } catch (Exception e) {
                // the test is over
            }
        });
        server.start();
        NonBlockingConnectionService service = new NonBlockingConnectionService(new NetworkPrinterService());
        service.open(address());
        // Gives the server thread time to accept and close the first connection before the read.
        Thread.sleep(300);
        byte[] buf = new byte[64];
        // This one read must span the reconnect and the server's three-second pause to hand back
        // the text.
        int n = service.read(buf);
        assertEquals("AFTER RECONNECT", new String(buf, 0, n));
        // The test expects no file named after the address in the working folder, so the reconnect
        // did not treat host:port as a device path.
        assertFalse(new File(address()).exists());
        service.close();
    }
}
