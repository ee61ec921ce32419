/*
 * Exposes a named getter/setter pair on one or more canvas elements as an editable NetBeans node
 * property, reading and writing by method name through NetbeansUtil. getValue returns the value
 * all instances share, or a type default when they differ. setValue applies an optional numeric
 * range check, copies colors, and writes to every instance; while the _states flag is set it uses
 * the method name plus "All" instead. useCurrentAllStates and clearAllStates set that flag around
 * a single setValue call under a lock on this object. applyAllAreas copies one rectangle's value
 * to all sibling areas of its parent.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.property;

import com.welrator.cdinnovation.tp.canvasobjects.NorthCenterSouthArea;
import com.welrator.cdinnovation.tp.canvasobjects.WestCenterEastArea;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.windows.MDSPaletteTopComponent;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;

import java.awt.Color;

import org.apache.log4j.Logger;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.nodes.PropertySupport;

/**
 * 
 * Property that reads and writes canvas element values through reflection
 *
 */
public class CanvasElementReflectionProperty extends PropertySupport.ReadWrite implements CanvasElementProperty{

	/** Logger specifc for this class */
	protected static final Logger log = Logger.getLogger(CanvasElementReflectionProperty.class);
	
	/** method string of the property*/
	protected String method;
	/** If the item is editable or not */
	protected boolean editable = true;
	/** Property ID */
	protected String id;
	/** If the item have states associated*/
	protected boolean states;
	/** Flag to signal that is a value that can be kept on some state */
	protected boolean _states = false;
	/** Instances for Update*/
	protected Object[] instances;
	/** ObjectCanvas container for this item*/
	protected ObjectCanvas holder;
	/** Group of this item */
	protected PropertyGroups.Group group;
	/**
	 * These copies of the constructor arguments let createNewInstace rebuild an equivalent
	 * property.
	 */
	protected Class type;
	protected String description;
	protected String name;
	/**
	 * These are the range bounds for setValue. The check runs only when both bounds differ from
	 * -1, so a -1 bound turns validation off.
	 */
	protected double min = -1;
	protected double max = -1;
	

	/**
	 * This constructor leaves min and max at -1, so setValue does no range check.
	 */
	public CanvasElementReflectionProperty(String id, Class type, String name,
			String description, String method, boolean editable,
			boolean states, Object[] instances, ObjectCanvas holder, PropertyGroups.Group group) 
	{
		super(id,type,name, description);
		this.type = type;
		this.name = name;
		this.description = description;
		this.method = method;
		this.editable = editable;
		this.id = id;
		this.states = states;
		this.instances = instances;
		this.holder = holder;
		this.group = group;
	}
	
	/**
	 * This constructor turns on the range check in setValue. For example, min 0 and max 10 rejects
	 * 12 with an error dialog and writes nothing.
	 */
	public CanvasElementReflectionProperty(String id, Class type, String name,
			String description, String method, boolean editable,
			boolean states, Object[] instances, ObjectCanvas holder, PropertyGroups.Group group, double min, double max) 
	{
		super(id,type,name, description);
		this.type = type;
		this.name = name;
		this.description = description;
		this.method = method;
		this.editable = editable;
		this.id = id;
		this.states = states;
		this.instances = instances;
		this.holder = holder;
		this.group = group;
		this.min = min;
		this.max = max;
	}
	
	/**
	 * This returns the name field passed to the constructor, which setDisplayName replaces and
	 * createNewInstace reuses.
	 */
	public String getDisplayName() {
		return name;
	}
	
	public void setDisplayName(String displayName) {
		name = displayName;
	}
	
	/* (non-Javadoc)
	 * @see com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementProperty#getGroup()
	 */
	public PropertyGroups.Group getGroup() {
		return group;
	}

	/* (non-Javadoc)
	 * @see com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementProperty#getId()
	 */
	public String getId() {
		return id;
	}

	/* (non-Javadoc)
	 * @see com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementProperty#getMethod()
	 */
	public String getMethod(){
		return method;
	}
	
	/* (non-Javadoc)
	 * @see com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementProperty#setInstances(java.lang.Object[])
	 */
	public void setInstances(Object[] instances){
		this.instances = instances;
	}

	/* (non-Javadoc)
	 * @see com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementProperty#useCurrentAllStates()
	 */
	public void useCurrentAllStates(){
		// canWrite returns the editable flag, so a property built as non-editable refuses this
		// action and only logs it.
		if(!canWrite()){
			log.info("Use Current failed cannot write");
			return;
		}
		// Only a single selected rectangle qualifies. With several instances, or one that is not a
		// rectangle, nothing happens.
		if(instances.length == 1 && instances[0] instanceof BasicRectangleCanvasObject){
			try {
				// clear and clearAllStates take the same lock because they also change _states.
				synchronized (this){
					BasicRectangleCanvasObject rect = (BasicRectangleCanvasObject)instances[0];
					// The flag is reset in finally, so a throwing setValue does not leave later
					// plain edits going to the "All" setter.
					_states = true;
					try {
						// The rectangle's own value is read back and written through the "All"
						// setter, because _states is set at this point.
						setValue(getValue(rect));
					} finally {
						_states = false;
					}
				}
			} catch (Exception e) {
				// Any exception from the read or the write is logged and not rethrown.
				log.error("Error ",e);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementProperty#applyAllAreas()
	 */
	public void applyAllAreas(){
		if(!canWrite()){
			log.info("Apply All Areas failed cannot write");
			return;
		}
		// As with useCurrentAllStates, this needs exactly one rectangle instance.
		if(instances.length == 1 && instances[0] instanceof BasicRectangleCanvasObject){
			BasicRectangleCanvasObject rect = (BasicRectangleCanvasObject)instances[0];
			// This local array hides the instances field and holds the parent's areas, not the
			// current selection.
			BasicRectangleCanvasObject[] instances = null;
			if(rect.getParent() != null && rect.getParent() instanceof NorthCenterSouthArea){
				instances = ((NorthCenterSouthArea)rect.getParent()).getAreas();
			}
			// This test runs after the north/center/south test, so a parent matching both types
			// would supply its west/center/east areas.
			if(rect.getParent() != null && rect.getParent() instanceof WestCenterEastArea){
				instances = ((WestCenterEastArea)rect.getParent()).getAreas();
			}
			// A parent of neither area type, or no parent at all, leaves the array null and
			// nothing is written.
			if(instances != null){
				NetbeansUtil.setDataValue(holder, method, new Object[]{getValue(rect)}, getValueType(), false, instances);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementProperty#clear()
	 */
	public void clear(){
		log.info("Clear id=" + id + " type=" + getValueType());
		if(!canWrite()){
			log.info("Clear failed cannot write");
			return;
		}
		// Only String and Color values can be cleared; the value becomes null.
		if((getValueType().equals(String.class) || getValueType().equals(Color.class))){
			synchronized (this){
				// Resetting the flag sends null to the plain setter, so only the current value is
				// cleared.
				_states = false;
				setValue(null);
			}
		}else{
			log.info("Clear failed unsupported type");
		}
	}

	/* (non-Javadoc)
	 * @see com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementProperty#clearAllStates()
	 */
	public void clearAllStates(){
		log.info("Clear all states id=" + id + " type=" + getValueType());
		if(!canWrite()){
			log.info("Clear all states failed cannot write");
			return;
		}
		if((getValueType().equals(String.class) || getValueType().equals(Color.class))){
			// A property without states does nothing here, even for a supported type, and logs
			// nothing.
			if(states){
				synchronized (this){
					_states = true;
					try {
						setValue(null);
					} finally {
						_states = false;
					}
				}
			}
		}else{
			log.info("Clear all states failed unsupported type");
		}
	}

	/* (non-Javadoc)
	 * @see com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementProperty#createNewInstace(java.lang.Object[])
	 */
	public CanvasElementProperty createNewInstace(Object[] instances){
		// The copy gets an id prefixed with "invalid" and the ten-argument constructor, so min and
		// max return to -1. It is always this base class, even when called on a subclass.
		return new CanvasElementReflectionProperty("invalid" + id, type, name, description, method, editable, states, instances, holder, group);
	}
	
	/* (non-Javadoc)
	 * @see com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementProperty#getFirstInstance()
	 */
	public Object getFirstInstance(){
		// A null or empty instance array gives null instead of an exception.
		if(instances == null || instances.length == 0)
			return null;
		return instances[0];
	}
	
	/* (non-Javadoc)
	 * @see com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementProperty#getValue(com.welrator.cdinnovation.tp.objectcanvas.CanvasElement)
	 */
	public Object getValue(CanvasElement element) {
		// The value is read from the given element by method name, independent of the instances
		// array.
		return NetbeansUtil.getDataValue(element, method);		
	}
	
	/* (non-Javadoc)
	 * @see com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementProperty#supportClear()
	 */
	public boolean supportClear(){
		// This uses the same type test as clear and clearAllStates, combined with write access.
		return ((getValueType().equals(String.class) || getValueType().equals(Color.class)) && canWrite());
	}
	
	/* (non-Javadoc)
	 * @see com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementProperty#supportMultiArea()
	 */
	public boolean supportMultiArea(){
		// The condition matches the one applyAllAreas acts on: one rectangle whose parent is an
		// area container, plus write access.
		if(instances.length == 1 && instances[0] instanceof BasicRectangleCanvasObject){
			BasicRectangleCanvasObject rect = (BasicRectangleCanvasObject)instances[0];
			return ((rect.getParent() != null && (rect.getParent() instanceof NorthCenterSouthArea || rect.getParent() instanceof WestCenterEastArea)) && (canWrite())); 
		}else{
			return false;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementProperty#supportStates()
	 */
	public boolean supportStates(){
		// States are offered only when exactly one instance is selected.
		if(instances.length == 1){
			return states && canWrite();
		}else{
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see org.openide.nodes.PropertySupport.ReadWrite#canWrite()
	 */
	public boolean canWrite(){
		return editable;
	}
	
	/* (non-Javadoc)
	 * @see org.openide.nodes.PropertySupport.ReadWrite#getValue()
	 */
	public Object getValue() {
		// A lone ObjectCanvas selection is read from holder, not from the instance.
		if(instances != null && instances.length == 1 && instances[0] instanceof ObjectCanvas)
			return NetbeansUtil.getDataValue(holder, method);
		
		if(instances != null){
			Object lastValue = null;
			// Null values are skipped until one is remembered. Example: values 5, 5, 7 return
			// SheetGenerator's default for the class of 5. Values null, 5 return 5, but 5, null
			// returns the default.
			for (int i = 0; i < instances.length; i++) {
				Object instance = instances[i];
				Object curValue = NetbeansUtil.getDataValue(instance, method);
				if(lastValue == null){
					lastValue = curValue;
				}else{
					if(!lastValue.equals(curValue)){
						return SheetGenerator.getDefaultValue(lastValue.getClass());
					}
				}
			}
			return lastValue;
		}
		// A null instances array gives null.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.openide.nodes.PropertySupport.ReadWrite#setValue(java.lang.Object)
	 */
	public void setValue(Object value){
		log.info("setValue id=" + id + " type=" + getValueType() + " value=" + value);
		Object toUse = value;
		
		//validate range
		if (min != -1 && max != -1 && (toUse instanceof Number))
			if (((Number)toUse).doubleValue() < min || ((Number)toUse).doubleValue() > max) {
				// The dialog reports both bounds, and the return leaves every instance unchanged.
				NotifyDescriptor.Message error = new NotifyDescriptor.Message("The entered value is outside of the allowed range: (min ="+min+", max="+max+")!");
				DialogDisplayer.getDefault().notify(error);
				return;
			}
		
		if (value instanceof Color) {
			Color old = (Color)value;
			// The color is rebuilt from its channels, alpha included, so what is stored is a new
			// Color object rather than the one passed in.
			toUse = new Color(old.getRed(), old.getGreen(), old.getBlue(), old.getAlpha());
		}
		
		// A lone ObjectCanvas selection always uses the plain setter, whatever _states is.
		if(instances != null && instances.length == 1 && instances[0] instanceof ObjectCanvas){
			NetbeansUtil.setDataValue(holder, method, new Object[]{toUse}, getValueType(), true, instances);
		}else{
			if(!_states){
				NetbeansUtil.setDataValue(holder, method, new Object[]{toUse}, getValueType(), true, instances);
			}else{
				// With _states set, "All" is appended to the setter name; for example, "Text"
				// becomes "TextAll".
				NetbeansUtil.setDataValue(holder, method + "All", new Object[]{toUse}, getValueType(), true, instances);
			}
		}
		// Changing the ID property refreshes the palette's UI tab.
		if(method.equals("ID")){
			MDSPaletteTopComponent.getDefault().updateUITab();
		}
	}
	
}
