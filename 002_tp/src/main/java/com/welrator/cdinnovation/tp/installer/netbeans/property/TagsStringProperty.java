/*
 * Exposes a string-valued sheet property of canvas objects, read and written by reflection through
 * the data method named in method via NetbeansUtil. getValue merges the values of all bound
 * instances, and setValue writes one value back, either straight to the first instance or through
 * holder to every instance. The _states flag is raised under a lock around setValue by
 * useCurrentAllStates and clearAllStates, which switches the write to the method name plus "All".
 * For the ids "pftags1" and "prjtags1", setValue first checks the value against the file names of
 * the main open project. applyAllAreas copies the current value to every sibling area of a
 * rectangle inside a NorthCenterSouthArea or WestCenterEastArea.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.property;

import com.welrator.cdinnovation.tp.canvasobjects.NorthCenterSouthArea;
import com.welrator.cdinnovation.tp.canvasobjects.WestCenterEastArea;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProjectFactory;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;

import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.nodes.PropertySupport;
import org.openide.util.NbBundle;

/**
 * Declared readable always and writable as passed in, so canWrite() gates every mutating operation
 * below.
 */
public class TagsStringProperty extends PropertySupport implements
		CanvasElementProperty {

	protected static final Logger log = Logger.getLogger(TagsStringProperty.class);

	/**
	 * Choices offered by the editor; replaced through setTags and read only when getPropertyEditor
	 * builds a new editor.
	 */
	protected String tags[];
	/**
	 * Base name of the data method used for every read and write; setValue appends "All" to it
	 * when _states is set.
	 */
	protected String method;
	protected String id;
	/**
	 * Whether the property keeps per-state values; clearAllStates does nothing and supportStates
	 * returns false when this is false.
	 */
	protected boolean states;
	/**
	 * True only while useCurrentAllStates or clearAllStates is inside setValue; each resets it in
	 * a finally block so a failed write cannot leave later plain writes going to the "All" method.
	 */
	protected boolean _states = false;
	protected Object instances[];
	/**
	 * When null, setValue writes only to instances[0]; otherwise the write goes through the holder
	 * for all instances.
	 */
	protected ObjectCanvas holder;
	protected PropertyGroups.Group group;
	protected String description;
	protected String name;

	public TagsStringProperty(String id, String displayName, String description, boolean writable,
			String tags[], String method, boolean states, Object instances[],
			ObjectCanvas holder, PropertyGroups.Group group) {
		super(id, String.class, displayName, description, true, writable);
		this.tags = tags;
		this.name = displayName;
		this.description = description;
		this.method = method;
		this.id = id;
		this.states = states;
		this.instances = instances;
		this.holder = holder;
		this.group = group;
	}

	@Override
	public String getDisplayName() {
		return this.name;
	}
	
	@Override
	public void setDisplayName(String displayName) {
		this.name = displayName;
	}

	public PropertyGroups.Group getGroup() {
		return group;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getMethod() {
		return method;
	}

	@Override
	public void setInstances(Object[] instances) {
		this.instances = instances;
	}

	public void setTags(String tags[]) {
		this.tags = tags;
	}

	@Override
	public void useCurrentAllStates() {
		if (!canWrite()) {
			log.info("Use Current failed cannot write");
			return;
		}
		// Only a single selected rectangle is handled: its current value is read back and stored
		// again through the "All" method, spreading it to every state.
		if ((instances.length == 1)
				&& (instances[0] instanceof BasicRectangleCanvasObject)) {
			try {
				synchronized (this) {

					BasicRectangleCanvasObject rect = (BasicRectangleCanvasObject) instances[0];
					_states = true;
					try {
						this.setValue(this.getValue(rect));
					} finally {
						_states = false;
					}
				}

			} catch (Exception e) {
				log.error("Error ", e);
			}
		}
	}

	@Override
	public void applyAllAreas() {
		if (!canWrite()) {
			log.info("Apply All Areas failed cannot write");
			return;
		}
		if ((this.instances.length == 1)
				&& (this.instances[0] instanceof BasicRectangleCanvasObject)) {
			BasicRectangleCanvasObject rect = (BasicRectangleCanvasObject) this.instances[0];
			// Shadows the instances field; it ends up holding the sibling areas, or stays null
			// when the parent is neither area type, in which case nothing is written.
			BasicRectangleCanvasObject[] instances = null;
			if (rect.getParent() != null
					&& rect.getParent() instanceof NorthCenterSouthArea) {
				instances = ((NorthCenterSouthArea) rect.getParent()).getAreas();
			}
			if (rect.getParent() != null
					&& rect.getParent() instanceof WestCenterEastArea) {
				instances = ((WestCenterEastArea) rect.getParent()).getAreas();
			}
			if (instances != null) {
				NetbeansUtil.setDataValue(
						this.holder,
						this.method,
						new Object[]{this
								.getValue(rect)}, String.class,false, instances);
			}
		}
	}

	@Override
	public void clear() {
		log.info("Clear id=" + this.id + " type=" + this.getValueType());
		if (!canWrite()) {
			log.info("Clear failed cannot write");
			return;
		}
		try {
			synchronized (this) {
				// Forced to false so an empty string is written through the plain method, not the
				// "All" variant.
				_states = false;
				this.setValue("");
			}
		} catch (Exception e) {
			log.error("Error ", e);
		}
	}

	@Override
	public void clearAllStates() {
		log.info("Clear all states id=" + this.id + " type="
				+ this.getValueType());
		if (!canWrite()) {
			log.info("Clear all states failed cannot write");
			return;
		}
		// Writes an empty string through the "All" method, but only for properties created with
		// states enabled.
		if (this.states) {
			try {
				synchronized (this) {

					_states = true;
					try {
						this.setValue("");
					} finally {
						_states = false;
					}
				}
			} catch (Exception e) {
				log.error("Error ", e);
			}
		}
	}

	@Override
	public CanvasElementProperty createNewInstace(Object[] instances) {
		// The copy shares tags, method, states flag, holder, group and writability but binds the
		// given instances; its id is the current id prefixed with "invalid".
		return new TagsStringProperty("invalid" + this.id, this.name, this.description,
				this.canWrite(), this.tags, this.method, this.states, instances,
				this.holder, this.group);
	}

	@Override
	public Object getFirstInstance() {
		if (this.instances != null && this.instances.length != 0) {
			return instances[0];
		}
		return null;
	}

	@Override
	public Object getValue(CanvasElement element) {
		return NetbeansUtil.getDataValue(element, this.method);
	}

	@Override
	public boolean supportClear() {
		return false;
	}

	@Override
	public boolean supportMultiArea() {
		// True only for one rectangle whose parent is a NorthCenterSouthArea or
		// WestCenterEastArea, and only if writable, matching the cases applyAllAreas handles.
		if ((this.instances.length == 1)
				&& (this.instances[0] instanceof BasicRectangleCanvasObject)) {
			BasicRectangleCanvasObject rect = (BasicRectangleCanvasObject) this.instances[0];
			if (rect.getParent() != null
					&& (rect.getParent() instanceof NorthCenterSouthArea || rect
							.getParent() instanceof WestCenterEastArea)) {
				return this.canWrite();
			}
		}
		return false;
	}

	@Override
	public boolean supportStates() {
		// States are offered only for a single selected instance, and only when states is set and
		// the property is writable.
		if (this.instances.length == 1) {
			return this.states && this.canWrite();
		}
		return false;
	}

	@Override
	public PropertyEditor getPropertyEditor() {
		// A fresh editor is built on each call from the current tags, so a setTags call shows up
		// the next time the editor is requested.
		return new TagEditorString(tags, true);
	}

	@Override
	public Object getValue() throws IllegalAccessException,
			InvocationTargetException {
		// For values "a","a" the result is "a"; for "a","b" it is SheetGenerator's default for
		// String; with no instances it is null. While lastValue is null, a later value just takes
		// its place instead of counting as a mismatch.
		Object lastValue = null;
		for (int i = 0; i < this.instances.length; i++) {
			Object instance = this.instances[i];
			Object curValue = NetbeansUtil.getDataValue(instance, this.method);
			if (lastValue == null) {
				lastValue = curValue;
			} else {
				if (!lastValue.equals(curValue)) {
					return SheetGenerator.getDefaultValue(lastValue.getClass());
				}
			}
		}
		return lastValue;
	}

	@Override
	public void setValue(Object value) throws IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {
		log.info("setValue id=" + this.id + " type=" + this.getValueType()
				+ " value=" + value);
		// Two fixed bundle messages skip the check; any other value for these ids must match a
		// file name of the main project.
		if ((id.equals("pftags1") || id.equals("prjtags1"))
				&& value != null
				&& !value.toString().equals(
						NbBundle.getMessage(TagsStringProperty.class,
								"TP_RFP_SP"))
				&& !value.toString().equals(
						NbBundle.getMessage(TagsStringProperty.class,
								"TP_RFP_SCHP"))) {
			// The main project is cast to TPProject, so a main project of another type fails here
			// with a ClassCastException.
			TPProject project = (TPProject) OpenProjects.getDefault()
					.getMainProject();
			boolean found = false;
			if (project != null) {
				ArrayList tpFileNames = TPProjectFactory
						.getTPFileNamesAsList(project);
				for (Object o : tpFileNames) {
					if (o.equals(value)) {
						found = true;
						break;
					}
				}
			}
			// With no main project, found stays false and any non-empty value is rejected with a
			// dialog; an empty string always passes, so clearing still works.
			if (!found && value.toString().length() != 0) {
				NetbeansUtil
						.showInformationDialog("The provided value "
								+ value.toString()
								+ " is not a valid destination !");
				return;
			}
		}

		if (this.holder == null) {
			NetbeansUtil.setDataValue(this.instances[0], this.method,
					String.class, value);
		} else {
			// _states picks between the plain method and method + "All"; both pass the value as a
			// string to all instances.
			if (!this._states) {
				NetbeansUtil.setDataValue(this.holder, this.method,
						new Object[]{value.toString()}, String.class,true, instances);
			} else {
				NetbeansUtil.setDataValue(this.holder, this.method + "All",
						new Object[]{value.toString()}, String.class, true, instances);
			}
		}
	}

}
