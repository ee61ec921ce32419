package com.welrator.eib;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * A named value of a namespace (shown as "namespace.name"), typed by a VarDef. Its single IODef,
 * id "", is producer and consumer: a value delivered to it is kept and written on again, so it
 * reaches the consumers linked to the variable; with DropEqualData set, a value equal to the
 * current one stops there. The initial value is the IODef's value until data arrives; when
 * SendOnStartup is set the project writes it on the IODef at start.
 */
public class Variable extends EibVirtualDevice implements EibVirtualProducer, EibVirtualConsumer {
	private static final long serialVersionUID = 1L;

	/**
	 * Identifiers: "_a1" matches, "1a" does not.
	 */
	private static final Pattern NAME = Pattern.compile("[_A-Za-z][_A-Za-z0-9]*");

	protected Namespace namespace;
	protected VarDef type = VarDef.ANY;
	protected Serializable initValue;
	protected boolean sendOnStartup;
	protected boolean dropEqualData;
	protected int rtLogLevel;
	protected String rtLogFormatter;
	/**
	 * Listeners are not saved with the variable; the list is null after loading until one is
	 * added.
	 */
	protected transient List<DataListener> listeners;

	public Variable(String name, String descr) {
		super(name, descr);
	}

	/**
	 * Names of variables and namespaces are identifiers: letters, digits and '_', not starting
	 * with a digit.
	 */
	public static boolean isNameValid(String name) {
		return name != null && NAME.matcher(name).matches();
	}

	protected void populateIoDefs(IODefs defs) {
		// The IODef id is "", so links to a variable show just its display name.
		IODef def = new IODef("", getName(), getName(), getDescr(), IODef.PRODUCER | IODef.CONSUMER | IODef.POLLING, type, new IOHandler() {
			private IODef def;

			public void attach(IODef def) {
				this.def = def;
			}

			public void receive(long hint, Object data) {
				// The check uses equals on the current value, so Integer 1 and Double 1.0 differ.
				// Null is always passed on.
				if (dropEqualData && data != null && data.equals(def.getValue())) {
					return;
				}
				// The value is written before the listeners are told, so they run after it has
				// gone on.
				def.write(hint, data);
				// Read without the lock; CopyOnWriteArrayList keeps iteration safe against
				// concurrent adds and removes.
				if (listeners != null) {
					for (DataListener l : listeners) {
						l.onData(hint, data);
					}
				}
			}
		});
		// The initial value goes through the type's conversion and range limits before it becomes
		// the IODef's value.
		def.value = type.convert(initValue);
		defs.addIODef(def);
	}

	public String getDisplayName() {
		return namespace != null ? namespace.getName() + "." + getName() : getName();
	}

	public String getDevTypeName() {
		return "Variable";
	}

	public Namespace getNamespace() {
		return namespace;
	}

	void setNamespace(Namespace namespace) {
		this.namespace = namespace;
	}

	public VarDef getType() {
		return type;
	}

	/**
	 * Changes the type; the initial value is converted to it and the IODef is built again.
	 */
	public void setType(VarDef type) {
		this.type = type != null ? type : VarDef.ANY;
		// If the value cannot be converted (text "abc" to INT), the initial value becomes null.
		initValue = (Serializable) this.type.convert(initValue);
		// Dropping the IODefs makes populateIoDefs build them again with the new type on next use.
		ioDefs = null;
	}

	public VarDef getOutDef() {
		return type;
	}

	public VarDef getInDef() {
		return type;
	}

	public Serializable getInitValue() {
		return initValue;
	}

	public void setInitValue(Serializable initValue) {
		this.initValue = initValue;
	}

	public boolean getSendOnStartup() {
		return sendOnStartup;
	}

	public void setSendOnStartup(boolean sendOnStartup) {
		this.sendOnStartup = sendOnStartup;
	}

	public boolean getDropEqualData() {
		return dropEqualData;
	}

	public void setDropEqualData(boolean dropEqualData) {
		this.dropEqualData = dropEqualData;
	}

	public int getRtLogLevel() {
		return rtLogLevel;
	}

	public void setRtLogLevel(int rtLogLevel) {
		this.rtLogLevel = rtLogLevel;
	}

	public String getRtLogFormatter() {
		return rtLogFormatter;
	}

	public void setRtLogFormatter(String rtLogFormatter) {
		this.rtLogFormatter = rtLogFormatter;
	}

	/**
	 * Told of each value delivered to a variable (after DropEqualData), e.g. by a serial
	 * transmitter that sends it on.
	 */
	public interface DataListener {
		public void onData(long hint, Object data);
	}

	public synchronized void addDataListener(DataListener l) {
		// Created under the lock so two first adds cannot each make their own list.
		if (listeners == null) {
			listeners = new CopyOnWriteArrayList<DataListener>();
		}
		listeners.add(l);
	}

	public synchronized void removeDataListener(DataListener l) {
		if (listeners != null) {
			listeners.remove(l);
		}
	}
}
