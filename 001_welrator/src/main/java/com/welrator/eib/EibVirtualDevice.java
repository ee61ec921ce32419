package com.welrator.eib;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of every node of the runtime graph (group addresses, device objects, variables, logic
 * devices, UI peers...). A device exposes its inputs and outputs as IODefs, identified by a
 * string id ("" for the single IODef of a Variable). The IODefs are runtime state: they are
 * built on first use by populateIoDefs() and not saved.
 * <p>
 * Value flow:
 * <ul>
 * <li>A device writes a value on a producer IODef with {@link IODef#write(long, Object)}: the
 * value is converted to the IODef's VarDef, kept as its last value and, when the device has a
 * project, passed to {@link ProjectIface#route}. Without a project it is only kept.</li>
 * <li>The project delivers it to each linked consumer IODef with
 * {@link IODef#deliver(long, Object)}: the value is converted to the consumer's VarDef, passed to
 * the IODef's {@link IOHandler} and kept as its last value.</li>
 * <li>The hint is an opaque long carried unchanged from producer to consumers.</li>
 * </ul>
 */
public abstract class EibVirtualDevice extends EibObj {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is null after loading until getIODefs() builds it again.
	 */
	protected transient IODefs ioDefs;

	protected EibVirtualDevice(String name, String descr) {
		super(name, descr);
	}

	/**
	 * Adds the IOGroups and IODefs of this device; called once, on first use of the IODefs.
	 */
	protected abstract void populateIoDefs(IODefs defs);

	/**
	 * Synchronized so concurrent first calls build the IODefs only once. The defs are published
	 * only after populateIoDefs() returns, so no caller sees a half-filled set. populateIoDefs()
	 * must not call getIODefs() on the same device, because ioDefs is still null then.
	 */
	public synchronized IODefs getIODefs() {
		if (ioDefs == null) {
			IODefs defs = new IODefs(this);
			populateIoDefs(defs);
			ioDefs = defs;
		}
		return ioDefs;
	}

	public IODef getIODef(String id) {
		// Null when the device has no IODef with that id.
		return getIODefs().defs.get(id);
	}

	public Iterator<IODef> getIODefsIterator() {
		return getIODefs().defs.values().iterator();
	}

	public String getDevName() {
		return getName();
	}

	public void setDevName(String name) {
		setName(name);
	}

	public String getDevTypeName() {
		return getClass().getSimpleName();
	}

	public String getDevTypeShortName() {
		return getDevTypeName();
	}

	/**
	 * Receives the values delivered to a consumer IODef. Typed helpers (ctrl.VarStringHelper...)
	 * implement it; the IODef built on a handler attaches itself to it.
	 */
	public interface IOHandler {
		/**
		 * Called by the constructor of the IODef built on this handler.
		 */
		public void attach(IODef def);

		/**
		 * Called with each value delivered to the IODef, already converted to its VarDef.
		 */
		public void receive(long hint, Object data);
	}

	/**
	 * One input and/or output of a device, with the type of its values and its last value.
	 */
	public static class IODef implements EibVirtualProducer, EibVirtualConsumer {
		public static final int PRODUCER = 1;
		public static final int CONSUMER = 2;
		/** a parameter of the device: a value edited in the property sheet */
		public static final int VARIABLE = 4;
		public static final int HIDDEN = 8;
		public static final int READONLY = 16;
		/** changing this parameter changes the IODefs of the device */
		public static final int MASTER = 32;
		/** the consumer may ask the producer for its value */
		public static final int POLLING = 64;
		/** not drawn as a pin on the canvas */
		public static final int NO_DRAW_PRODUCER = 128;
		public static final int NO_DRAW_CONSUMER = 256;

		protected String id;
		protected String name;
		protected String shortName;
		protected String descr;
		protected int flags;
		protected VarDef varDef;
		protected IOHandler handler;
		protected IOGroup group;
		protected EibVirtualDevice device;
		protected Object value;

		/**
		 * @param handler receives the values delivered to this IODef; may be null
		 */
		public IODef(String id, String name, String shortName, String descr, int flags, VarDef varDef, IOHandler handler) {
			this.id = id;
			this.name = name;
			this.shortName = shortName;
			this.descr = descr;
			this.flags = flags;
			// A null VarDef becomes ANY, so write() and deliver() can always convert.
			this.varDef = varDef != null ? varDef : VarDef.ANY;
			this.handler = handler;
			// attach() runs before the IODef is added to a group or device, so group and device
			// are still null during it.
			if (handler != null) {
				handler.attach(this);
			}
		}

		/**
		 * Writes a value on this IODef: keeps it and, if this is a producer of a device that has
		 * a project, routes it to the linked consumers.
		 */
		public void write(long hint, Object data) {
			// The converted value is kept even when nothing routes it, so getValue() also reflects
			// writes made before the device has a project.
			value = varDef.convert(data);
			ProjectIface project = device != null ? device.getProjectIface() : null;
			// A consumer-only IODef keeps the written value but never routes it.
			if (project != null && isProducer()) {
				project.route(this, hint, value);
			}
		}

		/**
		 * Delivers a value to this IODef: passes it to the handler, then keeps it.
		 */
		public void deliver(long hint, Object data) {
			// The handler runs before the value is kept. During receive(), getValue() still
			// returns the previous value, and if receive() throws, the new value is not kept.
			Object v = varDef.convert(data);
			if (handler != null) {
				handler.receive(hint, v);
			}
			value = v;
		}

		/**
		 * Last value written or delivered, null before any.
		 */
		public Object getValue() {
			return value;
		}

		/**
		 * Value of a parameter IODef, as edited in the property sheet.
		 */
		public Object getVariable() {
			return value;
		}

		public void setVariable(Object data) {
			// Property-sheet edits go through deliver() with hint 0, so the handler sees them as
			// it sees a linked value.
			deliver(0, data);
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getShortName() {
			// Falls back to the full name when no short name is given.
			return shortName != null ? shortName : name;
		}

		public String getDescr() {
			return descr;
		}

		public VarDef getVarDef() {
			return varDef;
		}

		public VarDef getOutDef() {
			return varDef;
		}

		public VarDef getInDef() {
			return varDef;
		}

		public IOGroup getGroup() {
			return group;
		}

		public EibVirtualDevice getVirtualDevice() {
			return device;
		}

		public EibVirtualProducer getProducer() {
			// Null for an IODef without the PRODUCER flag, so callers can test the role by the
			// result.
			return isProducer() ? this : null;
		}

		public EibVirtualConsumer getConsumer() {
			return isConsumer() ? this : null;
		}

		public boolean isProducer() {
			return (flags & PRODUCER) != 0;
		}

		public boolean isConsumer() {
			return (flags & CONSUMER) != 0;
		}

		public boolean isVariable() {
			return (flags & VARIABLE) != 0;
		}

		public boolean isHidden() {
			return (flags & HIDDEN) != 0;
		}

		public boolean isReadOnly() {
			return (flags & READONLY) != 0;
		}

		public boolean isMaster() {
			return (flags & MASTER) != 0;
		}

		public boolean isPollingEnabled() {
			return (flags & POLLING) != 0;
		}

		/**
		 * NO_DRAW_PRODUCER matters only on a producer; a non-producer never draws a producer pin.
		 */
		public boolean canDrawProducer() {
			return isProducer() && (flags & NO_DRAW_PRODUCER) == 0;
		}

		public boolean canDrawConsumer() {
			return isConsumer() && (flags & NO_DRAW_CONSUMER) == 0;
		}

		public String toString() {
			// Device name and id joined by a dot; without a device, just the dot and the id.
			return (device != null ? device.getDevName() : "") + "." + id;
		}
	}

	/**
	 * A named group of IODefs, shown together in the property sheet. Fill it before adding it to
	 * the IODefs.
	 */
	public static class IOGroup {
		protected String name;
		protected String descr;
		protected List<IODef> defs = new ArrayList<IODef>();

		public IOGroup(String name, String descr) {
			this.name = name;
			this.descr = descr;
		}

		public void addIODef(IODef def) {
			def.group = this;
			defs.add(def);
		}

		public String getName() {
			return name;
		}

		public String getDescr() {
			return descr;
		}
	}

	/**
	 * The IODefs of one device, by id, in the order they were added.
	 */
	public static class IODefs {
		protected EibVirtualDevice device;
		protected Map<String, IODef> defs = new LinkedHashMap<String, IODef>();

		public IODefs(EibVirtualDevice device) {
			this.device = device;
		}

		public void addIODef(IODef def) {
			def.device = device;
			// An IODef with an id already present replaces the earlier one. It keeps the earlier
			// one's place in the order, and the replaced IODef still refers to this device.
			defs.put(def.getId(), def);
		}

		/**
		 * Copies the group's IODefs at call time; IODefs added to the group later are neither
		 * added here nor given the device.
		 */
		public void addIOGroup(IOGroup group) {
			for (IODef def : group.defs) {
				addIODef(def);
			}
		}
	}
}
