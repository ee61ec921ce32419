/*
 * Runs a SerialComm over a TCP client service against a ServerSocket on loopback that acts as the
 * device. setUp builds the device, service and protocol without a project, and each test adds its
 * transmitters or receivers. start then adds everything to the project, starts it and accepts the
 * connection the service opens; tearDown stops the project and closes the server. Two tests stay
 * offline: packet length matching through a header expression, and converting boxed arrays to
 * bytes.
 */
package com.welrator.eib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A serial protocol over a TCP client service, started with its project, with a server on loopback playing the device.
 */
public class SerialCommTest {
	private ServerSocket server;
	private ExtDevice dev;
	private ExtServiceTCPClient service;
	private Project project = new Project("p");
	private SerialComm sc;

	@Before
	public void setUp() throws Exception {
		// Port 0 picks a free port, with a backlog of one. The five-second timeout makes accept
		// and reads fail instead of hanging.
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		server.setSoTimeout(5000);
		dev = new ExtDeviceIPSocket("dev", "");
		service = new ExtServiceTCPClient("tcp", "");
		service.setPort(server.getLocalPort());
		dev.addService(service);
		sc = new SerialComm("amp", "");
		sc.setService(service);
	}

	@After
	public void tearDown() throws Exception {
		project.stop();
		server.close();
	}

	/**
	 * Must run after the test has configured sc, because the project is started here with whatever
	 * sc holds. accept blocks until the started service connects.
	 */
	private Socket start() throws Exception {
		project.addExtDevice(dev);
		project.addSerialComm(sc);
		project.start(false);
		Socket peer = server.accept();
		peer.setSoTimeout(5000);
		return peer;
	}

	@Test
	public void transmitterSendsEvaluatedPacket() throws Exception {
		SerialCommTransmitter t = new SerialCommTransmitter("volume", "");
		t.setPacketExpression("{'V', (byte) arg, '\\r'}");
		t.setType(VarDef.INT);
		t.setTimeoutBeforeSend(200);
		sc.addTransmitter(t);
		sc.setExprConnect("\"HI\"");
		InputStream in = start().getInputStream();
		// The connect expression is sent first, as the two bytes of HI.
		assertArrayEquals(new byte[] {'H', 'I'}, read(in, 2));
		long t0 = System.currentTimeMillis();
		// Delivering 65 evaluates the packet expression to V, byte 65 and a carriage return, sent
		// no earlier than 200 ms later.
		t.getVariable().getIODef("").deliver(0, 65);
		assertArrayEquals(new byte[] {'V', 65, '\r'}, read(in, 3));
		assertTrue(System.currentTimeMillis() - t0 >= 200);
	}

	private static byte[] read(InputStream in, int len) throws Exception {
		byte[] got = new byte[len];
		for (int n = 0; n < len;) {
			// read may return fewer bytes than asked, so the loop keeps reading until len bytes
			// have arrived.
			n += in.read(got, n, len - n);
		}
		return got;
	}

	/** Junk before a packet is skipped; a packet split over two reads waits for its end. */
	@Test
	public void receiverSetsVariable() throws Exception {
		SerialCommReceiver r = new SerialCommReceiver("temp", "");
		r.setPacketMatcher("T=(\\d+)\r\n");
		r.setResultExpression("(int) arg1 + 1");
		sc.addReceiver(r);
		OutputStream out = start().getOutputStream();
		// Two junk bytes and a partial packet arrive first; the rest follows 200 ms later in a
		// separate write.
		out.write("xyT=2".getBytes("ISO-8859-1"));
		out.flush();
		Thread.sleep(200);
		out.write("1\r\n".getBytes("ISO-8859-1"));
		out.flush();
		for (int i = 0; i < 50 && r.getVariable().getIODef("").getValue() == null; i++) {
			Thread.sleep(100);
		}
		// The captured group is 21, and the result expression adds 1.
		assertEquals(22, r.getVariable().getIODef("").getValue());
	}

	/** The header expression gives the length of the whole packet. */
	@Test
	public void headerGivesPacketLength() throws Exception {
		SerialCommReceiver r = new SerialCommReceiver("data", "");
		r.setPacketMatcher("L(\\d)");
		r.setHeaderExpression("(int) arg1 + 2");
		sc.addReceiver(r);
		// L3 makes the packet 3 + 2 = 5 bytes long. With only 4 bytes the test expects 0, with 7
		// bytes it expects 5, and with no match it expects -1.
		assertEquals(0, r.match("L3ab"));
		assertEquals(5, r.match("L3abcL1"));
		assertEquals(-1, r.match("x"));
	}

	@Test
	public void boxedArraysConvert() {
		// With these arguments each Short becomes two bytes, high byte first, and each Character
		// becomes one byte.
		assertArrayEquals(new byte[] {0, 1, 0, 2}, SerialCommTransmitter.convertToBytes(new Short[] {1, 2}, true, 1));
		assertArrayEquals(new byte[] {'a', 'b'}, SerialCommTransmitter.convertToBytes(new Character[] {'a', 'b'}, true, 1));
	}
}
