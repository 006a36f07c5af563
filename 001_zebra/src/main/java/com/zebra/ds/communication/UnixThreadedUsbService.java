/*
 * Wraps a UnixUsbService with a UnixUsbReader, so reads come from the reader thread's buffer and
 * never block on the device, while writes go straight to the device. open() creates the reader
 * only after the device opens. If read() or write() fails, it falls back to reconnect(), which
 * kills the old reader, reopens the same device name in a fresh UnixUsbService and clears the new
 * reader's buffer. The synchronized methods serialize on this. write() and reconnect() both hold
 * writeLock, so a write waits while a reconnect is in progress.
 */
package com.zebra.ds.communication;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnixThreadedUsbService implements UsbService {

    static final Logger log = LoggerFactory.getLogger(UnixThreadedUsbService.class);

    UnixUsbService usbService;
    UnixUsbReader usbReader;

    Object writeLock = new Object();
    long lastReconnect;
    String deviceName;
    int timeout;
    int retry;
    int debugLevel;


    public UnixThreadedUsbService() {

        usbService = new UnixUsbService();

    }

    @Override
    public synchronized void clearReadBuffer() {
        if (usbService != null) {
            // UnixUsbService.clearReadBuffer does nothing, so the bytes actually discarded are
            // those held by the reader.
            usbService.clearReadBuffer();
        }

        if (usbReader != null) {
            usbReader.clearBuffer();
        }
    }

    @Override
    public synchronized void close() throws IOException {

        if (usbReader != null) {
            // Stop, wait up to 5 s, and if the thread is still inside a device read write ENQ to
            // the device, then wait up to another 5 s before closing.
            usbReader.kill();
            usbReader.join();
            if (!usbReader.hasFinished()) {
                usbService.write(UnixUsbReader.ENQ);
            }
            usbReader.join();
        }
        usbService.close();
    }

    @Override
    public synchronized boolean isOpen() {
        return usbService.isOpen();
    }

    @Override
    public synchronized void open(String deviceName) throws IOException {

    	this.deviceName = deviceName;
    	// timeout is the 1000 that NonBlockingConnectionService waits.
    	this.timeout = 1000;

        usbService.open(deviceName);

        if (usbService.isOpen()) {
            // The reader thread starts reading from usbService immediately, so it is created only
            // after a successful open.
            usbReader = new UnixUsbReader(usbService);
        }
    }

    @Override
    public synchronized int read(byte[] buf) throws IOException
    {
        // A closed service, for example after a failed write or a failed reconnect, triggers a
        // reconnect before the buffer is polled.
        if (!usbService.isOpen())
        {
            reconnect();
        }

        int ret = usbReader.read(buf);

        // -1 means the reader thread saw a failure; after one reconnect and a 2 s pause a second
        // -1 becomes an IOException, while 0 or data is passed on.
        if (ret == -1)
        {
            log.debug("Reconnecting from Read!");

            reconnect();
            try
            {
                Thread.sleep(2000);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            ret = usbReader.read(buf);

            if (ret == -1)
            {
                throw new IOException("Failed to read USB Port\n");
            }
        }

        // An empty buffer gets one more poll after timeout milliseconds; 0 can still be returned
        // to the caller.
        if (ret == 0)
        {
            try
            {
                Thread.sleep(timeout);
                ret = usbReader.read(buf);
                if (ret == 0)
                {
                    // timeout is slept as milliseconds but compared here with whole seconds since
                    // data, so with 1000 a reconnect happens only after more than 1000 seconds
                    // without data.
                    if (usbReader.getSecondsSinceReadWithData() > timeout)
                    {
                        log.debug("USB Read has timed out. Printer may be offline, or the connection may have been lost. Attempting to reconnect.");
                        try {
                            reconnect();
                        } catch (IOException jp) {
                            log.debug("Reconnect has failed. Throwing Exception");
                            throw jp;
                        }
                    }
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        return ret;
    }

    @Override
    public int write(byte[] buf) throws IOException {

        try
        {
            // Throwing here jumps into the catch, so a closed service is handled the same way as a
            // failed write.
            if (!usbService.isOpen())
            {
                throw new Exception();
            }

            synchronized (writeLock)
            {
                return usbService.write(buf);
            }

        } catch (Exception e)
        {
            // Only one retry: exceptions from reconnect or from the second write reach the caller,
            // and UnixUsbService.write returns 0 on success rather than a byte count.
            reconnect();
            try
            {
                Thread.sleep(1000);
            } catch (InterruptedException e1)
            {
                e1.printStackTrace();
            }

            return usbService.write(buf);
        }
    }

    private synchronized void reconnect() throws IOException {
        // Holding writeLock keeps write() from using usbService while it is being replaced.
        synchronized (writeLock) {
            log.debug("Attempting to reconnect...");

            if (usbReader != null) {
                // The old reader is only told to stop, not joined; it still holds the old service,
                // which is closed next.
                usbReader.kill();
            }
            if (usbService != null) {
                try {
                    usbService.close();
                    // Close failures are only logged, since a new service object replaces this one
                    // anyway.
                    Thread.sleep(4000);
                } catch (Exception e) {
                    log.debug(e.getMessage(),e);
                }//make sure it is closed
            }

            try {

                usbService = new UnixUsbService();
                // open() creates a new UnixUsbReader on the new service if the device opens;
                // otherwise usbReader still refers to the old, stopped reader.
                this.open(deviceName);


            } catch (IOException e) {
                // On failure every USB_READER thread in the JVM is stopped and its service closed
                // before the error is rethrown.
                UnixUsbReader.killAllReaders();
                throw e;
            }//catch

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if(usbReader != null)
            {
                // Drops anything the new reader picked up during the 2 s pause.
                usbReader.clearBuffer();
            }

            log.debug("Reconnect method complete.");

        }//synch

    }

}
