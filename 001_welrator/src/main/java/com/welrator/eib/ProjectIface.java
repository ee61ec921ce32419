package com.welrator.eib;

import java.util.Iterator;

/**
 * What the objects of the model need from the project that owns them; Project implements it.
 * It is the hook of the value flow: a value written on a producer IODef (IODef.write) goes to
 * route(), which delivers it (IODef.deliver) to the consumer IODefs linked to that producer.
 * An object without a project only stores what is written on it.
 */
public interface ProjectIface {
	/**
	 * Delivers a value just written on a producer IODef to the consumers linked to it.
	 * @param hint opaque tag passed unchanged from the producer to the consumers
	 */
	public void route(EibVirtualDevice.IODef producer, long hint, Object value);

	/**
	 * Called when an object joins the project through a container (e.g. a variable added to an
	 * attached namespace): gives it an id if it has none and makes it known to the project.
	 */
	public void register(EibObj obj);

	/**
	 * Called when an object leaves the project through a container.
	 */
	public void unregister(EibObj obj);

	/**
	 * The object of the project with that id, null if none. Loads find their LoadDef through it.
	 * Project overrides it; this default serves a project that keeps no objects by id.
	 */
	public default EibObj get(ObjId id) {
		// No object is ever found here, so a load's LoadDef lookup gives null.
		return null;
	}

	/**
	 * The links between the given ends; a null argument matches any device or IODef id.
	 * Links and groups (SubGroup, VDevice) use it to find the links that touch them.
	 * Project overrides it; this default serves a project that keeps no links.
	 */
	public default Iterator<VLink> getVLinks(ObjId producerId, String producerIODefId, ObjId consumerId, String consumerIODefId) {
		// An empty iterator rather than null, so callers can loop over the result without a null
		// check.
		return java.util.Collections.<VLink>emptyList().iterator();
	}

	/**
	 * Takes a link out of the project; this default, for a project that keeps no links, does
	 * nothing.
	 */
	public default void removeVLink(VLink link) {
	}
}
