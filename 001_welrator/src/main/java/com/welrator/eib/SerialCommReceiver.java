package com.welrator.eib;

import com.welrator.calc.CompiledExpr;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Takes packets out of the bytes a serial protocol receives and sets its variable from them.
 * The bytes are seen as text, one char per byte (0-255). A packet starts at the beginning of
 * the received text and matches the PacketMatcher regular expression; when a HeaderExpression
 * is set, the match is only the header and the expression gives the length of the whole packet
 * (e.g. <code>(int) arg1 + 3</code>). The ResultExpression turns the packet into the value; it
 * sees the packet as <code>arg</code> and the groups of the match as <code>arg1</code>,
 * <code>arg2</code>... Without one, the value is the first group, or the whole packet.
 */
public class SerialCommReceiver extends SerialCommIO {
	private static final long serialVersionUID = 1L;

	protected String resultExpression;
	protected String packetMatcher;
	protected String headerExpression;

	private transient Pattern pattern;
	private transient boolean patternError;
	private transient CompiledExpr result;
	private transient CompiledExpr header;

	public SerialCommReceiver(String name, String descr) {
		super(name, descr);
		// Runs after the settings are in place.
		postInit();
	}

	public SerialCommReceiver(SerialCommExpReceiver exp) {
		super(exp.name, exp.descr);
		setRtLogLevel(exp.rtLogLevel);
		setRtLogFormatter(exp.rtLogFormatter);
		setResultExpression(exp.resultExpression);
		setPacketMatcher(exp.packetMatcher);
		setHeaderExpression(exp.headerExpression);
		postInit();
	}

	public String getDisplayName() {
		return "In[ '" + getName() + "' ]";
	}

	public String getResultExpression() {
		return resultExpression;
	}

	public void setResultExpression(String resultExpression) {
		this.resultExpression = resultExpression;
		// Dropping the compiled forms makes the new text compile at next use.
		result = null;
	}

	public String getPacketMatcher() {
		return packetMatcher;
	}

	public void setPacketMatcher(String packetMatcher) {
		this.packetMatcher = packetMatcher;
		pattern = null;
		// The error flag is reset so the new pattern is tried once.
		patternError = false;
	}

	public String getHeaderExpression() {
		return headerExpression;
	}

	public void setHeaderExpression(String headerExpression) {
		this.headerExpression = headerExpression;
		header = null;
	}

	/**
	 * A receiver is fed by its protocol, not by its variable.
	 */
	protected void start() {
	}

	protected void stop() {
	}

	/**
	 * Looks for a packet at the start of the received text.
	 * @return the length of the packet found, 0 when the text may be the start of one (more bytes
	 * are needed), -1 when no packet of this receiver starts there
	 */
	public int match(String buf) {
		Pattern p = getPattern();
		if (p == null) {
			return -1;
		}
		Matcher m = p.matcher(buf);
		if (!m.lookingAt()) {
			// hitEnd on a failed match means more bytes could still match. With pattern "AB", "A"
			// gives 0 and "X" gives -1.
			return m.hitEnd() ? 0 : -1;
		}
		if (empty(headerExpression)) {
			// An empty match counts as no packet; returning 0 would leave the bytes waiting for
			// ever.
			return m.end() > 0 ? m.end() : -1;
		}
		if (header == null) {
			header = compile(headerExpression, "headerExpr");
		}
		// The header expression sees the header as arg and its groups as arg1....
		Object len = header != null ? eval(header, args(m.group(), m), "headerExpr") : null;
		// The length must be a Number no shorter than the header. With "(int) arg1 + 3" and arg1
		// holding char 5, the packet is 8 bytes, and a buffer of 6 gives 0.
		if (!(len instanceof Number) || ((Number) len).intValue() < m.end()) {
			return -1;
		}
		return buf.length() < ((Number) len).intValue() ? 0 : ((Number) len).intValue();
	}

	public boolean isDataValid(Object data) {
		Pattern p = getPattern();
		// Only the start of the value has to match.
		return data instanceof String && p != null && p.matcher((String) data).lookingAt();
	}

	/**
	 * Turns a packet into the value and delivers it to the variable.
	 * @return the value, null when none was made
	 */
	public Object convertData(Object data) {
		String packet = (String) data;
		// Expects a packet found by match or passed by isDataValid, so a pattern exists. lookingAt
		// fills the groups; with a header expression, they are the header's.
		Matcher m = getPattern().matcher(packet);
		m.lookingAt();
		Object value;
		if (empty(resultExpression)) {
			value = m.groupCount() > 0 ? m.group(1) : packet;
		} else {
			if (result == null) {
				result = compile(resultExpression, "resultExpr");
			}
			value = result != null ? eval(result, args(packet, m), "resultExpr") : null;
		}
		if (value != null && variable != null) {
			// Delivered on the variable's IODef "", with hint 0.
			variable.getIODef("").deliver(0, value);
		}
		return value;
	}

	private Pattern getPattern() {
		if (pattern == null && !patternError && !empty(packetMatcher)) {
			try {
				// With DOTALL, "." also matches bytes 10 and 13 inside binary packets.
				pattern = Pattern.compile(packetMatcher, Pattern.DOTALL);
			} catch (PatternSyntaxException e) {
				// A bad pattern is reported once, not at every received byte.
				patternError = true;
				logError("packetMatcher", e.getMessage(), e);
			}
		}
		return pattern;
	}

	private static Map<String, Object> args(String packet, Matcher m) {
		Map<String, Object> args = new LinkedHashMap<String, Object>();
		args.put("arg", packet);
		// A group that took no part in the match gives null.
		for (int i = 1; i <= m.groupCount(); i++) {
			args.put("arg" + i, m.group(i));
		}
		return args;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
