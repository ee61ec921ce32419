/*
 * Draws a canvas element for one virtual device of the project, which it looks up by peerDeviceID
 * each time rather than keeping a reference. The device supplies the element's label, its header
 * colour and its connection points. A producer gets an output point on the right, a consumer gets
 * an input point on the left, and each point carries a LogicIODef. The element keeps a height of
 * 16 and can be resized only horizontally through its corner points. Its editor properties are
 * built once and then reused.
 */
package com.welrator.cdinnovation.tp.buttons;

import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementReflectionProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.PropertyGroups;
import com.welrator.cdinnovation.tp.objectcanvas.BaseCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.ControlPoint;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.eib.DeviceObject;
import com.welrator.eib.EibVirtualConsumer;
import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.EibVirtualProducer;
import com.welrator.eib.Namespace;
import com.welrator.eib.ObjId;
import com.welrator.eib.Project;
import com.welrator.eib.SubGroup;
import com.welrator.eib.Variable;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

import org.netbeans.api.project.ui.OpenProjects;

/**
 * Implement variable element
 *
 */
public class VariableElement extends LogicElement {

    /**
     * Vertical extent used by drawBorder: the outline runs from y=1 to y=FIXED_HEIGHT-2=15, and
     * its side points sit at y=8.
     */
    private static final int FIXED_HEIGHT = 17;
    protected boolean drawFullName = true;

    /**
     * The constructor passes 16 as the height and then sets both height and minHeight to 16 again,
     * so the element starts at 16 whatever the superclass set.
     */
    public VariableElement(String text, int x, int y, int width, ObjId variableID, Project project, BaseCanvas oc) {
        super(text, x, y, width, 16, variableID, project, false, oc);        
        minHeight = 16;
        height = 16;
    }

    /**
     * The main open project is cast to TPProject, so this requires the main project to be one.
     * Flagging it as changed marks the removal of this element as a project edit.
     */
    public void onDestroy() {
        TPProject prj = (TPProject) OpenProjects.getDefault().getMainProject();
        prj.setEibProjectChanged(true);        
    }

    @Override
    public String getID() {
        // Falls back to an empty string when the device is missing or getDevName throws, so
        // callers get the device name or "".
        String result = "";
        EibVirtualDevice device = (EibVirtualDevice) project.get(peerDeviceID);
        if (device == null) {
            log.fatal("getID: device=null for peerDeviceId=" + peerDeviceID);
            return result;
        }
        try {
            result = device.getDevName();
        } catch(Exception e) {
            log.error("getID", e);
        }
        return result;
    }

    /**
     * The ID is always derived from the device name in getID, so a value set here has no effect.
     */
    @Override
    public void setID(String id) {
        //nothing
    }

    public boolean isDrawFullName() {
        return drawFullName;
    }

    /**
     * Returns the same flag as isDrawFullName.
     */
    public boolean getDrawFullName() {
        return drawFullName;
    }

    public void setDrawFullName(boolean drawFullName) {
        this.drawFullName = drawFullName;
    }

    /**
     * Builds the list on the first call only; later calls return the same list object, even when
     * it is empty.
     */
    public ArrayList getProperties() {
        if (visualProps != null) {
            return visualProps;
        }

        visualProps = new ArrayList();

        visualProps.add(new CanvasElementReflectionProperty("l0", String.class, getDisplayType() + " ID", "ID",
                                                            "ID", false, false, new Object[] { this },
                                                            (ObjectCanvas) canvas, PropertyGroups.GENERAL));

        visualProps.add(new CanvasElementReflectionProperty("l2", int.class, "Height", "Height", "Height", false, 
                                                            false, new Object[] { this }, (ObjectCanvas) canvas,
                                                            PropertyGroups.GENERAL));

        visualProps.add(new CanvasElementReflectionProperty("l1", int.class, "Width", "Width", "Width", true, false,
                                                            new Object[] { this }, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
        
        visualProps.add(new CanvasElementReflectionProperty("l3", Rectangle.class, "Bounds", "Bounds", "Bounds",
                                                            false, false, new Object[] { this }, (ObjectCanvas) canvas, 
                                                            PropertyGroups.GENERAL));
        

        visualProps.add(new CanvasElementReflectionProperty("dfn", boolean.class, "Draw Full Name", "Draw Full Name",
                                                            "DrawFullName", true, false, new Object[] { this },
                                                            (ObjectCanvas) canvas, PropertyGroups.GENERAL));

        return visualProps;
    }

    /**
     * The four edge-middle points are turned into null so they cannot be grabbed; only the corner
     * points resize this element.
     */
    @Override
    public ControlPoint whatChangepointTouched(int x, int y) {
        ControlPoint cp = super.whatChangepointTouched(x, y);
        if (middleLeftCtrlPoint.equals(cp))
            return null;
        if (middleRightCtrlPoint.equals(cp))
            return null;
        if (middleTopCtrlPoint.equals(cp))
            return null;
        if (middleBottomCtrlPoint.equals(cp))
            return null;
        return cp;

    }

    /**
     * Each corner changes only x and width, and the height is kept. A left corner moves x by dX
     * and shrinks width by dX, so the right edge stays fixed: x=100, width=80, dX=10 gives x=110,
     * width=70, right edge still 180. Any other point returns before invalidate.
     */
    public void moveChangepoint(ControlPoint pt, int dX, int dY) {
        if (pt.equals(topLeftCtrlPoint))
            setBounds(new Rectangle(x + dX, y, width - dX, height));
        else if (pt.equals(bottomRightCtrlPoint))
            setBounds(new Rectangle(x, y, width + dX, height));
        else if (pt.equals(bottomLeftCtrlPoint))
            setBounds(new Rectangle(x + dX, y, width - dX, height));
        else if (pt.equals(topRightCtrlPoint))
            setBounds(new Rectangle(x, y, width + dX, height));
        else
            return;
        invalidate();
    }

    public void updateHandPoints() {
        // Both lists are cleared first so that repeated calls do not pile up points; a missing
        // device leaves the element with no points.
        handPointsRight.clear();
        handPointsLeft.clear();
        EibVirtualDevice device = (EibVirtualDevice) project.get(peerDeviceID);
        if (device == null) {
            log.fatal("EibVirtualDevice is not found in EibProject! ObjId=" + peerDeviceID);
            return;
        }

        ControlPoint p;
        // The two checks are independent, so a device that is both producer and consumer gets one
        // point on each side. Both points sit at y=8, the vertical middle of the 16-pixel element.
        if (device instanceof EibVirtualProducer) {
            p = new ControlPoint(new Point(getDrawWidth(), 8), Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            p.setPointColor(Color.green);
            p.setVisible(true);
            handPointsRight.add(p);
            // The two boolean flags are the reverse of those on the consumer point below.
            p.setUserData(new LogicIODef(this, peerDeviceID, "", false, true));
        }
        if (device instanceof EibVirtualConsumer) {
            p = new ControlPoint(new Point(0, 8), Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            p.setPointColor(Color.blue);
            p.setVisible(true);
            handPointsLeft.add(p);
            p.setUserData(new LogicIODef(this, peerDeviceID, "", true, false));
        }
    }
    
    protected Color getHeaderFillColor() {
        // Orange marks a Variable whose namespace is hidden; any other case, including a missing
        // device (instanceof is false for null), gives yellow.
        EibVirtualDevice device = (EibVirtualDevice) project.get(peerDeviceID);

        if (device instanceof Variable) {
            Namespace ns = ((Variable) device).getNamespace();
            if (ns.isHidden())
                return Color.orange;	    
        }
        return Color.yellow;
    }   
    
    protected void drawBorder(Graphics g) {
        Color oldColor = g.getColor();
        g.setColor(getHeaderFillColor());
        // Six vertices, (1,1), (w-9,1), (w-2,8), (w-9,15), (1,15), (8,8), form a tag with a notch
        // on the left and a point on the right. For width 80 they are (1,1), (71,1), (78,8),
        // (71,15), (1,15), (8,8). The shape is filled first and then outlined in black.
        g.fillPolygon(new int[] { 1, width - 1 - 8, width - 2, width - 1 - 8, 1, 8 }, new int[] {
                        1, 1, 8, FIXED_HEIGHT - 2, FIXED_HEIGHT - 2, 8 }, 6);
        g.setColor(Color.black);
        g.drawPolygon(new int[] { 1, width - 1 - 8, width - 2, width - 1 - 8, 1, 8 }, new int[] {
                        1, 1, 8, FIXED_HEIGHT - 2, FIXED_HEIGHT - 2, 8 }, 6);
        g.setColor(oldColor);
    }

    protected String getDrawString() {
        // Picks the richest name the device type offers when drawFullName is set and uses the
        // device name otherwise; paint calls this only after it has confirmed the device exists.
        EibVirtualDevice device = (EibVirtualDevice) project.get(peerDeviceID);        
        if (isDrawFullName()) {
            if (device instanceof Variable)
                return ((Variable) device).getDisplayName();
            else if (device instanceof SubGroup)
                return ((SubGroup) device).getDisplayName();
            else if (device instanceof DeviceObject)
                return ((DeviceObject) device).getDisplayName();
            else
                return device.getDevName();
        } else
            return device.getDevName();
    }

    public void paint(Graphics g) {
        // The border is drawn before the device check, so the shape still appears when the device
        // is missing, only without a label.
        drawBorder(g);

        //paint default title
        EibVirtualDevice device = (EibVirtualDevice) project.get(peerDeviceID);
        if (device == null) {
            log.fatal("Paint: device=null for peerDeviceId=" + peerDeviceID);
            return;
        }
        Color oldColor = g.getColor();
        Font oldFont = g.getFont();

        g.setFont(TITLE_FONT);
        FontMetrics fm = g.getFontMetrics();
        int dy = fm.getHeight();
        g.setColor(Color.BLACK);
        String str = getDrawString();
        // x=13 puts the text to the right of the left notch, which reaches in to x=8.
        g.drawString(str, 13, dy / 2 + 4);

        g.setFont(oldFont);
        g.setColor(oldColor);
    }

    /**
     * Left (input) points are painted before right (output) points.
     */
    protected void drawHandPoints(Graphics gr) {
        for (int i = 0; i < handPointsLeft.size(); i++) {
            ControlPoint controlPoint = (ControlPoint) handPointsLeft
                .get(i);
            controlPoint.paint(gr);
        }
        for (int i = 0; i < handPointsRight.size(); i++) {
            ControlPoint controlPoint = (ControlPoint) handPointsRight
                .get(i);
            controlPoint.paint(gr);
        }
    }

}
