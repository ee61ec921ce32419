package com.welrator.eibbus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * The link of a running project to the EIB/KNX bus: a bus access server reached over TCP at
 * host:port (the setting {@value #BUS_PROPERTY}), which carries group telegrams as text lines
 * <pre>T &lt;source address&gt; &lt;group address&gt; &lt;value&gt;</pre>
 * (addresses as 16 bit numbers, the value URL-encoded text). Every telegram on the bus, including
 * the ones this link sends, comes back as such a line; the link drops those with its own source
 * address. Sending is paced: at least sendDelay ms between telegrams, and a token bucket that
 * lets bursts through but keeps the long-run rate at transmissionRate bytes per second.
 * <p>
 * With the EIBnet server on, the link also accepts clients on this machine at the port
 * {@value #EIBNET_PORT_PROPERTY}: their telegrams go to the bus and to the project, and every
 * telegram is passed on to them.
 */
public class EibBusLink {
	private static final Logger log = Logger.getLogger(EibBusLink.class);

	/** system property: host:port of the bus access server; unset means no bus */
	public static final String BUS_PROPERTY = "tp.eib.bus";
	/** system property: port of the EIBnet server on this machine */
	public static final String EIBNET_PORT_PROPERTY = "tp.eib.eibnet.port";

	/**
	 * Pause between reconnect attempts, in ms.
	 */
	private static final long RECONNECT_DELAY = 5000;

	/**
	 * Told of each telegram from another device.
	 */
	public interface Listener {
		public void onGroupTelegram(int src, int dst, String value);
	}

	protected final String host;
	protected final int port;
	protected final Listener listener;
	protected int localAddr;
	protected volatile long sendDelay;
	protected volatile long transmissionRate;
	protected boolean autoReconnect;

	protected volatile boolean running;
	protected volatile Socket socket;
	protected ServerSocket eibNetServer;
	protected final List<Socket> eibNetClients = new CopyOnWriteArrayList<Socket>();
	protected final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();
	protected Thread sender;
	protected Thread reader;
	/**
	 * These are used only by the sender thread. lastRefill starts at 0, so the first pace fills
	 * the bucket to one second's worth (rate bytes) at once.
	 */
	private double tokens;
	private long lastRefill;
	private long lastSend;

	/**
	 * @param host null for no bus: telegrams then only reach the EIBnet clients
	 */
	public EibBusLink(String host, int port, int localAddr, Listener listener) {
		this.host = host;
		this.port = port;
		this.localAddr = localAddr;
		this.listener = listener;
	}

	/**
	 * A link to the bus named by the setting {@value #BUS_PROPERTY}, or one without a bus.
	 */
	public static EibBusLink fromSetting(int localAddr, Listener listener) {
		String s = System.getProperty(BUS_PROPERTY);
		if (s == null || s.trim().length() == 0) {
			log.info("No EIB bus set (system property " + BUS_PROPERTY + "=host:port): group telegrams stay in the project");
			return new EibBusLink(null, 0, localAddr, listener);
		}
		// The last colon splits host from port; a value without a colon or with a non-numeric port
		// throws.
		int i = s.lastIndexOf(':');
		return new EibBusLink(s.substring(0, i).trim(), Integer.parseInt(s.substring(i + 1).trim()), localAddr, listener);
	}

	public boolean hasBus() {
		return host != null;
	}

	public void setLocalAddr(int localAddr) {
		this.localAddr = localAddr;
	}

	public void setSendDelay(long sendDelay) {
		this.sendDelay = sendDelay;
	}

	/**
	 * @param bytesPerSecond 0 for no limit
	 */
	public void setTransmissionRate(long bytesPerSecond) {
		this.transmissionRate = bytesPerSecond;
	}

	/**
	 * Connects to the bus. On failure, and when the connection drops, it tries again every few
	 * seconds if autoReconnect is set.
	 * @return true when the bus is connected (or there is none)
	 */
	public synchronized boolean start(boolean autoReconnect, boolean eibNetServer) {
		this.autoReconnect = autoReconnect;
		// Set before any thread starts, since every loop exits as soon as it reads false.
		running = true;
		if (eibNetServer) {
			// Started before connecting, so clients are served with no bus or after a failed
			// connection.
			startEibNetServer();
		}
		// Runs without a bus too, because it passes the project's telegrams on to the EIBnet
		// clients.
		sender = new Thread(this::sendLoop, "EibBusSend");
		sender.setDaemon(true);
		sender.start();
		if (host == null) {
			return true;
		}
		boolean ok = connect();
		// With autoReconnect the reader starts even on failure and does the retries; otherwise a
		// failed link reads nothing.
		if (ok || autoReconnect) {
			reader = new Thread(this::readLoop, "EibBusRead");
			reader.setDaemon(true);
			reader.start();
		}
		return ok;
	}

	public synchronized void stop() {
		// Cleared first, so the errors caused by the closing below end the loops without being
		// logged as lost connections. Closing the sockets ends the blocked reads and accept; the
		// interrupts end take() and the sleeps.
		running = false;
		closeQuietly(socket);
		if (eibNetServer != null) {
			try {
				eibNetServer.close();
			} catch (IOException e) {
				// closing
			}
		}
		for (Socket s : eibNetClients) {
			closeQuietly(s);
		}
		eibNetClients.clear();
		if (sender != null) {
			sender.interrupt();
		}
		if (reader != null) {
			reader.interrupt();
		}
		// Telegrams not yet sent are dropped.
		queue.clear();
	}

	public boolean isConnected() {
		Socket s = socket;
		return s != null && !s.isClosed();
	}

	/**
	 * Queues a group telegram carrying a value.
	 */
	public void send(int groupAddr, Object value) {
		// The encoded value has no spaces (URLEncoder writes a space as '+'), so the line splits
		// back into four parts.
		queue.add("T " + localAddr + " " + groupAddr + " " + encode(value));
	}

	/**
	 * Text of a value on the bus: booleans as true/false, dates as milliseconds.
	 */
	public static String encode(Object value) {
		String s;
		if (value instanceof java.util.Calendar) {
			// Milliseconds since the epoch; the time zone is not carried.
			s = String.valueOf(((java.util.Calendar) value).getTimeInMillis());
		} else {
			s = String.valueOf(value);
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean connect() {
		try {
			Socket s = new Socket();
			// Gives up after 5 s.
			s.connect(new InetSocketAddress(host, port), 5000);
			socket = s;
			log.info("Connected to the EIB bus at " + host + ":" + port);
			return true;
		} catch (IOException e) {
			log.error("Cannot connect to the EIB bus at " + host + ":" + port + ": " + e.getMessage());
			return false;
		}
	}

	private void readLoop() {
		while (running) {
			Socket s = socket;
			if (s == null) {
				// With autoReconnect it waits, then connects. On interrupt or failure it loops
				// again, which ends once running is false. Without autoReconnect the reader ends.
				if (!autoReconnect || !sleep(RECONNECT_DELAY) || !connect()) {
					if (!autoReconnect) {
						return;
					}
					continue;
				}
				s = socket;
			}
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				String line;
				// Null means the server closed the connection; the socket is then dropped and,
				// with autoReconnect, reconnected.
				while ((line = in.readLine()) != null) {
					received(line, null);
				}
			} catch (IOException e) {
				// After stop the closing error is expected, so it is not logged.
				if (running) {
					log.error("EIB bus connection lost: " + e.getMessage());
				}
			}
			closeQuietly(s);
			// A null socket makes the sender drop telegrams and this loop reconnect.
			socket = null;
			if (running) {
				log.error("EIB bus at " + host + ":" + port + " disconnected" + (autoReconnect ? ", reconnecting" : ""));
			}
		}
	}

	/**
	 * A line from the bus (from == null) or from an EIBnet client.
	 */
	private void received(String line, Socket from) {
		// Limit 4 keeps the value whole. Other lines are ignored, and a missing value reads as "".
		String[] p = line.trim().split(" ", 4);
		if (p.length < 3 || !p[0].equals("T")) {
			return;
		}
		try {
			int src = Integer.parseInt(p[1]);
			int dst = Integer.parseInt(p[2]);
			String value = URLDecoder.decode(p.length > 3 ? p[3] : "", "UTF-8");
			if (from != null) {
				// The bus's echo carries the client's source, so it is forwarded to every client,
				// the sending one included.
				if (host != null) {
					// the bus hands it back to this link and so to the clients and the project
					queue.add(line.trim());
					return;
				}
				forward(line, from);
			} else {
				// Echo of this link's own telegram: the sender already forwarded it to the
				// clients.
				if (src == localAddr) {
					return;
				}
				forward(line, null);
			}
			// Called on the reader thread or a client thread.
			listener.onGroupTelegram(src, dst, value);
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			log.error("Bad EIB bus line: " + line);
		}
	}

	private void sendLoop() {
		while (running) {
			String line;
			try {
				line = queue.take();
			} catch (InterruptedException e) {
				return;
			}
			// +1 for the newline.
			if (!pace(line.length() + 1)) {
				return;
			}
			// Own telegrams reach the clients here, since their echo is dropped in received.
			if (line.startsWith("T " + localAddr + " ")) {
				forward(line, null);
			}
			Socket s = socket;
			if (s != null) {
				try {
					OutputStream out = s.getOutputStream();
					out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
					out.flush();
				} catch (IOException e) {
					log.error("Cannot send to the EIB bus: " + e.getMessage());
				}
			} else if (host != null) {
				log.error("EIB bus not connected, telegram dropped: " + line);
			}
			// Set even when the write failed or the telegram was dropped.
			lastSend = System.currentTimeMillis();
		}
	}

	/**
	 * Waits for the send delay and for enough tokens in the bucket.
	 * @return false when interrupted
	 */
	private boolean pace(int bytes) {
		// With sendDelay 50 and the last send 20 ms ago, this waits 30 ms.
		long wait = lastSend + sendDelay - System.currentTimeMillis();
		if (wait > 0 && !sleep(wait)) {
			return false;
		}
		long rate = transmissionRate;
		if (rate <= 0) {
			return true;
		}
		long now = System.currentTimeMillis();
		// Refill by the elapsed time, capped at one second's worth: rate 100 and 300 ms add 30
		// tokens.
		tokens = Math.min(rate, tokens + (now - lastRefill) * rate / 1000.0);
		lastRefill = now;
		if (tokens < bytes) {
			// Needing 20 bytes with 5 tokens at rate 100 waits ceil(15 * 1000 / 100) = 150 ms.
			if (!sleep((long) Math.ceil((bytes - tokens) * 1000 / rate))) {
				return false;
			}
			// The sleep earned exactly the missing tokens, so the bucket ends empty below.
			tokens = bytes;
			lastRefill = System.currentTimeMillis();
		}
		tokens -= bytes;
		return true;
	}

	private void startEibNetServer() {
		// 3671 when the property is unset or not a number.
		int p = Integer.getInteger(EIBNET_PORT_PROPERTY, 3671);
		try {
			// Bound to the loopback address only, so only clients on this machine can connect.
			eibNetServer = new ServerSocket(p, 10, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			log.error("Cannot open the EIBnet server on port " + p + ": " + e.getMessage());
			return;
		}
		Thread t = new Thread(() -> {
			while (running) {
				try {
					Socket c = eibNetServer.accept();
					eibNetClients.add(c);
					Thread r = new Thread(() -> {
						try {
							BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
							String line;
							while ((line = in.readLine()) != null) {
								received(line, c);
							}
						} catch (IOException e) {
							// client gone
						}
						// A client whose stream ends or fails is removed and closed.
						eibNetClients.remove(c);
						closeQuietly(c);
					}, "EibNetClient");
					r.setDaemon(true);
					r.start();
				} catch (IOException e) {
					// The accept loop ends on IOException, which stop() causes by closing the
					// server socket.
					return;
				}
			}
		}, "EibNetServer");
		t.setDaemon(true);
		t.start();
		log.info("EIBnet server on port " + eibNetServer.getLocalPort());
	}

	/**
	 * Passes a telegram on to the EIBnet clients but the one it came from.
	 */
	private void forward(String line, Socket from) {
		// The copy-on-write list allows removing a failed client while iterating.
		for (Socket c : eibNetClients) {
			if (c != from) {
				try {
					OutputStream out = c.getOutputStream();
					out.write((line.trim() + "\n").getBytes(StandardCharsets.UTF_8));
					out.flush();
				} catch (IOException e) {
					eibNetClients.remove(c);
					closeQuietly(c);
				}
			}
		}
	}

	private static boolean sleep(long ms) {
		try {
			Thread.sleep(ms);
			return true;
		} catch (InterruptedException e) {
			// The interrupt status is cleared here; callers rely on the false result instead.
			return false;
		}
	}

	private static void closeQuietly(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				// closing
			}
		}
	}
}
