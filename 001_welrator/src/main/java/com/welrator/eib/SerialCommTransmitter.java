package com.welrator.eib;

import com.welrator.calc.Calc;
import com.welrator.calc.CalcEnv;
import com.welrator.calc.CalcException;
import com.welrator.calc.CompEnv;
import com.welrator.calc.CompileException;
import com.welrator.calc.CompiledExpr;
import com.welrator.calc.StackFrame;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The <code>SerialCommTransmitter</code> class implements EIB concept of a transmitter
 * that prepares a data packet and sends it over the serial comm. connection
 *
 */
public class SerialCommTransmitter extends SerialCommIO {
	/**
	 * User-defined Packet construction expression that prepares a data packet
	 * to be sent over the Serial Comm connection.
	 *
	 * The expression should be a Calc formula that defines how the "captured"
	 * data obtained from the Variable that this SerialCommTransmitter is associated
	 * with is to be converted into a String or Array. The resulting value
	 * is then converted into byte[] buffer and written to the serial connection
	 * thru the serial comm trasport
	 */
	protected String packetExpression = null;

	/**
	 * Variable type associated with this transmitter
	 */
	protected VarDef varType = null;

	/**
	 * Timeout to be set before each transmission
	 */
	protected int timeoutBeforeSend = 0;

	/**
	 * Timeout to be set after each transmission
	 */
	protected int timeoutAfterSend = 0;

	/**
	 * Create new SerialCommTransmitter object with default attributes
	 * @param  name UI Compatible name of the object
	 * @param  descr description of the object
	 */
	public SerialCommTransmitter(String name, String descr) {
		super(name, descr);

		postInit();
	}

	/**
	 * Copies every setting from the expression node before postInit, so postInit sees the
	 * configured state.
	 */
	public SerialCommTransmitter(SerialCommExpTransmitter exp) {
		super(exp.name, exp.descr);

		setRtLogLevel(exp.rtLogLevel);
		setRtLogFormatter(exp.rtLogFormatter);
		setPacketExpression(exp.packetExpression);
		setType(exp.varType);
		setTimeoutBeforeSend(exp.timeoutBeforeSend);
		setTimeoutAfterSend(exp.timeoutAfterSend);

		postInit();
	}

	/**
	 * Return String to be displayed in the project tree view for this object
	 * @return display string
	 */
	@Override
	public String getDisplayName() {
		return "Out[ '" + getName() + "' ]";
	}

	/**
	 * Create and return corresponding Expression Node
	 * @return ExpressionNode for this object
	 */
	protected SerialCommExpTransmitter getExpTransmitter() {
		return new SerialCommExpTransmitter(this);
	}

	/**
	 * Return User-defined Packet construction expression that prepares a data
	 * packet to be sent over the Serial Comm connection.
	 *
	 * The expression should be a Calc formula that defines how the "captured"
	 * data obtained from the Variable that this SerialCommTransmitter is associated
	 * with is to be converted into a String or Array. The resulting value
	 * is then converted into byte[] buffer and written to the serial connection
	 * thru the serial comm trasport
	 * @return The packetExpression String
	 */
	public String getPacketExpression() {
		return packetExpression;
	}

	/**
	 * Set the User-defined Packet construction expression that prepares a data
	 * packet to be sent over the Serial Comm connection.
	 *
	 * The expression should be a Calc formula that defines how the "captured"
	 * data obtained from the Variable that this SerialCommTransmitter is associated
	 * with is to be converted into a String or Array. The resulting value
	 * is then converted into byte[] buffer and written to the serial connection
	 * thru the serial comm trasport.
	 *
	 * This method doesn't alter any actual data or variables or devices - just
	 * changing this object's attributes.
	 * @param expr The new packetExpression String value
	 */
	public void setPacketExpression(String expr) {
		packetExpression = expr;
	}

	/**
	 * Null is lazily replaced with VarDef.ANY under the lock, so callers never get null.
	 */
	public VarDef getType() {
		synchronized(this) {
			if (varType == null)
				varType = VarDef.ANY;
		}
		return varType;
	}

	/**
	 * Null is stored as VarDef.ANY, so varType stays non-null once set. A type equal to the
	 * current one returns early and leaves the variable untouched. The variable is updated outside
	 * the lock.
	 */
	public void setType(VarDef type) {
		if (type == null)
			type = VarDef.ANY;

		synchronized(this) {
			if (type.equals(varType))
				return;

			varType = type;
		}

		Variable var = getVariable();
		if (var != null) {
			var.setType(type);
		}
	}

	/**
	 * Runs after the base class so that a newly created or existing variable is brought to this
	 * transmitter's type.
	 */
	@Override
	protected void checkAndCreateVariable() {
		super.checkAndCreateVariable();

		Variable var = getVariable();
		if (var != null) {
			if (getType().equals(var.getType()))
				return;
			var.setType(getType());
		}
	}

	/**
	 * Return Timeout to be set before each packet transmission on the associated serial connection.
	 * @return Timeout in millisecs or 0 if no timeout is used
	 */
	public int getTimeoutBeforeSend() {
		return timeoutBeforeSend;
	}

	/**
	 * Set Timeout to be set before each packet transmission on the associated serial connection.
	 * @param timeout Timeout in millisecs or 0 if no timeout is to be used
	 */
	public void setTimeoutBeforeSend(int timeout) {
		// Negative values are clamped to 0, which means no timeout.
		if (timeout < 0)
			timeout = 0;
		timeoutBeforeSend = timeout;
	}

	/**
	 * Return Timeout to be set after each packet transmission on the associated serial connection.
	 * @return Timeout in millisecs or 0 if no timeout is used
	 */
	public int getTimeoutAfterSend() {
		return timeoutAfterSend;
	}

	/**
	 * Set Timeout to be set after each packet transmission on the associated serial connection.
	 * @param  timeout Timeout in millisecs or 0 if no timeout is to be used
	 */
	public void setTimeoutAfterSend(int timeout) {
		if (timeout < 0)
			timeout = 0;
		timeoutAfterSend = timeout;
	}


	//---------------------------------------------------------------------
	// Callback results dispatch source and receiver

	/** Test if the *NON-NULL* Object is an acceptable Data type for
	 *  this SourceManager
	 * @param data Non-null Object to test
	 * @return boolean true if data is acceptable for this Manager, false otherwise
	 */
	@Override
	public boolean isDataValid(Object data) {
		if (data == null)
			return false;

		// Compiles the expression as a side effect, so the first call pays the compile cost and
		// logs any compile error.
		CompiledExpr e = compileExpr();
		if (e == null)
			return false;
		return true;
	}
	/** Convert and/or send the data packet down the chain of connections.
	 * The conversion depends on this object's configuration
	 * @param data Non-null Data to convert and send thru
	 * @return Object that this SourceManager passed to the down the chain
	 * (null means nothing was sent)
	 */
	@Override
	public Object convertData(Object data) {
		CompiledExpr e = compileExpr();
		if (e != null && data != null) {
			// A new environment is built on each call so that frames pushed by one evaluation
			// never leak into the next. The project namespace is added before this object's own
			// namespace.
			CalcEnv env = new CalcEnv();
			env.setStaticNamespace(getStaticNamespace());
			env.addNamespace(getProject());
			env.addNamespace(getNamespace());
			StackFrame f = env.pushFrame();
			// The captured value is exposed to the expression as the variable "arg", typed by its
			// runtime class.
			f.declareVar("arg", data.getClass(), data);
			Object res = null;
			try {
				res = e.eval(env);
			} catch (CalcException ce) {
				log.error(getDisplayName() + ".sendExpr: " + ce.describeError(), ce);
				// The runtime log level is taken from the serial connection rather than from this
				// transmitter's own setting.
				if (getProject() != null && getSerialComm().getRtLogLevel() != 0)
					getProject().rtLog(getSerialComm().getRtLogLevel(), new RtLogSrcHelper(getRtLogSrcName() + ".sendExpr"), null, ce.describeError());
				return null;
			}

			if (res == null)
				return null;

			// Always big-endian with 8-bit chars: each char keeps only its low byte, e.g. "AB"
			// becomes 41 42, and chars above 0xFF lose their high byte.
			byte[] packet = convertToBytes(res, true, CHAR_8BIT_ASCII);
			if (packet == null)
				return null;

			// An empty packet is still sent when either timeout is set, so an empty result can
			// serve as a pure delay on the connection.
			if (packet.length == 0 && timeoutBeforeSend == 0 && timeoutAfterSend == 0)
				return null;

			// Returning the original data rather than the packet signals success down the chain.
			// Null means nothing was sent.
			if (getSerialComm().sendDelayed(timeoutBeforeSend, packet, 0, packet.length, timeoutAfterSend))
				return data;
			return null;
		}

		return null;
	}

	/**
	 * Transient, so the cache and the error flag start empty after deserialization and the
	 * expression is compiled again on first use.
	 */
	private transient CompiledExpr expression = null;

	private transient boolean expressionError = false;


	/**
	 * Compiles once and caches the result. After a failure, or when no expression is set,
	 * expressionError stays true and every later call returns null without retrying. Neither field
	 * is reset when setPacketExpression is called, so a changed expression has no effect once a
	 * compile has been attempted.
	 */
	protected CompiledExpr compileExpr() {
		if (expression == null) {
			if (expressionError)
				return null;
			if (packetExpression == null) {
				expressionError = true;
				return null;
			}
			CompEnv env = new CompEnv();
			env.setStaticNamespace(getStaticNamespace());
			try {
				expression = Calc.compile(env, packetExpression);
			} catch (CompileException ce) {
				log.error(getDisplayName() + ".sendExpr: " + ce.describeError(), ce);
				expression = null;
				expressionError = true;
				if (getProject() != null && getSerialComm().getRtLogLevel() != 0)
					getProject().rtLog(getSerialComm().getRtLogLevel(), new RtLogSrcHelper(getRtLogSrcName() + ".sendExpr"), null, ce.describeError());
				return null;
			}

			if (log.isDebugEnabled())
				log.debug("Compiled Expr=" + expression);
		}
		return expression;
	}

	protected static final int CHAR_7BIT_ASCII = 0;
	protected static final int CHAR_8BIT_ASCII = 1;
	protected static final int CHAR_16BIT_WCHAR = 2;
	protected static final int CHAR_8BIT_UTF = 3;
	protected static final int CHAR_16BIT_UTF = 4;

	// Converts a value (scalar, String, array or List) into raw bytes using the given byte order and character mode
	protected static byte[] convertToBytes(Object o, boolean bigEndian, int charMode) {
		if (o == null)
			return null;
		if (o instanceof byte[])
			return (byte[]) o;

		if (o instanceof Boolean)
			return new byte[] { (byte)(((Boolean)o).booleanValue() ? 1 : 0) };

		if (o instanceof Byte)
			return new byte[] { (Byte)o };

		if (o instanceof Short) {
			short s = (Short) o;
			// Byte order applies to multi-byte values only, e.g. short 0x1234 gives 12 34
			// big-endian and 34 12 little-endian.
			if (bigEndian)
				return new byte[] { (byte) ((s >> 8) & 0xff), (byte) (s & 0xff) };
			else
				return new byte[] { (byte) (s & 0xff), (byte) ((s >> 8) & 0xff) };
		}

		if (o instanceof Character) {
			char ch = (Character) o;
			if (bigEndian) {
				switch (charMode) {
					case CHAR_7BIT_ASCII:
						// Keeps only the low 7 bits, so a char such as 0xE9 becomes 0x69.
						return new byte[] { (byte) (ch & 0x7f) };
					case CHAR_16BIT_WCHAR:
						return new byte[] { (byte) ((ch >> 8) & 0xff), (byte) (ch & 0xff) };
					case CHAR_8BIT_UTF:
						try {
							// UTF-8 output may be 1 to 3 bytes and does not depend on byte order.
							return Character.toString(ch).getBytes("UTF-8");
						} catch (UnsupportedEncodingException ex) {
							ex.printStackTrace();
							return null;
						}
					case CHAR_16BIT_UTF:
						try {
							return Character.toString(ch).getBytes("UTF-16BE");
						} catch (UnsupportedEncodingException ex) {
							ex.printStackTrace();
							return null;
						}
					case CHAR_8BIT_ASCII:
					default:
						return new byte[] { (byte) (ch & 0xff) };
				}
			} else {
				switch (charMode) {
					case CHAR_7BIT_ASCII:
						return new byte[] { (byte) (ch & 0x7f) };
					case CHAR_16BIT_WCHAR:
						return new byte[] { (byte) (ch & 0xff), (byte) ((ch >> 8) & 0xff) };
					case CHAR_8BIT_UTF:
						try {
							return Character.toString(ch).getBytes("UTF-8");
						} catch (UnsupportedEncodingException ex) {
							ex.printStackTrace();
							return null;
						}
					case CHAR_16BIT_UTF:
						try {
							return Character.toString(ch).getBytes("UTF-16LE");
						} catch (UnsupportedEncodingException ex) {
							ex.printStackTrace();
							return null;
						}
					case CHAR_8BIT_ASCII:
					default:
						return new byte[] { (byte) (ch & 0xff) };
				}
			}
		}

		if (o instanceof Integer) {
			int i = (Integer) o;
			if (bigEndian)
				return new byte[] { (byte) ((i >> 24) & 0xff), (byte) ((i >> 16) & 0xff), (byte) (i >> 8 & 0xff), (byte) (i & 0xff) };
			else
				return new byte[] { (byte) (i & 0xff), (byte) ((i >> 8) & 0xff), (byte) ((i >> 16) & 0xff), (byte) ((i >> 24) & 0xff) };
		}

		if (o instanceof Long) {
			long l = (Long) o;
			if (bigEndian)
				return new byte[] { (byte) ((l >> 56) & 0xff), (byte) ((l >> 48) & 0xff), (byte) ((l >> 40) & 0xff), (byte) ((l >> 32) & 0xff), (byte) ((l >> 24) & 0xff), (byte) ((l >> 16) & 0xff), (byte) ((l >> 8) & 0xff), (byte) (l & 0xff) };
			else
				return new byte[] { (byte) (l & 0xff), (byte) ((l >> 8) & 0xff), (byte) ((l >> 16) & 0xff), (byte) ((l >> 24) & 0xff), (byte) ((l >> 32) & 0xff), (byte) ((l >> 40) & 0xff), (byte) ((l >> 48) & 0xff), (byte) ((l >> 56) & 0xff) };
		}

		if (o instanceof Float)
			return convertToBytes(Float.floatToIntBits((Float)o), bigEndian, charMode);

		if (o instanceof Double)
			return convertToBytes(Double.doubleToLongBits((Double)o), bigEndian, charMode);

		if (o instanceof String) {
			String s = (String) o;
			switch (charMode) {
				// One byte per char with the high bit cleared. Chars above 0x7F are changed, not
				// rejected.
				case CHAR_7BIT_ASCII: {
					byte[] res = new byte[s.length()];
					for (int i = 0; i < res.length; i++) {
						res[i] = (byte) (s.charAt(i) & 0x7f);
					}
					return res;
				}
				// Two bytes per char with no byte-order mark, e.g. "A" gives 00 41 big-endian.
				case CHAR_16BIT_WCHAR: {
					byte[] res = new byte[s.length() * 2];
					if (bigEndian) {
						for (int i = 0; i < s.length(); i++) {
							char ch = s.charAt(i);
							res[i * 2] = (byte)((ch >> 8) & 0xff);
							res[i * 2 + 1] = (byte) (ch & 0xff);
						}
					} else {
						for (int i = 0; i < s.length(); i++) {
							char ch = s.charAt(i);
							res[i * 2 + 1] = (byte)((ch >> 8) & 0xff);
							res[i * 2] = (byte) (ch & 0xff);
						}
					}
					return res;
				}
				case CHAR_8BIT_UTF:
					try {
						return s.getBytes("UTF-8");
					} catch (UnsupportedEncodingException ex) {
						ex.printStackTrace();
						return null;
					}
				// Uses UTF-16BE or UTF-16LE rather than plain UTF-16 so that no byte-order mark is
				// added.
				case CHAR_16BIT_UTF:
					try {
						if (bigEndian)
							return s.getBytes("UTF-16BE");
						else
							return s.getBytes("UTF-16LE");
					} catch (UnsupportedEncodingException ex) {
						ex.printStackTrace();
						return null;
					}
				case CHAR_8BIT_ASCII:
				default: {
					byte[] res = new byte[s.length()];
					for (int i = 0; i < res.length; i++) {
						res[i] = (byte) (s.charAt(i) & 0xff);
					}
					return res;
				}
			}
		}

		// An empty array gives null rather than an empty buffer, so convertData sends nothing for
		// it. Primitive and boxed element types are handled alike through java.lang.reflect.Array.
		if (o.getClass().isArray()) {
			if (Array.getLength(o) == 0)
				return null;

			if (o.getClass().getComponentType().equals(Boolean.class) || o.getClass().getComponentType().equals(boolean.class)) {
				byte[] res = new byte[Array.getLength(o)];
				for (int i = 0; i < res.length; i++) {
					res[i] = (Boolean) Array.get(o, i) ? (byte)1 : (byte)0;
				}
				return res;
			} else

			if (o.getClass().getComponentType().equals(Byte.class) || o.getClass().getComponentType().equals(byte.class)) {
				byte[] res = new byte[Array.getLength(o)];
				for (int i = 0; i < res.length; i++) {
					res[i] = ((Number) Array.get(o, i)).byteValue();
				}
				return res;
			} else

			if (o.getClass().getComponentType().equals(Short.class) || o.getClass().getComponentType().equals(short.class)) {
				byte[] res = new byte[Array.getLength(o) * 2];
				if (bigEndian) {
					for (int i = 0; i < Array.getLength(o); i++) {
						short s = ((Number) Array.get(o, i)).shortValue();
						res[i*2] = (byte)((s >> 8) & 0xff);
						res[i*2+1] =(byte)(s & 0xff);
					}
				} else {
					for (int i = 0; i < Array.getLength(o); i++) {
						short s = ((Number) Array.get(o, i)).shortValue();
						res[i*2] = (byte)(s & 0xff);
						res[i*2+1] =(byte)((s >> 8) & 0xff);
					}
				}
				return res;
			} else

			if (o.getClass().getComponentType().equals(Integer.class) || o.getClass().getComponentType().equals(int.class)) {
				byte[] res = new byte[Array.getLength(o) * 4];
				if (bigEndian) {
					for (int i = 0; i < Array.getLength(o); i++) {
						int s = ((Number) Array.get(o, i)).intValue();
						res[i*4] = (byte)((s >> 24) & 0xff);
						res[i*4+1] =(byte)((s >> 16) & 0xff);
						res[i*4+2] =(byte)((s >> 8) & 0xff);
						res[i*4+3] =(byte)(s & 0xff);
					}
				} else {
					for (int i = 0; i < Array.getLength(o); i++) {
						int s = ((Number) Array.get(o, i)).intValue();
						res[i*4+3] =(byte)((s >> 24) & 0xff);
						res[i*4+2] =(byte)((s >> 16) & 0xff);
						res[i*4+1] =(byte)((s >> 8) & 0xff);
						res[i*4] = (byte)(s & 0xff);
					}
				}
				return res;
			} else

			if (o.getClass().getComponentType().equals(Long.class) || o.getClass().getComponentType().equals(long.class)) {
				byte[] res = new byte[Array.getLength(o) * 8];
				if (bigEndian) {
					for (int i = 0; i < Array.getLength(o); i++) {
						long s = ((Number) Array.get(o, i)).longValue();
						res[i*8] = (byte)((s >> 56) & 0xff);
						res[i*8+1] =(byte)((s >> 48) & 0xff);
						res[i*8+2] =(byte)((s >> 40) & 0xff);
						res[i*8+3] =(byte)((s >> 32) & 0xff);
						res[i*8+4] =(byte)((s >> 24) & 0xff);
						res[i*8+5] =(byte)((s >> 16) & 0xff);
						res[i*8+6] =(byte)((s >> 8) & 0xff);
						res[i*8+7] =(byte)(s & 0xff);
					}
				} else {
					for (int i = 0; i < Array.getLength(o); i++) {
						long s = ((Number) Array.get(o, i)).longValue();
						res[i*8+7] =(byte)((s >> 56) & 0xff);
						res[i*8+6] =(byte)((s >> 48) & 0xff);
						res[i*8+5] =(byte)((s >> 40) & 0xff);
						res[i*8+4] =(byte)((s >> 32) & 0xff);
						res[i*8+3] =(byte)((s >> 24) & 0xff);
						res[i*8+2] =(byte)((s >> 16) & 0xff);
						res[i*8+1] =(byte)((s >> 8) & 0xff);
						res[i*8] = (byte)(s & 0xff);
					}
				}
				return res;
			}

			// Character[] and char[] are turned into a String first, so they follow the same
			// charMode rules as a String value.
			if (o.getClass().getComponentType().equals(Character.class)) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < Array.getLength(o); i++) {
					sb.append((Character) Array.get(o, i));
				}
				return convertToBytes(sb.toString(), bigEndian, charMode);
			}

			if (o.getClass().getComponentType().equals(char.class)) {
				return convertToBytes(new String((char[]) o), bigEndian, charMode);
			}

			// Arrays of any other element type, including Float, Double, String or Object, end up
			// here and throw.
			throw new NullPointerException("This NATIVE ARRAY conversion is not implemented yet!");
		}

		// A List is flattened by converting each element on its own and joining the results in
		// order. Elements that convert to null, such as empty nested lists or arrays, are skipped,
		// so a list of only such elements gives a zero-length array, not null.
		if (o instanceof List) {
			if (((List)o).size() == 0)
				return null;

			Vector<byte[]> resv = new Vector<byte[]>(((List)o).size());
			Iterator iter = ((List)o).iterator();
			while (iter.hasNext()) {
				Object obj = iter.next();
				resv.add(convertToBytes(obj, bigEndian, charMode));
			}
			int cnt = 0;
			iter = resv.iterator();
			while (iter.hasNext()) {
				byte[] ba = (byte[]) iter.next();
				if (ba != null)
					cnt += ba.length;
			}
			byte[] res = new byte[cnt];
			int pos = 0;
			iter = resv.iterator();
			while (iter.hasNext()) {
				byte[] ba = (byte[]) iter.next();
				if (ba != null) {
					System.arraycopy(ba, 0, res, pos, ba.length);
					pos += ba.length;
				}
			}
			return res;
		}

		// Any type not matched above throws NullPointerException instead of returning null, so a
		// caller that only checks for null will see this escape.
		throw new NullPointerException("This conversion is not implemented yet!");
	}

}
