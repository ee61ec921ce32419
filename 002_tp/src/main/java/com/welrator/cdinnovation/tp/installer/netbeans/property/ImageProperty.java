/*
 * Property-sheet entry for an image-style value typed as String. Reads and writes go through an
 * ImagePropertyEditor built from the method, states flag, selection, canvas and one of the four
 * type constants. clear writes null to the selection, and clearAllStates writes null with
 * setImage's second flag set, but only when states is true. useCurrentAllStates rewrites a single
 * rectangle's current value with that flag set, and applyAllAreas copies the value to sibling
 * areas of its parent. setValue does nothing, so every write comes through the editor or these
 * operations.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.property;

import com.welrator.cdinnovation.tp.canvasobjects.NorthCenterSouthArea;
import com.welrator.cdinnovation.tp.canvasobjects.WestCenterEastArea;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;

import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;
import org.openide.nodes.PropertySupport;

public class ImageProperty extends PropertySupport implements
		CanvasElementProperty {
	private static final Logger log = Logger.getLogger(ImageProperty.class);

	protected String method;
	protected String id;
	protected ImagePropertyEditor editor;
	/**
	 * Whether this property takes part in state-wide operations; it gates clearAllStates and
	 * supportStates.
	 */
	protected boolean states;

	protected boolean _states = false;

	protected Object[] instances;
	protected ObjectCanvas holder;
	protected PropertyGroups.Group group;
	protected String description;
	protected String name;

	/**
	 * Type codes passed to the editor; createNewInstace picks one from the id suffix.
	 */
	public static final int IMAGE_TYPE = 0;
	public static final int ICON_TYPE = 1;
	public static final int BACKGROUND_TYPE = 2;
	public static final int LAYER_TYPE = 3;
	
	public ImageProperty(String id, String name, String description,
			boolean editable, String method, boolean states,
			Object[] instances, ObjectCanvas holder,
			PropertyGroups.Group group, int type) {
		super(id, String.class, name, description, true, editable);
		this.method = method;
		this.name = name;
		this.description = description;
		this.id = id;
		this.instances = instances;
		this.holder = holder;
		this.editor = new ImagePropertyEditor(this.method, states, instances,
				holder, type);
		this.states = states;
		this.group = group;
	}

	public String getDisplayName() {
		return name;
	}

	public void setDisplayName(String displayName) {
		this.name = displayName;
	}

	public PropertyGroups.Group getGroup() {
		return this.group;
	}

	public String getId() {
		return this.id;
	}

	public String getMethod() {
		return method;
	}

	public void useCurrentAllStates() {
		if (!(this.canWrite())) {
			ImageProperty.log.info("Use Current failed cannot write");
			return;
		}
		// Only a selection of exactly one BasicRectangleCanvasObject is handled; any other
		// selection is ignored.
		if (instances.length == 1
				&& instances[0] instanceof BasicRectangleCanvasObject) {
			try {
				// _states is raised around the setImage call, and the lock keeps this write from
				// overlapping other synchronized edits on this property; failures are logged, not
				// thrown.
				synchronized (this) {
					BasicRectangleCanvasObject rect = (BasicRectangleCanvasObject) instances[0];
					_states = true;
					editor.setImage(editor.getValueFor(rect, method), true, instances, true);
					_states = false;
				}
			} catch (Exception e) {
				ImageProperty.log.error("Error ", e);
			}
		}
	}

	public void applyAllAreas() {
		if (!(this.canWrite())) {
			ImageProperty.log.info("Apply All Areas failed cannot write");
			return;
		}
		if (this.instances.length == 1
				&& this.instances[0] instanceof BasicRectangleCanvasObject) {
			BasicRectangleCanvasObject rect = (BasicRectangleCanvasObject) this.instances[0];
			// This local array shadows the instances field and receives the target areas.
			BasicRectangleCanvasObject instances[] = null;
			// For "ButtonBackgroundID" every area of the parent is targeted. For "ButtonIconID"
			// only areas 0 and 2 are targeted, leaving index 1 out. Any other method is logged and
			// nothing is written.
			if ("ButtonBackgroundID".equals(method)) {
				if (rect.getParent() != null
						&& rect.getParent() instanceof NorthCenterSouthArea) {
					instances = ((NorthCenterSouthArea) rect.getParent())
							.getAreas();
				}
				if (rect.getParent() != null
						&& rect.getParent() instanceof WestCenterEastArea) {
					instances = ((WestCenterEastArea) rect.getParent())
							.getAreas();
				}
			} else if ("ButtonIconID".equals(method)) {
				if (rect.getParent() != null
						&& rect.getParent() instanceof NorthCenterSouthArea) {
					instances = new BasicRectangleCanvasObject[] {
							((NorthCenterSouthArea) rect.getParent())
									.getAreas()[0],
							((NorthCenterSouthArea) rect.getParent())
									.getAreas()[2] };
				}
				if (rect.getParent() != null
						&& rect.getParent() instanceof WestCenterEastArea) {
					instances = new BasicRectangleCanvasObject[] {
							((WestCenterEastArea) rect.getParent())
									.getAreas()[0],
							((WestCenterEastArea) rect.getParent())
									.getAreas()[2] };
				}
			} else {
				ImageProperty.log.error("Fix applyall for " + method);
			}
			// Stays null when the parent is neither area type, so no write happens.
			if (instances != null) {
				editor.setImage(editor.getValueFor(rect, method), false, instances, false);
			}
		}
	}

	public void clear() {
		ImageProperty.log.info("Clear id=" + id + " type=" + getValueType());
		try {
			synchronized (this) {
				// Writes null to the current selection; exceptions are logged rather than passed
				// to the property sheet.
				editor.setImage(null, false, instances, true);
			}
		} catch (Exception e) {
			ImageProperty.log.error("Error ", e);
		}
	}

	public void clearAllStates() {
		ImageProperty.log.info("Clear all states id=" + id + " type="
				+ getValueType());
		// Does nothing unless the property was created with states true.
		if (this.states) {
			try {
				synchronized (this) {
					editor.setImage(null, true, instances, true);
				}
			} catch (Exception e) {
				ImageProperty.log.error("Error ", e);
			}
		}
	}

	public CanvasElementProperty createNewInstace(Object[] instances) {
		// The type comes from the id suffix and defaults to ICON_TYPE: an id ending in "r15" gives
		// BACKGROUND_TYPE and one ending in "o6" gives LAYER_TYPE. The copy keeps name, method,
		// states, canvas and group but takes the new instances.
		int type = ICON_TYPE;
		if (id.endsWith("i27")) {
			type = ICON_TYPE;
		} else if (id.endsWith("i20")) {
			type = IMAGE_TYPE;
		} else if (id.endsWith("r15") || id.endsWith("ha22")
				|| id.endsWith("va22") || id.endsWith("aa19")) {
			type = BACKGROUND_TYPE;
		} else if (id.endsWith("o6")) {
			type = LAYER_TYPE;
		}
		ImageProperty prop = new ImageProperty("invalid" + this.id, this.name,
				this.description, this.canWrite(), this.method, this.states,
				instances, this.holder, this.group, type);
		return prop;
	}

	public Object getFirstInstance() {
		// Null for a null or empty selection.
		if (instances == null || instances.length == 0)
			return null;
		else
			return this.instances[0];
	}

	public Object getValue(CanvasElement bsco) {
		return editor.getValueFor(bsco, this.method);
	}

	public void setInstances(Object[] instances) {
		this.instances = instances;
		// Keeps the editor's selection in step with this property so later reads and writes use
		// it.
		editor.setInstances(instances);
	}

	public boolean supportClear() {
		return this.canWrite();
	}

	public boolean supportMultiArea() {
		// Multi-area copying needs exactly one rectangle whose parent is a NorthCenterSouthArea or
		// WestCenterEastArea, plus write access.
		if (instances.length == 1
				&& instances[0] instanceof BasicRectangleCanvasObject) {
			BasicRectangleCanvasObject rect = (BasicRectangleCanvasObject) instances[0];
			if (rect.getParent() != null
					&& ((rect.getParent() instanceof NorthCenterSouthArea) || (rect
							.getParent() instanceof WestCenterEastArea))) {
				return this.canWrite();
			}
		}
		return false;
	}

	public boolean supportStates() {
		// State-wide operations are offered only for a single-object selection.
		if (instances.length == 1) {
			return this.states && canWrite();
		} else {
			return false;
		}
	}

	public PropertyEditor getPropertyEditor() {
		return editor;
	}

	public Object getValue() throws IllegalAccessException,
			InvocationTargetException {
		return editor.getValueFor();
	}

	public void setValue(Object value) throws IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {}
}
