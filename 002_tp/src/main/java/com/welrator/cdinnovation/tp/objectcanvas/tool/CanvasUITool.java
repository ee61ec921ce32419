/*
 * Base tool for an object canvas that turns text dropped onto the canvas into canvas elements. The
 * constructor installs a transfer handler on the canvas. That handler sends Swing's import checks
 * to canDrop and actual drops to drop. drop parses the dropped text, looks up the object in the
 * canvas's project and adds a matching element at the drop point. The key and show/hide callbacks
 * do nothing here.
 */
package com.welrator.cdinnovation.tp.objectcanvas.tool;

import com.welrator.cdinnovation.tp.buttons.DeviceObjectElement;
import com.welrator.cdinnovation.tp.buttons.SubGroupElement;
import com.welrator.cdinnovation.tp.buttons.VariableElement;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.eib.DeviceObject;
import com.welrator.eib.ObjId;
import com.welrator.eib.Project;
import com.welrator.eib.SubGroup;
import com.welrator.eib.Variable;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * The Class CanvasUITool.
 */
public abstract class CanvasUITool implements UITool {
	
	/** The oc. */
	protected ObjectCanvas oc;
	
	/**
	 * Instantiates a new canvas ui tool.
	 * 
	 * @param oc the oc
	 */
	public CanvasUITool(ObjectCanvas oc) {
		this.oc = oc;
		// Replacing the canvas's transfer handler routes all drag-and-drop on it to this tool;
		// constructing another tool for the same canvas replaces the handler again.
		oc.setTransferHandler(new CanvasUIToolTransferHandler());
	}
	
	/**
	 * The Class CanvasUIToolTransferHandler.
	 */
	private class CanvasUIToolTransferHandler extends TransferHandler {
		public CanvasUIToolTransferHandler() {
			super();
		}
		
		@Override
		public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
			// Only the flavors are passed on; the target component is ignored.
			return canDrop(transferFlavors);
		}
		
		/* (non-Javadoc)
		 * @see javax.swing.TransferHandler#importData(javax.swing.JComponent, java.awt.datatransfer.Transferable)
		 */
		@Override
		public boolean importData(JComponent comp, Transferable t) {
			// return false here, as java documentation confirms to override
			// importData(TransferSupport support) if overriding both methods
			return false;
		}
		
		@Override
		public boolean importData(TransferHandler.TransferSupport support) {
			// The drop location is reduced to a point, and drop's result tells Swing whether the
			// import succeeded.
			return drop(support.getDropLocation().getDropPoint(), support.getTransferable());
		}
	}
	
	/**
	 * Checks if is droppable.
	 * 
	 * @param transferFlavors the transfer flavors
	 * @return true, if is droppable
	 */
	public boolean canDrop(DataFlavor[] transferFlavors) {
		// Drops are refused on a TP canvas; the flavors are not checked here, drop checks for
		// string data itself.
		return !oc.isTpCanvas();
	}
	
	/**
	 * Drop.
	 * 
	 * @param dropPoint the drop point
	 * @param transferable the transferable
	 * @return true, if successful
	 */
	public boolean drop(Point dropPoint, Transferable transferable) {
		
		// Only string payloads are handled; anything else falls through to return false.
		if(transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			
			String dropText;
			try {
				dropText = transferable.getTransferData(DataFlavor.stringFlavor).toString();
			} catch (UnsupportedFlavorException ex) {
				// A payload that cannot be read as a string aborts the drop.
				ex.printStackTrace();
				return false;
			} catch (IOException ex) {
				ex.printStackTrace();
				return false;
			}
			
			String dropType = null;
			ObjId dropID = null;
			String dropName = null;
			
			try {
				// Expected text is "(type)(id)(name)", e.g. "(variable)(12)(Lamp)": first ')' at 9
				// gives type "variable", second ')' at 13 gives id text from 8+3=11 to 13, "12",
				// and name "Lamp". If there is no ')', dropType stays null and no branch below
				// matches.
				int index = dropText.indexOf(")");
				if(index != -1) {
					dropType = dropText.substring(1, index);
					int iindex = dropText.indexOf(")", index + 1);
					if(iindex != -1) {
						// The offset 3 skips the leading '(' and the ")(" pair that follows the
						// type.
						dropID = new ObjId(Integer.parseInt(dropText.substring(dropType.length() + 3, iindex)));
						// The name runs from after the last '(' up to, but not including, the
						// final character.
						dropName = dropText.substring(dropText.lastIndexOf("(") + 1, dropText.length() - 1);
					}
				}
			} catch (NumberFormatException ex) {
				// A non-numeric id or short text rejects the drop instead of throwing.
				return false;
			} catch (StringIndexOutOfBoundsException ex) {
				return false;
			}
			
			Project project = null;
			if(oc.getTPProject() != null)
				project = oc.getTPProject().getEibProject();
			// Without a project the id cannot be resolved, so the drop is rejected.
			if(project == null)
				return false;
			oc.getTPProject().getEibProject();
			
			// Each type looks up the object by id and adds a 100-wide element whose top-left
			// corner is the drop point.
			if("variable".equals(dropType)) {
				Variable var = (Variable)project.get(dropID);
				CanvasElement newElement = new VariableElement(var.getDisplayName() ,dropPoint.x, dropPoint.y, 100, dropID, project, oc);
				oc.add(newElement);
				return true;
			}
			else if("device".equals(dropType)) {
			 // Device drops are not accepted.
			 return false;
			}
			else if("devobject".equals(dropType)) {
				DeviceObject devObj = (DeviceObject)project.get(dropID);
				CanvasElement newElement = new DeviceObjectElement(devObj.getDisplayName(), dropPoint.x, dropPoint.y, 100, dropID, project, oc);
				oc.add(newElement);
				return false;
			}
			else if("subgroup".equals(dropType)) {
				SubGroup sg = (SubGroup)project.get(dropID);
				CanvasElement newElement = new SubGroupElement(sg.getDisplayName(), dropPoint.x, dropPoint.y, 100, dropID, project, oc);
				oc.add(newElement);
				return true;
			}
			
		}
		
		// Reached for non-string payloads and for unrecognised type text.
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.welrator.cdinnovation.tp.objectcanvas.tool.UITool#keyTyped(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyTyped(KeyEvent keyEvent) {}
	
	@Override
	public void keyPressed(KeyEvent keyEvent) {}
	
	@Override
	public void keyReleased(KeyEvent keyEvent) {}
	
	@Override
	public void onShow() {}
	
	@Override
	public void onHide() {}
}
