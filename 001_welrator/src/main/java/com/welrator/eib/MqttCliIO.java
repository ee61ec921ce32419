package com.welrator.eib;

/**
 * A publisher or subscriber of an MQTT client (MqttCli), with the variable of the same name in
 * the client's namespace.
 */
public abstract class MqttCliIO extends VariableOwner {
	private static final long serialVersionUID = 1L;

	/**
	 * Set when an MqttCli adds this IO and cleared when it removes it. Null while the IO is in no
	 * client.
	 */
	protected MqttCli mqttCli;

	protected MqttCliIO(String name, String descr) {
		super(name, descr);
	}

	public MqttCli getMqttCli() {
		return mqttCli;
	}
}
