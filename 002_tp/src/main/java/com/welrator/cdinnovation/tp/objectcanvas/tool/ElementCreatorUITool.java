package com.welrator.cdinnovation.tp.objectcanvas.tool;

import com.welrator.cdinnovation.tp.buttons.LogicElement;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElementFactory;
import com.welrator.cdinnovation.tp.objectcanvas.Moveable;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

/**
 * The Class ElementCreatorUITool.
 */
public class ElementCreatorUITool extends CanvasUITool {
	
	/** the element. */
	private Moveable theElement;
	
	/** The element factory. */
	private CanvasElementFactory elementFactory;
	
	/** The was added. */
	private boolean wasAdded = false;
	
	/**
	 * Instantiates a new element creator ui tool.
	 * 
	 * @param oc the oc
	 * @param elementFactory the element factory
	 */
	//elementFactory could create different types of CanvasElements.
	public ElementCreatorUITool(ObjectCanvas oc, CanvasElementFactory elementFactory) {
		// The superclass constructor replaces the canvas transfer handler with this tool's
		// handler.
		super(oc);
		this.elementFactory = elementFactory;
	}
	
	/* (non-Javadoc)
	 * @see com.welrator.cdinnovation.tp.objectcanvas.tool.UITool#mouseDragged(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
	}
	
	/**
	 * Gets the element.
	 * 
	 * @return the element
	 */
	public Moveable getElement() {
		return theElement;
	}
	
	/* (non-Javadoc)
	 * @see com.welrator.cdinnovation.tp.objectcanvas.tool.UITool#mouseMoved(java.awt.event.MouseEvent)
	 */
	/**
	 * Mouse moved.
	 * 
	 * @param e the e
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		//we'll just show a little round rect floating around to the mouse pointer.
		if( theElement == null )
			return;
		// The preview is centered on the pointer, e.g. a 100x50 element at (300,200) spans
		// (250,175) to (350,225) with corner radius 20.
		int width = theElement.getWidth();
		int height = theElement.getHeight();
		
		oc.showVolatileRoundRect(e.getX()-width/2,e.getY()-height/2,e.getX()+width/2,e.getY()+height/2, width/5);
		oc.repaint();
	}
	
	/* (non-Javadoc)
	 * @see com.welrator.cdinnovation.tp.objectcanvas.tool.UITool#mousePressed(java.awt.event.MouseEvent)
	 */
	/**
	 * Mouse pressed.
	 * 
	 * @param e the e
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		//add the element to the canvas, centered on the mouse pointer, so it gets painted.
		if( theElement == null )
			return;
		// The preview is hidden and other selections cleared before the real element is added, so
		// only the new element shows as selected.
		oc.hideVolatileRoundRect();
		oc.deselectAllElements();
		// The cast assumes the factory returns a CanvasElement; any other Moveable throws
		// ClassCastException here.
		oc.add((CanvasElement)theElement);
		
		theElement.setX(e.getX()-theElement.getWidth()/2);
		theElement.setY(e.getY()-theElement.getHeight()/2);
		if( theElement instanceof CanvasElement )
			((CanvasElement)theElement).setSelected(true, true);
		// Marks the element as owned by the canvas, so outOfUse must not destroy it.
		wasAdded = true;
	}
	
	/* (non-Javadoc)
	 * @see com.welrator.cdinnovation.tp.objectcanvas.tool.UITool#mouseReleased(java.awt.event.MouseEvent)
	 */
	/**
	 * Mouse released.
	 * 
	 * @param e the e
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		// One press and release creates a single element, then the canvas goes back to the hand
		// tool.
		oc.setUITool(new HandUITool(oc));
	}
	
	/* (non-Javadoc)
	 * @see com.welrator.cdinnovation.tp.objectcanvas.tool.UITool#inUse()
	 */
	/**
	 * In use.
	 */
	@Override
	synchronized
	public void inUse() {
		oc.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		// A fresh element is taken from the factory each time the tool becomes active.
		theElement = (Moveable)elementFactory.getElement();
	}
	
	/* (non-Javadoc)
	 * @see com.welrator.cdinnovation.tp.objectcanvas.tool.UITool#outOfUse()
	 */
	/**
	 * Out of use.
	 */
	@Override
	synchronized
	public void outOfUse() {
		if( theElement == null )
			return;
		// An element that was never placed is destroyed, except UI device logic elements, whose
		// siblings depend on it.
		if( !wasAdded && theElement instanceof BasicRectangleCanvasObject ) {
			if( theElement instanceof LogicElement && ((LogicElement)theElement).isUIDevice() ) {
				//we don't want to kill it, as all it's siblings will be pissed.
				return;
			}
			else
				((BasicRectangleCanvasObject)theElement).onDestroy();
		}
		theElement = null;
		oc.hideVolatileRoundRect();
		oc.repaint();
	}
}
