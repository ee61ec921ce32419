/*
 * Round-trips protocol definitions through files in a temporary folder. A SerialComm or MqttCli is
 * built in memory and its exported definition is saved. A new instance under another name is then
 * built from what the matching load returns. Each test checks that descriptions, buffer and timing
 * settings, expressions and namespace variables survive, and that loading a file of the other kind
 * yields null.
 */
package com.welrator.eib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExpFilesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void serialProtocolSavedAndLoaded() throws Exception {
		SerialComm sc = new SerialComm("amp", "Amplifier");
		sc.setBufferSize(512);
		sc.setExprConnect("\"HELLO\\r\"");
		SerialCommReceiver r = new SerialCommReceiver("temp", "");
		r.setPacketMatcher("T=(\\d+)\r");
		sc.addReceiver(r);
		SerialCommTransmitter t = new SerialCommTransmitter("volume", "");
		t.setPacketExpression("\"V\" + arg");
		t.setType(VarDef.INT);
		t.setTimeoutAfterSend(100);
		sc.addTransmitter(t);
		// The temporary folder rule deletes its contents after each test, so tests never see each
		// other's files.
		String file = new File(tmp.getRoot(), "amp.xsproto").getPath();
		sc.getSerialCommExp().save(file);

		// The copy gets a new name but takes everything else from the file; no assertion depends
		// on the name passed here.
		SerialComm copy = new SerialComm("amp2", SerialCommExp.load(file));
		assertEquals("Amplifier", copy.getDescr());
		assertEquals(512, copy.getBufferSize());
		assertEquals("\"HELLO\\r\"", copy.getExprConnect());
		assertEquals("T=(\\d+)\r", ((SerialCommReceiver) copy.receivers().next()).getPacketMatcher());
		SerialCommTransmitter t2 = (SerialCommTransmitter) copy.transmitters().next();
		assertEquals("\"V\" + arg", t2.getPacketExpression());
		assertEquals(VarDef.INT, t2.getVariable().getType());
		assertEquals(100, t2.getTimeoutAfterSend());
		// The transmitter's variable must equal what the namespace returns under the transmitter's
		// name, so loading registers it in the namespace.
		assertEquals(t2.getVariable(), copy.getNamespace().getVariable("volume"));
	}

	@Test
	public void mqttClientSavedAndLoaded() throws Exception {
		MqttCli mc = new MqttCli("broker", "House");
		mc.addPublisher(new MqttCliPub("light", "Light state"));
		mc.addSubscriber(new MqttCliSub("temp", ""));
		String file = new File(tmp.getRoot(), "house.xmqtt").getPath();
		mc.getMqttCliExp().save(file);

		MqttCli copy = new MqttCli("broker2", MqttCliExp.load(file));
		assertEquals("House", copy.getDescr());
		Iterator<MqttCliIO> pubs = copy.publishers();
		assertEquals("Light state", pubs.next().getVariable().getDescr());
		assertEquals(copy, copy.subscribers().next().getMqttCli());
		// One publisher and one subscriber give two variables in the namespace.
		assertEquals(2, count(copy.getNamespace().variables()));
	}

	/** A file of another kind loads as null, not as a protocol of the wrong type. */
	@Test
	public void otherFileKindGivesNull() throws Exception {
		String file = new File(tmp.getRoot(), "x.xmqtt").getPath();
		new MqttCli("m", "").getMqttCliExp().save(file);
		assertNull(SerialCommExp.load(file));
	}

	/**
	 * Counts by draining the iterator, so the iterator is used up afterwards.
	 */
	private static int count(Iterator<?> i) {
		int n = 0;
		for (; i.hasNext(); i.next()) {
			n++;
		}
		return n;
	}
}
