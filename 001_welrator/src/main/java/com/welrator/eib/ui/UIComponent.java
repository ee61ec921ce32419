/*
 * Remote peer contract that every button interface here builds on. Lifecycle callbacks receive the
 * handle that calls them. Text handles are attached through addHndText, and any handle is detached
 * through delHnd. The peer reports its ObjId, its type names, its device name and its component
 * class.
 */
package com.welrator.eib.ui;

import com.welrator.eib.ObjId;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * UI/VDevice peer
 * 
 */
public interface UIComponent extends Remote {
	public void onInit(HndUI hnd) throws RemoteException;
	public void onDestroy(HndUI hnd) throws RemoteException;
	public void onShow(HndUI hnd) throws RemoteException;
	public void onHide(HndUI hnd) throws RemoteException;
	public void addHndText(HndText hnd) throws RemoteException;
	public void delHnd(HndUI hnd) throws RemoteException;
	public ObjId getVirtualPeerId() throws RemoteException;
	public String getDevTypeName() throws RemoteException;
	public String getDevTypeShortName() throws RemoteException;
	public String getDevName() throws RemoteException;
	public Class getComponentClass() throws RemoteException;
}
