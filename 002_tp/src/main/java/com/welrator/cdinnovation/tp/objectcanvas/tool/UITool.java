package com.welrator.cdinnovation.tp.objectcanvas.tool;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * interface defining a UI tool strategy.
 */
public interface UITool {
	
	/**
	 * Mouse dragged.
	 * 
	 * @param e the e
	 */
	public void mouseDragged(MouseEvent e);
	
	/**
	 * Mouse moved.
	 * 
	 * @param e the e
	 */
	public void mouseMoved(MouseEvent e);
	
	/**
	 * Mouse pressed.
	 * 
	 * @param e the e
	 */
	public void mousePressed(MouseEvent e);
	
	/**
	 * Mouse released.
	 * 
	 * @param e the e
	 */
	public void mouseReleased(MouseEvent e);
	
	/**
	 * Key typed.
	 * 
	 * @param keyEvent the key event
	 */
	public void keyTyped(KeyEvent keyEvent);
	
	/**
	 * Key pressed.
	 * 
	 * @param keyEvent the key event
	 */
	public void keyPressed(KeyEvent keyEvent);
	
	/**
	 * Key released.
	 * 
	 * @param keyEvent the key event
	 */
	public void keyReleased(KeyEvent keyEvent);
	/**
	 * gets invoked when this tool is assigned to be used.
	 */
	public void inUse();
	
	/**
	 * gets invoked when the tool is replaced in use.
	 */
	public void outOfUse();
	
	/**
	 * On show.
	 */
	public void onShow();
	
	/**
	 * On hide.
	 */
	public void onHide();
}
