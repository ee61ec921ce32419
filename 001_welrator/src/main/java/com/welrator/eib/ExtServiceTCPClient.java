/*
 * Keeps a TCP connection to the device open from a daemon thread between start() and stop(). The
 * thread field names the owning thread: run() loops only while it is that thread, so stop() ends
 * it by clearing the field, closing the socket and interrupting the reconnect sleep. The socket
 * field is non-null only while connected; send() writes on it from any thread.
 */
package com.welrator.eib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * A TCP connection to a port of the device's address. While started, a thread keeps it open:
 * it connects, passes what it reads to the listeners, and connects again after a failure or a
 * close by the peer.
 */
public class ExtServiceTCPClient extends ExtService {
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(ExtServiceTCPClient.class);

	/** time to wait before connecting again, in milliseconds */
	protected static final int RECONNECT_DELAY = 2000;
	protected static final int CONNECT_TIMEOUT = 5000;

	protected int port;

	/**
	 * A stopped thread may still be running; comparing this field with the current thread tells it
	 * to quit, and lets a new start() begin another one.
	 */
	private transient volatile Thread thread;
	private transient volatile Socket socket;

	public ExtServiceTCPClient(String name, String descr) {
		super(name, descr);
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public synchronized void start() {
		if (thread != null) {
			return;
		}
		thread = new Thread(this::run, "ExtService " + getName());
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		Thread t;
		synchronized (this) {
			t = thread;
			thread = null;
		}
		if (t == null) {
			return;
		}
		// Closing the socket makes a blocked read fail, and the interrupt wakes the two-second
		// sleep; the join waits at most five seconds.
		closeSocket();
		t.interrupt();
		try {
			t.join(CONNECT_TIMEOUT);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public boolean isConnected() {
		return socket != null;
	}

	public boolean send(byte[] buf, int off, int len) {
		Socket s = socket;
		if (s == null) {
			return false;
		}
		try {
			OutputStream out = s.getOutputStream();
			// Locks on the socket so writes from concurrent callers do not interleave.
			synchronized (s) {
				out.write(buf, off, len);
				out.flush();
			}
			return true;
		} catch (IOException e) {
			log.warn(getName() + ": send failed: " + e.getMessage());
			// Closing makes the reader's read fail, so run() waits RECONNECT_DELAY and connects
			// again.
			closeSocket();
			return false;
		}
	}

	private void run() {
		byte[] buf = new byte[1024];
		while (thread == Thread.currentThread()) {
			Socket s = new Socket();
			try {
				s.connect(new InetSocketAddress(extDevice != null ? extDevice.getAddress() : InetAddress.getLoopbackAddress(), port), CONNECT_TIMEOUT);
				// Under the service lock, like addListener(), so a listener added during
				// connection is told of it once; a stop() during connect() leaves here without
				// publishing the socket.
				synchronized (this) {
					if (thread != Thread.currentThread()) {
						break;
					}
					socket = s;
					fireConnect();
				}
				InputStream in = s.getInputStream();
				int n;
				while ((n = in.read(buf)) >= 0) {
					// The same buffer is reused: only its first n bytes are valid, and the next
					// read overwrites them.
					fireReceive(buf, n);
				}
			} catch (IOException e) {
				// Errors caused by stop() closing the socket are not logged.
				if (thread == Thread.currentThread()) {
					log.warn(getName() + ": " + e.getMessage());
				}
			} finally {
				socket = null;
				try {
					s.close();
				} catch (IOException e) {
					// closing anyway
				}
			}
			try {
				Thread.sleep(RECONNECT_DELAY);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	private void closeSocket() {
		// The field is cleared before closing, so isConnected() turns false at once.
		Socket s = socket;
		socket = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}
}
