package com.welrator.eib;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An MQTT client as exported to a .xmqtt file: its description and the name and description of
 * each publisher and subscriber (new MqttCli(name, exp) builds a client from it).
 */
public class MqttCliExp {
	protected String descr;
	/**
	 * Each entry is {name, description}, read back as io[0] and io[1].
	 */
	protected List<String[]> publishers = new ArrayList<String[]>();
	protected List<String[]> subscribers = new ArrayList<String[]>();

	/**
	 * Takes the IOs as they are now. Later changes to the client are not seen.
	 */
	public MqttCliExp(MqttCli mc) {
		descr = mc.getDescr();
		for (Iterator<MqttCliIO> i = mc.publishers(); i.hasNext();) {
			MqttCliIO io = i.next();
			publishers.add(new String[]{io.getName(), io.getDescr()});
		}
		for (Iterator<MqttCliIO> i = mc.subscribers(); i.hasNext();) {
			MqttCliIO io = i.next();
			subscribers.add(new String[]{io.getName(), io.getDescr()});
		}
	}

	public void save(String fileName) throws IOException, FileNotFoundException {
		ExpXml.save(this, fileName);
	}

	/**
	 * @return the client, null when the file holds something else
	 */
	public static MqttCliExp load(String fileName) throws FileNotFoundException, IOException {
		Object o = ExpXml.load(fileName);
		// Null also for a readable file of another kind of export.
		return o instanceof MqttCliExp ? (MqttCliExp) o : null;
	}
}
