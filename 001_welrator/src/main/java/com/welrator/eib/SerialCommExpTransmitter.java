/*
 * Keeps a transmitter's settings as plain fields so that it can be exported with its protocol.
 * SerialComm builds a transmitter back from such an object with new SerialCommTransmitter(exp).
 */
package com.welrator.eib;

/**
 * A transmitter as exported with its protocol (SerialCommExp).
 */
public class SerialCommExpTransmitter {
	protected String name;
	protected String descr;
	protected int rtLogLevel;
	protected String rtLogFormatter;
	protected String packetExpression;
	/**
	 * The transmitter's variable type, taken from getType() and not from a getter of that name.
	 */
	protected VarDef varType;
	protected int timeoutBeforeSend;
	protected int timeoutAfterSend;

	public SerialCommExpTransmitter(SerialCommTransmitter t) {
		name = t.getName();
		descr = t.getDescr();
		rtLogLevel = t.getRtLogLevel();
		rtLogFormatter = t.getRtLogFormatter();
		packetExpression = t.getPacketExpression();
		varType = t.getType();
		timeoutBeforeSend = t.getTimeoutBeforeSend();
		timeoutAfterSend = t.getTimeoutAfterSend();
	}
}
