package com.welrator.eib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A device placed on the pages: a UI peer or a logic device of the controller sheets, held by the
 * project under this wrapper. The wrapper shares its id and project with the device and shows the
 * device's IODefs as its own. It keeps the values of the device's parameters (VARIABLE IODefs) as
 * init params, saved with it and given back to the device when its IODefs are first used.
 */
public class VDevice extends EibVirtualDevice {
	private static final long serialVersionUID = 1L;

	protected EibVirtualDevice device;
	protected HashMap<String, Object> initParams = new HashMap<String, Object>();
	/**
	 * Transient, so after loading it is false again and the init params are given to the device
	 * once more on first use.
	 */
	protected transient boolean paramsApplied;

	public VDevice(EibVirtualDevice device) {
		super(device.getName(), device.getDescr());
		this.device = device;
	}

	/**
	 * @param initParams values of the parameters, by IODef id
	 */
	public VDevice(EibVirtualDevice device, Map<String, Object> initParams) {
		this(device);
		this.initParams.putAll(initParams);
	}

	public EibVirtualDevice getVDevice() {
		return device;
	}

	protected void populateIoDefs(IODefs defs) {
		// the IODefs are those of the device (getIODefs)
	}

	/**
	 * The IODefs of the device; on first use the init params are given to it, the master
	 * parameters first since they may change the other IODefs.
	 */
	public IODefs getIODefs() {
		if (!paramsApplied) {
			// Set before applying, so a call back into getIODefs while applying returns at once
			// instead of applying again.
			paramsApplied = true;
			applyParams(true);
			applyParams(false);
		}
		return device.getIODefs();
	}

	private void applyParams(boolean master) {
		// variables() is read again for each pass, so IODefs that the master parameters added are
		// seen in the second pass.
		for (IODef def : variables()) {
			// Parameters without a saved entry keep the device's value; a saved null is still
			// applied.
			if (def.isMaster() == master && initParams.containsKey(def.getId())) {
				def.setVariable(initParams.get(def.getId()));
			}
		}
	}

	private List<IODef> variables() {
		List<IODef> result = new ArrayList<IODef>();
		// This reads the device directly, not getIODefs, so collecting the variables never
		// triggers applyParams.
		for (Iterator<IODef> it = device.getIODefsIterator(); it.hasNext();) {
			IODef def = it.next();
			if (def.isVariable()) {
				result.add(def);
			}
		}
		return result;
	}

	/**
	 * Keeps the current values of the parameters as init params.
	 */
	public void saveInitParams() {
		for (IODef def : variables()) {
			initParams.put(def.getId(), def.getVariable());
		}
	}

	/**
	 * Removes from the project the links of this device whose IODef no longer exists (after a
	 * master parameter changed the IODefs).
	 */
	public void deleteInvalidLinks() {
		ProjectIface project = getProjectIface();
		if (project == null) {
			return;
		}
		// Links are only collected during both iterations and removed afterwards. A link from this
		// device to itself can appear in both lists.
		List<VLink> invalid = new ArrayList<VLink>();
		for (Iterator<VLink> it = project.getVLinks(getId(), null, null, null); it.hasNext();) {
			VLink link = it.next();
			if (getIODef(link.getSrcIODefId()) == null) {
				invalid.add(link);
			}
		}
		for (Iterator<VLink> it = project.getVLinks(null, null, getId(), null); it.hasNext();) {
			VLink link = it.next();
			if (getIODef(link.getDstIODefId()) == null) {
				invalid.add(link);
			}
		}
		for (VLink link : invalid) {
			project.removeVLink(link);
		}
	}

	public void setId(ObjId id) {
		// Wrapper and device keep the same id, as they do the same project and name.
		super.setId(id);
		device.setId(id);
	}

	public void setProject(ProjectIface project) {
		super.setProject(project);
		device.setProject(project);
	}

	public void setName(String name) {
		super.setName(name);
		device.setName(name);
	}

	public String getDevTypeName() {
		return device.getDevTypeName();
	}
}
