package com.welrator.eib;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A serial protocol as exported to a .xsproto file: its settings, receivers and transmitters,
 * without name, service or variables (new SerialComm(name, exp) builds a protocol from it).
 */
public class SerialCommExp {
	protected String descr;
	protected int bufferSize;
	protected int bufferTimeout;
	protected String exprInit;
	protected String exprConnect;
	protected String exprIdle;
	protected String exprFIdle;
	protected int fIdleDelay;
	protected boolean idleAlways;
	protected int rtLogLevel;
	protected int rtLogDetails;
	protected List<SerialCommExpReceiver> receivers = new ArrayList<SerialCommExpReceiver>();
	protected List<SerialCommExpTransmitter> transmitters = new ArrayList<SerialCommExpTransmitter>();

	/**
	 * Every receiver must be a SerialCommReceiver and every transmitter a SerialCommTransmitter;
	 * any other IO throws ClassCastException.
	 */
	public SerialCommExp(SerialComm sc) {
		descr = sc.getDescr();
		bufferSize = sc.getBufferSize();
		bufferTimeout = sc.getBufferTimeout();
		exprInit = sc.getExprInit();
		exprConnect = sc.getExprConnect();
		exprIdle = sc.getExprIdle();
		exprFIdle = sc.getExprFIdle();
		fIdleDelay = sc.getFIdleDelay();
		idleAlways = sc.getIdleAlways();
		rtLogLevel = sc.getRtLogLevel();
		rtLogDetails = sc.getRtLogDetails();
		for (Iterator<SerialCommIO> i = sc.receivers(); i.hasNext();) {
			receivers.add(new SerialCommExpReceiver((SerialCommReceiver) i.next()));
		}
		for (Iterator<SerialCommIO> i = sc.transmitters(); i.hasNext();) {
			// Transmitters build their own export.
			transmitters.add(((SerialCommTransmitter) i.next()).getExpTransmitter());
		}
	}

	public void save(String fileName) throws IOException, FileNotFoundException {
		ExpXml.save(this, fileName);
	}

	/**
	 * @return the protocol, null when the file holds something else
	 */
	public static SerialCommExp load(String fileName) throws FileNotFoundException, IOException {
		// A missing file throws. A file holding another kind of export gives null.
		Object o = ExpXml.load(fileName);
		return o instanceof SerialCommExp ? (SerialCommExp) o : null;
	}
}
