/*
 * Draws and hit-tests a connector line between two logic I/O definitions on the object canvas, and
 * removes the matching EIB model link when the connector is destroyed. Each endpoint is worked out
 * on every call from its container's position plus that container's hand control point for the I/O
 * definition. When the two endpoints differ in y, the line is routed as three orthogonal segments
 * through a vertical bar at connCtrlPoint's x. paint creates and re-centres connCtrlPoint, and
 * isTouched, move and whatChangepointTouched then read it. Line colour and style are offered for
 * editing through getProperties.
 */
package com.welrator.cdinnovation.tp.objectcanvas;

import com.welrator.cdinnovation.tp.buttons.LogicElement;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementReflectionProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.PropertyGroups;
import com.welrator.cdinnovation.tp.installer.netbeans.property.TagsStringProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.resources.Bundle;
import com.welrator.cdinnovation.tp.resources.ExtResources;
import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.ObjId;
import com.welrator.eib.Project;
import com.welrator.eib.VLink;
import com.welrator.eib.ui.UIFactoryIface;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import org.openide.util.NbBundle;

public class LogicConnector
    extends CanvasElement
    implements Linker, Touchable, Changeable, Serializable, Moveable, PropertyProvider {

    protected static final org.apache.log4j.Logger
        log = org.apache.log4j.Logger.getLogger(LogicConnector.class);
    /**
     * Endpoints of the connection, in the order getLinkedObjects and connect use. paint, isTouched
     * and the geometry getters dereference them without a null check.
     */
    protected LogicElement.LogicIODef src = null;
    protected LogicElement.LogicIODef dst = null;
    /**
     * Id of the link in the EIB model, only stored and returned here. onDestroy finds the link
     * through the endpoints' IODefs, not through this id.
     */
    protected ObjId eibObjId = null; //link in EIB model
    /**
     * Handle on the vertical bar of a bent line. It is null while both endpoints share a y value.
     * Only its x is kept between paints, because paint resets its y to the vertical midpoint each
     * time.
     */
    protected ControlPoint connCtrlPoint = null;
    /**
     * Decides whether paint draws connCtrlPoint; it is changed through showChangepoints.
     */
    protected boolean changepointsVisible = false;
    protected boolean dragged;
    protected Color lineColor = Color.BLACK;
    protected String lineStyle = "Solid";
    /**
     * Parallel to LINESTYLES: the name at index i selects the stroke at index i, so a new style
     * must be added to both arrays.
     */
    protected final static String[] LINESTYLE_NAMES = {"Solid", "Dotted", "Dashed", "Dash-Dot"};
    /**
     * Dash arrays are on/off lengths in pixels: 1 on and 3 off for dotted, 5 on and 3 off for
     * dashed, and 5-3-1-3 for dash-dot.
     */
    protected final static Stroke[] LINESTYLES = {
        new BasicStroke(1f),
        new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0f,
                        new float[] {1f, 3f}, 0f),
        new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0f,
                        new float[] {5f, 3f}, 0f),
        new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0f,
                        new float[] {5f, 3f, 1f, 3f}, 0f)
    };
    /**
     * Transient, so after deserialization it is null and getProperties rebuilds it.
     */
    protected transient ArrayList visualProps;

    /**
     * Label comes from the bundle key; src and dst stay null until connect or the setters run.
     */
    public LogicConnector() {
        super(NbBundle.getMessage(Bundle.class, "TP_ONL"));
    }

    public LogicConnector(String text, ObjId objId,
                          LogicElement.LogicIODef src, LogicElement.LogicIODef dst) {
        
        super(text);
        eibObjId = objId;
        this.src = src;
        this.dst = dst;
    }


////////////////////getter setter
    public LogicElement.LogicIODef getDst() {
        return dst;
    }

    public void setDst(LogicElement.LogicIODef dst) {
        this.dst = dst;
    }


    public LogicElement.LogicIODef getSrc() {
        return src;
    }

    public void setSrc(LogicElement.LogicIODef src) {
        this.src = src;
    }


    /**
     * Replaces a null colour with black and stores it, so painting always has a colour.
     */
    public Color getLineColor() {
        if (lineColor == null) {
            lineColor = Color.BLACK;
        }
        return lineColor;
    }

    public void setLineColor(Color color) {
        lineColor = color;
    }

    /**
     * Replaces a null name with "Solid" and stores it, so getLineStyle always has a name to match.
     */
    public String getLineStyleName() {
        if (lineStyle == null) {
            lineStyle = LINESTYLE_NAMES[0];
        }
        return lineStyle;
    }


    public void setLineStyleName(String styleName) {
        lineStyle = styleName;
    }

    /**
     * Matches case-insensitively; for example "dashed" matches index 2, the 5-on/3-off stroke. An
     * unknown name falls back to the solid stroke.
     */
    public Stroke getLineStyle() {
        for (int i = 0; i < LINESTYLE_NAMES.length; i++) {
            if (LINESTYLE_NAMES[i].equalsIgnoreCase(getLineStyleName())) {
                return LINESTYLES[i];
            }
        }
        return LINESTYLES[0];
    }

    public Object clone(UIFactoryIface factory) throws CloneNotSupportedException {
        return null;
    }

    public int getMinHeight() {
        return 1;
    }

    public int getMinWidth() {
        return 1;
    }

    public void setBounds(Rectangle r) {

    }

    /**
     * Bounds are the paint region, which is the whole canvas, not the line's extent.
     */
    public Rectangle getBounds() {
        return getPaintRegion();
    }

    public void showChangepoints(boolean show) {
        // Repaints only when the flag actually changes.
        if (changepointsVisible != show) {
            changepointsVisible = show;
            repaint();
        }
    }


    public ControlPoint whatChangepointTouched(int x, int y) {
        // Only a selected connector exposes its handle for dragging.
        if (selected && (connCtrlPoint != null) && connCtrlPoint.isTouched(x, y)) {
            return connCtrlPoint;
        }

        return null;
    }

    public void moveChangepoint(ControlPoint pt, int dx, int dy) {
        if (pt == null) {
            throw new IllegalArgumentException("The changepoint NULL does not exist");
        }
        // Only dx is applied, so the bar slides horizontally. A vertical move would be undone
        // anyway, because paint re-centres the y.
        pt.moveControlPoint(dx, 0);
    }

    public void beginToMoveChangepoint(ControlPoint pt, int touchX, int touchY) {
        if (pt == null) {
            throw new IllegalArgumentException("The changepoint NULL does not exist");
        }
        pt.setDragged(true);
    }

    public void endToMoveChangepoint(ControlPoint pt, int touchX, int touchY) {
        if (pt == null) {
            throw new IllegalArgumentException("The changepoint NULL does not exist");
        }
        pt.setDragged(false);
    }

    /**
     * Holds exactly two entries in the order src, dst; both are null before the endpoints are set.
     */
    public Collection getLinkedObjects() {
        Vector v = new Vector(2);
        v.add(src);
        v.add(dst);
        return v;
    }

    /**
     * Needs at least two elements, with the source first. Any other type throws
     * ClassCastException.
     */
    public void connect(Object[] elements) {
        src = (LogicElement.LogicIODef) elements[0];
        dst = (LogicElement.LogicIODef) elements[1];
    }

    public ArrayList getProperties() {
        // Built once and reused; it is rebuilt only when missing or empty. The strings "LineColor"
        // and "LineStyleName" match this class's accessor pairs.
        if (visualProps == null || visualProps.size() == 0) {
            visualProps = new ArrayList();
            visualProps.add(
                new CanvasElementReflectionProperty("lc1",
                                                    Color.class, "Connector Line Color",
                                                    "Connector Line Color", "LineColor", true, false,
                                                    new Object[] {
                                                    this
                                                    }, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
         
            // Offers LINESTYLE_NAMES as the only choices, so a choice always resolves in
            // getLineStyle.
            visualProps.add(
                new TagsStringProperty("lc2", "Conector Line Style", "Connector Line Style",
                                       true, LINESTYLE_NAMES, "LineStyleName", false,
                                       new Object[] { this }, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
        }
        return visualProps;
    }

    /**
     * Builds a band about 6 px wide around the drawn path and returns 0 if (x, y) lies inside,
     * otherwise -1. Example: src at (10,20) and dst at (50,20) give the rectangle x 13..47, y
     * 17..23. The ends are pulled 3 px inward, which assumes src lies left of dst.
     */
    public int isTouched(int x, int y) {
        ControlPoint srcPoint = src.getContainer().getHandPoint(src);
        ControlPoint dstPoint = dst.getContainer().getHandPoint(dst);
        if ((srcPoint != null) && (dstPoint != null)) {
            int x1 = src.getContainer().getX() + srcPoint.getCtrlPointLocatonX();
            int y1 = src.getContainer().getY() + srcPoint.getCtrlPointLocatonY();
            int x2 = dst.getContainer().getX() + dstPoint.getCtrlPointLocatonX();
            int y2 = dst.getContainer().getY() + dstPoint.getCtrlPointLocatonY();

            GeneralPath p = new GeneralPath();
            p.moveTo(x1 + 3, y1 - 3);
            if (y1 == y2) {
                p.lineTo(x2 - 3, y2 - 3);
                p.lineTo(x2 - 3, y2 + 3);
                p.lineTo(x1 + 3, y1 + 3);
                p.lineTo(x1 + 3, y1 - 3);
            } else if (connCtrlPoint != null) {
                p.lineTo((float) connCtrlPoint.getCtrlPointLocaton().getX() + 3, y1 - 3);
                p.lineTo((float) connCtrlPoint.getCtrlPointLocaton().getX() + 3, y2 - 3);
                p.lineTo(x2 - 3, y2 - 3);
                p.lineTo(x2 - 3, y2 + 3);
                p.lineTo((float) connCtrlPoint.getCtrlPointLocaton().getX() - 3, y2 + 3);
                p.lineTo((float) connCtrlPoint.getCtrlPointLocaton().getX() - 3, y1 + 3);
                p.lineTo(x1 + 3, y1 + 3);
                p.lineTo(x1 + 3, y1 - 3);
            }
            p.closePath();

            if (p.contains(x, y)) {
                return 0;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * X of the source endpoint in canvas coordinates, or 0 if the container has no hand point for
     * it.
     */
    public int getX() {
        ControlPoint srcPoint = src.getContainer().getHandPoint(src);
        if (srcPoint != null) {
            return src.getContainer().getX() + srcPoint.getCtrlPointLocatonX();
        } else {
            return 0;
        }
    }

    public int getY() {
        ControlPoint srcPoint = src.getContainer().getHandPoint(src);
        if (srcPoint != null) {
            return src.getContainer().getY() + srcPoint.getCtrlPointLocatonY();
        } else {
            return 0;
        }
    }

    /**
     * Horizontal distance between the two endpoints, whichever side each lies on; 0 if either hand
     * point is missing.
     */
    public int getWidth() {
        ControlPoint srcPoint = src.getContainer().getHandPoint(src);
        ControlPoint dstPoint = dst.getContainer().getHandPoint(dst);
        if ((srcPoint != null) && (dstPoint != null)) {
            int x1 = src.getContainer().getX() + srcPoint.getCtrlPointLocatonX();
            int x2 = dst.getContainer().getX() + dstPoint.getCtrlPointLocatonX();
            return Math.abs(x2 - x1);
        } else {
            return 0;
        }
    }

    /**
     * Vertical distance between the endpoints, computed the same way as getWidth.
     */
    public int getHeight() {
        ControlPoint srcPoint = src.getContainer().getHandPoint(src);
        ControlPoint dstPoint = dst.getContainer().getHandPoint(dst);
        if ((srcPoint != null) && (dstPoint != null)) {
            int y1 = src.getContainer().getY() + srcPoint.getCtrlPointLocatonY();
            int y2 = dst.getContainer().getY() + dstPoint.getCtrlPointLocatonY();
            return Math.abs(y2 - y1);
        } else {
            return 0;
        }
    }

    /**
     * Position and size come from the endpoints, so these setters have no effect.
     */
    public void setX(int x) {}

    public void setY(int y) {}

    public void setWidth(int width) {}

    public void setHeight(int height) {}


    public boolean getDragged() {
        return dragged;
    }

    public void setDragged(boolean dragged) {
        this.dragged = dragged;
    }


    /**
     * Only the bend bar moves; dy and the endpoints are ignored, and a straight connector just
     * repaints.
     */
    public void move(int dx, int dy) {
        if (connCtrlPoint != null) {
            connCtrlPoint.moveControlPoint(dx, 0);
        }

        repaint();
    }

    public void moveTo(int newx, int newy) {
        move(newx - x, newy - y);
    }

    public boolean canMove(int dx, int dy) {
        return true;
    }

    public void drawChangePoints(java.awt.Graphics g) {
    }

    /**
     * Covers the whole canvas, so a repaint of this element redraws everything.
     */
    public Rectangle getPaintRegion() {
        return new Rectangle(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    public Class getPeerClass() {
        return null;
    }

    public ObjId getEibObjId() {
        return eibObjId;
    }

    public void setEibObjId(ObjId peerID) {
        this.eibObjId = peerID;
    }

     public String getToolTipText() {
        return "Logic Element";
    } 
    
    /**
     * Removes one EIB link between the endpoints' IODefs, preferring the src-to-dst direction over
     * the reverse. It then flags the EIB project as changed so the model is saved, refreshes the
     * canvas of the last-used editor and updates the property sheet. Nothing happens if src has no
     * container. A missing device is logged and ends the call.
     */
    public void onDestroy() {
        //delete all corresponding links in EIB model!
        if(src.getContainer() == null) {
            return;
        }
        Project project = src.getContainer().getProject();
        if (project.get(getSrc().getDeviceID()) == null
                || project.get(getDst().getDeviceID()) == null) {
            log.fatal("BUG! Peer Object was deleted before all his links were deleted!!!");
            return;
        }

        EibVirtualDevice.IODef srcIODef = ((EibVirtualDevice) project.get(getSrc().getDeviceID())).
                getIODef(getSrc().getIodefId());
        EibVirtualDevice.IODef dstIODef = ((EibVirtualDevice) project.get(getDst().getDeviceID())).
                getIODef(getDst().getIodefId());

        if (project.getVLinks(srcIODef, dstIODef).hasNext()
                || project.getVLinks(dstIODef, srcIODef).hasNext()) {
            VLink link = null;
            if (project.getVLinks(srcIODef, dstIODef).hasNext()) {
                link = project.getVLinks(srcIODef, dstIODef).next();
            } else {
                link = project.getVLinks(dstIODef, srcIODef).next();
            }
            project.removeVLink(link);
            //Force model to be saved
            ((ObjectCanvas) canvas).getTPProject().setEibProjectChanged(true);
            // A failure while reaching or refreshing the last-used editor is swallowed, so
            // removing the link still ends with the property sheet update.
            try {
                ChangeManager.getDefault()
                 .getLastUsed()
                 .getTPEditor()
                 .getObjectCanvas().invalidate();
                ChangeManager.getDefault()
                 .getLastUsed()
                 .getTPEditor()
                 .getObjectCanvas().repaint();
            } catch (Exception e1) {
            }
            NetbeansUtil.updatePropertySheet(false);
        }
    }

    /**
     * Draws red when selected, otherwise in the line colour and style, and restores the previous
     * stroke so later elements are not affected. Example: src at (10,20) and dst at (50,60) create
     * the bar at (30,40) and draw (10,20)→(30,20)→(30,60)→(50,60).
     */
    public void paint(Graphics g2) {
        ControlPoint srcPoint = src.getContainer().getHandPoint(src);
        ControlPoint dstPoint = dst.getContainer().getHandPoint(dst);

        if ((srcPoint != null) && (dstPoint != null)) {
            int x1 = src.getContainer().getX() + srcPoint.getCtrlPointLocatonX();
            int y1 = src.getContainer().getY() + srcPoint.getCtrlPointLocatonY();
            int x2 = dst.getContainer().getX() + dstPoint.getCtrlPointLocatonX();
            int y2 = dst.getContainer().getY() + dstPoint.getCtrlPointLocatonY();

            if (getSelected()) {
                g2.setColor(Color.red);
            } else {
                g2.setColor(getLineColor());
            }

            Stroke prevStroke = ((Graphics2D) g2).getStroke();
            ((Graphics2D) g2).setStroke(getLineStyle());
            GeneralPath p = new GeneralPath();
            p.moveTo(x1, y1);
            // Equal heights discard the bar, so a later bend starts again at the midpoint.
            if (y1 == y2) {
                connCtrlPoint = null;
                p.lineTo(x2, y2);
            } else {
                if (connCtrlPoint == null) {
                    connCtrlPoint =
                        new ControlPoint(new Point(x1 + (x2 - x1) / 2, y1 + (y2 - y1) / 2),
                                         new Cursor(Cursor.W_RESIZE_CURSOR));
                }
                // Keeps any user-chosen x but moves y to the current vertical midpoint after the
                // endpoints move.
                connCtrlPoint.moveControlPointTo(connCtrlPoint.getCtrlPointLocatonX(),
                                                 y1 + (y2 - y1) / 2);

                p.lineTo((float) connCtrlPoint.getCtrlPointLocaton().getX(), y1);
                p.lineTo((float) connCtrlPoint.getCtrlPointLocaton().getX(), y2);
                p.lineTo(x2, y2);
            }

            ((Graphics2D) g2).draw(p);
            ((Graphics2D) g2).setStroke(prevStroke);

            // The handle is drawn only when a bend exists and showChangepoints(true) was called.
            if ((connCtrlPoint != null) && changepointsVisible) {
                connCtrlPoint.setVisible(true);
                connCtrlPoint.paint(g2);
            }
        } else {
            // Nothing is drawn when either hand point is missing; the endpoints are logged
            // instead.
            log.error("BUG! src=" + src + ", srcPoint=" + srcPoint + ", dst=" + dst + ", dstPoint=" +
                      dstPoint);
        }
    }


    public void barPressed(int touchX, int touchY) {
    }

    public void barMoved(int touchX, int touchY) {}
    public void barReleased(int touchX, int touchY) {}
    /**
     * Always false, so the bar hooks around it are never triggered by a touch test here.
     */
    public boolean isBarTouched(int touchX, int touchY) {
        return false;
    }

    /**
     * Contributes no resources and returns the given collection unchanged.
     */
    public ExtResources collectExtResources(ExtResources res) {
        return res;
    }

}
