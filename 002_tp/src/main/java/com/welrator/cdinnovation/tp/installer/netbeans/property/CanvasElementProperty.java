package com.welrator.cdinnovation.tp.installer.netbeans.property;

import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;

/**
 * 
 * Common interface of the properties that edit canvas elements
 *
 */
public interface CanvasElementProperty {

	/**
	 * @return the group
	 */
	public abstract PropertyGroups.Group getGroup();

	/**
	 * @return the id
	 */
	public abstract String getId();

	/**
	 * @return the method
	 */
	public abstract String getMethod();

	/**
	 * @param instances the instances to set
	 */
	public abstract void setInstances(Object[] instances);

	/**
	 * method that is responsible to use current setting for all the states
	 */
	public abstract void useCurrentAllStates();

	/**
	 * method that is responsible for apply current setting for all st 'areas' instances
	 */
	public abstract void applyAllAreas();

	/**
	 * Method responsible for Clearing modifications realized to the element
	 */
	public abstract void clear();

	/**
	 * Method responsible for clearning all the states
	 */
	public abstract void clearAllStates();

	/**
	 * method that is responsible for create an copy of the instance with new instances
	 * @param instances - new instances array
	 * @return - a new CanvasElementProperty instance
	 */
	public abstract CanvasElementProperty createNewInstace(Object[] instances);

	/**
	 * method that is responsible to return the first instance
	 * @return - the first instance
	 */
	public abstract Object getFirstInstance();
	
	/**
	 * The label shown for the property, which can be renamed after construction.
	 */
	public abstract String getDisplayName();
	
	/**
	 * Changes only the label that is shown, not the id or the method used to read and write the
	 * value.
	 */
	public abstract void setDisplayName(String displayName);
	
	/**
	 * method that is responsible to return correct value from CanvasElement
	 * @param element - CanvasElement instance to extract the value from 
	 * @return - the value extracted
	 */
	public abstract Object getValue(CanvasElement element);

	/**
	 * @return true if the type correspond to a supported type to Clear action
	 */
	public abstract boolean supportClear();

	/**
	 * @return true if the instances correspond to an west|center|east 'or' north|center|south type
	 */
	public abstract boolean supportMultiArea();

	/**
	 * @return true if is a value that can be kept on some state
	 */
	public abstract boolean supportStates();
}
