/*
 * Turns a blocking ConnectionService into a polled source. A background thread loops on
 * service.read into a 512-byte array and appends each chunk to a shared BufferedByteArray, and
 * callers drain it through read() without waiting. The thread and callers share three things: the
 * buffer, locked on itself; two timestamps under timeLock; and the volatile
 * throwExceptionOnNextRead flag, which turns a failed read into one -1 for the caller. The
 * constructor starts the thread at once. kill() only asks it to stop after its current read, so
 * join() or killAllReaders() is needed to wait for or force the exit.
 */
package com.zebra.ds.communication;

import com.zebra.ds.util.BufferedByteArray;

import java.util.Set;

public class NonBlockingReader {

	public static String THREAD_NAME = "NON_BLOCKING_READER";

	BufferedByteArray buffer;
	ReaderThread readerThread;
	/**
	 * Epoch milliseconds of the last read attempt of any result; lastReadTimeWithData moves only
	 * when at least one byte arrived.
	 */
	Long lastReadTime = 0l;
	Long lastReadTimeWithData = 0l;
	/**
	 * Guards both timestamps, which are replaced on every read.
	 */
	final Object timeLock = new Object();
	/**
	 * Set by the thread on a negative read or an exception; read() clears it, so each set yields a
	 * single -1.
	 */
	volatile boolean throwExceptionOnNextRead = false;

	/**
	 * Written to the connection by killAllReaders when a reader is still alive after being told to
	 * stop.
	 */
	public static byte[] ENQ = new byte[] {0x1B, 0x05, 0x01};

	public NonBlockingReader(ConnectionService service) {
		buffer = new BufferedByteArray();
		readerThread = new ReaderThread(service);

		// Both stamps start at construction so the seconds-since getters count from here rather
		// than from zero epoch time.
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

		// The -1 is held back until buffered bytes are drained, so data that arrived before the
		// failure is still delivered first.
		if (throwExceptionOnNextRead && buffer.size() <= 0) {
			throwExceptionOnNextRead = false;
			return -1;
		}

		int bytes = 0;
		byte[] temp;

		synchronized (buffer) {
			if (buffer.size() <= 0) {
				return 0;
			}

			// Example: 700 bytes buffered and a 512-byte buf takes this branch and returns 512;
			// the else branch copies temp.length, for when fewer bytes are buffered than buf can
			// hold.
			if (buffer.size() > buf.length) {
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

		synchronized (timeLock) {
			// Integer division truncates: 2999 ms since the last read gives 2.
			ret = (int) ((System.currentTimeMillis() - lastReadTime) / 1000);
		}

		return ret;
	}

	public int getSecondsSinceReadWithData() {
		int ret = 0;

		synchronized (timeLock) {
			ret = (int) ((System.currentTimeMillis() - lastReadTimeWithData) / 1000);
		}

		return ret;
	}

	class ReaderThread extends Thread {
		ConnectionService connectionService;
		boolean hasExited = false;

		volatile boolean running = true;

		public ReaderThread(ConnectionService service) {
			connectionService = service;
			setName(THREAD_NAME);
		}

		public void run() {
			byte[] buf = new byte[512];
			int read = 0;
			// running is checked only between reads, so a thread blocked in connectionService.read
			// cannot stop until that call returns.
			while (running) {
				try {
					System.out.println("Reading...");
					read = connectionService.read(buf);
					System.out.println("Read " + read + " " + new String(buf, 0, read));
					if (read < 0) {
						throwExceptionOnNextRead = true;
					}

					if (read <= 0) {
						synchronized (timeLock) {
							lastReadTime = System.currentTimeMillis();
						}
					} else {
						synchronized (timeLock) {
							lastReadTime = lastReadTimeWithData = System.currentTimeMillis();
						}
					}

					if (read > 0) {
						synchronized (buffer) {
							buffer.append(buf, 0, read);
						}
					}

				} catch (Exception e) {
					// Any exception ends the loop for good; the flag makes the next drained read()
					// return -1.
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
			// Waits at most 5 seconds; a thread still blocked in read is left running.
			readerThread.join(5 * 1000);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	public boolean hasFinished() {
		return readerThread.hasFinished();
	}

	public static synchronized void killAllReaders() {
		// Readers are found by thread name among all live JVM threads, so this also reaches
		// readers whose NonBlockingReader is no longer referenced.
		Set<Thread> t = Thread.getAllStackTraces().keySet();

		Thread[] runningThreads = t.toArray(new Thread[t.size()]);

		int threadsKilled = 0;

		for (int i = 0; i < runningThreads.length; i++) {
			Thread curT = runningThreads[i];
			if (curT.getName().equals(NonBlockingReader.THREAD_NAME)) {

				threadsKilled++;
				try {

					ReaderThread rt = (ReaderThread) curT;
					rt.kill();
					try {
						// Gives the thread 1 second to leave its loop before ENQ is written
						// through its own connection.
						rt.join(1000);
					} catch (Exception x) {
					}
					if (!rt.hasFinished()) {
						rt.connectionService.write(NonBlockingReader.ENQ);
					}

					try {
						Thread.sleep(2000);
					} catch (Exception e) {

					}

					if (!rt.hasFinished()) {
					}

					// The connection is closed whether or not the thread has finished; the outer
					// catch hides every failure in this block.
					rt.connectionService.close();
				} catch (Exception x) {

				}

			}
		}

	}

}
