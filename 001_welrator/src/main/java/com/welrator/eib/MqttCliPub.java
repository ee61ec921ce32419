package com.welrator.eib;

/**
 * A publisher of an MQTT client: the values of its variable go out to the broker.
 */
public class MqttCliPub extends MqttCliIO {
	private static final long serialVersionUID = 1L;

	public MqttCliPub(String name, String descr) {
		super(name, descr);
	}

	public String getDisplayName() {
		// For example, Pub[ 'temp' ] for a publisher named temp.
		return "Pub[ '" + getName() + "' ]";
	}
}
