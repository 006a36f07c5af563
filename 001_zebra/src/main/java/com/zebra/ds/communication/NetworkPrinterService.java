/*
 * Talks to a networked printer over a raw TCP socket. open parses either "host" or "host:port" and
 * connects with Nagle's algorithm disabled. read and write pass through to the socket streams,
 * each under its own lock. write reconnects to the stored host and port when the socket looks
 * closed or a write throws. read and write return -1 only while no socket or stream has been set.
 */
package com.zebra.ds.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkPrinterService implements NetworkService
{
    static final Logger log = LoggerFactory.getLogger(NetworkPrinterService.class);
    Socket socket;
    String ipAddress;
    OutputStream ostream;
    InputStream istream;
    /**
     * With separate locks a read and a write can run at once, but two reads, or two writes, never
     * overlap.
     */
    Object readLock = new Object();
    Object writeLock = new Object();
    /**
     * Used when the name has no colon, and reset to this value on each such open.
     */
    int port = 6101;

    /**
     * {@inheritDoc}
     */
    @Override
    public void open( String deviceName ) throws IOException
    {
        // Reopening first closes any socket from an earlier open.
        if( socket != null ){
            close();
            socket = null;
        }

        if( !deviceName.contains(":") ){
            ipAddress = deviceName;
            port = 6101;
        }else{
            // Splits at the first colon, so "printer:9100" gives host "printer" and port 9100. A
            // non-numeric port such as "printer:abc" makes parseInt fail, and open throws
            // IOException.
            ipAddress = deviceName.substring(0, deviceName.indexOf(':'));

            try{
                port = Integer.parseInt( deviceName.substring(
                deviceName.indexOf(':') + 1));
            }catch( Exception e ){
                throw new IOException( "Invalid Port Number!" );
            }
        }

        try{
            socket = new Socket( InetAddress.getByName( ipAddress ), port);
            socket.setTcpNoDelay(true);
            istream = socket.getInputStream();
            ostream = socket.getOutputStream();
        }
        catch( UnknownHostException e ){
            // Both cases replace the underlying message with a fixed text.
            throw new IOException("Error connecting: Unknown Host");
        } 
        catch( IOException e ){
            throw new IOException("Error connecting: IO Exception");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException
    {
        log.debug( "Socket being closed");
        if( socket != null ){
            try{
                socket.close();
            }catch( IOException e ){
                    throw new IOException( "Error closing socket!" );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read( byte[] buf ) throws IOException
    {
        synchronized( readLock ){

            if( socket == null || istream == null ){
                return -1;
            }
            try{
                // Blocks until data arrives, then returns the byte count, or -1 at end of stream.
                return istream.read(buf);
            }catch( IOException e ){
                throw new IOException( "Error reading socket stream!" );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int write( byte[] buf ) throws IOException
    {
        synchronized( writeLock ){
            if( socket == null || ostream == null ){
                return -1;
            }

            try {
                
                // isConnected stays true after a close, so isClosed and output shutdown are
                // checked as well before writing.
                if(!socket.isConnected() || socket.isOutputShutdown() || socket.isClosed()){
                    log.debug("Socket connection lost... Reconnecting!");
                    reconnect();
                }
                
                    // Retries once: after any write failure it reconnects and writes the whole
                    // buffer again. A second failure reaches the outer catch and becomes
                    // IOException.
                    try{
                            ostream.write( buf , 0, buf.length );
                            ostream.flush();
                    }catch( Exception e ){
                        log.debug( "Socket not connected... Attempting to reconnecting!", e);
                          reconnect();
                          ostream.write( buf , 0, buf.length );
                          ostream.flush();
                    }

                // Returns 0 on success rather than a byte count.
                return 0;
               
            } catch (Exception e) {
                    log.debug( e.getMessage(), e );
                    throw new IOException( "Error writing to socket stream!" );
            }
        }
    }

    @Override
    public boolean isOpen()
    {
        if( socket == null )
            return false;

        // isConnected reports past connection state, so a closed socket is checked too.
        return socket.isConnected() && !socket.isClosed();
    }

    /**
     * Errors while closing the old socket are only logged. The new socket goes to the same
     * ipAddress and port, and its streams replace the old ones, so later reads use the new
     * connection too.
     */
    private void reconnect() throws UnknownHostException, IOException
    {
        try{
            socket.close();
        }catch( Exception e ){
            log.debug( e.getMessage(), e);
        }
        socket = new Socket( InetAddress.getByName( ipAddress ), port);
        socket.setTcpNoDelay(true);
        istream = socket.getInputStream();
        ostream = socket.getOutputStream();
    }

    @Override
    public void clearReadBuffer()
    {
        // A scratch buffer whose contents are thrown away.
        byte[] b = new byte[512];
        int nread = 0;
        // Any exception, including the one raised when no stream has been opened yet, ends the
        // drain silently.
        try{
            // Reads only what is already waiting, so an empty buffer does not block.
            while( istream.available() > 0 && ( nread = read(b) ) > 0  ) ;
        }catch( Exception e ){

        }
    }
}
