package com.welrator.vantage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.welrator.eib.EibVirtualDevice;

/**
 * A Vantage design imported into the project (VanXmlParser): its areas, keypads, loads, task
 * categories and tasks, and the address and port of its controller. It is a device of the
 * project: the IODefs of its loads, buttons and tasks are its IODefs.
 */
public class VanDef extends EibVirtualDevice {
	private static final long serialVersionUID = 1L;

	protected String address = "";
	protected int port = 3001;
	protected List<VanObj> objects = new ArrayList<VanObj>();

	public VanDef(String name, String descr) {
		super(name, descr);
	}

	public void add(VanObj obj, VanObj parent) {
		obj.vantage = this;
		obj.parent = parent;
		objects.add(obj);
		// Drops the built IODefs so they are built again, including the new object, when next
		// asked for.
		ioDefs = null;
	}

	/**
	 * Areas and keypads directly in parent (null: at the top).
	 */
	public Iterator<VanArea> getAreas(VanArea parent) {
		return children(parent, VanArea.class);
	}

	public Iterator<VanLoadBase> getLoads(VanArea parent) {
		return children(parent, VanLoadBase.class);
	}

	public Iterator<VanCat> getCategories(VanCat parent) {
		return children(parent, VanCat.class);
	}

	public Iterator<VanTask> getTasks(VanCat parent) {
		return children(parent, VanTask.class);
	}

	/**
	 * Matches the parent by reference and keeps file order. A keypad also counts as an area, since
	 * it extends VanArea.
	 */
	private <T extends VanObj> Iterator<T> children(VanObj parent, Class<T> type) {
		List<T> res = new ArrayList<T>();
		for (VanObj o : objects) {
			if (o.parent == parent && type.isInstance(o)) {
				res.add(type.cast(o));
			}
		}
		return res.iterator();
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	protected void populateIoDefs(IODefs defs) {
		for (VanObj o : objects) {
			// Each build replaces every object's IODefs, so VanObj.getIODefs returns the ones just
			// added here.
			o.ioDefs = o.createIODefs();
			for (int i = 0; o.ioDefs != null && i < o.ioDefs.length; i++) {
				defs.addIODef(o.ioDefs[i]);
			}
		}
	}
}
