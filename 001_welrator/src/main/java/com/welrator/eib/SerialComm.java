package com.welrator.eib;

import com.welrator.calc.Calc;
import com.welrator.calc.CalcEnv;
import com.welrator.calc.CalcException;
import com.welrator.calc.CompEnv;
import com.welrator.calc.CompileException;
import com.welrator.calc.CompiledExpr;
import com.welrator.calc.SimpleNamespace;
import com.welrator.calc.StackFrame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * A serial protocol: receivers and transmitters (SerialCommIO) working over the byte channel of
 * an external service (ExtService), with a hidden namespace holding one variable per IO.
 * <p>
 * While started (start()/stop(), called by the project at run time):
 * <ul>
 * <li>packets given to sendDelayed() go out one after the other on the protocol's own thread,
 * each with its pause before and after;</li>
 * <li>received bytes are collected in a buffer of BufferSize bytes (the oldest dropped beyond);
 * each receiver in turn looks for a packet at its start. A packet taken is removed; bytes no
 * receiver can start a packet with are skipped one by one; with BufferTimeout set, bytes left
 * waiting longer than that are dropped when new ones arrive;</li>
 * <li>expressions give packets to send: ExprInit at the first connection of the service,
 * ExprConnect at each connection, ExprIdle after a second without a packet to send, or
 * ExprFIdle after FIdleDelay x 100 ms when that is set; the idle packets only while the
 * service is connected, unless IdleAlways.</li>
 * </ul>
 */
public class SerialComm extends NamespaceOwner implements ExtService.Listener {
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(SerialComm.class);

	/**
	 * Poll wait in ms when fast idle is off: ExprIdle is sent after one second without a queued
	 * packet.
	 */
	protected static final int IDLE_DELAY = 1000;

	/**
	 * Names bound when an expression of a serial protocol is compiled; none by default.
	 */
	static final SimpleNamespace STATIC_NAMESPACE = new SimpleNamespace();

	/**
	 * Receivers are tried in this order on each received packet, and the first one that returns a
	 * length takes the bytes.
	 */
	protected List<SerialCommReceiver> receivers = new ArrayList<SerialCommReceiver>();
	protected List<SerialCommIO> transmitters = new ArrayList<SerialCommIO>();
	protected ExtService service;
	protected int bufferSize = 256;
	protected int bufferTimeout;
	protected String exprInit;
	protected String exprConnect;
	protected String exprIdle;
	protected String exprFIdle;
	protected int fIdleDelay;
	protected boolean idleAlways;
	protected int rtLogLevel;
	protected int rtLogDetails;

	/**
	 * Null while stopped. sendLoop runs only while this still refers to its own thread, so after a
	 * stop and a new start an old loop ends instead of running beside the new one.
	 */
	private transient volatile Thread sender;
	private transient BlockingQueue<Packet> queue;
	private transient StringBuilder rx;
	private transient long lastRx;
	private transient boolean initDone;
	private transient Map<String, CompiledExpr> exprs;

	public SerialComm(String name, String descr) {
		super(name, descr);
	}

	/**
	 * A protocol made from an exported one (SerialCommExp.load).
	 */
	public SerialComm(String name, SerialCommExp exp) {
		this(name, exp.descr);
		bufferSize = exp.bufferSize;
		bufferTimeout = exp.bufferTimeout;
		exprInit = exp.exprInit;
		exprConnect = exp.exprConnect;
		exprIdle = exp.exprIdle;
		exprFIdle = exp.exprFIdle;
		fIdleDelay = exp.fIdleDelay;
		idleAlways = exp.idleAlways;
		rtLogLevel = exp.rtLogLevel;
		rtLogDetails = exp.rtLogDetails;
		// A duplicate name ends both loops: the remaining receivers and all transmitters of the
		// export are not added, and the error is only logged.
		try {
			for (SerialCommExpReceiver r : exp.receivers) {
				addReceiver(new SerialCommReceiver(r));
			}
			for (SerialCommExpTransmitter t : exp.transmitters) {
				addTransmitter(new SerialCommTransmitter(t));
			}
		} catch (EibDuplicateNameException e) {
			log.error("SerialComm " + name + ": " + e.getMessage());
		}
	}

	public SerialCommExp getSerialCommExp() {
		return new SerialCommExp(this);
	}

	/**
	 * Gives the project to the namespace, the IOs and their variables, and makes them known to it.
	 */
	public void setProject(ProjectIface project) {
		super.setProject(project);
		namespace.attach(project, ios());
	}

	public Iterator<SerialCommIO> receivers() {
		// A copy, so the caller can iterate while IOs are added or removed.
		return new ArrayList<SerialCommIO>(receivers).iterator();
	}

	public Iterator<SerialCommIO> transmitters() {
		return new ArrayList<SerialCommIO>(transmitters).iterator();
	}

	private List<SerialCommIO> ios() {
		List<SerialCommIO> all = new ArrayList<SerialCommIO>(receivers);
		all.addAll(transmitters);
		return all;
	}

	public void addReceiver(SerialCommReceiver io) throws EibDuplicateNameException {
		// Checked before the add, so a refused IO leaves the lists unchanged.
		checkName(io);
		receivers.add(io);
		added(io);
	}

	public void addTransmitter(SerialCommIO io) throws EibDuplicateNameException {
		checkName(io);
		transmitters.add(io);
		added(io);
	}

	public void removeReceiver(SerialCommReceiver io) {
		if (receivers.remove(io)) {
			removed(io);
		}
	}

	public void removeTransmitter(SerialCommIO io) {
		if (transmitters.remove(io)) {
			removed(io);
		}
	}

	/**
	 * IO names are variable names of the namespace, unique in the protocol.
	 */
	private void checkName(SerialCommIO io) throws EibDuplicateNameException {
		if (namespace.getVariable(io.getName()) != null) {
			throw new EibDuplicateNameException("I/O " + io.getName() + " already exists in " + getName());
		}
	}

	private void added(SerialCommIO io) {
		// Set first: checkAndCreateVariable finds the namespace through the protocol.
		io.setSerialComm(this);
		io.checkAndCreateVariable();
		io.setProject(project);
		if (project != null) {
			project.register(io);
		}
		// Started here only while running; otherwise start() starts it with the others.
		if (sender != null) {
			io.start();
		}
	}

	private void removed(SerialCommIO io) {
		// Stopped first, so the listener is taken off the variable it was added to before that
		// variable is removed.
		io.stop();
		if (io.getVariable() != null) {
			namespace.removeVariable(io.getVariable());
		}
		io.setSerialComm(null);
		if (project != null) {
			project.unregister(io);
		}
	}

	public boolean isServiceCompatible(ExtService service) {
		return service instanceof ExtServiceTCPClient;
	}

	public ExtService getService() {
		return service;
	}

	public void setService(ExtService service) {
		this.service = service;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public int getBufferTimeout() {
		return bufferTimeout;
	}

	public void setBufferTimeout(int bufferTimeout) {
		this.bufferTimeout = bufferTimeout;
	}

	public String getExprInit() {
		return exprInit;
	}

	public void setExprInit(String exprInit) {
		this.exprInit = exprInit;
	}

	public String getExprConnect() {
		return exprConnect;
	}

	public void setExprConnect(String exprConnect) {
		this.exprConnect = exprConnect;
	}

	public String getExprIdle() {
		return exprIdle;
	}

	public void setExprIdle(String exprIdle) {
		this.exprIdle = exprIdle;
	}

	public String getExprFIdle() {
		return exprFIdle;
	}

	public void setExprFIdle(String exprFIdle) {
		this.exprFIdle = exprFIdle;
	}

	/**
	 * Fast idle delay in steps of 100 ms, 0 when off.
	 */
	public int getFIdleDelay() {
		return fIdleDelay;
	}

	public void setFIdleDelay(int fIdleDelay) {
		this.fIdleDelay = fIdleDelay;
	}

	public boolean getIdleAlways() {
		return idleAlways;
	}

	public void setIdleAlways(boolean idleAlways) {
		this.idleAlways = idleAlways;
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

	//---------------------------------------------------------------------
	// Run time

	/**
	 * Starts the protocol: its sending thread, its transmitters, and listening to its service
	 * (which the project starts).
	 */
	public synchronized void start() {
		// A second start does nothing.
		if (sender != null) {
			return;
		}
		// Each run gets a new queue and buffer, so packets queued or bytes held before a stop are
		// dropped.
		queue = new LinkedBlockingQueue<Packet>();
		rx = new StringBuilder();
		exprs = Collections.synchronizedMap(new HashMap<String, CompiledExpr>());
		// Reset so ExprInit is sent again at the first connection after each start.
		initDone = false;
		sender = new Thread(this::sendLoop, "SerialComm " + getName());
		// A daemon thread, so it does not keep the JVM alive.
		sender.setDaemon(true);
		sender.start();
		for (SerialCommIO io : ios()) {
			io.start();
		}
		if (service != null) {
			service.addListener(this);
		}
	}

	public synchronized void stop() {
		Thread t = sender;
		if (t == null) {
			return;
		}
		// Cleared before the interrupt: the loop exits once sender is not its own thread, and the
		// interrupt wakes it from poll or sleep.
		sender = null;
		t.interrupt();
		if (service != null) {
			service.removeListener(this);
		}
		for (SerialCommIO io : ios()) {
			io.stop();
		}
	}

	/**
	 * Queues a packet: the sending thread waits delayBefore ms, sends the bytes and waits
	 * delayAfter ms before the next packet.
	 * @return false when the protocol is not running or has no service
	 */
	public boolean sendDelayed(int delayBefore, byte[] buf, int off, int len, int delayAfter) {
		BlockingQueue<Packet> q = queue;
		if (sender == null || service == null || q == null) {
			return false;
		}
		// The bytes are copied, so the caller may reuse buf. off and len must lie within buf, or
		// arraycopy throws.
		byte[] data = new byte[len];
		System.arraycopy(buf, off, data, 0, len);
		// The queue has no bound, so offer fails only if the protocol is not running.
		return q.offer(new Packet(delayBefore, data, delayAfter));
	}

	public void onConnect(ExtService s) {
		// ExprInit is queued before ExprConnect, so on the first connection the init packet goes
		// out first.
		if (!initDone) {
			initDone = true;
			sendExpr(exprInit, "exprInit");
		}
		sendExpr(exprConnect, "exprConnect");
	}

	public void onReceive(ExtService s, byte[] data, int len) {
		if (sender == null) {
			return;
		}
		// The buffer is worked on under its own lock, so chunks from several calls are not
		// interleaved.
		synchronized (rx) {
			long now = System.currentTimeMillis();
			// Bytes left waiting too long are dropped before the new ones are added. With a
			// timeout of 500, bytes at t=1000 and more at t=1600 leave only the newer bytes.
			if (bufferTimeout > 0 && now - lastRx > bufferTimeout) {
				rx.setLength(0);
			}
			lastRx = now;
			for (int i = 0; i < len; i++) {
				// Masking keeps each char in 0-255; without it, byte 0x80 would sign-extend to a
				// char above 255.
				rx.append((char) (data[i] & 0xff));
			}
			// Only the newest bytes are kept. With size 256 and 300 bytes buffered, the first 44
			// are dropped. A size of 0 or less sets no limit.
			if (bufferSize > 0 && rx.length() > bufferSize) {
				rx.delete(0, rx.length() - bufferSize);
			}
			while (rx.length() > 0) {
				String buf = rx.toString();
				int res = -1;
				// The copy lets IOs be added or removed while the bytes are being matched.
				for (SerialCommReceiver r : new ArrayList<SerialCommReceiver>(receivers)) {
					int n = r.match(buf);
					if (n > 0) {
						rx.delete(0, n);
						r.convertData(buf.substring(0, n));
						res = n;
						break;
					}
					// If any receiver answers 0, the bytes wait for more data. A byte is skipped
					// only when every receiver answers -1, which is also the case with no
					// receivers at all.
					res = Math.max(res, n);
				}
				if (res == 0) {
					return;
				}
				if (res < 0) {
					rx.deleteCharAt(0);
				}
			}
		}
	}

	private void sendLoop() {
		Thread me = Thread.currentThread();
		while (sender == me) {
			// Read on each round, so changed settings apply at the next wait. A FIdleDelay of 5
			// waits 500 ms.
			boolean fast = fIdleDelay > 0 && !empty(exprFIdle);
			ExtService s = service;
			Packet p;
			try {
				p = queue.poll(fast ? fIdleDelay * 100 : IDLE_DELAY, TimeUnit.MILLISECONDS);
				if (p == null) {
					if (s != null && (idleAlways || s.isConnected())) {
						p = packet(fast ? exprFIdle : exprIdle, fast ? "exprFIdle" : "exprIdle");
					}
					if (p == null) {
						continue;
					}
				}
				if (p.before > 0) {
					Thread.sleep(p.before);
				}
				// A packet with no bytes only pauses, and its delays still apply.
				if (p.data.length > 0 && (s == null || !s.send(p.data, 0, p.data.length))) {
					log.warn(getName() + ": packet not sent, the service is not connected");
				}
				if (p.after > 0) {
					Thread.sleep(p.after);
				}
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	private void sendExpr(String src, String what) {
		Packet p = packet(src, what);
		if (p != null) {
			queue.offer(p);
		}
	}

	/**
	 * Evaluates an expression of the protocol into a packet; null when it is empty or gives
	 * nothing.
	 */
	private Packet packet(String src, String what) {
		// exprs is null until the first start.
		if (empty(src) || exprs == null) {
			return null;
		}
		CompiledExpr e = exprs.get(src);
		// A failed compile is stored as null, so the fault is logged once and not at every idle
		// round. The key is the source text, so an edited expression is compiled anew.
		if (e == null && !exprs.containsKey(src)) {
			e = compile(src, getName() + "." + what);
			exprs.put(src, e);
		}
		Object res = e != null ? eval(e, Collections.<String, Object>emptyMap(), getName() + "." + what) : null;
		byte[] data = res != null ? SerialCommTransmitter.convertToBytes(res, true, SerialCommTransmitter.CHAR_8BIT_ASCII) : null;
		return data != null ? new Packet(0, data, 0) : null;
	}

	/**
	 * Compiles an expression of the protocol or of one of its IOs; a fault is logged and gives
	 * null.
	 */
	CompiledExpr compile(String src, String srcName) {
		CompEnv env = new CompEnv();
		env.setStaticNamespace(STATIC_NAMESPACE);
		try {
			return Calc.compile(env, src);
		} catch (CompileException ce) {
			logError(srcName, ce.describeError(), ce);
			return null;
		}
	}

	/**
	 * Evaluates an expression with the given local variables, the protocol's variables and the
	 * project's; a fault is logged and gives null.
	 */
	Object eval(CompiledExpr e, Map<String, Object> args, String srcName) {
		CalcEnv env = new CalcEnv();
		env.setStaticNamespace(STATIC_NAMESPACE);
		env.addNamespace(getProject());
		env.addNamespace(namespace);
		StackFrame f = env.pushFrame();
		for (Map.Entry<String, Object> a : args.entrySet()) {
			// A null value is declared with type Object.
			f.declareVar(a.getKey(), a.getValue() != null ? a.getValue().getClass() : Object.class, a.getValue());
		}
		try {
			return e.eval(env);
		} catch (CalcException ce) {
			logError(srcName, ce.describeError(), ce);
			return null;
		}
	}

	/**
	 * Logs a fault, also to the project's run-time log when the protocol logs.
	 */
	void logError(String srcName, String msg, Exception e) {
		log.error(srcName + ": " + msg, e);
		// A level of 0 keeps faults out of the run-time log.
		if (getProject() != null && rtLogLevel != 0)
			getProject().rtLog(rtLogLevel, new RtLogSrcHelper(srcName), null, msg);
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static class Packet {
		final int before;
		final byte[] data;
		final int after;

		Packet(int before, byte[] data, int after) {
			this.before = before;
			this.data = data;
			this.after = after;
		}
	}
}
