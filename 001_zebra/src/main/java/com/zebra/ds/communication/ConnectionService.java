package com.zebra.ds.communication;

import java.io.IOException;

/**
 * Various communication services will provide a class that implements this interface
 * in order to facilitate correct communication with printers and other devices that
 * communicate over USB, TCP, or BT.
 */
public interface ConnectionService {

    /**
     * Open's the connection to the device
     * @param path -- The path to the device.
     * @throws IOException
     */
    public void open(String path) throws IOException;
    /**
     * Close the connection to the device
     * @throws IOException
     */
    public void close() throws IOException;
    /**
     *
     * IMPORTANT: Read will return number of bytes read.
     *            If there are no bytes read, read will return 0.
     *            If there is some error, then you need to return -1.
     *
     */
    /**
     * Attempts to read  up to buf.length bytes
     * @param buf - The byte buffer to fill
     * @return - The number of bytes read or 0 if no bytes were read. -1 on error. 
     * @throws IOException
     */
    public int read(byte[] buf) throws IOException;
    /**
     * Writes buf to the device
     * @param buf the byte[] to write to the device
     * @return the number of bytes written (IMPLEMENTATION DEPENDANT)
     * @throws IOException
     */
    public int write(byte[] buf) throws IOException;
    /**
     * Checks if the device is open
     * @return true is open, else false
     */
    public boolean isOpen();
    /**
     * Clears the read buffer
     */
    public void clearReadBuffer();
}
