package com.welrator.eib;

/**
 * A serial line of a ser2net server (ExtDeviceSer2Net), reached on the TCP port the server gives
 * it. The line settings are kept with the project for the server's configuration; the bytes go
 * through the TCP connection unchanged.
 */
public class ExtServiceSer2Net extends ExtServiceTCPClient {
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults are 9600 baud, 8 data bits, no parity, one stop bit and no flow control; the
	 * setters store any value given.
	 */
	protected int baud = 9600;
	/** 0 none, 1 odd, 2 even */
	protected int parity;
	/** 0 one stop bit, 2 two stop bits */
	protected int stopbits;
	protected int databits = 8;
	/** 0 none, 1 RTS/CTS, 2 Xon/Xoff */
	protected int flow;

	public ExtServiceSer2Net(String name, String descr) {
		super(name, descr);
	}

	public int getBaud() {
		return baud;
	}

	public void setBaud(int baud) {
		this.baud = baud;
	}

	public int getParity() {
		return parity;
	}

	public void setParity(int parity) {
		this.parity = parity;
	}

	public int getStopbits() {
		return stopbits;
	}

	public void setStopbits(int stopbits) {
		this.stopbits = stopbits;
	}

	public int getDatabits() {
		return databits;
	}

	public void setDatabits(int databits) {
		this.databits = databits;
	}

	public int getFlow() {
		return flow;
	}

	public void setFlow(int flow) {
		this.flow = flow;
	}
}
