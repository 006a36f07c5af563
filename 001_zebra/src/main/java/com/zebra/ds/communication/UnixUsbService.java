/*
 * Talks to a USB device through its device file, opened as a RandomAccessFile in read-write mode.
 * A connected flag gates read and write and is what isOpen reports. Any I/O failure clears the
 * flag, so later calls fail at once until open() succeeds again. UnixThreadedUsbService watches
 * isOpen() and replaces the whole object on reconnect.
 */
package com.zebra.ds.communication;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnixUsbService implements UsbService {

    static final Logger log = LoggerFactory.getLogger(UnixUsbService.class);

    boolean connected = false;

    /**
     * Separate locks let a read blocked on the device file run alongside a write from another
     * thread.
     */
    public Object writeLock = new Object();
    public Object readLock = new Object();

    private RandomAccessFile dev;
    private static final int PAUSE = 20;
    private static final int USB_WRITE = 160;

    public void open(String deviceName) throws IOException {
        try {
            // On failure connected is reset and the original exception rethrown; connected becomes
            // true only after the file opens.
            dev = new RandomAccessFile(new File(deviceName), "rw");
        } catch (IOException e) {
            log.debug(e.getMessage(), e);
            connected = false;
            throw e;
        }

        connected = true;
    }

    @Override
    public void close() throws IOException {
        try
        {
            if(dev != null)
            {
                dev.close();
            }

            // connected is cleared whether or not dev.close succeeds.
            connected = false;
        }
        catch (IOException e)
        {
            connected = false;
            throw new IOException("Failed to close USB port.\n" + e.getMessage());
        }
    }

    @Override
    public int read(byte[] buf) throws IOException
    {

        if(!connected)
        {
            throw new IOException("Error reading device, device not connected");
        }

        synchronized(readLock)
        {
        	int bytesRead = 0;

            try
            {
            	// RandomAccessFile.read returns -1 at end of file, which passes back unchanged;
            	// UnixUsbReader turns it into a flag rather than an exception.
            	bytesRead = dev.read(buf);
            }
            catch(IOException e)
            {
                connected = false;
                throw new IOException("Error reading device");
            }

            return bytesRead;
        }
    }

    @Override
    public int write(byte[] buf) throws IOException
    {
    	if(!connected) {
            throw new IOException("Error writing device, device not connected");
        }

        synchronized(writeLock) {

            try
            {
            	dev.write(buf);
            }
            catch(Exception e)
            {
                connected = false;
                throw new IOException("Error writing device");
            }
        }

        // Returns 0 after a successful write rather than the number of bytes written.
        return 0;
    }

    private static byte[] writeBuf = null;

    @Override
    public boolean isOpen() {
        return connected;
    }

    @Override
    public void clearReadBuffer() {

    }

}
