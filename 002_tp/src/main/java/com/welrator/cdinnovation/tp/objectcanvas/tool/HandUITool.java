/*
 * Turns mouse gestures on an object canvas into editing actions. mousePressed picks one mode from
 * the buttons, the modifiers and what lies under the pointer: a lens with Ctrl and the right
 * button, rubber-band selection, dragging a control point, dragging a handpoint to link two logic
 * elements, moving the selected moveables, or a right-button copy drag. mouseDragged then acts on
 * that mode, and mouseReleased commits it through undo commands, new links, placed clones or
 * selection changes. The instance fields carry the mode from press through drag to release, so the
 * three handlers must arrive in that order. Each release ends in clearState, which readies the
 * tool for the next gesture.
 */
package com.welrator.cdinnovation.tp.objectcanvas.tool;

import com.welrator.cdinnovation.tp.buttons.LogicElement;
import com.welrator.cdinnovation.tp.commands.CommandInvoker;
import com.welrator.cdinnovation.tp.commands.MoveControlPoint;
import com.welrator.cdinnovation.tp.commands.MoveRelative;
import com.welrator.cdinnovation.tp.installer.netbeans.actions.BasicMoveAction;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.MouseEventModifiers;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.lens.LensTool;
import com.welrator.cdinnovation.tp.installer.netbeans.windows.table.EibLinksPanel;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.Changeable;
import com.welrator.cdinnovation.tp.objectcanvas.ControlPoint;
import com.welrator.cdinnovation.tp.objectcanvas.Linker;
import com.welrator.cdinnovation.tp.objectcanvas.Moveable;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.GroupObject;
import com.welrator.eib.EibBusyLinkException;
import com.welrator.eib.EibInvalidLinkException;
import com.welrator.eib.EibNotCompatibleLinkException;
import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.Project;
import com.welrator.eib.VLink;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JViewport;

import org.apache.log4j.Logger;
import org.netbeans.api.project.ui.OpenProjects;

import static java.lang.Math.abs;
import static java.lang.Math.min;

/**
 * One instance keeps gesture state between mouse events, so each press must be matched by a
 * release or a clearState call before the next gesture starts.
 */
public class HandUITool extends CanvasUITool {
    
    protected static final Logger log=Logger.getLogger(HandUITool.class);

    /**
     * Axis lock for Ctrl+Alt moves; DIRECTION_INVALID means no axis has been chosen yet, and in
     * that state the switch in mouseDragged leaves dx and dy unchanged.
     */
    private static final int DIRECTION_INVALID = -1;
    private static final int DIRECTION_HORIZONTAL = 0;
    private static final int DIRECTION_VERTICAL = 1;
    
    /**
     * True once a press has started a gesture that mouseDragged should act on; a right press on
     * anything other than a Moveable leaves it false, so later drag events do nothing.
     */
    private boolean dragging = false;
    /**
     * Snapshot of every selected Moveable, taken at press time rather than just the element under
     * the pointer; null whenever no move or copy drag is under way.
     */
    private Moveable[] draggedMoveableElements = null;
    /**
     * Element that mouseMoved last gave focus, kept so its focus can be removed when the pointer
     * reaches another element or empty space; clearState leaves it alone.
     */
    private CanvasElement focusedElement = null;
    /**
     * Last pointer position that was acted on. Moves and control-point drags update it after each
     * applied step, so dx and dy are step sizes; rubber-band selection never updates it, so it
     * stays the fixed corner.
     */
    private int draggingX = 0, draggingY = 0;
    /**
     * For right-button copy drags, the offset from the top-left corner of the dragged set to the
     * press point; it keeps the outline and the copies at the same distance from the pointer.
     */
    private int dX = 0, dY = 0;
    /**
     * Set only when a drag event has actually moved something, so on release a plain click (no
     * undo command, selection fix-up) can be told apart from a real drag.
     */
    private boolean realDragging = false;
    /**
     * Together with the next two fields, marks a press on a selected changeable's control point,
     * or on a logic element's handpoint, and records which point and element are being dragged.
     */
    private boolean isControlPoint = false;
    private ControlPoint draggedChangepoint = null;
    private Changeable draggedChangeableElement = null;
    /**
     * Kept from a plain left press so that a release without movement can reduce the selection to
     * this element.
     */
    private MouseEvent lastPressedEvent = null;
    private CanvasElement lastPressedElement = null;
    /**
     * Set by a right-button press, both for the Ctrl lens and for copy drags; in a copy drag,
     * mouseDragged only draws an outline and mouseReleased creates the copies.
     */
    private boolean isRightMouse = false;
    /**
     * Set when the move began with only Ctrl and Alt held; it limits the move to one axis at a
     * time.
     */
    private boolean isCtrlAltPressed = false;
    /**
     * The dragged point is a logic element's handpoint, so dragging draws an elastic line and
     * releasing tries to create a link; nothing is moved and no undo command is made.
     */
    private boolean isHandPoint = false;
    
    /**
     * Rubber-band flags: the first is set by a Shift-only left press, the second by a left press
     * where there is neither an element nor a changeable.
     */
    private boolean isShiftOnlyPressed = false;
    private boolean isCtrlOnlyPressed = false;
    private boolean isNoneSelectedButton1 = false;

    /**
     * Axis chosen by the first non-zero Ctrl+Alt step; it can flip later when the other axis holds
     * the larger total.
     */
    private int moveDirection=DIRECTION_INVALID;
    /**
     * Receives the press, drag and release events of Ctrl plus right-button gestures; after each
     * lens event the tool repaints the canvas.
     */
    protected LensTool lt=new LensTool();
    
    /**
     * Creates a new instance of HandUITool
     * @param oc 
     */
    public HandUITool(ObjectCanvas oc) {
        super(oc);
    }
    
    /**
     * True between the first drag event that acted and the next clearState.
     */
    public boolean isRealDragging() {
        return realDragging;
    }
    
    public void inUse() {
        oc.setCursor( Cursor.getDefaultCursor() );
    }    

    public boolean isRightMouse() {
        return isRightMouse;
    }
    
    /**
     * Dispatches on the mode set in mousePressed: lens, control point or handpoint, element move,
     * copy outline, or rubber-band selection. Every drag event repaints the canvas so the visual
     * feedback follows the pointer.
     */
    public void mouseDragged(MouseEvent e) {
        if (isCtrlOnlyPressed && isRightMouse)
        { //Ctrl is pressed and right mouse button is pressed too
            // The lens only gets this path when Ctrl alone was held at press time; the flags are
            // not checked again during the drag.
            lt.mouseDragged(e);//start lens intelligence
            oc.repaint();
        }
        else if ((isShiftOnlyPressed == false && isNoneSelectedButton1 == false)
            || (draggedChangeableElement instanceof Linker)
            || !dragging) {
            // This branch also takes drags of a Linker's point and events with no gesture under
            // way; the rubber-band branch below runs only when a Shift or empty-space press
            // started a drag.
            if (isControlPoint) {
                if(dragging) {

                    // let's prepare a snap on another pin for live linking
                    if (isHandPoint) {
                        //Let's show an elastic band
                        oc.showVolatileLine(draggingX, draggingY, e.getX(), e.getY() );

                        // let' scroll if we reach an edge of the oc
                        if (oc.getParent() != null &&
                                oc.getParent() instanceof JViewport) {
                            JViewport viewport = (JViewport)oc.getParent();

                            // have the viewport use my cursor location,
                            //  adjusted by the viewport's current position
                            // I used 10 for the width/height in this example
                            viewport.scrollRectToVisible(new Rectangle(e.getX()-(int)viewport.getViewRect().getX(),
                                    e.getY()-(int)viewport.getViewRect().getY(),
                                    10, 10));
                        }

                        //Let's check if we're on a logic element
                        Changeable obj = oc.getChangeableAt(e.getX(), e.getY());
                        // While a link is being drawn, shows the target handpoint's cursor as a
                        // hint that releasing here will connect; the return keeps the move cursor
                        // from overwriting it.
                        if (obj != null && obj instanceof LogicElement) {
                            LogicElement element = (LogicElement) obj;
                            ControlPoint cp = element.getHandpointTouched(e.getX(), e.getY());
                            if (cp != null && cp.isVisible() == true) {
                                oc.setCursor(cp.getMouseCursor());
                                return; // ===========> exit
                            }
                        }
                        //Otherwise let's go back to a standard move
                        oc.setCursor( Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR) );

                    } else {
                        // Marks the drag as real so that mouseReleased stores the MoveControlPoint
                        // command and snaps the element to the grid.
                        realDragging = true;
                        //Let's change cursor in function of control point position
                        if (draggedChangepoint != null) {
                            oc.setCursor(draggedChangepoint.getMouseCursor());
                        } else {
                            oc.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                        }

                        // Step since the last event. For example, with the last point at (100,50)
                        // and the pointer at (104,47), the changepoint moves by (4,-3) and
                        // (104,47) becomes the new reference.
                        int dx = e.getX() - draggingX;
                        int dy = e.getY() - draggingY;

                        draggedChangeableElement.moveChangepoint(draggedChangepoint, dx, dy);
                        draggingX = e.getX();
                        draggingY = e.getY();

                        // let's scroll if we reach an edge of the oc
                        if (oc.getParent() != null &&
                                oc.getParent() instanceof JViewport) {
                            JViewport viewport = (JViewport) oc.getParent();

                            // have the viewport use my cursor location,
                            //  adjusted by the viewport's current position
                            // I used 10 for the width/height in this example
                            viewport.scrollRectToVisible(new Rectangle(e.getX() - (int) viewport.getViewRect().getX(),
                                    e.getY() - (int) viewport.getViewRect().getY(),
                                    10, 10));
                        }
                    }
                    oc.repaint();
                }
            } else if (dragging) {
                // Set before the right-button early return as well, so a copy drag that moved
                // counts as real and its copies are made on release.
                realDragging = true;

                oc.setCursor( Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR) );

                int dx = e.getX() - draggingX;
                int dy = e.getY() - draggingY;

                // A right-button drag moves nothing and draws only a rounded outline of the
                // bounding box. Its corner is the pointer minus dX,dY: a press at (130,90) on a
                // set whose corner is (100,80) gives an offset of (30,10), and the pointer at
                // (200,150) puts the outline at (170,140).
                if (isRightMouse) {
                    Rectangle r = BasicMoveAction.getBoundingBox(draggedMoveableElements);
  
                    oc.showVolatileRoundRect(e.getX()-dX, e.getY()-dY,
                                             e.getX()-dX+(int)r.getWidth(), e.getY()-dY+(int)r.getHeight(),
                                             20);

                    oc.repaint();

                    return; // =================>>
                }
                
                // hold changing of the X and Y coordinates while Ctrl-Alt was released
                //  and the object (element) was moved
                if(isCtrlAltPressed) {
                    // Running totals since the Ctrl+Alt press (zeroed there). The first non-zero
                    // step picks the axis, and vertical wins when both steps are non-zero.
                    ctrlAltDragBeginDx += dx;
                    ctrlAltDragBeginDy += dy;
                    if(moveDirection == DIRECTION_INVALID) { //first movement of the object
                        if(abs(dy) >= 1) //dY != 0
                            moveDirection = DIRECTION_VERTICAL;
                        else
                            if(abs(dx) >= 1) //dX != 0
                                moveDirection = DIRECTION_HORIZONTAL;
                    }
                }
                // Keeps only the component along the current axis. When the other total becomes at
                // least as large, the axis flips and the step is corrected so that the element
                // ends up on the new axis at its full total. For example, horizontal with totals
                // (2,0) already applied and a new step (1,5) gives totals (3,5): the axis flips to
                // vertical and the step becomes (-2,5), which undoes the 2 horizontal and gives 5
                // vertical.
                switch(moveDirection) {
                    case DIRECTION_HORIZONTAL:
                        if(abs(ctrlAltDragBeginDx) > abs(ctrlAltDragBeginDy))
                            dy = 0; //Y coordinate hold (horizontal movement only)
                        else {
                            moveDirection = DIRECTION_VERTICAL;
                            dx = dx - ctrlAltDragBeginDx;
                            dy = ctrlAltDragBeginDy;
                            break;
                        }
                        break;
                    case DIRECTION_VERTICAL:
                        if(abs(ctrlAltDragBeginDy) > abs(ctrlAltDragBeginDx))
                            dx = 0; //X coordinate hold (vertical movement only)
                        else {
                            moveDirection = DIRECTION_HORIZONTAL;
                            dy = dy - ctrlAltDragBeginDy;
                            dx = ctrlAltDragBeginDx;
                        }
                        break;
                }
                
                // test if all objects can move
                boolean canMoveAll = true;
                
                // All or nothing: if any element refuses the step, or the only dragged element is
                // a Linker, the event is dropped. draggingX/Y are not updated then, so the next
                // step also carries this one's offset.
                for (int i = 0; i < draggedMoveableElements.length; i++) {
                    Moveable moveable = draggedMoveableElements[i];

                    if (moveable.canMove(dx, dy) == false ||
                        (moveable instanceof Linker && draggedMoveableElements.length == 1)) {
                        canMoveAll = false;
                        break;
                    }
                }
                if (canMoveAll == false)
                    return;
                
                for (int i = 0; i < draggedMoveableElements.length; i++) {
                    Moveable moveable = draggedMoveableElements[i];
                    moveable.move(dx, dy);
                }

                // Updated only after a step has been applied, which keeps the element in line with
                // the pointer even after rejected steps.
                draggingX = e.getX();
                draggingY = e.getY();

                // let' scroll if we reach an edge of the oc
                if (oc.getParent() != null &&
                    oc.getParent() instanceof JViewport) {
                    JViewport viewport = (JViewport)oc.getParent();

                    // have the viewport use my cursor location,
                    //  adjusted by the viewport's current position
                    // I used 10 for the width/height in this example
                    viewport.scrollRectToVisible(new Rectangle(e.getX()-(int)viewport.getViewRect().getX(),
                                                               e.getY()-(int)viewport.getViewRect().getY(),
                                                               10, 10));
                }

                oc.repaint();
            }
        } else if(((isShiftOnlyPressed) && ((e.getModifiers() & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK))
                    || isNoneSelectedButton1) { 
            
            // Reached when the press set the Shift flag and Shift is still held in this event, or
            // when the press was on empty space; releasing Shift during a Shift drag stops the
            // selection from updating.
            oc.setCursor( Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR) );

            // find the elements in this selection
            Object[] arrayOfElements = oc.getContainedMovable(new Rectangle(min(draggingX, e.getX()),
                                                                            min(draggingY, e.getY()),
                                                                            abs(e.getX()-draggingX),
                                                                            abs(e.getY()-draggingY)));
                
            
            // The selection is rebuilt on every event, so elements that leave the rectangle become
            // unselected again.
            oc.deselectAllElements();
            
            //and now select all
            if(arrayOfElements.length != 0){
                for (int idx=0; idx<arrayOfElements.length; idx++) {
                    CanvasElement canvasElement = ((CanvasElement)arrayOfElements[idx]);
                    canvasElement.setSelected(true, true);
                }
            }
            // let' scroll if we reach an edge of the oc
            if (oc.getParent() != null &&
                oc.getParent() instanceof JViewport) {
                JViewport viewport = (JViewport)oc.getParent();

                // have the viewport use my cursor location,
                //  adjusted by the viewport's current position
                // I used 10 for the width/height in this example
                viewport.scrollRectToVisible(new Rectangle(e.getX()-(int)viewport.getViewRect().getX(),
                                                           e.getY()-(int)viewport.getViewRect().getY(),
                                                           10, 10));
            }
            // The outline always runs from the fixed press corner to the current pointer.
            oc.showVolatileRoundRect(draggingX, draggingY, e.getX(), e.getY(), 20);
        }
    }

    
    /**
     * Hover feedback only, with no gesture state changed. The order of checks is a visible
     * handpoint, then a changepoint (either one sets the cursor and stops), then focus
     * highlighting and a cursor for the element under the pointer.
     */
    public void mouseMoved(MouseEvent e) {
        // Changepoint handling
        Changeable obj = oc.getChangeableAt(e.getX(), e.getY());
        if (obj != null) {
            // check if there is a handpoint under cursor
            if (obj instanceof LogicElement) {
                LogicElement element = (LogicElement) obj;
                ControlPoint cp = element.getHandpointTouched(e.getX(), e.getY());
                if (cp != null && cp.isVisible() == true) {
                    oc.setCursor(cp.getMouseCursor());
                    return; // ===========> exit
                }
            }

            // check if there is a changepoint under cursor
            ControlPoint cp = obj.whatChangepointTouched(e.getX(), e.getY());
            if (cp != null && cp.isVisible() == true) {
                oc.setCursor(cp.getMouseCursor());
                return; // ===========> exit
            }
        }

        // At most one element is kept in focus: a new element takes focus from the one stored in
        // focusedElement, with a repaint for each change.
        CanvasElement element = oc.findElementAt(e.getX(), e.getY());
        if (element != null) {
            if (focusedElement != null && !element.equals(focusedElement) && focusedElement.isInFocus()) {
                focusedElement.setInFocus(false);
                focusedElement.invalidate();
                oc.repaint();
            }
            if (element.isInFocus() == false) {
                element.setInFocus(true);
                focusedElement = element;
                focusedElement.invalidate();
                oc.repaint();
            }
            // Moveable or unselected elements get the hand cursor; a selected non-moveable element
            // gets the default cursor.
            if (element instanceof Moveable) {
                oc.setCursor( Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) );
            } else if (element.getSelected() == false) {
                oc.setCursor( Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) );
            } else {
                oc.setCursor( Cursor.getDefaultCursor() );
            }
        } else {
            // Same cursor as the default one; pointing at empty space also removes focus from the
            // last focused element.
            oc.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

            if (focusedElement != null && focusedElement.isInFocus() == true) {
                focusedElement.setInFocus(false);
                focusedElement.invalidate();
                oc.repaint();
            }
        }
    }

    
    /**
     * Chooses the gesture mode. The branches are tested in order and the first match wins: lens,
     * rubber band, point of a selected changeable, handpoint of an unselected logic element, plain
     * left press, right press.
     */
    public void mousePressed(MouseEvent e)
    {
        MouseEventModifiers m = new MouseEventModifiers(e);
        
        // Ctrl+RMB: lens tool
        if(m.isCtrlOnly() && m.isButton3()) { //Ctrl but no Alt - Ctrl+Alt used for movement
            isCtrlOnlyPressed = true;
            isRightMouse = true;
            lt.mousePressed(e);//start Lens intelligence (Ctrl+RightMouseButton)
            oc.repaint();
            return;
        }

        CanvasElement canvasElement = oc.findElementAt(e.getX(), e.getY());
        
        
        // The element lookup and the changeable lookup at the press point together decide between
        // rubber band, control point and plain selection.
        Changeable changeableElement = oc.getChangeableAt(e.getX(), e.getY());
        // The rubber band starts on a left press with only Shift held, or on a left press where
        // neither an element nor a changeable was found.
        if ( m.isButton1() && (m.isShiftOnly() || (canvasElement == null && changeableElement == null) ) ) {
            //Shift quand on clic bouton gauche
            if ( m.isShiftOnly() ) {
                isShiftOnlyPressed = true;
            } else {
                isNoneSelectedButton1 = true;
            }
            
            draggingX = e.getX();
            draggingY = e.getY();
            dragging = true;
            // finish the editing if double click
            if ((e.getClickCount() >= 2)&&(m.noneModifiers())) {
                NetbeansUtil.updatePropertySheet(true);
            }
            // The rubber band replaces the current selection instead of adding to it.
            oc.deselectAllElements();
            oc.repaint();
            
        } else
        // changepoint handling
        if ( m.isButton1() && changeableElement != null &&
             ((CanvasElement)changeableElement).getSelected()) {
            // On a selected changeable, a changepoint is preferred; only when none is touched and
            // the element is a LogicElement does the handpoint become the dragged point, which
            // turns the drag into link drawing.
            isControlPoint = true;
            realDragging = false;
            draggedChangeableElement = changeableElement;
            draggedChangepoint = changeableElement.whatChangepointTouched(e.getX(),e.getY());
            if (draggedChangepoint == null &&
                changeableElement instanceof LogicElement) {
                LogicElement element = (LogicElement)changeableElement;
                draggedChangepoint = element.getHandpointTouched(e.getX(), e.getY());
                isHandPoint = true;
            }
            draggingX = e.getX();
            draggingY = e.getY();
            if (isHandPoint == false)
                changeableElement.beginToMoveChangepoint(draggedChangepoint, e.getX(), e.getY());
            dragging = true;

            //we're going to move a control point so create a command instance to be ready for undo/redo
            if ( isHandPoint == false ) {
                // The undo command starts at the press point; mouseReleased fills in the end point
                // and stores it only when the drag was real.
                CommandInvoker.getInstance(oc).setCurrentCommand(
                    new MoveControlPoint(draggedChangepoint, draggedChangeableElement, draggingX, draggingY, oc) );
            }
        } else if ( m.isButton1() && changeableElement != null
                    && changeableElement instanceof LogicElement
                    && changeableElement.whatChangepointTouched( e.getX(), e.getY() ) == null
            ) {
            // An unselected logic element with no changepoint under the pointer: starts link
            // drawing from its handpoint without changing the selection.
            isControlPoint = true;
            realDragging = false;
            isHandPoint = true;
            draggedChangeableElement = changeableElement;
            draggedChangepoint = ((LogicElement)changeableElement).getHandpointTouched(e.getX(), e.getY());
            draggingX = e.getX();
            draggingY = e.getY();
            dragging = true;
        } else if ( m.isButton1() ) {

            //finish the editing if double click
            if ( e.getClickCount() >= 2 ) {
                NetbeansUtil.updatePropertySheet(true);
                return; // ============= > EXIT
            }

            // Kept so that mouseReleased can reduce a multi-selection to this element when the
            // press turns out to be a plain click.
            lastPressedEvent = e;

            //see if there is an element touched
            CanvasElement element = oc.findElementAt(e.getX(), e.getY());

            //if we are NOT control clicking and the canvasElement
            //is NOT selected, then deselect all elements before beginning to move
            if ( (element == null || element.getSelected() == false) && !m.isCtrlOnly()) {
                oc.deselectAllElements();
            }

            if (element != null) {
                lastPressedElement = element;
                //if the element is already selected and Ctrl is pressed, Ctrl-unselect!
                if (element.getSelected() && m.isCtrlOnly()) {
                    element.setSelected(false, false);
                } else {    //Otherwise simply select the element
                    if (element.getSelected() == false) {
                        element.setSelected(true, true);
                    }
                }
                element.invalidate();
            } else {
                lastPressedElement = null;
            }

            // Only Moveable elements start a move; pressing a non-moveable changes the selection
            // only.
            if (element instanceof Moveable)    //In a first time, we want to
            // enable to move elements
            // interfaces extending Moveable
            {
                // the flag of the CtrlAlt pressing means
                //  that an object (element) was moved with pressed Ctrl
                //  and Alt buttons from the beginning of another movement 
                if(m.isCtrlAltOnly()) {
                    // Zeroes the totals used by the axis lock in mouseDragged.
                    isCtrlAltPressed = true;
                    ctrlAltDragBeginDx = ctrlAltDragBeginDy = 0;
                }
                
                ArrayList moveables= new ArrayList();
                LinkedList elemensts=oc.getSelectedElements();
                
                for (int i=0; i<elemensts.size(); i++) {
                    Object o=elemensts.get(i);
                    if (o instanceof Moveable)
                        moveables.add(o);
                }
                
                // Takes every selected Moveable, not just the pressed one, so a group moves
                // together.
                draggedMoveableElements = (Moveable[])moveables.toArray(new Moveable[moveables.size()]);

                draggingX = e.getX();
                draggingY = e.getY();
                dragging = true;
                realDragging = false;

            //we're going to move an element so create a command instance to be ready for undo/redo
                CommandInvoker.getInstance(oc).setCurrentCommand(
                    new MoveRelative(oc, draggedMoveableElements,e.getX(),e.getY()) );
            }

            oc.repaint();
        } else if ( m.isButton3() ) {
            //see if there is an element touched
            CanvasElement element = oc.findElementAt(e.getX(), e.getY());

            // Logic elements and linkers cannot be copy dragged, so the press ends the gesture at
            // once.
            if (element instanceof LogicElement ||
                element instanceof Linker) {
                clearState();
                return; // exit =================>>
            }
            
            // Set even when the press missed every Moveable; dragging then stays false and the
            // following drag and release do nothing else.
            isRightMouse = true;
            
            if (element !=null && element instanceof Moveable) //we can drag only Moveable's
            {
                // Right-pressing an unselected moveable makes it the only selected element, so
                // just it gets copied.
                if (element.getSelected() == false) {
                    oc.deselectAllElements();
                    element.setSelected(true, true);
                    oc.repaint();
                }
                
                ArrayList moveables= new ArrayList();
                LinkedList elemensts=oc.getSelectedElements();
                
                for (int i=0; i<elemensts.size(); i++) {
                    Object o=elemensts.get(i);
                    if (o instanceof Moveable)
                        moveables.add(o);
                }
            
                draggedMoveableElements = (Moveable[])moveables.toArray(new Moveable[moveables.size()]);
                // Finds the smallest x and the smallest y across the set, which may come from
                // different elements, then turns them into the press offset. For example, elements
                // at (100,80) and (140,60) with a press at (130,90) give a corner of (100,60) and
                // an offset of (30,30).
                dX = Integer.MAX_VALUE;
                dY = Integer.MAX_VALUE;
                for (int i = 0; i < draggedMoveableElements.length; i++) {
                    Moveable moveable = draggedMoveableElements[i];
                    // Marks each element as dragged; mouseReleased clears the mark.
                    moveable.setDragged(true);
                  // Look for upper/left corner
                    if (dX >= moveable.getX()) {
                        dX = moveable.getX();
                    }
                    if (dY >= moveable.getY()) {
                        dY = moveable.getY();
                    }
                }
                // Calculate difference between upper/left corner & mouse
                dX = e.getX() - dX;
                dY = e.getY() - dY;
                
                dragging = true;
                realDragging = false;
                
            } //we can drag only Moveable's
        }
    }
    
    
    /**
     * Commits the gesture: lens release, link creation or control-point move, then move or copy of
     * the moveables, or the click selection fix-up. Every path ends in clearState, either at the
     * bottom or just before an early return.
     */
    public void mouseReleased(MouseEvent e) {
        if (isCtrlOnlyPressed && isRightMouse)
        //Ctrl is pressed and right mouse button is released
        // worked intelligence has to be applied 
        {
            // The lens does its work on release; the shared clearState at the end then resets the
            // flags.
            lt.mouseReleased(e);//start LensTool intelligence
        } else if (isControlPoint) {
            if(dragging) {
                // A link is attempted only when the pointer is released over a visible handpoint
                // of a logic element; anywhere else the drag ends silently at clearState.
                if (isHandPoint) {
                    //Let's check if we're on a logic element
                    Changeable obj = oc.getChangeableAt(e.getX(), e.getY());

                    if (obj != null && obj instanceof LogicElement) {
                        LogicElement element = (LogicElement) obj;

                        ControlPoint cp = element.getHandpointTouched(e.getX(), e.getY());
                        if (cp != null && cp.isVisible() == true) {
                            LogicElement srcElement = (LogicElement)draggedChangeableElement;

                            // Maps both visual points to their device IO definitions, so the link
                            // direction can be worked out in terms of producer and consumer.
                            EibVirtualDevice.IODef destintion = element.getPeerIOdef(cp);
                            EibVirtualDevice.IODef source = srcElement.getPeerIOdef(draggedChangepoint);

                            Project project = element.getProject();
                            EibVirtualDevice.IODef producer = null;
                            EibVirtualDevice.IODef consumer = null;

                            // A producer dropped on a consumer keeps the source as producer; a
                            // consumer dropped on a producer swaps the roles. If the element-level
                            // test passes but the IO definition does not agree, producer and
                            // consumer stay null and the "Invalid State" message is shown.
                            if (srcElement.isProducer(draggedChangepoint) && element.isConsumer(cp)) {
                                if (destintion.isConsumer()) {
                                    // create a producer <-> consumer link
                                    log.info("Creating producer<->consumer link");

                                    producer = source;
                                    consumer = destintion;
                                }
                            } else
                            if (srcElement.isConsumer(draggedChangepoint) && element.isProducer(cp)) {
                                if (destintion.isProducer()) {
                                    // create a consumer <-> producer link
                                    log.info("Creating consumer<->producer link");
                                    producer = destintion;
                                    consumer = source;
                                }
                            } else {
                                //source invalide ou cible invalide
                                NetbeansUtil.showInformationDialog("Invalid Source and Target. Entry Ignored !!!");
                                clearState();
                                return; // ======================= EXIT
                            }

                            // sanitycheck
                            if (producer != null && consumer != null) {
                                // Refuses a second link between the same producer and consumer.
                                Iterator links = project.getVLinks(producer, consumer);
                                if(links.hasNext()) {
                                    NetbeansUtil.showInformationDialog("Link already present. Entry Ignored !!!");
                                    clearState();
                                    return; // ======================= EXIT
                                }
                                try {
                                    // The project link is built from the device id and IO id of
                                    // each end and tagged with the links panel context. The visual
                                    // link is added only after the project accepted it, and then
                                    // the project is marked changed.
                                    VLink link = new VLink(producer.getVirtualDevice().getId(), producer.getId(),
                                    consumer.getVirtualDevice().getId(), consumer.getId());
                                    link.setUserContext( EibLinksPanel.PROPERTY_CONTEXT );
                                    project.addVLink(link);
                                    srcElement.addLink(element, link.getId(), draggedChangepoint, cp);
                                    oc.getTPProject().setEibProjectChanged(true);
                                    // on reset la propertypanel
                                    NetbeansUtil.updatePropertySheet(false);
                                } catch (EibInvalidLinkException eile) {
                                    NetbeansUtil.showInformationDialog("Cannot create link:\n" + eile.getMessage());
                                } catch (EibBusyLinkException eble) {
                                    NetbeansUtil.showInformationDialog("Cannot create link:\n" + eble.getMessage());
                                } catch (EibNotCompatibleLinkException encle) {
                                    NetbeansUtil.showInformationDialog("Cannot create link:\n" + encle.getMessage());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    NetbeansUtil.showInformationDialog("Error creating link please see the error log !!!");
                                }
                            } else {
                                // destination invalide
                                NetbeansUtil.showInformationDialog("Invalid State !!!");
                            }

                            clearState();
                            return; // ============> EXIT
                        }
                    }
                } else {
                    // Called even when the pointer never moved, to pair with
                    // beginToMoveChangepoint from the press.
                    draggedChangeableElement.endToMoveChangepoint(draggedChangepoint, e.getX(), e.getY());

                    if (realDragging == true) {
                        // The current command is expected to be the MoveControlPoint set at press
                        // time; it gets the release point and is stored for undo.
                        MoveControlPoint com1 = (MoveControlPoint) CommandInvoker.getInstance(oc).getCurrentCommand();
                        if (com1 != null) {
                            com1.setEnddX(e.getX());
                            com1.setEnddY(e.getY());
                            //Store the command to be ready for undo/redo
                            CommandInvoker.getInstance(oc).storeCurrentCommand();
                        } else {
                            log.error("BUG! MoveControlPoint command is null! Cannot create undo/redo command!");
                        }

                        // Snap control point if we're dealing with
                        // a moveable (LogicElement or ControlElement)
                        if (oc.getSnapToGrid() && draggedChangeableElement instanceof Moveable) {
                            oc.snapToGrid((Moveable) draggedChangeableElement);
                        }
                    }
                }
            }
        } else {
            // Clears the dragged mark and snaps every element of the snapshot, after plain clicks
            // and copy drags as well as moves.
            if(draggedMoveableElements != null)
                for (int i = 0; i < draggedMoveableElements.length; i++) {
                    Moveable moveable = draggedMoveableElements[i];
                    moveable.setDragged(false);

                    // Snap to grid if it's the case
                    if (oc.getSnapToGrid()) {
                        oc.snapToGrid(moveable);
                    }
                }

            if (dragging) {
                oc.setCursor( Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) );
                
                if(realDragging) {
                    if (isRightMouse) {
                        // The copy drag replaces the selection with the copies made below.
                        oc.hideVolatileRoundRect();

                        oc.deselectAllElements();

                        // Look for upper/left corner
                        int topX = Integer.MAX_VALUE;
                        // Recomputes the group's top-left corner, which together with dX,dY from
                        // the press places every copy.
                        int topY = Integer.MAX_VALUE;
                        for (int j = 0; j < draggedMoveableElements.length; j++) {
                            Moveable draggedMoveableElement = draggedMoveableElements[j];
                            if (topX >= draggedMoveableElement.getX()) {
                                topX = draggedMoveableElement.getX();
                            }
                            if (topY >= draggedMoveableElement.getY()) {
                                topY = draggedMoveableElement.getY();
                            }
                        }
                        
                        for (int j = 0; j < draggedMoveableElements.length; j++) {

                            Moveable draggedMoveableElement = draggedMoveableElements[j];
                            //just a sanity check
                            if (draggedMoveableElement instanceof LogicElement) {
                                clearState();
                                return;
                            }
                
                            try {
                                // Images are copied to the canvas before cloning an element that
                                // is not a main project object.
                                if( ((CanvasElement)draggedMoveableElement).isMainProjectObject()==false)
                                    oc.copyImages((CanvasElement)draggedMoveableElement);
                        
                                CanvasElement newElement = (CanvasElement)((CanvasElement)draggedMoveableElement).
                                                                clone(oc.getTPProject().getEibProject());
                                if (newElement != null) {
                                    newElement.setCanvas(oc);

                                    // Each copy keeps its offset from the group corner. For
                                    // example, a corner at (100,80), an element at (140,95), an
                                    // offset of (30,10) and a release at (300,200) give a copy at
                                    // (310,205).
                                    int copyX = e.getX() + (draggedMoveableElement.getX() - topX) - dX;
                                    int copyY = e.getY() + (draggedMoveableElement.getY() - topY) - dY;

                                    // Groups are placed with moveTo; other elements get their
                                    // coordinates set directly.
                                    if (newElement instanceof GroupObject) {
                                        ((GroupObject)newElement).moveTo(copyX, copyY);
                                    } else {
                                        newElement.setX(copyX);
                                        newElement.setY(copyY);
                                    }

                                    oc.add(newElement);
                                    newElement.setSelected(true, true);

                                    // Marks both the main project and the canvas as modified so
                                    // the change can be saved.
                                    TPProject main = (TPProject)OpenProjects.getDefault().getMainProject();
                                    if (main != null) {
                                        main.setEibProjectChanged(true);
                                    }

                                    // Make the canvas dirty so the save command will be
                                    // enabled
                                    CommandInvoker ci = CommandInvoker.getInstance(oc);
                                    if (ci != null) {
                                        ci.setModified(true);
                                    }
                                    oc.setModified(true);
                                }

                            } catch(CloneNotSupportedException cnse) {
                                //que faire la il faut afficher un message a l'utilisateur
                            }
                        }
                    } else {
                        // The current command is expected to be the MoveRelative created at press
                        // time; it gets the release point and is stored for undo.
                        MoveRelative com1 = (MoveRelative) CommandInvoker.getInstance(oc).getCurrentCommand();
                        if (com1 != null) {
                            com1.setEnddX(e.getX());
                            com1.setEnddY(e.getY());
                            CommandInvoker.getInstance(oc).storeCurrentCommand();
                        } else {
                            log.error("BUG! MoveRelative command is null! Cannot create undo/redo command!");
                        }
                    }
                    
                } else {
                    
                    // A plain click without Ctrl on one element of a group reduces the selection
                    // to that element. For example, with three elements selected, the press keeps
                    // all three so they could be dragged, and this release deselects them and
                    // reselects only the pressed one.
                    if(lastPressedEvent != null && //sometimes it is null
                         (lastPressedEvent.getModifiers() & InputEvent.CTRL_MASK) == 0) {
                        
                        //if we already have several selected elements,
                        //clear all before selecting the pressed one
                        if (oc.getSelectedElements().size() > 1)
                            {
                            oc.deselectAllElements();
                            }
                        if (lastPressedElement != null &&
                            //if the last pressed element was not selected
                            //before deselection, restore selection
                            lastPressedElement.getSelected() == false) {
                            lastPressedElement.setSelected(true, true);
                        }
                    }
                }
            }
        }
        
        clearState();
    }
    
    /**
     * Resets the per-gesture fields. focusedElement belongs to hover tracking and is kept; the
     * Ctrl+Alt totals are kept too and are zeroed by the next Ctrl+Alt press. Also removes any
     * elastic line or outline still shown.
     */
    public void clearState() {
        draggedChangeableElement = null;
        draggedChangepoint = null;
        dragging = false;
        draggingX = 0;
        draggingY = 0;
        dX = 0;
        dY = 0;
        realDragging = false;
        lastPressedElement = null;
        lastPressedEvent = null;
        draggedMoveableElements = null;
        isRightMouse = false;
        isControlPoint = false;
        isCtrlAltPressed = false;
        isCtrlOnlyPressed = false;
        isShiftOnlyPressed = false;
        isNoneSelectedButton1 = false;
        isHandPoint = false;
        moveDirection = DIRECTION_INVALID;
        if ( oc != null ) {
            oc.hideVolatileLine();
            oc.hideVolatileRoundRect();
            oc.repaint();
        }
    }
    
    
    public void outOfUse() {
        oc.setCursor( Cursor.getDefaultCursor() );
    }

    /**
     * Total step since the Ctrl+Alt press on each axis, used by the axis lock in mouseDragged to
     * decide when to flip and how to correct the step.
     */
    private int ctrlAltDragBeginDx = 0;
    private int ctrlAltDragBeginDy = 0;
    
}
