/*
 * Models an MQTT client as two IO lists, publishers and subscribers. Each IO is bound to a
 * variable of its own name in the client's hidden namespace. add and remove keep the list, the
 * variable and the project registration in step. setProject registers every IO and variable at
 * once when the client joins a project.
 */
package com.welrator.eib;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * An MQTT client protocol: its publishers and subscribers (MqttCliIO) and a hidden namespace
 * holding one variable per IO.
 */
public class MqttCli extends NamespaceOwner {
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(MqttCli.class);

	protected List<MqttCliIO> publishers = new ArrayList<MqttCliIO>();
	protected List<MqttCliIO> subscribers = new ArrayList<MqttCliIO>();

	public MqttCli(String name, String descr) {
		super(name, descr);
	}

	/**
	 * A client made from an exported one (MqttCliExp.load).
	 */
	public MqttCli(String name, MqttCliExp exp) {
		this(name, exp.descr);
		// One try surrounds both loops, so the first duplicate name stops the import. The IOs
		// added before it are kept and all after it are skipped.
		try {
			for (String[] io : exp.publishers) {
				addPublisher(new MqttCliPub(io[0], io[1]));
			}
			for (String[] io : exp.subscribers) {
				addSubscriber(new MqttCliSub(io[0], io[1]));
			}
		} catch (EibDuplicateNameException e) {
			log.error("MqttCli " + name + ": " + e.getMessage());
		}
	}

	public MqttCliExp getMqttCliExp() {
		return new MqttCliExp(this);
	}

	public void setProject(ProjectIface project) {
		super.setProject(project);
		List<MqttCliIO> ios = new ArrayList<MqttCliIO>(publishers);
		ios.addAll(subscribers);
		namespace.attach(project, ios);
	}

	public Iterator<MqttCliIO> publishers() {
		return new ArrayList<MqttCliIO>(publishers).iterator();
	}

	public Iterator<MqttCliIO> subscribers() {
		return new ArrayList<MqttCliIO>(subscribers).iterator();
	}

	public void addPublisher(MqttCliPub io) throws EibDuplicateNameException {
		add(publishers, io);
	}

	public void addSubscriber(MqttCliSub io) throws EibDuplicateNameException {
		add(subscribers, io);
	}

	public void removePublisher(MqttCliPub io) {
		remove(publishers, io);
	}

	public void removeSubscriber(MqttCliSub io) {
		remove(subscribers, io);
	}

	/**
	 * IO names are variable names of the namespace, unique in the client.
	 */
	private void add(List<MqttCliIO> list, MqttCliIO io) throws EibDuplicateNameException {
		// Checked before anything changes, and against the shared namespace, so a publisher and a
		// subscriber cannot share a name either.
		if (namespace.getVariable(io.getName()) != null) {
			throw new EibDuplicateNameException("I/O " + io.getName() + " already exists in " + getName());
		}
		Variable var = new Variable(io.getName(), io.getDescr());
		namespace.addVariable(var);
		list.add(io);
		io.mqttCli = this;
		io.variable = var;
		// With no project yet this passes null. The IO is registered later, by setProject through
		// namespace.attach.
		io.setProject(project);
		if (project != null) {
			project.register(io);
		}
	}

	private void remove(List<MqttCliIO> list, MqttCliIO io) {
		// Nothing happens for an IO not in this list. Removing the variable from the namespace
		// also unregisters it when there is a project.
		if (list.remove(io)) {
			if (io.variable != null) {
				namespace.removeVariable(io.variable);
			}
			io.mqttCli = null;
			if (project != null) {
				project.unregister(io);
			}
		}
	}
}
