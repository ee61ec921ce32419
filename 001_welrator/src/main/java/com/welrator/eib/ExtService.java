package com.welrator.eib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A service of an external device: a byte channel to it that the protocols (SerialComm,
 * IrRemote) send through and receive from while the project runs. The project starts its
 * services with start() and stops them with stop(); a protocol listens with addListener().
 */
public abstract class ExtService extends EibObj {
	private static final long serialVersionUID = 1L;

	protected ExtDevice extDevice;
	protected int rtLogLevel;
	protected int rtLogDetails;
	/**
	 * Transient and created on the first addListener(), so a loaded service starts with no
	 * listeners. Firing iterates a snapshot of the copy-on-write list, so a listener may add or
	 * remove listeners from a callback.
	 */
	protected transient List<Listener> listeners;

	protected ExtService(String name, String descr) {
		super(name, descr);
	}

	/**
	 * Told of the connection and of the bytes received, on the service's own thread.
	 */
	public interface Listener {
		public void onConnect(ExtService service);

		public void onReceive(ExtService service, byte[] data, int len);
	}

	public ExtDevice getExtDevice() {
		return extDevice;
	}

	public int getRtLogLevel() {
		return rtLogLevel;
	}

	public void setRtLogLevel(int rtLogLevel) {
		this.rtLogLevel = rtLogLevel;
	}

	public int getRtLogDetails() {
		return rtLogDetails;
	}

	public void setRtLogDetails(int rtLogDetails) {
		this.rtLogDetails = rtLogDetails;
	}

	/**
	 * A listener added to a connected service is told of the connection at once.
	 */
	public synchronized void addListener(Listener l) {
		if (listeners == null) {
			listeners = new CopyOnWriteArrayList<Listener>();
		}
		listeners.add(l);
		// fireConnect() runs under the same lock, so a listener added around a connection is told
		// of it once, either here or there.
		if (isConnected()) {
			l.onConnect(this);
		}
	}

	public synchronized void removeListener(Listener l) {
		if (listeners != null) {
			listeners.remove(l);
		}
	}

	/**
	 * Called with the lock of the service held, when the channel has just opened.
	 */
	protected void fireConnect() {
		if (listeners != null) {
			for (Listener l : listeners) {
				l.onConnect(this);
			}
		}
	}

	/**
	 * Runs without the lock. Only the first len bytes of data count, and the TCP client reuses the
	 * array for every read, so a listener must copy what it keeps.
	 */
	protected void fireReceive(byte[] data, int len) {
		if (listeners != null) {
			for (Listener l : listeners) {
				l.onReceive(this, data, len);
			}
		}
	}

	/**
	 * Opens the channel (and keeps it open) until stop().
	 */
	public abstract void start();

	public abstract void stop();

	public abstract boolean isConnected();

	/**
	 * Sends bytes to the device; false when the channel is not open or the write fails.
	 */
	public abstract boolean send(byte[] buf, int off, int len);
}
