/*
 * Wraps another ConnectionService and reads through a NonBlockingReader, which is built over it
 * after a successful open. read reconnects when the service is closed or the reader reports -1,
 * and on an empty read it waits and tries again. write tries once more after a reconnect.
 * reconnect stops the reader, closes the service, builds a fresh instance of the same class and
 * reopens it under the stored device name. Every public method except write synchronizes on this,
 * and writes and reconnect share writeLock.
 */
package com.zebra.ds.communication;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NonBlockingConnectionService implements ConnectionService
{
    static final Logger log = LoggerFactory.getLogger(NonBlockingConnectionService.class);
    ConnectionService connectionService;
    NonBlockingReader connectionReader;
    /**
     * Keeps writes and reconnect apart, so a write never runs while the service is being replaced.
     */
    Object writeLock = new Object();
    String deviceName;
    long lastReconnect;

    public NonBlockingConnectionService( ConnectionService service )
    {
        this.connectionService = service;
    }

    @Override
    public synchronized void clearReadBuffer()
    {
        if( connectionService != null )
        connectionService.clearReadBuffer();

        if( connectionReader != null )
        connectionReader.clearBuffer();
    }

    @Override
    public synchronized void close() throws IOException {
        // A reader exists only if some earlier open left the service open.
        if(connectionReader != null)
        {
            connectionReader.kill();
            connectionReader.join();
            //if the reader thread is still blocked in a read, write to the device so the read returns
            if(!connectionReader.hasFinished()){
                connectionService.write(NonBlockingReader.ENQ); //write to cancel read call
            }
            connectionReader.join();
        }
        // The wrapped service is closed even when no reader was ever built.
        connectionService.close();
    }

    @Override
    public synchronized boolean isOpen() {
        return connectionService.isOpen();
    }

    @Override
    public synchronized void open(String deviceName) throws IOException
    {
        this.deviceName = deviceName;
        connectionService.open(deviceName);
        // If the open fails, connectionReader is left as it was: null, or an older reader.
        if(connectionService.isOpen())
            connectionReader = new NonBlockingReader(connectionService);
    }

    @Override
    public synchronized int read(byte[] buf) throws IOException
    {
        // Every read checks first and reconnects a closed service.
        if(!connectionService.isOpen())
        {
            reconnect();
        }
        int ret = connectionReader.read(buf);
        // On -1 it reconnects, waits 2 s and reads once more. A second -1 throws IOException.
        if(ret == -1)
        {
            log.debug("Reconnecting from Read!");
            reconnect();
            try
            {
                Thread.sleep(2000);
            }
            catch ( InterruptedException e )
            {
                e.printStackTrace();
            }
            ret = connectionReader.read(buf);
            if ( ret == -1 )
            {
                throw new IOException("Failed to read USB Port\n");
            }
        }
        // On an empty read it sleeps 1 s and reads again, and that result is returned even if it
        // is still 0. For example, a reader with no data for 1200 s that comes back empty again
        // triggers a reconnect, then read returns 0.
        if(ret == 0)
        {
            try
            {
                Thread.sleep(1000);
                ret = connectionReader.read(buf);
                // An empty read after 1 s, with no data for over 1000 s, reconnects.
                if(ret == 0 && connectionReader.getSecondsSinceReadWithData() > 1000)
                {
                    log.debug("USB Read has timed out. Printer may be offline, or the connection may have been lost. Attempting to reconnect.");
                    try{
                       reconnect();
                    }catch(IOException jp){
                        log.debug("Reconnect has failed. Throwing Exception");
                        throw jp;
                    }
                }
            }
            catch ( InterruptedException e )
            {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public int write(byte[] buf) throws IOException
    {
        try
        {
            // Throwing here sends a closed service down the same reconnect path as a failed write.
            if(!connectionService.isOpen())
                throw new Exception();

            synchronized(writeLock){
                return connectionService.write(buf);
            }
        }
        catch ( Exception e )
        {
            // If reconnect throws, write ends with that IOException. Otherwise it waits 1 s and
            // writes once more outside writeLock, and a failure there propagates.
            reconnect();
        }
        try
        {
            Thread.sleep(1000);
        }
        catch ( InterruptedException e2 )
        {
            e2.printStackTrace();
        }
        return connectionService.write( buf );
    }
    /**
     * Holds both this object's monitor and writeLock while the service is replaced.
     */
    private synchronized void reconnect() throws IOException
    {
        synchronized( writeLock ){
            log.debug("Attempting to reconnect...");
            if(connectionReader != null)
                connectionReader.kill();
   
            if(connectionService != null){
                try
                {
                    connectionService.close();
                    // If close throws, the 4 s wait is skipped and the error is only logged.
                    Thread.sleep(4000);
                }
                catch ( Exception e )
                {
                    log.debug(e.getMessage(), e);
                }
            }
              try
              {
                  // Recreates the class wrapped before (each has a no-argument constructor), then
                  // re-runs open with the stored name, which also builds a new reader.
                  connectionService = connectionService.getClass().getDeclaredConstructor().newInstance();
                  open(deviceName);
              }
              catch ( Exception e2 )
              {
                // Any failure to construct or open ends here: every UnixUsbReader reader is
                // killed, and a busy-device IOException is thrown.
                log.debug("-2 received");
                UnixUsbReader.killAllReaders();
                throw new IOException("Failed to reopen USB port, device busy.\n");
              }

           try
          {
              // Waits 2 s before clearing the reader's buffer. If the new service did not open,
              // connectionReader still refers to the reader killed above.
              Thread.sleep(2000);
          }
          catch ( InterruptedException e1 )
          {
              e1.printStackTrace();
          }

            if(connectionReader != null)
                connectionReader.clearBuffer();

            log.debug("Reconnect method complete.");
      }
    }

}
