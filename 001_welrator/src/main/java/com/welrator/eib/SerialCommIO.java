package com.welrator.eib;

import com.welrator.calc.CompiledExpr;
import com.welrator.calc.SimpleNamespace;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A receiver or transmitter of a serial protocol (SerialComm). Each IO has a variable of the
 * same name in the protocol's namespace: a transmitter sends the values delivered to its
 * variable (isDataValid, then convertData), a receiver sets its variable from the packets it
 * takes out of the received bytes.
 */
public abstract class SerialCommIO extends VariableOwner implements Variable.DataListener {
	private static final long serialVersionUID = 1L;

	protected static final Logger log = Logger.getLogger(SerialCommIO.class);

	protected SerialComm serialComm;
	protected int rtLogLevel;
	protected String rtLogFormatter;

	protected SerialCommIO(String name, String descr) {
		super(name, descr);
	}

	/**
	 * Runs at the end of construction, with the settings in place: ties the IO to its variable
	 * when it already belongs to a protocol.
	 */
	protected void postInit() {
		// At construction the IO normally has no protocol yet, so this does nothing; added()
		// repeats it once the protocol is set.
		checkAndCreateVariable();
	}

	/**
	 * Finds the variable named like this IO in the protocol's namespace, creating it if missing.
	 * Does nothing before the IO is added to a protocol.
	 */
	protected void checkAndCreateVariable() {
		Namespace ns = getNamespace();
		if (ns == null) {
			return;
		}
		// An existing variable of that name becomes this IO's own; no second one is made.
		Variable var = ns.getVariable(getName());
		if (var == null) {
			var = new Variable(getName(), getDescr());
			try {
				ns.addVariable(var);
			} catch (EibDuplicateNameException e) {
				// not reached: the name was looked up just above
			}
		}
		variable = var;
	}

	/**
	 * Tests whether a non-null value can be taken by this IO.
	 */
	public abstract boolean isDataValid(Object data);

	/**
	 * Converts the value and passes it on (to the connection, or to the variable).
	 * @return the value passed on, null when nothing was
	 */
	public abstract Object convertData(Object data);

	/**
	 * A value delivered to the variable while the protocol runs (see start()).
	 */
	public void onData(long hint, Object data) {
		// A value this IO cannot take is ignored without a log.
		if (isDataValid(data)) {
			convertData(data);
		}
	}

	/**
	 * Called when the protocol starts: by default the IO listens to the values delivered to its
	 * variable.
	 */
	protected void start() {
		// Without a variable, outside a protocol, there is nothing to listen to.
		if (variable != null) {
			variable.addDataListener(this);
		}
	}

	protected void stop() {
		if (variable != null) {
			variable.removeDataListener(this);
		}
	}

	public SerialComm getSerialComm() {
		return serialComm;
	}

	void setSerialComm(SerialComm serialComm) {
		this.serialComm = serialComm;
	}

	public Namespace getNamespace() {
		return serialComm != null ? serialComm.getNamespace() : null;
	}

	public SimpleNamespace getStaticNamespace() {
		return SerialComm.STATIC_NAMESPACE;
	}

	public String getRtLogSrcName() {
		// compile, eval and logError append the expression: "P.In1" plus "headerExpr" gives
		// "P.In1.headerExpr".
		return serialComm != null ? serialComm.getName() + "." + getName() : getName();
	}

	public int getRtLogLevel() {
		return rtLogLevel;
	}

	public void setRtLogLevel(int rtLogLevel) {
		this.rtLogLevel = rtLogLevel;
	}

	public String getRtLogFormatter() {
		return rtLogFormatter;
	}

	public void setRtLogFormatter(String rtLogFormatter) {
		this.rtLogFormatter = rtLogFormatter;
	}

	/**
	 * Compiles an expression of this IO (see SerialComm.compile); null on a fault or outside a
	 * protocol.
	 */
	protected CompiledExpr compile(String src, String what) {
		return serialComm != null ? serialComm.compile(src, getRtLogSrcName() + "." + what) : null;
	}

	/**
	 * Evaluates an expression of this IO with the given local variables (see SerialComm.eval).
	 */
	protected Object eval(CompiledExpr e, Map<String, Object> args, String what) {
		// Outside a protocol this gives null, the same as a failed evaluation.
		return serialComm != null ? serialComm.eval(e, args, getRtLogSrcName() + "." + what) : null;
	}

	protected void logError(String what, String msg, Exception e) {
		if (serialComm != null) {
			serialComm.logError(getRtLogSrcName() + "." + what, msg, e);
		} else {
			// Without a protocol, the fault goes only to this class's log.
			log.error(getDisplayName() + "." + what + ": " + msg, e);
		}
	}
}
