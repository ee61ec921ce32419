/*
 * Serves as the common base for actions that align or distribute the Moveable elements selected on
 * the canvas of the last-used editor. A subclass fixes three codes through the constructor: type
 * selects the axis, command selects align or distribute, and policy selects the reference edge,
 * centre or equal gaps. performAction records the selection's X and Y, runs one of four layout
 * methods and stores a MoveAbsolute command holding the old and new coordinates. It then snaps and
 * repaints the elements. The static helpers read the selection again from ChangeManager on every
 * call, so the coordinate arrays and the element array line up by index only while the selection
 * order stays the same.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.actions;

import com.welrator.cdinnovation.tp.commands.CommandInvoker;
import com.welrator.cdinnovation.tp.commands.MoveAbsolute;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeListener;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.Moveable;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.openide.awt.StatusDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

public abstract class BasicMoveAction extends CallableSystemAction implements
	ChangeListener {

    private final static Logger log = Logger.getLogger(BasicMoveAction.class);

    /**
     * name is a resource key, resolved against BasicMoveAction's bundle by getName; iconResource
     * is returned unchanged.
     */
    protected String name, iconResource;
    protected int type, command, policy;

    // Action Layout types
    public final static int HORIZONTAL = 1;
    public final static int VERTICAL = 2;

    // command types
    public final static int ALIGN = 1;
    public final static int DISTRIBUTE = 2;

    // policy
    public final static int NONE = 0;
    /**
     * Policy codes overlap between axes: TOP and LEFT are both 1 and BOTTOM and RIGHT are both 3,
     * so the vertical and horizontal methods test the same numbers. EQUAL is handled only by the
     * distribute methods.
     */
    public final static int TOP = 1;
    public final static int LEFT = 1;
    public final static int CENTER = 2;
    public final static int RIGHT = 3;
    public final static int BOTTOM = 3;
    public final static int EQUAL = 4; // for distribute

    // comparators used when sorting components
    private static final int COMPARE_X = 1;
    /**
     * Keys passed to sortCopy to choose between ordering by x and ordering by y.
     */
    private static final int COMPARE_Y = 2;

    /**
     * Registers for editor state changes first, then disables the action until a notification
     * enables it.
     */
    public BasicMoveAction(String name, String iconResource, int type,
	    int command, int policy) {
	ChangeManager.getDefault().addChangeListener(this);
	setEnabled(false);
	this.name = name;
	this.iconResource = iconResource;
	this.type = type;
	this.policy = policy;
	this.command = command;
    }

    public void performAction() {
	log.info("performAction()");
	StatusDisplayer.getDefault().setStatusText(getName());

	// Taken before any move so the stored command has the pre-layout positions, in getSelected
	// order.
	int[] oldX = getMoveablesX();
	int[] oldY = getMoveablesY();
	
	switch (type) {
	case HORIZONTAL:
	    layoutHorizontal();
	    break;
	case VERTICAL:
	    layoutVertical();
	    break;
	}
	
	// Assumes a last-used editor exists; setEnabled only enables the action when ChangeManager has
	// one.
	ObjectCanvas oc = ChangeManager.getDefault().getLastUsed()
		.getTPEditor().getObjectCanvas();
	MoveAbsolute spc = new MoveAbsolute(oldX, oldY, getMoveablesX(),
		getMoveablesY(), getSelected(), oc);
	// The elements have already been moved, so the command is only stored with both coordinate
	// sets, not executed here.
	CommandInvoker.getInstance(oc).storeCommand(spc);
	
	// Runs after the new coordinates were captured, so the command holds positions from before
	// snapping to the grid.
	updateMoveables();
    }

    private void layoutVertical() {
	log.info("layoutVertical()");

	switch (command) {
	case ALIGN:
	    layoutVerticalAlign();
	    break;
	case DISTRIBUTE:
	    layoutVerticalDistribute();
	    break;
	}
    }

    private void layoutHorizontal() {
	log.info("layoutHorizontal()");

	switch (command) {
	case ALIGN:
	    layoutHorizontalAlign();
	    break;
	case DISTRIBUTE:
	    layoutHorizontalDistribute();
	    break;
	}
    }

    /**
     * Each case needs at least three elements, keeps the outermost ones fixed and spaces the inner
     * ones. LEFT example with left edges 0, 10 and 100: incx = 100 / 2 = 50, so the middle element
     * moves to x = 50.
     */
    private void layoutHorizontalDistribute() {
	log.info("layoutHorizontalDistribute() " + policy);
	Moveable[] comps = getSelected();
	switch (policy) {
	case LEFT: {
	    if (comps.length <= 2) {
		return;
	    }
	    // First sort Moveables by x value
	    Moveable[] newcomps = sortCopy(comps, COMPARE_X);

	    // Find out the range, from the left most to the right most
	    Rectangle r0 = newcomps[0].getBounds();
	    double cx0 = r0.x;
	    Rectangle r1 = newcomps[newcomps.length - 1].getBounds();
	    double cx1 = r1.x;
	    double w = (cx1 - cx0);
	    double incx = w / (newcomps.length - 1);
	    double x = cx0 + incx; // do not move the leftmost
	    // Go ahead!
	    for (int i = 1; i < newcomps.length - 1; i++) {
		newcomps[i].moveTo((int) x, newcomps[i].getY());
		x += incx;
	    }
	}
	    break;
	case CENTER: {
	    if (comps.length <= 2) {
		return;
	    }
	    // First sort Moveables by x value
	    Moveable[] newcomps = sortCopy(comps, COMPARE_X);

	    // Find out the range, from the left most to the right most
	    Rectangle r0 = newcomps[0].getBounds();
	    // The centre is computed with integer halving. Example: first element x=0 w=20 (centre
	    // 10), last x=100 w=40 (centre 120), three elements: incx = 55, so a middle element with
	    // w=10 goes to 65 - 5 = 60.
	    double cx0 = r0.x + r0.width / 2;
	    Rectangle r1 = newcomps[newcomps.length - 1].getBounds();
	    double cx1 = r1.x + r1.width / 2;
	    double w = (cx1 - cx0);
	    double incx = w / (newcomps.length - 1);
	    double x = cx0 + incx; // do not move the leftmost
	    // Go ahead!
	    for (int i = 1; i < newcomps.length - 1; i++) {
		Rectangle r = newcomps[i].getBounds();
		newcomps[i].moveTo((int) (x - r.width / 2), newcomps[i]
			.getY());
		x += incx;
	    }
	}
	    break;
	case RIGHT: {
	    if (comps.length <= 2) {
		return;
	    }
	    // First sort Moveables by x value
	    Moveable[] newcomps = sortCopy(comps, COMPARE_X);

	    // Find out the range, from the left most to the right most
	    Rectangle r0 = newcomps[newcomps.length - 1].getBounds();
	    double cx0 = r0.x;
	    Rectangle r1 = newcomps[0].getBounds();
	    double cx1 = r1.x;
	    // w is the distance between the first and last right edges. Each element then goes incx
	    // left of its right neighbour's already-moved right edge. Example: right edges at 20 and
	    // 120 with three elements gives incx = 50. A middle element with w=10 moves to x = 120 -
	    // 10 - 50 = 60. The loop reaches index 0, so the leftmost element (w=20) is also
	    // recomputed: 70 - 20 - 50 = 0, its old place.
	    double w = (cx0 + r0.width) - cx1 - r1.width;
	    double incx = w / (newcomps.length - 1);
	    for (int i = newcomps.length - 2; i >= 0; i--) { // do not move the
							     // rightmost
		double newX = (newcomps[i + 1].getBounds().x
			+ newcomps[i + 1].getBounds().width
			- newcomps[i].getBounds().width - incx);
		newcomps[i].moveTo((int) newX, newcomps[i].getY());
	    }
	}
	    break;
	case EQUAL: {
	    if (comps.length <= 2) {
		return;
	    }
	    // First sort Moveables by x value
	    Moveable[] newcomps = sortCopy(comps, COMPARE_X);

	    // Calculate the total space
	    Rectangle r0 = newcomps[0].getBounds();
	    double cx0 = r0.x + r0.width;

	    Rectangle r1 = newcomps[newcomps.length - 1].getBounds();
	    double cx1 = r1.x;
	    // gw is the free space between the first element's right edge and the last one's left
	    // edge; the inner widths are subtracted and the rest is split into n - 1 equal gaps.
	    // Example: first right edge 10, last x=100, inner widths 20 and 10: incx = (90 - 30) / 3 =
	    // 20, giving x = 30 and x = 70.
	    double gw = cx1 - cx0;

	    // Calculate the total Moveables width
	    double cw = 0;
	    for (int i = 1; i < newcomps.length - 1; i++) {
		cw += newcomps[i].getWidth();
	    }
	    double incx = (gw - cw) / (newcomps.length - 1);
	    double x = cx0 + incx;

	    // Go ahead!
	    for (int i = 1; i < newcomps.length - 1; i++) {
		Rectangle r = newcomps[i].getBounds();
		newcomps[i].moveTo((int) x, newcomps[i].getY());
		x += r.width + incx;
	    }
	}
	    break;
	}
    }

    /**
     * Mirrors the horizontal distribution on the y axis, using y and height, with TOP, CENTER,
     * BOTTOM and EQUAL.
     */
    private void layoutVerticalDistribute() {
	log.info("layoutVerticalDistribute() " + policy);
	Moveable[] comps = getSelected();
	switch (policy) {
	case TOP: {
	    if (comps.length <= 2) {
		return;
	    }
	    // First sort Moveables by y value
	    Moveable[] newcomps = sortCopy(comps, COMPARE_Y);

	    // Find out the range, from the most top to the most bottom
	    Rectangle r0 = newcomps[0].getBounds();
	    double cy0 = r0.y;
	    Rectangle r1 = newcomps[newcomps.length - 1].getBounds();
	    double cy1 = r1.y;
	    double h = (cy1 - cy0);
	    double incy = h / (newcomps.length - 1);
	    double y = cy0 + incy; // do not move the topmost
	    // Go ahead!
	    for (int i = 1; i < newcomps.length - 1; i++) {
		newcomps[i].moveTo(newcomps[i].getX(), (int) y);
		y += incy;
	    }
	}
	    break;
	case CENTER: {
	    if (comps.length <= 2) {
		return;
	    }
	    // First sort Moveables by y value
	    Moveable[] newcomps = sortCopy(comps, COMPARE_Y);

	    // Find out the range, from the most top to the most bottom
	    Rectangle r0 = newcomps[0].getBounds();
	    double cy0 = r0.y + r0.height / 2;
	    Rectangle r1 = newcomps[newcomps.length - 1].getBounds();
	    double cy1 = r1.y + r1.height / 2;
	    double h = (cy1 - cy0);
	    double incy = h / (newcomps.length - 1);
	    double y = cy0 + incy; // do not move the topmost
	    // Go ahead!
	    for (int i = 1; i < newcomps.length - 1; i++) {
		Rectangle r = newcomps[i].getBounds();
		newcomps[i].moveTo(newcomps[i].getX(), (int) (y - r.height / 2));
		y += incy;
	    }
	}
	    break;
	case BOTTOM: {
	    if (comps.length <= 2) {
		return;
	    }
	    // First sort Moveables by y value
	    Moveable[] newcomps = sortCopy(comps, COMPARE_Y);

	    // Find out the range, from the most top to the most bottom
	    Rectangle r0 = newcomps[newcomps.length - 1].getBounds();
	    double cy0 = r0.y;
	    Rectangle r1 = newcomps[0].getBounds();
	    double cy1 = r1.y;
	    // h spans the first and last bottom edges; elements are placed upward from the bottommost
	    // one, each relative to its already-moved lower neighbour, including index 0.
	    double h = (cy0 + r0.height) - cy1 - r1.height;
	    double incy = h / (newcomps.length - 1);
	    for (int i = newcomps.length - 2; i >= 0; i--) { // do not move the
							     // bottommost
		double newY = newcomps[i + 1].getBounds().y
			+ newcomps[i + 1].getBounds().height
			- newcomps[i].getBounds().height - incy;
		newcomps[i].moveTo(newcomps[i].getX(), (int) newY);
	    }
	}
	    break;
	case EQUAL: {
	    if (comps.length <= 2) {
		return;
	    }
	    // First sort Moveables by y value
	    Moveable[] newcomps = sortCopy(comps, COMPARE_Y);

	    // Calculate the total space
	    Rectangle r0 = newcomps[0].getBounds();
	    double cy0 = r0.y + r0.height;

	    Rectangle r1 = newcomps[newcomps.length - 1].getBounds();
	    double cy1 = r1.y;
	    double gh = cy1 - cy0;

	    // Calculate the total Moveables height
	    double ch = 0;
	    for (int i = 1; i < newcomps.length - 1; i++) {
		ch += newcomps[i].getHeight();
	    }
	    double incy = (gh - ch) / (newcomps.length - 1);
	    double y = cy0 + incy;

	    // Go ahead!
	    for (int i = 1; i < newcomps.length - 1; i++) {
		Rectangle r = newcomps[i].getBounds();
		newcomps[i].moveTo(newcomps[i].getX(), (int) y);
		y += r.height + incy;
	    }
	}
	    break;
	}
    }

    /**
     * The reference is the last-selected element, or the first element when there is none. Every
     * element, the reference included, gets its left edge, centre or right edge matched to the
     * reference. Example for CENTER: reference x=10 w=30 gives centre 25, so an element with w=11
     * moves to 25 - 5 = 20. Other policy values move nothing.
     */
    private void layoutHorizontalAlign() {
	log.info("layoutHorizontalAlign() " + policy);
	Moveable[] comps = getSelected();
	switch (policy) {
	case LEFT: {
	    Moveable c = getLastSelectedComponent(comps);
	    int x = c.getX();
	    for (int i = 0; i < comps.length; i++) {
		comps[i].moveTo(x, comps[i].getY());
	    }
	}
	    break;
	case CENTER: {
	    Moveable c = getLastSelectedComponent(comps);
	    Rectangle bbox = c.getBounds();
	    int x = bbox.x + bbox.width / 2;
	    for (int i = 0; i < comps.length; i++) {
		Rectangle r = comps[i].getBounds();
		comps[i].moveTo(x - r.width / 2, comps[i].getY());
	    }
	}
	    break;
	case RIGHT: {
	    Moveable c = getLastSelectedComponent(comps);
	    int x = c.getX() + c.getWidth();
	    for (int i = 0; i < comps.length; i++) {
		Rectangle r = comps[i].getBounds();
		comps[i].moveTo(x - r.width, comps[i].getY());
	    }
	}
	    break;
	}
    }

    /**
     * Same as the horizontal alignment but on the y axis, using TOP, CENTER and BOTTOM.
     */
    private void layoutVerticalAlign() {
	log.info("layoutVerticalAlign() " + policy);
	Moveable[] comps = getSelected();
	switch (policy) {
	case TOP: {
	    Moveable c = getLastSelectedComponent(comps);
	    int y = c.getY();
	    for (int i = 0; i < comps.length; i++) {
		comps[i].moveTo(comps[i].getX(), y);
	    }
	}
	    break;
	case CENTER: {
	    Moveable c = getLastSelectedComponent(comps);
	    Rectangle bbox = c.getBounds();
	    int y = bbox.y + bbox.height / 2;
	    for (int i = 0; i < comps.length; i++) {
		Rectangle r = comps[i].getBounds();
		comps[i].moveTo(comps[i].getX(), y - r.height / 2);
	    }
	}
	    break;
	case BOTTOM: {
	    Moveable c = getLastSelectedComponent(comps);
	    int y = c.getY() + c.getHeight();
	    for (int i = 0; i < comps.length; i++) {
		Rectangle r = comps[i].getBounds();
		comps[i].moveTo(comps[i].getX(), y - r.height);
	    }
	}
	    break;
	}
    }

    /**
     * The minima start from comps[0], so the array must not be empty.
     */
    public static Rectangle getBoundingBox(Moveable[] comps) {
	int minx = comps[0].getX();
	int miny = comps[0].getY();
	int maxx = 0;
	int maxy = 0;
	for (int i = 0; i < comps.length; i++) {
	    Rectangle r = comps[i].getBounds();
	    minx = Math.min(minx, r.x);
	    miny = Math.min(miny, r.y);
	    maxx = Math.max(maxx, r.x + r.width);
	    maxy = Math.max(maxy, r.y + r.height);
	}
	return new Rectangle(minx, miny, (maxx - minx), (maxy - miny));
    }

    /**
     * Ties keep the earliest element, because only a strictly smaller x replaces the candidate.
     */
    public static Moveable getLeftComponent(Moveable[] comps) {
	Moveable c = comps[0];
	for (int i = 0; i < comps.length; i++) {
	    if (comps[i].getX() < c.getX()) {
		c = comps[i];
	    }
	}
	return c;
    }

    /**
     * Compares right edges (x + width); ties keep the earliest element.
     */
    public static Moveable getRightComponent(Moveable[] comps) {
	Moveable c = comps[0];
	for (int i = 0; i < comps.length; i++) {
	    Rectangle r = comps[i].getBounds();
	    if ((r.x + r.width) > (c.getX() + c.getWidth())) {
		c = comps[i];
	    }
	}
	return c;
    }

    public static Moveable getTopComponent(Moveable[] comps) {
	Moveable c = comps[0];
	for (int i = 0; i < comps.length; i++) {
	    if (comps[i].getY() < c.getY()) {
		c = comps[i];
	    }
	}
	return c;
    }

    public static Moveable getBottomComponent(Moveable[] comps) {
	Moveable c = comps[0];
	for (int i = 0; i < comps.length; i++) {
	    Rectangle r = comps[i].getBounds();
	    if ((r.y + r.height) > (c.getY() + c.getHeight())) {
		c = comps[i];
	    }
	}
	return c;
    }

    /**
     * Falls back to comps[0] when there is no editor, no last-selected element, or that element is
     * not in comps.
     */
    public static Moveable getLastSelectedComponent(Moveable[] comps) {
	
	EditorTopComponent component = ChangeManager.getDefault()
		.getLastUsed();
	CanvasElement lastSelectedElement = component == null ? null
		: component.getTPEditor().getObjectCanvas()
			.getLastSelectedElement();
	
	if (component == null || lastSelectedElement == null) {
	    return comps[0];
	}
	for (int i = 0; i < comps.length; i++) {
	    if (lastSelectedElement.equals((comps[i]))) {
		return comps[i];
	    }
	}
	
	return comps[0];
    }

    /**
     * Keeps the canvas selection order and drops elements that are not Moveable. With no last-used
     * editor the result is an empty array.
     */
    public static Moveable[] getSelected() {
	ArrayList moveables = new ArrayList();
	EditorTopComponent component = ChangeManager.getDefault()
		.getLastUsed();
	if (component != null) {
	    LinkedList list = component.getTPEditor().getObjectCanvas()
		    .getSelectedElements();

	    for (int i = 0; i < list.size(); i++) {
		CanvasElement canvasElement = (CanvasElement) list.get(i);
		if (canvasElement instanceof Moveable) {
		    moveables.add(canvasElement);
		}
	    }
	}
	return (Moveable[]) moveables.toArray(new Moveable[moveables.size()]);
    }

    /**
     * Index i matches index i of getSelected(), as long as the selection has not changed in
     * between.
     */
    public static int[] getMoveablesX() {
	Moveable[] moveables = getSelected();
	int[] result = new int[moveables.length];
	for (int i = 0; i < moveables.length; i++) {
	    Moveable moveable = moveables[i];
	    result[i] = moveable.getX();
	}
	return result;
    }

    public static int[] getMoveablesY() {
	Moveable[] moveables = getSelected();
	int[] result = new int[moveables.length];
	for (int i = 0; i < moveables.length; i++) {
	    Moveable moveable = moveables[i];
	    result[i] = moveable.getY();
	}
	return result;
    }

    /**
     * Snaps each selected Moveable only when the canvas has snap-to-grid on, then invalidates and
     * repaints the element and its canvas.
     */
    public static void updateMoveables() {
	EditorTopComponent component = ChangeManager.getDefault()
		.getLastUsed();
	if (component != null) {
	    ObjectCanvas oc = component.getTPEditor().getObjectCanvas();
	    LinkedList list = oc.getSelectedElements();
	    for (int i = 0; i < list.size(); i++) {
		CanvasElement canvasElement = (CanvasElement) list.get(i);
		if (canvasElement instanceof Moveable) {
		    if (oc.getSnapToGrid()) {
			oc.snapToGrid((Moveable) canvasElement);
		    }
		    canvasElement.invalidate();
		    canvasElement.repaint();
		    if (canvasElement.getCanvas() != null) {
			canvasElement.getCanvas().repaint();
		    }
		}
	    }
	}
    }

    /**
     * Sorts a copy in ascending order, leaving the caller's array untouched. The sort is an
     * exchange sort that is not stable, so elements with equal coordinates can change their
     * relative order. An unknown compare value returns the copy unsorted.
     */
    public static Moveable[] sortCopy(Moveable[] comps, int compare) {
	Moveable[] newcomps = new Moveable[comps.length];
	for (int i = 0; i < comps.length; i++) {
	    newcomps[i] = comps[i];
	}
	switch (compare) {
	case COMPARE_X:
	    for (int i = 0; i < newcomps.length; i++) {
		Moveable c = newcomps[i];
		// Swaps whenever a later element has a smaller coordinate, and c follows the current
		// minimum for position i.
		for (int j = i + 1; j < newcomps.length; j++) {
		    Moveable cc = newcomps[j];
		    if (c.getX() > cc.getX()) {
			newcomps[i] = cc;
			newcomps[j] = c;
			c = cc;
		    }
		}
	    }
	    break;
	case COMPARE_Y:
	    for (int i = 0; i < newcomps.length; i++) {
		Moveable c = newcomps[i];
		for (int j = i + 1; j < newcomps.length; j++) {
		    Moveable cc = newcomps[j];
		    if (c.getY() > cc.getY()) {
			newcomps[i] = cc;
			newcomps[j] = c;
			c = cc;
		    }
		}
	    }
	    break;
	}
	return newcomps;
    }

    /**
     * Goes through the overridden setEnabled, so true still depends on the current selection.
     */
    public void stateChanged(boolean activated) {
	setEnabled(activated);
    }

    protected String iconResource() {
	return iconResource;
    }

    public String getName() {
	return NbBundle.getMessage(BasicMoveAction.class, name);
    }

    public HelpCtx getHelpCtx() {
	return HelpCtx.DEFAULT_HELP;
    }

    protected boolean asynchronous() {
	return false;
    }

    public boolean isEnabled() {
	EditorTopComponent component = ChangeManager.getDefault()
		.getLastUsed();
	// A last-used editor that is not the main project file forces false, whatever state was
	// stored; with no such editor the stored state decides.
	if (component != null && !component.isMainProjectFile())
	    return false;
	return super.isEnabled();
    }

    /**
     * Enabling succeeds only if the last-used editor has at least one Moveable selected at the
     * time of the call; a single one is enough, even though distribution moves nothing with fewer
     * than three.
     */
    public void setEnabled(boolean b) {
	if (b) {
	    EditorTopComponent component = ChangeManager.getDefault()
		    .getLastUsed();
	    if (component != null) {
		boolean hasRequired = false;
		LinkedList list = component.getTPEditor().getObjectCanvas()
			.getSelectedElements();

		for (int i = 0; i < list.size(); i++) {
		    CanvasElement canvasElement = (CanvasElement) list.get(i);
		    if (canvasElement instanceof Moveable) {
			hasRequired = true;
			break;
		    }
		}
		super.setEnabled(hasRequired);
		return;
	    } else {
		super.setEnabled(false);
	    }
	} else {
	    super.setEnabled(false);
	}
    }
}
