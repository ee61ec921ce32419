package com.welrator.cdinnovation.tp.objectcanvas.standalone.applet;

import com.welrator.cdinnovation.tp.buttons.PageFlipButton;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.Changeable;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.awt.ObjectCanvasAWT;
import com.welrator.cdinnovation.tp.objectcanvas.tool.UITool;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * 
 *         Very simple implementation of input device handler: mouse, keyboard
 *         (do nothing implementation).
 */

public class AppletUITool implements UITool {

	/**
	 * We will keep pressed element in this variable. Pressed element is
	 * BasicRectangle that was selectable, moveable
	 */
	protected volatile CanvasElement pressedElement;

	/**
	 * We will keep pressed element in this variable. Pressed Element is one of
	 * Changeable Placeholders for basic Rectangle Object to change the size
	 */
	protected volatile Changeable changeableElement;

	/**
	 * Keep X coordinate of press event
	 * */
	protected int pressedX;

	/**
	 * Keep Y coordinate of press event
	 */
	protected int pressedY;

	/**
	 * ObjectCanvasAWT that current UITool will working with
	 */
	protected ObjectCanvasAWT oc;

	/**
	 * For Applet implementation there is link to parent applet class (used in
	 * order to switch pages on buttons press!)
	 */
	protected TPApplet applet;

	/**
	 * Time of last drag event. It is used for reducing drag event number due
	 * applet laggy by default drag event frequency
	 */
	protected long lastDragTime = 0L;

	/**
	 * Default Constructor
	 * 
	 * @param oc
	 *            rendered object canvas
	 * @param app
	 *            applet that contains given object canvas
	 */
	public AppletUITool(ObjectCanvasAWT oc, TPApplet app) {
		this.oc = oc;
		this.applet = app;
	}

	/**
	 * On Mouse dragged operation we need to resize or move
	 */
	public void mouseDragged(MouseEvent e) {
		// The field is read once into a local so the null check and the later calls all see the
		// same element, since the field is volatile and may be cleared by a release.
		Changeable changeable = changeableElement;
		/* nothing selected for drag */
		if (changeable == null)
			return;
		/* To slow down events from mouse dragged we reduce them by 100ms value */
		long time = System.currentTimeMillis();
		// Drag events closer than 100 ms to the last accepted one are dropped. For example, events
		// at 1000, 1050 and 1101 ms after a press give only the first and the third. clearState
		// resets the stamp to 0 so the first drag after a press always passes.
		if ((time - lastDragTime) > 100) {
			lastDragTime = time;
		} else {
			/* do not generate next event before 100ms elapsed */
			return;
		}
		/*
		 * do drag operation on Selected element, using (size change) Changeable
		 * interface
		 */
		if (changeable instanceof BasicRectangleCanvasObject) {
			// A BasicRectangleCanvasObject only moves its bar when checkPassword returns PASSWORD_OK. Other
			// Changeable elements move without that check.
			int passwordCheck = ((BasicRectangleCanvasObject) changeable).checkPassword();
			if (passwordCheck == BasicRectangleCanvasObject.PASSWORD_OK)
				changeable.barMoved(e.getX(), e.getY());
		} else
			changeable.barMoved(e.getX(), e.getY());
	}

	/**
	 * We can redraw the screen, but currently there is no any mouse motioned
	 * elements
	 */
	public void mouseMoved(MouseEvent e) {
	}

	/**
	 * On mouse pressed we should decide should we move or resize
	 */
	public void mousePressed(MouseEvent e) {
		// Only button 1 starts a press. Other buttons leave any earlier state untouched.
		if (e.getButton() != MouseEvent.BUTTON1)
			return;

		// check for the selection of resizing placeholder
		Changeable celement = oc.getChangeableAt(e.getX(), e.getY());
		// Resize handles are hit-tested before whole elements, so a handle drawn over an element
		// takes the press.
		if (celement != null) {
			/* now drag will operate with pressed resize/stretch handle */
			changeableElement = celement;
			/* press drag handle of BasicRectangle by casting to element */
			if (celement instanceof BasicRectangleCanvasObject) {
				// The handle is stored as changeableElement even when the check fails. Later drags
				// then go through the same check again and do nothing.
				int passwordCheck = ((BasicRectangleCanvasObject) celement).checkPassword();
				if (passwordCheck == BasicRectangleCanvasObject.PASSWORD_OK)
					celement.barPressed(e.getX(), e.getY());
			}
		} else {
			// Using Very simple hittest through all elements
			CanvasElement element = oc.findElementAt(e.getX(), e.getY());
			if (element != null) {
				if (element instanceof BasicRectangleCanvasObject) {
					int passwordCheck = ((BasicRectangleCanvasObject) element).checkPassword();
					if (passwordCheck == BasicRectangleCanvasObject.PASSWORD_OK) {
						// pressedElement is only set after the check passes, so a refused element
						// never gets the release in mouseReleased.
						pressedElement = element;
						element.setSelected(true, false);
						pressedX = e.getX();
						pressedY = e.getY();
						element.setPressed(true, e.getX(), e.getY());
						/*
						 * Handle goto next page functionality of button, If hit
						 * button can flip page, then change the page
						 */
						if ((element instanceof PageFlipButton)) {
							// The page is only taken from an enabled button. A disabled button or
							// an empty name leaves the button pressed and the page unchanged.
							String page = null;
							if (((PageFlipButton) element).isEnabled())
								page = ((PageFlipButton) element).getFlipToPage();
							/* only switch when a target page name is given */
							if (page != null && page.length() != 0) {
								/*
								 * at finish of button mouse event, it will
								 * produce release. And we must prevent errors
								 * of setting to not existing element.
								 */
								element.setSelected(false, false);
								// The button is unpressed here because the page switch below
								// replaces the canvas content. A later release must not act on an
								// element that no longer exists.
								element.setPressed(false, e.getX(), e.getY());
								// important to do before page activation!
								clearState();
								/* switch to next page */
								TPApplet applet = getApplet();
								// After clearState has run, this return leaves no pressed state
								// behind, so the following release does nothing.
								if (applet == null) {
									System.out.println("!!!! Error the parent container is not TPApplet! Aborting!");
									return;
								}
								applet.gotoPage(page);
							}
						}

					}
				} else {
					// Elements that are not BasicRectangleCanvasObject are pressed without any
					// password check.
					pressedElement = element;
					element.setSelected(true, false);
					pressedX = e.getX();
					pressedY = e.getY();
					element.setPressed(true, e.getX(), e.getY());
				}
			}
		}
	}

	/**
	 * @return applet used for page switching support
	 */
	public TPApplet getApplet() {
		return applet;
	}

	/**
	 * We should free created state (selection), redraw and so on
	 */
	public void mouseReleased(MouseEvent e) {
		// A pressed element takes precedence over a pressed handle. Both cannot normally be set,
		// because mousePressed sets only one of them.
		if (pressedElement != null) {
			/*
			 * the pressed element is released whatever its type, as
			 * mousePressed selected and pressed it
			 */
			pressedElement.setSelected(false, false);
			// The press coordinates are used for the release, not the release position.
			pressedElement.setPressed(false, pressedX, pressedY);
		} else if (changeableElement != null) {
			// Simple change-element was pressed and dragged, so release
			/* do only in case we have real BasicRectangle resizeable object */
			if (changeableElement instanceof BasicRectangleCanvasObject)
				changeableElement.barReleased(e.getX(), e.getY());
		}
		// State is always cleared, including when nothing was pressed.
		clearState();
	}

	/**
	 * Currently do nothing
	 */
	public void keyPressed(KeyEvent e) {
	}

	/**
	 * Currently do nothing
	 */
	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Currently do nothing
	 */
	public void keyTyped(KeyEvent keyEvent) {
	}

	public void onHide() {
	}

	public void onShow() {
	}

	/**
	 * Produce activation of this UIToll for use
	 */
	public void inUse() {
		oc.setCursor(Cursor.getDefaultCursor());
	}

	public void outOfUse() {
		oc.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Clear object state: press flag, selection flag, changing flag
	 */
	protected void clearState() {
		pressedElement = null;
		changeableElement = null;
		pressedX = pressedY = 0;
		// Resetting the stamp lets the first drag of the next press through without waiting.
		lastDragTime = 0L;
		if (oc != null)
			oc.setCursor(Cursor.getDefaultCursor());
	}
}
