/*
 * Groups several canvas elements into one selectable element that moves, resizes and paints them
 * as a unit. The constructor fits the group to the bounding box of its Moveable children.
 * initElementDimensions then records each Changeable child's position and size as fractions of the
 * group, and initControlPoints places eight resize handles in group-local coordinates. A handle
 * drag arrives in moveChangepoint, which rescales every Changeable child by those fractions,
 * carrying fractional pixels in per-child accumulators, and then resizes the group through
 * setBounds. move clamps an offset so the group stays on the canvas and shifts each Moveable child
 * by the same clamped amount, while paint draws an optional dashed border and then each child at
 * its offset within the group.
 */
package com.welrator.cdinnovation.tp.objectcanvas.object;

import com.welrator.cdinnovation.tp.buttons.PageFlipButton;
import com.welrator.cdinnovation.tp.installer.netbeans.actions.BasicMoveAction;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.Changeable;
import com.welrator.cdinnovation.tp.objectcanvas.ControlPoint;
import com.welrator.cdinnovation.tp.objectcanvas.Moveable;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.PropertyProvider;
import com.welrator.cdinnovation.tp.objectcanvas.Touchable;
import com.welrator.cdinnovation.tp.resources.ExtResources;
import com.welrator.eib.ui.HndState;
import com.welrator.eib.ui.UIFactoryIface;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * Implements Touchable, Changeable, Moveable and PropertyProvider itself, so the canvas can handle
 * a whole group like a single element. Of its own fields only borderVisible, dragged and elements
 * are serialized; the handles and per-child ratios are transient and must be rebuilt with
 * initControlPoints and initElementDimensions before handles are painted or dragged.
 */
public class GroupObject extends CanvasElement implements Touchable, Changeable, Moveable, Serializable, PropertyProvider {
    private static final long serialVersionUID = -2487323919784770848L;
    
    private static final Logger log = Logger.getLogger(GroupObject.class);
    
    /**
     * Set true by the constructor; paint draws the dashed outline only while this flag, selected
     * and not standalone all hold.
     */
    protected boolean borderVisible = true;
    /**
     * Only stored and returned through getDragged and setDragged; no other method here reads it.
     */
    protected boolean dragged = false;
        
    /**
     * Handle positions are relative to the group's top-left corner, not the canvas;
     * whatChangepointTouched converts touch points before testing them.
     */
    protected transient ControlPoint topLeftCtrlPoint;
    protected transient ControlPoint bottomLeftCtrlPoint;
    protected transient ControlPoint topRightCtrlPoint;
    protected transient ControlPoint bottomRightCtrlPoint;
    
    protected transient ControlPoint middleTopCtrlPoint;
    protected transient ControlPoint middleBottomCtrlPoint;
    
    protected transient ControlPoint middleLeftCtrlPoint;
    protected transient ControlPoint middleRightCtrlPoint;
        
    /**
     * Holds the eight handles in creation order, corners first and then edge midpoints;
     * whatChangepointTouched returns the first match, so where handles overlap on a tiny group a
     * corner wins. Empty when built for standalone use.
     */
    protected transient LinkedList controlPointsList;

    /**
     * Children in group order; the same index addresses their entry in elementsDimensions.
     */
    protected CanvasElement[] elements;

    /**
     * Parallel to elements, one entry per child including non-Changeable ones, so indices stay
     * aligned; each entry also keeps the fractional remainders that moveChangepoint carries
     * between calls.
     */
    protected transient GroupedElementDimensions[] elementsDimensions;

    
    /**
     * Keeps the given array reference and fits the group to the box of its Moveable children.
     * initElementDimensions must come after x, y, width and height are set, because it divides by
     * them.
     */
    public GroupObject(String text, CanvasElement[] elements) {
        super(text);
        this.elements = elements;
        //now adjust grouped object boundaries to occupy the whole available space; and calculate factors
        ArrayList moveables = new ArrayList(elements.length);
        // Children that are not Moveable stay in the group but do not widen its box.
        for (int i=0; i<elements.length; i++) {
            CanvasElement element = elements[i];
            if (element instanceof Moveable) {
                moveables.add((Moveable)element);
            }
        }
        Rectangle r = BasicMoveAction.getBoundingBox((Moveable[])moveables.toArray(new Moveable[moveables.size()]));
        moveables.clear();
        log.info("Creating group element with "+r);
        x = r.x;
        y = r.y;
        width = r.width;
        height = r.height;
        initElementDimensions();
        initControlPoints(false);
        setBorderVisible(true);
    }
    /**
     * For a group at (0,0) sized 200 by 100 and a child at (50,20) sized 100 by 50, the entry gets
     * 0.25 and 0.2 for the offsets and 0.5 and 0.5 for the size. The double casts avoid integer
     * truncation; a zero group width or height gives infinite or NaN ratios rather than an
     * exception.
     */
    public void initElementDimensions() {
        ArrayList elDimensions = new ArrayList(elements.length);
        for (int i = 0; i < elements.length; i++) {
            CanvasElement element = elements[i];
            if (element instanceof Changeable) {            
                Rectangle elBounds = ((Changeable)elements[i]).getBounds();
                elDimensions.add(new GroupedElementDimensions(
                        (double)(elBounds.x - x)/(double)width,
                        (double)(elBounds.y - y)/(double)height,
                        (double)elBounds.width/(double)width,
                        (double)elBounds.height/(double)height                        
                ));
                // Raises the group's minimum so no child is squeezed below its own minimum: a
                // child 50 wide in a 200-wide group with a minimum of 10 needs the group to stay
                // at least 10*200/50 = 40 wide. The minimum is only raised here, and zero-sized
                // children are skipped to avoid dividing by zero.
                if (elBounds.width > 0 && element.getMinWidth() * width / elBounds.width > minWidth) {
                    minWidth = element.getMinWidth() * width / elBounds.width;
                }
                if (elBounds.height > 0 && element.getMinHeight() * height / elBounds.height > minHeight) {
                    minHeight = element.getMinHeight() * height / elBounds.height;
                }
            } else {
                // All-zero placeholder keeps this array aligned with elements; moveChangepoint
                // skips these children anyway.
                elDimensions.add(new GroupedElementDimensions(0,0,0,0));
            }
        }
        elementsDimensions = (GroupedElementDimensions[])elDimensions.toArray(new GroupedElementDimensions[elDimensions.size()]);
    }
    /**
     * Always replaces the list, so earlier handles are dropped from it; with standalone true the
     * list stays empty and no handles are created.
     */
    public void initControlPoints(boolean standalone) {
        controlPointsList = new LinkedList();
        if (standalone) {
            return;
        }
        // Each handle gets the resize cursor for its compass direction; coordinates are
        // group-local, so for a 200 by 100 group middleRight sits at (200,50).
        topLeftCtrlPoint = new ControlPoint(new Point(0, 0), new Cursor(Cursor.NW_RESIZE_CURSOR));
        controlPointsList.add(topLeftCtrlPoint);
        topRightCtrlPoint = new ControlPoint(new Point(width, 0), new Cursor(Cursor.NE_RESIZE_CURSOR));
        controlPointsList.add(topRightCtrlPoint);
        bottomRightCtrlPoint = new ControlPoint(new Point(width, height), new Cursor(Cursor.SE_RESIZE_CURSOR));
        controlPointsList.add(bottomRightCtrlPoint);
        bottomLeftCtrlPoint = new ControlPoint(new Point(0, height), new Cursor(Cursor.SW_RESIZE_CURSOR));
        controlPointsList.add(bottomLeftCtrlPoint);
        middleTopCtrlPoint = new ControlPoint(new Point(width/2, 0), new Cursor(Cursor.N_RESIZE_CURSOR));
        controlPointsList.add(middleTopCtrlPoint);
        middleBottomCtrlPoint = new ControlPoint(new Point(width/2, height), new Cursor(Cursor.S_RESIZE_CURSOR));
        controlPointsList.add(middleBottomCtrlPoint);
        middleLeftCtrlPoint = new ControlPoint(new Point(0, height/2), new Cursor(Cursor.W_RESIZE_CURSOR));
        controlPointsList.add(middleLeftCtrlPoint);
        middleRightCtrlPoint = new ControlPoint(new Point(width, height/2), new Cursor(Cursor.E_RESIZE_CURSOR));
        controlPointsList.add(middleRightCtrlPoint);
        
    }
    public void setBorderVisible(boolean visible) {
        this.borderVisible = visible;
    }

    public boolean getDragged() {
        return dragged;
    }

    public void setDragged(boolean dragged) {
        this.dragged = dragged;
    }
    public CanvasElement[] getElements() {
        return elements;
    }
    /**
     * Replacing the array does not rebuild elementsDimensions, which moveChangepoint indexes in
     * step with elements, so initElementDimensions has to follow.
     */
    public void setElements(CanvasElement[] elements) {
        this.elements = elements;
    }
    /**
     * Tests the inherited standalone flag, not a parameter; invalidate and repaint run only on the
     * non-standalone path.
     */
    public void showChangepoints(boolean show) {
        if(!standalone && (controlPointsList != null)){
            Iterator it = controlPointsList.listIterator();

            while (it.hasNext()) {
              ControlPoint cp = (ControlPoint)it.next();
              cp.setVisible(show);
            }
            invalidate();
            repaint();
        }
    }
    /**
     * Converts the canvas point to group-local coordinates by subtracting the group origin, then
     * returns the first handle in list order that reports a hit. Returns null when none does or
     * the list was never built. A touch at (110,60) on a group at (10,10) tests handles at local
     * (100,50).
     */
    public ControlPoint whatChangepointTouched(int x, int y) {
        Point destTouchPoint = new Point(x, y);

        if(controlPointsList != null){
            Iterator it = controlPointsList.listIterator();
            while (it.hasNext()) {

              ControlPoint cp = (ControlPoint)it.next();
              if (cp.isTouched((int)destTouchPoint.getX() - getX(), (int)destTouchPoint.getY() - getY())) {
                return cp;
              }
            }
        }
        return null;
    }
    /**
     * Resizes the group from one handle by the drag step dX, dY and rescales every Changeable
     * child in proportion. For each child the step times its ratio goes into a per-child
     * accumulator; only the whole-pixel part is applied and subtracted, so the fraction carries
     * into the next call. With a ratio of 0.25 and steps of 1, nothing moves for three calls and
     * one pixel moves on the fourth. The int cast truncates toward zero, so negative steps work
     * the same way.
     */
    public void moveChangepoint(ControlPoint pt, int dX, int dY) {
        if (pt.equals(middleLeftCtrlPoint)) {
            // Edge handles drop the whole step once it would reach the minimum width, which is
            // computed in initElementDimensions, or take the group past the canvas edge.
            if (width - dX <= minWidth || x + dX < 0) {
                return;
            }
            //recalculate subelement dimentions
            for (int i = 0; i < elements.length; i++) {
                if (!(elements[i] instanceof Changeable)) {
                    continue;
                }
                Rectangle elBounds = ((Changeable)elements[i]).getBounds();
                int elX = elBounds.x;
                int elW = elBounds.width;
                
                //first - factors accumulate
                elementsDimensions[i].dXacc += dX * elementsDimensions[i].xFactor;
                int xWhole = (int)elementsDimensions[i].dXacc;
                if (Math.abs(xWhole) > 0) {
                    // A positive dX narrows the group from the left, so the child's share is
                    // subtracted here and the full dX is added back in the setBounds call below.
                    elX -= xWhole;
                    elementsDimensions[i].dXacc -= xWhole;
                }
                elementsDimensions[i].dWacc += dX * elementsDimensions[i].wFactor;
                int wWhole = (int)elementsDimensions[i].dWacc;
                if (Math.abs(wWhole) > 0) {
                    elW -= wWhole;
                    elementsDimensions[i].dWacc -= wWhole;
                }
                ((Changeable)elements[i]).setBounds(new Rectangle(elX+dX, elBounds.y, elW, elBounds.height));
            }
            // The children are updated before the group; a step past the canvas edge was dropped
            // above, so this setBounds takes the group along with them.
            setBounds(new Rectangle(x + dX, y, width - dX, height));
        } else if (pt.equals(middleRightCtrlPoint)) {
            // The left edge stays put, so only the new right edge is checked against the canvas
            // width; the minimum test matches the strict bound that setBounds applies.
            if (width + dX <= minWidth || x + width + dX > getCanvas().getWidth()) {
                return;
            }
            //recalculate subelement dimentions
            for (int i = 0; i < elements.length; i++) {
                if (!(elements[i] instanceof Changeable)) {
                    continue;
                }
                Rectangle elBounds = ((Changeable)elements[i]).getBounds();
                int elX = elBounds.x;
                int elW = elBounds.width;
                
                //first - factors accumulate
                elementsDimensions[i].dXacc += dX * elementsDimensions[i].xFactor;
                int xWhole = (int)elementsDimensions[i].dXacc;
                if (Math.abs(xWhole) > 0) {
                    elX += xWhole;
                    elementsDimensions[i].dXacc -= xWhole;
                }
                elementsDimensions[i].dWacc += dX * elementsDimensions[i].wFactor;
                int wWhole = (int)elementsDimensions[i].dWacc;
                if (Math.abs(wWhole) > 0) {
                    elW += wWhole;
                    elementsDimensions[i].dWacc -= wWhole;
                }
                ((Changeable)elements[i]).setBounds(new Rectangle(elX, elBounds.y, elW, elBounds.height));
            }
            setBounds(new Rectangle(x, y, width + dX, height));
        } else if (pt.equals(middleTopCtrlPoint)) {
            // Vertical counterpart of the left edge: y and height take the roles of x and width,
            // and a positive dY shrinks the group from the top.
            if (height - dY <= minHeight || y + dY < 0) {
                return;
            }
            //recalculate subelement dimentions
            for (int i = 0; i < elements.length; i++) {
                if (!(elements[i] instanceof Changeable)) {
                    continue;
                }
                Rectangle elBounds = ((Changeable)elements[i]).getBounds();
                int elY = elBounds.y;
                int elH = elBounds.height;

                //first - factors accumulate
                elementsDimensions[i].dYacc += dY * elementsDimensions[i].yFactor;
                int yWhole = (int)elementsDimensions[i].dYacc;
                if (Math.abs(yWhole) > 0) {
                    elY -= yWhole;
                    elementsDimensions[i].dYacc -= yWhole;
                }
                elementsDimensions[i].dHacc += dY * elementsDimensions[i].hFactor;
                int hWhole = (int)elementsDimensions[i].dHacc;
                if (Math.abs(hWhole) > 0) {
                    elH -= hWhole;
                    elementsDimensions[i].dHacc -= hWhole;
                }
                ((Changeable)elements[i]).setBounds(new Rectangle(elBounds.x, elY+dY, elBounds.width, elH));
            }
            setBounds(new Rectangle(x, y + dY, width, height - dY));
        } else if (pt.equals(middleBottomCtrlPoint)) {
            // Vertical counterpart of the right edge, checked against the canvas height.
            if (height + dY <= minHeight || y + height + dY > getCanvas().getHeight()) {
                return;
            }
            //recalculate subelement dimentions
            for (int i = 0; i < elements.length; i++) {
                if (!(elements[i] instanceof Changeable)) {
                    continue;
                }
                Rectangle elBounds = ((Changeable)elements[i]).getBounds();
                int elY = elBounds.y;
                int elH = elBounds.height;

                //first - factors accumulate
                elementsDimensions[i].dYacc += dY * elementsDimensions[i].yFactor;
                int yWhole = (int)elementsDimensions[i].dYacc;
                if (Math.abs(yWhole) > 0) {
                    elY += yWhole;
                    elementsDimensions[i].dYacc -= yWhole;
                }
                elementsDimensions[i].dHacc += dY * elementsDimensions[i].hFactor;
                int hWhole = (int)elementsDimensions[i].dHacc;
                if (Math.abs(hWhole) > 0) {
                    elH += hWhole;
                    elementsDimensions[i].dHacc -= hWhole;
                }
                ((Changeable)elements[i]).setBounds(new Rectangle(elBounds.x, elY, elBounds.width, elH));
            }
            setBounds(new Rectangle(x, y, width, height + dY));
        } else if(pt.equals(topLeftCtrlPoint)){
            // Corner handles zero only the axis that would break a limit instead of returning.
            // Dragging the top-left handle up past the canvas top therefore still resizes
            // horizontally. When both axes are zeroed the loop adds nothing and setBounds receives
            // the current bounds.
            if (height - dY <= minHeight || y + dY < 0) {
                dY = 0;
            }
            if (width - dX <= minWidth || x + dX < 0) {
                dX = 0;
            }
            //recalculate subelement dimentions
            for (int i = 0; i < elements.length; i++) {
                if (!(elements[i] instanceof Changeable)) {
                    continue;
                }
                Rectangle elBounds = ((Changeable)elements[i]).getBounds();
                int elX = elBounds.x;
                int elY = elBounds.y;
                int elW = elBounds.width;
                int elH = elBounds.height;
                
                //first - factors accumulate
                elementsDimensions[i].dXacc += dX * elementsDimensions[i].xFactor;
                int xWhole = (int)elementsDimensions[i].dXacc;
                if (Math.abs(xWhole) > 0) {
                    elX -= xWhole;
                    elementsDimensions[i].dXacc -= xWhole;
                }
                elementsDimensions[i].dWacc += dX * elementsDimensions[i].wFactor;
                int wWhole = (int)elementsDimensions[i].dWacc;
                if (Math.abs(wWhole) > 0) {
                    elW -= wWhole;
                    elementsDimensions[i].dWacc -= wWhole;
                }

                elementsDimensions[i].dYacc += dY * elementsDimensions[i].yFactor;
                int yWhole = (int)elementsDimensions[i].dYacc;
                if (Math.abs(yWhole) > 0) {
                    elY -= yWhole;
                    elementsDimensions[i].dYacc -= yWhole;
                }
                elementsDimensions[i].dHacc += dY * elementsDimensions[i].hFactor;
                int hWhole = (int)elementsDimensions[i].dHacc;
                if (Math.abs(hWhole) > 0) {
                    elH -= hWhole;
                    elementsDimensions[i].dHacc -= hWhole;
                }
                ((Changeable)elements[i]).setBounds(new Rectangle(elX+dX, elY+dY, elW, elH));
            }
            setBounds(new Rectangle(x + dX, y + dY, width - dX, height - dY));
        } else if(pt.equals(bottomRightCtrlPoint)){
            // Bottom-right grows on both axes with positive steps, so both shares are added and
            // neither origin moves.
            if (height + dY <= minHeight || y + height + dY > getCanvas().getHeight()) {
                dY = 0;
            }
            if (width + dX <= minWidth || x + width + dX > getCanvas().getWidth()) {
                dX = 0;
            }
            //recalculate subelement dimentions
            for (int i = 0; i < elements.length; i++) {
                if (!(elements[i] instanceof Changeable)) {
                    continue;
                }
                Rectangle elBounds = ((Changeable)elements[i]).getBounds();
                int elX = elBounds.x;
                int elY = elBounds.y;
                int elW = elBounds.width;
                int elH = elBounds.height;
                
                //first - factors accumulate
                elementsDimensions[i].dXacc += dX * elementsDimensions[i].xFactor;
                int xWhole = (int)elementsDimensions[i].dXacc;
                if (Math.abs(xWhole) > 0) {
                    elX += xWhole;
                    elementsDimensions[i].dXacc -= xWhole;
                }
                elementsDimensions[i].dYacc += dY * elementsDimensions[i].yFactor;
                int yWhole = (int)elementsDimensions[i].dYacc;
                if (Math.abs(yWhole) > 0) {
                    elY += yWhole;
                    elementsDimensions[i].dYacc -= yWhole;
                }

                elementsDimensions[i].dWacc += dX * elementsDimensions[i].wFactor;
                int wWhole = (int)elementsDimensions[i].dWacc;
                if (Math.abs(wWhole) > 0) {
                    elW += wWhole;
                    elementsDimensions[i].dWacc -= wWhole;
                }
                elementsDimensions[i].dHacc += dY * elementsDimensions[i].hFactor;
                int hWhole = (int)elementsDimensions[i].dHacc;
                if (Math.abs(hWhole) > 0) {
                    elH += hWhole;
                    elementsDimensions[i].dHacc -= hWhole;
                }
                ((Changeable)elements[i]).setBounds(new Rectangle(elX, elY, elW, elH));
            }
            setBounds(new Rectangle(x, y, width + dX, height + dY));
        } else if(pt.equals(bottomLeftCtrlPoint)){
            // Bottom-left mixes the rules: x behaves like the left edge and y like the bottom
            // edge.
            if (height + dY <= minHeight || y + height + dY > getCanvas().getHeight()) {
                dY = 0;
            }
            if (width - dX <= minWidth || x + dX < 0) {
                dX = 0;
            }
            //recalculate subelement dimentions
            for (int i = 0; i < elements.length; i++) {
                if (!(elements[i] instanceof Changeable)) {
                    continue;
                }
                Rectangle elBounds = ((Changeable)elements[i]).getBounds();
                int elX = elBounds.x;
                int elY = elBounds.y;
                int elW = elBounds.width;
                int elH = elBounds.height;
                
                //first - factors accumulate
                elementsDimensions[i].dXacc += dX * elementsDimensions[i].xFactor;
                int xWhole = (int)elementsDimensions[i].dXacc;
                if (Math.abs(xWhole) > 0) {
                    elX -= xWhole;
                    elementsDimensions[i].dXacc -= xWhole;
                }
                elementsDimensions[i].dWacc += dX * elementsDimensions[i].wFactor;
                int wWhole = (int)elementsDimensions[i].dWacc;
                if (Math.abs(wWhole) > 0) {
                    elW -= wWhole;
                    elementsDimensions[i].dWacc -= wWhole;
                }
                elementsDimensions[i].dYacc += dY * elementsDimensions[i].yFactor;
                int yWhole = (int)elementsDimensions[i].dYacc;
                if (Math.abs(yWhole) > 0) {
                    elY += yWhole;
                    elementsDimensions[i].dYacc -= yWhole;
                }
                elementsDimensions[i].dHacc += dY * elementsDimensions[i].hFactor;
                int hWhole = (int)elementsDimensions[i].dHacc;
                if (Math.abs(hWhole) > 0) {
                    elH += hWhole;
                    elementsDimensions[i].dHacc -= hWhole;
                }
                ((Changeable)elements[i]).setBounds(new Rectangle(elX+dX, elY, elW, elH));
            }
            setBounds(new Rectangle(x + dX, y, width - dX, height + dY));
        } else if(pt.equals(topRightCtrlPoint)){
            // Top-right mixes the rules: x behaves like the right edge and y like the top edge.
            if (height - dY <= minHeight || y + dY < 0) {
                dY = 0;
            }
            if (width + dX <= minWidth || x + width + dX > getCanvas().getWidth()) {
                dX = 0;
            }
            //recalculate subelement dimentions
            for (int i = 0; i < elements.length; i++) {
                if (!(elements[i] instanceof Changeable)) {
                    continue;
                }
                Rectangle elBounds = ((Changeable)elements[i]).getBounds();
                int elX = elBounds.x;
                int elY = elBounds.y;
                int elW = elBounds.width;
                int elH = elBounds.height;
                
                //first - factors accumulate
                elementsDimensions[i].dXacc += dX * elementsDimensions[i].xFactor;
                int xWhole = (int)elementsDimensions[i].dXacc;
                if (Math.abs(xWhole) > 0) {
                    elX += xWhole;
                    elementsDimensions[i].dXacc -= xWhole;
                }
                elementsDimensions[i].dWacc += dX * elementsDimensions[i].wFactor;
                int wWhole = (int)elementsDimensions[i].dWacc;
                if (Math.abs(wWhole) > 0) {
                    elW += wWhole;
                    elementsDimensions[i].dWacc -= wWhole;
                }
                elementsDimensions[i].dYacc += dY * elementsDimensions[i].yFactor;
                int yWhole = (int)elementsDimensions[i].dYacc;
                if (Math.abs(yWhole) > 0) {
                    elY -= yWhole;
                    elementsDimensions[i].dYacc -= yWhole;
                }
                elementsDimensions[i].dHacc += dY * elementsDimensions[i].hFactor;
                int hWhole = (int)elementsDimensions[i].dHacc;
                if (Math.abs(hWhole) > 0) {
                    elH -= hWhole;
                    elementsDimensions[i].dHacc -= hWhole;
                }
                ((Changeable)elements[i]).setBounds(new Rectangle(elX, elY+dY, elW, elH));
            }
            setBounds(new Rectangle(x, y + dY, width + dX, height - dY));
        }
        // Runs on every call, including steps dropped by the guards above and handles that matched
        // none of the branches.
        invalidate();
    }
    /**
     * Only marks the handle as dragged; the touch position is not used, and the resize itself
     * happens in moveChangepoint.
     */
    public void beginToMoveChangepoint(ControlPoint pt, int touchX, int touchY) {
      pt.setDragged(true);
    }
    public void endToMoveChangepoint(ControlPoint pt, int touchX, int touchY) {
        pt.setDragged(false);
    }

    /**
     * Groups have no bar: these handlers do nothing and isBarTouched always reports no hit.
     */
    public void barPressed(int touchX, int touchY) {
    }

    public void barMoved(int touchX, int touchY) {
    }

    public void barReleased(int touchX, int touchY) {
    }

    public boolean isBarTouched(int touchX, int touchY) {
        return false;
    }
    /**
     * Goes through setBounds, so the canvas and minimum-size checks apply; children are not
     * rescaled, since only moveChangepoint does that.
     */
    public void setWidth(int width){
        setBounds(new Rectangle(getX(), getY(), width, getHeight()));
    }
    public void setHeight(int height){
        setBounds(new Rectangle(getX(), getY(), getWidth(), height));
    }
    /**
     * Clamps the offset so the whole group stays on the canvas, then moves the group and each
     * Moveable child by that same amount. With x 70 and width 20 on a canvas 100 wide, dx 15
     * becomes 10 and the group ends flush at 100; x 5 with dx -10 becomes -5. The right and bottom
     * clamps run last, so they win for a group larger than the canvas.
     */
    public void move(int dx, int dy) {
        int ddx = dx;
        int ddy = dy;
        if (getX()+ddx < 0) {
            ddx = -getX();
        }
        if (getY()+ddy < 0) {
            ddy = -getY();
        }
        if (getX()+ddx+getWidth() > getCanvas().getWidth()) {
            ddx -= getX()+ddx+getWidth() - getCanvas().getWidth();
        }
        if (getY()+ddy+getHeight() > getCanvas().getHeight()) {
            ddy -= getY()+ddy+getHeight() - getCanvas().getHeight();
        }
        // Fields change directly rather than through setBounds: size is unchanged and the
        // group-local handles need no update.
        x += ddx;
        y += ddy;
        for (int i = 0; i < elements.length; i++) {
            CanvasElement element = elements[i];
            if (element instanceof Moveable) {
                Moveable moveable = (Moveable)element;
                moveable.move(ddx, ddy);
            }
        }
    }
    /**
     * The request passes through move's clamping, so the group can end somewhere other than the
     * requested point.
     */
    public void moveTo(int newx, int newy) {
        move(newx-x, newy - y);
    }
    /**
     * Ignores the whole rectangle if any part leaves the canvas. Otherwise x and width change only
     * when the width exceeds minWidth, and y and height only when both sizes exceed their
     * minimums. The handles move only in that last case. Children are not touched here.
     */
    public void setBounds(Rectangle r){
        if ((r.getX() < 0) || (r.getY() < 0) || (r.getX() + r.getWidth() > getCanvas().getWidth()) || (r.getY() + r.getHeight() > getCanvas().getHeight())) {
            //boundaries crossed, do nothing
            return;
        }
        if(r.getWidth() > minWidth){ 
            x = (int)r.getX();
            width = (int)r.getWidth();
            if(r.getHeight() > minHeight){
                y = (int)r.getY();
                height = (int)r.getHeight();
                int drawWidth = getDrawWidth();
                int drawHeight = getDrawHeight();
                updateCtrlPoints(drawWidth, drawHeight);
            }
        }
    }
    /**
     * When retrieveUserObject returns an object, its width and height replace the group's own; the
     * position always comes from the group.
     */
    public Rectangle getBounds() {
        if (retrieveUserObject() != null) {
            return new Rectangle(getX(), getY(), retrieveUserObject().getWidth(), retrieveUserObject().getHeight());
        } else {
            return new Rectangle(getX(), getY(), getWidth(), getHeight());
        }
    }
    
    /**
     * Stricter than move: landing exactly on an edge counts as blocked, so x 10 with dx -10 gives
     * false though move would accept it. Nothing is clamped here.
     */
    public boolean canMove(int dx, int dy){
        boolean canMove = true;
        if ((getX()+dx  <=  0) || (getY()+dy  <=  0) || 
            (getX()+dx+getWidth()  >=  getCanvas().getWidth()) || (getY()+dy+getHeight() >= getCanvas().getHeight())) {
            canMove = false;
        }
        return canMove;
    }
    
    /**
     * A fresh empty list on each call: the group offers no editable properties of its own.
     */
    public ArrayList getProperties() {
        return new ArrayList();
    }

    /**
     * Returns the distance from the point to the nearest group border when inside, or -1 outside.
     * For a group at (10,10) sized 100 by 50, the point (20,40) is 10, 90, 30 and 20 from the
     * edges, giving 10. Rectangle.contains excludes the right and bottom edges, so a point on them
     * counts as outside.
     */
    public int isTouched(int x, int y) {
        Rectangle touchRect = new Rectangle(getX(), getY(), getWidth(), getHeight());
        if (touchRect.contains(x, y)) {
            int distToLeft = Math.abs(touchRect.x - x);
            int distToRght = Math.abs(touchRect.x + touchRect.width - x);
            int distToTop = Math.abs(touchRect.y - y);
            int distToBottom = Math.abs(touchRect.y + touchRect.height - y);

            int minDistAlongX = Math.min(distToLeft, distToRght);
            int minDistAlongY = Math.min(distToTop, distToBottom);
            return Math.min(minDistAlongX, minDistAlongY);
        } else {
            return -1;
        }
    }
    /**
     * Clones each child with the factory and builds a new group from the clones, so bounds, ratios
     * and handles are derived afresh. A child whose clone fails is logged and left out, and the
     * copy then has fewer children.
     */
    public Object clone(UIFactoryIface factory) {
        ArrayList cloned = new ArrayList(elements.length);
        for (int i = 0; i < elements.length; i++) {
            CanvasElement element = elements[i];
            try {
                cloned.add(element.clone(factory));
            } catch (CloneNotSupportedException e) {
                log.error("Cloning failed !!! ", e);
            }
        }
        return new GroupObject(
                text,
                (CanvasElement[])cloned.toArray(new CanvasElement[cloned.size()])
        );
    }
    /**
     * Paints each handle in list order; the list is transient, so after deserialization this
     * throws NullPointerException until initControlPoints has run.
     */
    public void drawChangePoints(Graphics g){
        Iterator it = controlPointsList.listIterator();
        while (it.hasNext()) {
            ControlPoint cp = (ControlPoint)it.next();
            cp.paint(g);
        }
    }
    /**
     * Supplies the size that setBounds hands to updateCtrlPoints; here it is simply the group's
     * own size.
     */
    protected int getDrawHeight(){
        return height;
    }
    protected int getDrawWidth(){
        return width;
    }
    
    /**
     * A group has no peer class of its own.
     */
    public Class getPeerClass(){
        return null;
    }
    
    public String getToolTipText() {
        return "Group Object";
    }

    /**
     * Prepares the children after loading. Each child gets the group's canvas first, so the setup
     * below runs against it. The group's own handles and ratios are not rebuilt here.
     */
    public void initGroupElements(UIFactoryIface factory, String fileName, boolean showButtonType, boolean standalone) {
        if (elements == null) {
            return;
        }
        for (int j = 0; j < elements.length; j++) {
            CanvasElement next = elements[j];
            next.setCanvas(getCanvas());
            // Only these children get standalone mode, transient fields, factory, handles and
            // image parent rebuilt. They also have dynamic text cleared, selection cleared and
            // button-type display set; other children get just the canvas.
            if (next instanceof BasicRectangleCanvasObject) {
                ((BasicRectangleCanvasObject) next).setStandalone(standalone);
                ((BasicRectangleCanvasObject) next).initTransientFields();
                ((BasicRectangleCanvasObject) next).setDynamicText("");
                ((BasicRectangleCanvasObject) next).setFactory(factory);
                ((BasicRectangleCanvasObject) next).initControlPoints(standalone);
                ((BasicRectangleCanvasObject) next).setImageParentID(fileName);
                // A RemoteException from resetting the state to 0 is logged, and setup of this
                // child continues.
                if (next instanceof HndState) {
                    try {
                        ((HndState) next).setState(0);
                    } catch (RemoteException ex) {
                        log.error("Rmi Error: " + ex.getMessage(), ex);
                    }
                }
                ((BasicRectangleCanvasObject) next).setSelected(false, false);
                ((BasicRectangleCanvasObject) next).setShowType(showButtonType);
            }
            if (next instanceof PageFlipButton) {
                String pageFlipButPage = ((PageFlipButton) next).getFlipToPage();
                // Disables a page-flip button whose target is the page being loaded, meaning
                // fileName ends with the target as stored or with its forward slashes turned into
                // backslashes. Every other flip button, including one with no target, is enabled.
                // The replacement string yields one literal backslash per slash.
                if ((pageFlipButPage != null) && (pageFlipButPage.length()!=0) && (fileName.endsWith(pageFlipButPage) || fileName.endsWith(pageFlipButPage.replaceAll("/", "\\\\")))) {
                    ((PageFlipButton) next).setEnabled(false);
                } else {
                    ((PageFlipButton) next).setEnabled(true);
                }
            }
        }    
    }

    /**
     * Forwards destruction to every child in array order.
     */
    public void onDestroy() {
        for (int i = 0; i < elements.length; i++) {
            elements[i].onDestroy();
        }
    }

    /**
     * Expects g to be a Graphics2D already translated to the group's origin, since the border is
     * drawn at (0,0) and children are offset from there. The border comes first, so children paint
     * over it.
     */
    public void paint(Graphics g) {
        //first - draw rectangle, is selected
        if (selected && borderVisible && !standalone) {
            // Dashed 1-pixel black stroke. The rectangle is width-1 by height-1 so the outline
            // stays inside the group's area, and colour and stroke are restored so children paint
            // with the caller's settings.
            final float[] dash1 = {2.0f};
            Stroke s = new BasicStroke(1.0f,
                               BasicStroke.CAP_BUTT,
                               BasicStroke.JOIN_BEVEL,
                               0.0f,
                               dash1,
                               0.0f);
            Color oldColor = g.getColor();
            Stroke oldStroke = ((Graphics2D)g).getStroke();
            g.setColor(Color.black);
            ((Graphics2D)g).setStroke(s);
            g.drawRect(0, 0, width-1, height-1);
            g.setColor(oldColor);
            ((Graphics2D)g).setStroke(oldStroke);
        }
        //second - draw all elements inside
        for (int i = 0; i < elements.length; i++) {
            CanvasElement element = elements[i];
            Rectangle regionElement = element.getPaintRegion();
            Rectangle regionGroup = getPaintRegion();
            // Shifts the origin to the child's offset inside the group and back afterwards, so
            // each child paints in its own local coordinates. A child at (30,25) in a group at
            // (10,20) is drawn with a shift of (20,5).
            g.translate(regionElement.x-regionGroup.x, regionElement.y-regionGroup.y);
            element.paint(g);
            g.translate(-(regionElement.x-regionGroup.x), -(regionElement.y-regionGroup.y));
        }
    }
    /**
     * Built directly from the fields, unlike getBounds, which may take its size from the user
     * object.
     */
    public Rectangle getPaintRegion() {
        return new Rectangle(x, y, width, height);
    }
    /**
     * Children get the canvas before the group itself does.
     */
    public void setParent(ObjectCanvas canvas) {
        for (int i = 0; i < elements.length; i++) {
            CanvasElement element = elements[i];
            element.setCanvas(canvas);
        }
        super.setCanvas(canvas);
    }
    /**
     * Puts the handles at the corners and edge midpoints of the current width and height in
     * group-local coordinates. Midpoints use integer halving, so a width of 101 puts the middle
     * handles at 50.
     */
    protected void updateCtrlPoints(int drawWidth, int drawHeight){
        topLeftCtrlPoint.moveControlPointTo(0, 0);
        bottomLeftCtrlPoint.moveControlPointTo(0, height);
        topRightCtrlPoint.moveControlPointTo(width, 0);
        bottomRightCtrlPoint.moveControlPointTo(width, height);
        
        middleTopCtrlPoint.moveControlPointTo(width/2, 0);
        middleBottomCtrlPoint.moveControlPointTo(width/2, height);
        
        middleLeftCtrlPoint.moveControlPointTo(0, height/2);
        middleRightCtrlPoint.moveControlPointTo(width, height/2);
    }
    /**
     * Threads res through each non-null child in order, each call receiving and returning the
     * collection; a null elements array returns res unchanged.
     */
    public ExtResources collectExtResources(ExtResources res) {
        for (int i=0; elements != null && i < elements.length; i++) {
            if (elements[i] != null) {
                res = elements[i].collectExtResources(res);
            }
        }
        return res;
    }
    
}
