/*
 * Buffers input from a UsbService on a background thread named USB_READER, so that read() never
 * blocks. The thread loops on service.read into a 512-byte array and appends each chunk to a
 * BufferedByteArray locked on itself, and callers drain that buffer. Failures travel through the
 * volatile throwExceptionOnNextRead flag, which read() turns into one -1 once the buffer is empty.
 * Two timestamps under timeLock tell callers how long the device has been silent.
 * UnixThreadedUsbService creates one reader per open device, kills it on reconnect and close, and
 * uses killAllReaders to stop any reader left in the JVM.
 */
package com.zebra.ds.communication;

import com.zebra.ds.util.BufferedByteArray;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnixUsbReader {

    static final Logger log = LoggerFactory.getLogger(UnixUsbReader.class);

    public static String THREAD_NAME = "USB_READER";

    BufferedByteArray buffer;
    ReaderThread readerThread;
    /**
     * Epoch milliseconds of the last read call that returned, with or without data;
     * lastReadTimeWithData moves only when bytes arrived.
     */
    Long lastReadTime = 0l;
    Long lastReadTimeWithData = 0l;
    /**
     * Guards both timestamps, which are replaced on every read.
     */
    final Object timeLock = new Object();
    /**
     * Raised by the thread on a negative read or an exception, and cleared by read() when it
     * reports the single -1.
     */
    volatile boolean throwExceptionOnNextRead = false;

    /**
     * Written by killAllReaders, and by UnixThreadedUsbService.close, to the device of a reader
     * still alive after being told to stop.
     */
    public static byte[] ENQ = new byte[] {0x1B, 0x05, 0x01};

    public UnixUsbReader(UsbService service) {
        buffer = new BufferedByteArray();
        readerThread = new ReaderThread(service);

        lastReadTimeWithData = lastReadTime = System.currentTimeMillis();

        readerThread.start();
    }

    public void kill() {
        readerThread.kill();
    }

    public void clearBuffer() {
        buffer.clear();
    }

    public int read(byte[] buf) {

        // Checked outside the buffer lock; -1 waits until buffered bytes are gone, so data read
        // before a failure is still delivered first.
        if(throwExceptionOnNextRead && buffer.size() <= 0) {
            throwExceptionOnNextRead = false;
            return -1;
        }

        int bytes = 0;
        byte[] temp;

        synchronized(buffer) {
            if(buffer.size() <= 0) {
                return 0;
            }

            // Example: 700 bytes buffered and a 512-byte buf returns 512 here, and the next call
            // takes the else branch, copying temp.length rather than buf.length.
            if(buffer.size() > buf.length) {
                temp = buffer.poll(buf.length);
                System.arraycopy(temp, 0, buf, 0, buf.length);
                bytes = buf.length;
            } else {
                temp = buffer.poll(buf.length);
                System.arraycopy(temp, 0, buf, 0, temp.length);
                bytes = temp.length;
            }
        }

        return bytes;
    }

    public int getSecondsSinceRead() {
        int ret = 0;

        synchronized(timeLock) {
            ret = (int)((System.currentTimeMillis()-lastReadTime)/1000);
        }

        return ret;
    }

    public int getSecondsSinceReadWithData() {
        int ret = 0;

        synchronized(timeLock) {
            // Truncates to whole seconds: 4999 ms without data gives 4.
            ret = (int)((System.currentTimeMillis()-lastReadTimeWithData)/1000);
        }

        return ret;
    }

    class ReaderThread extends Thread {
        UsbService usbService;
        boolean hasExited = false;

        volatile boolean running = true;

        public ReaderThread(UsbService service) {
            usbService = service;
            setName(THREAD_NAME);
        }

        public void run() {
            byte[] buf = new byte[512];
            int read = 0;
            // running is read only between device reads, so kill() takes effect once the current
            // blocking read returns.
            while(running) {
                try{
                    read = usbService.read(buf);

                    // A negative result, such as end of file from the device file, only raises the
                    // flag; the loop keeps reading.
                    if(read < 0) {
                        throwExceptionOnNextRead = true;
                    }

                    // Empty and failed reads still refresh lastReadTime, so getSecondsSinceRead
                    // shows the thread is cycling while getSecondsSinceReadWithData measures
                    // device silence.
                    if(read <= 0) {
                        synchronized(timeLock) {
                            lastReadTime = System.currentTimeMillis();
                        }
                    } else {
                        synchronized(timeLock) {
                            lastReadTime = lastReadTimeWithData = System.currentTimeMillis();
                        }
                    }

                    if(read > 0) {
                        synchronized(buffer) {
                            buffer.append(buf, 0, read);
                        }

                    }

                }catch (Exception e) {
                    // An exception, as UnixUsbService.read throws once disconnected, ends the
                    // thread for good.
                    throwExceptionOnNextRead = true;
                    running = false;
                }

            }
            hasExited = true;

        }

        public void kill() {
            running = false;
        }

        public boolean hasFinished() {
            return hasExited;
        }

    }

    public void join() {
        try {
            // Waits at most 5 seconds; UnixThreadedUsbService.close calls this twice, around
            // writing ENQ.
            readerThread.join(5*1000);
        }catch (Exception x) {
            x.printStackTrace();
        }
    }

    public boolean hasFinished() {
        return readerThread.hasFinished();
    }

    public static synchronized void killAllReaders() {
        // Readers are matched by thread name among all live JVM threads, so readers orphaned by
        // earlier reconnects are reached too.
        Set<Thread> t = Thread.getAllStackTraces().keySet();

        Thread[] runningThreads = t.toArray(new Thread[t.size()]);

        int threadsKilled = 0;

        for(int i=0; i<runningThreads.length; i++) {
            Thread curT = runningThreads[i];
            if(curT.getName().equals(UnixUsbReader.THREAD_NAME)) {

                threadsKilled++;
                try {

                    // A thread of another class with the same name fails this cast and is skipped
                    // by the empty catch below.
                    ReaderThread rt = (ReaderThread) curT;
                    rt.kill();
                    try {
                        rt.join(1000);
                    }catch (Exception x) {}
                    // After a 1 s join, ENQ is written only if the thread is still in its loop.
                    if(!rt.hasFinished()) {
                        rt.usbService.write(UnixUsbReader.ENQ);
                    }

                    try {
                        Thread.sleep(2000);
                    }catch (Exception e) {

                    }

                    if(!rt.hasFinished()) {
                        log.debug("Hasn't finished");
                    } else {
                        log.debug("Has finished");
                    }

                    // The service is closed even if the thread has not finished; that outcome is
                    // only logged above.
                    rt.usbService.close();
                }catch (Exception x) {

                }

            }
        }
        log.debug("Killed " + threadsKilled + " threads");

    }

}
