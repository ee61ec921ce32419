package com.welrator.eib.ui;

import com.welrator.eib.ObjId;
import com.welrator.eib.VDevice;
import com.welrator.eib.ctrl.MacroCommand;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Properties;
import java.util.TimeZone;

/**
 * UI + VDevice + MacroCommand peer
 * 
 */
public interface UIFactoryIface extends Remote {
	// UIFactoryRemote functions
	
	public Iterator getUIComponents() throws RemoteException;//simple iterator for UIComponent objects
	/**
	 * Ids that can be passed to getUIComponent, getUIVDevice and delUIComponent.
	 */
	public ObjId[] getUIComponentIds() throws RemoteException;
	public UIComponent getUIComponent(ObjId id) throws RemoteException;
	public VDevice getUIVDevice(ObjId id) throws RemoteException;
	public UIComponent newUIComponent(Class clazz) throws RemoteException;
	/**
	 * Props such as PROP_NUMSTATES set up the new component.
	 */
	public UIComponent newUIComponent(Class clazz, Properties param) throws RemoteException;
	/**
	 * Returns true if a component with that id was removed.
	 */
	public boolean delUIComponent(ObjId id) throws RemoteException;
	
	public MacroCommand[] getMacroCommands() throws RemoteException;//all MacroCommand objects
	/**
	 * Looks up a macro command by its id.
	 */
	public MacroCommand getMacroCommand(ObjId id) throws RemoteException;
	
	// virtual device states (storage)
	// only LogicalState/Being objects memorized; Get must return null for not found (or not recorded) object 
	public Object storageGet(String name) throws RemoteException;
	/**
	 * Looks up a stored state by object id and name.
	 */
	public Object storageGet(ObjId id,String name) throws RemoteException;
	/**
	 * Peer data idle for longer than maxInactiveIntervalMsec milliseconds may be dropped.
	 */
	public void storageFlush(long maxInactiveIntervalMsec)  throws RemoteException; //from ui controller to server (ui peer save its status here or forget about this machine)

	// system info
	public static final String PROP_NUMSTATES="NumStates";
	
	/**
	 * Press lengths that separate a click, a long click and an ultra long click.
	 */
	public double getLongPushDelay() throws RemoteException;
	public double getUltraLongPushDelay() throws RemoteException;
	/**
	 * Controller clock and time zone, so the UI shows the controller's time rather than its own.
	 */
	public long getControllerCurrentTimeMillis() throws RemoteException;
	public TimeZone getControllerCurrentTimeZone() throws RemoteException;
	
	// Canvas panel control
	public boolean registerCanvasControlHandler(HndCanvasCtrl hnd) throws RemoteException;
	/**
	 * Reports a page change made in the UI to the server.
	 */
	public void onCanvasPageFlip(String newPageName) throws RemoteException;
}
