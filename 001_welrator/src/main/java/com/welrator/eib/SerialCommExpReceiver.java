/*
 * Keeps a receiver's settings as plain fields so that it can be exported with its protocol. The
 * SerialCommReceiver constructor that takes this class reads these fields straight back.
 */
package com.welrator.eib;

/**
 * A receiver as exported with its protocol (SerialCommExp).
 */
public class SerialCommExpReceiver {
	protected String name;
	protected String descr;
	protected int rtLogLevel;
	protected String rtLogFormatter;
	protected String resultExpression;
	protected String packetMatcher;
	protected String headerExpression;

	/**
	 * Copies only the settings. The receiver rebuilds its pattern and compiled expressions from
	 * these strings when it needs them.
	 */
	public SerialCommExpReceiver(SerialCommReceiver r) {
		name = r.getName();
		descr = r.getDescr();
		rtLogLevel = r.getRtLogLevel();
		rtLogFormatter = r.getRtLogFormatter();
		resultExpression = r.getResultExpression();
		packetMatcher = r.getPacketMatcher();
		headerExpression = r.getHeaderExpression();
	}
}
