package com.welrator.eib;

/**
 * A subscriber of an MQTT client: what it receives from the broker sets its variable.
 */
public class MqttCliSub extends MqttCliIO {
	private static final long serialVersionUID = 1L;

	public MqttCliSub(String name, String descr) {
		super(name, descr);
	}

	public String getDisplayName() {
		// For example, Sub[ 'temp' ] for a subscriber named temp.
		return "Sub[ '" + getName() + "' ]";
	}
}
