package com.zebra.ds.communication;

import java.io.IOException;

/**
 * This class uses reflection to load the correct implementation of 
 * ConnectionService based on the current platform. It also uses the 
 * ConnectionManager to ensure that open, close, read, and write are
 * handled correctly.
 */
public class MultiPlatformUsbService implements ConnectionService {
    /**
     * Stays null if loading or opening failed; open then throws IOException.
     */
    ConnectionService service;
    @Override
    public void open(String deviceName) throws IOException {
        if(System.getProperty("os.name").toLowerCase().contains("window"))
        {
            //On Window use WindowsUsbService
            try {
                service = ConnectionManager.getInstance("com.zebra.ds.communication.WindowsUsbService", deviceName);
            } catch( Exception e){ throw new IOException(e.getMessage(), e); }
        }
        else
        {
            //On other POSIX systems, use UnixUsbService
            try {
                // Every non-Windows OS, including macOS, goes to this class.
                service = ConnectionManager.getInstance("com.zebra.ds.communication.UnixUsbService", deviceName);
            } catch( Exception e){ throw new IOException(e.getMessage(), e); }
        }
    }
    /**
     * {@inheritDoc }
     */
    @Override
    public void close() throws IOException {
        // The manager closes the shared device once its last holder has closed it.
        ConnectionManager.close(service);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public int read(byte[] buf) throws IOException
    {
        return service.read(buf);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public int write(byte[] buf) throws IOException
    {
        return service.write(buf);
    }

    @Override
    public boolean isOpen() {
        return service.isOpen();
    }

    @Override
    public void clearReadBuffer() {
        service.clearReadBuffer();
    }
}
