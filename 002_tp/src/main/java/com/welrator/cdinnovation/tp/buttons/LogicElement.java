/*
 * Shows one virtual device of the project as a box on the logic canvas. The box has a header with
 * the device type and name, connection points for the device's inputs on its left edge and its
 * outputs on its right edge. The constructor registers the device against the editor's file in the
 * main project, builds those points from the device's IO definitions, and then sets up the resize
 * handles. Each connection point carries a LogicIODef (device id, IO definition id and direction),
 * and drawing, hit tests, link creation and lookups all read that user data. Destroying the
 * element removes its links and device from the project, or, for UI devices, hands the id back to
 * the palette.
 */
package com.welrator.cdinnovation.tp.buttons;

import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.LogicalPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.TPDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementReflectionProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.EibBaseProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.EibVariableProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.PropertyGroups;
import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.windows.MDSPaletteTopComponent;
import com.welrator.cdinnovation.tp.objectcanvas.BaseCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.ControlPoint;
import com.welrator.cdinnovation.tp.objectcanvas.LogicConnector;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.resources.ExtResources;
import com.welrator.eib.EibObj;
import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.EibVirtualDevice.IODef;
import com.welrator.eib.ObjId;
import com.welrator.eib.Project;
import com.welrator.eib.VDevice;
import com.welrator.eib.VLink;
import com.welrator.eib.ui.UIFactoryIface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;

import org.netbeans.api.project.ui.OpenProjects;
import org.openide.filesystems.FileUtil;

/**
 * Box-shaped canvas element whose connection points ("hand points") are kept apart from the
 * inherited resize handles.
 */
public class LogicElement extends BasicRectangleCanvasObject {

    protected static final Font TITLE_FONT = new Font("Monospaced", Font.BOLD, 12);
    protected static final Font NAME_FONT = new Font("Monospaced", Font.PLAIN, 12);

    /**
     * Vertical step between hand point rows. Row n sits at y = n*20 + 20, so the first row is at
     * 40 and the top rows stay free for the header. The field is static and not final, so changing
     * it affects every instance.
     */
    protected static int HAND_AREA_HEIGHT = 20;

    /**
     * Key used to look up the EibVirtualDevice in the project on every paint, lookup and property
     * build. Unlike the hand point lists, it is not transient.
     */
    protected ObjId peerDeviceID;
    /**
     * Consumer points sit at x = 0 and producer points (handPointsRight) at the right edge. Both
     * lists are transient and are rebuilt by initTransientFields and updateHandPoints.
     */
    protected transient ArrayList handPointsLeft = new ArrayList();

    protected transient ArrayList handPointsRight = new ArrayList();

    /**
     * Only delegates to the superclass and adds no resources of its own.
     */
    @Override
    public ExtResources collectExtResources(ExtResources res) {
        res = super.collectExtResources(res);
        return res;
    }

    /**
     * Transient, so after loading it is restored through setFactory.
     */
    protected transient Project project;
    protected transient boolean showHandPoints;
    /**
     * Selects the header colour in paint and the cleanup path in onDestroy.
     */
    protected boolean isUIDevice;

    /**
     * Set only when the canvas is an AWT Component. While it is null, updateHandPoints counts each
     * label line as 15 px wide.
     */
    protected transient FontMetrics fontMetrics = null;

    protected static final transient int MIN_WIDTH = 50;

    public LogicElement(String text, int x, int y, int width, int height,
                        ObjId vdeviceID, Project project, boolean isUIDevice, BaseCanvas oc) {
        super(text, x, y, width, height, G2DUtil.TYPE_LOGIC, null, null);
        setCanvas(oc);
        // minWidth starts as the smaller of the given width and 50. For example, width 30 gives 30
        // and width 200 gives 50. updateHandPoints may then raise it to fit the labels.
        this.minWidth = width < MIN_WIDTH ? width : MIN_WIDTH;
        this.peerDeviceID = vdeviceID;
        this.project = project;
        this.showHandPoints = true;
        this.isUIDevice = isUIDevice;


        // Metrics must be ready before updateHandPoints, which uses them to measure label widths.
        if (getCanvas() != null && getCanvas() instanceof Component) {
            fontMetrics = ((Component) getCanvas()).getFontMetrics(TITLE_FONT);
        }

        // Records, in the main project, the path of the file open in the last used editor under
        // this device id. When no editor has been used yet, no entry is made.
        TPProject main = (TPProject) OpenProjects.getDefault().getMainProject();
        EditorTopComponent tp = ChangeManager.getDefault().getLastUsed();
        if (tp != null) {
            TPDataObject dataObject = tp.getTPEditor().getTP();
            main.addEibObjIdTPObjectCanvasFileNameReference(peerDeviceID, FileUtil.toFile(dataObject.getPrimaryFile()).getPath());
        }

        // updateHandPoints may enlarge width and height, so it runs before initControlPoints sets
        // up the resize handles.
        updateHandPoints();
        initControlPoints(false);
    }

    /**
     * After loading, the transient lists are recreated empty. Points come back only when
     * updateHandPoints is called again.
     */
    @Override
    public void initTransientFields() {
        super.initTransientFields();
        handPointsLeft = new ArrayList();
        handPointsRight = new ArrayList();
    }

    /**
     * Rebuilds both hand point lists from the device's IO definitions in two passes, fixed ones
     * first and variables after. It then raises minHeight, minWidth and the current size so that
     * every row and label fits.
     */
    public void updateHandPoints() {
        handPointsRight.clear();
        handPointsLeft.clear();
        // When the device is missing, the method logs it and leaves both lists empty and the size
        // unchanged.
        EibVirtualDevice device = (EibVirtualDevice) project.get(peerDeviceID);
        if (device == null) {
            log.fatal("EibVirtualDevice is not found in EibProject! ObjId=" + peerDeviceID);
            return;
        }
        Iterator iterator = device.getIODefsIterator();
        int numberProducers = 0;
        int numberConsumers = 0;
        ArrayList linesTextProducersList =  new ArrayList();
        ArrayList linesTextConsumersList =  new ArrayList();
        ControlPoint point;

        // static
        while (iterator.hasNext()) {
            IODef iodef = (IODef) iterator.next();
            // Variables are skipped here so that the second pass can place them below all fixed
            // points.
            if (iodef.isVariable())
                continue;

            // An IODef that is both producer and consumer gets one point on each side.
            if (iodef.isProducer() && iodef.canDrawProducer()) {
                log.debug("producer");
                numberProducers++;

                // The producer point sits at the right edge, at y = (count + 1) * 20. For example,
                // the first producer is at 40 and the second at 60.
                point = new ControlPoint(new Point(getDrawWidth(),
                        numberProducers * HAND_AREA_HEIGHT + HAND_AREA_HEIGHT),
                        Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                point.setPointColor(Color.green);
                point.setVisible(true);
                handPointsRight.add(point);
                // Stores the device id taken from the IODef's own virtual device, with consumer =
                // false and producer = true, so later lookups can resolve the IODef.
                point.setUserData(new LogicIODef(this, iodef.getVirtualDevice().getId(), iodef.getId(), false, true));
                linesTextProducersList.add(iodef.getShortName());
            }
            if (iodef.isConsumer() && iodef.canDrawConsumer()) {
                log.debug("consumer");
                numberConsumers++;

                // Consumer points sit on the left edge, at x = 0.
                point = new ControlPoint(new Point(0,
                        numberConsumers * HAND_AREA_HEIGHT + HAND_AREA_HEIGHT),
                        Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

                point.setPointColor(Color.blue);
                point.setVisible(true);
                handPointsLeft.add(point);
                point.setUserData(new LogicIODef(this, iodef.getVirtualDevice().getId(), iodef.getId(), true, false));
                linesTextConsumersList.add(iodef.getShortName());
            }
        }

        // variable
        iterator = device.getIODefsIterator();
        // Both counts are set to the larger one, so variables start on the same row on both sides,
        // below the longer fixed column. For example, with 3 producers and 1 consumer, both counts
        // become 3 and the first variable on either side lands on row 4, at y = 100.
        if (numberProducers < numberConsumers)
            numberProducers = numberConsumers;
        if (numberConsumers < numberProducers)
            numberConsumers = numberProducers;

        while (iterator.hasNext()) {
            IODef iodef = (IODef) iterator.next();
            if (!iodef.isVariable())
                continue;
            if (iodef.isProducer() && iodef.canDrawProducer()) {
                numberProducers++;
                point = new ControlPoint(new Point(getDrawWidth(),
                        numberProducers * HAND_AREA_HEIGHT + HAND_AREA_HEIGHT),
                        Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                // Red marks variable points, while fixed producers are green and fixed consumers
                // are blue.
                point.setPointColor(Color.red);
                point.setVisible(true);
                handPointsRight.add(point);
                point.setUserData(new LogicIODef(this, iodef.getVirtualDevice().getId(), iodef.getId(), false, true));
                linesTextProducersList.add(iodef.getShortName());
            }
            if (iodef.isConsumer() && iodef.canDrawConsumer()) {
                numberConsumers++;
                point = new ControlPoint(new Point(0,
                        numberConsumers * HAND_AREA_HEIGHT + HAND_AREA_HEIGHT),
                        Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                point.setPointColor(Color.red);
                point.setVisible(true);
                handPointsLeft.add(point);
                point.setUserData(new LogicIODef(this, iodef.getVirtualDevice().getId(), iodef.getId(), true, false));
                linesTextConsumersList.add(iodef.getShortName());
            }
        }

        // The row count of the busier side, variables included.
        int maxHeight = Math.max(numberProducers, numberConsumers);
        // Two extra rows for the header. Example: 4 rows on the busier side give minHeight =
        // (4+2)*20 = 120.
        minHeight = ((maxHeight + 2) * HAND_AREA_HEIGHT);
        // Label line i joins the i-th consumer name with the i-th producer name, taken by position
        // in the name lists, and adds 15 px. Without metrics every line is 15 px, so minWidth
        // stays as it was unless it is below 15.
        int numberLines = Math.max(linesTextConsumersList.size(), linesTextProducersList.size());
        for (int i = 0; i < numberLines; i++) {
            String lineText;
            lineText = (i < linesTextConsumersList.size() && linesTextConsumersList.get(i) != null) ? linesTextConsumersList.get(i).toString() : "";
            lineText += (i < linesTextProducersList.size() && linesTextProducersList.get(i) != null) ? linesTextProducersList.get(i).toString() : "";
            int curLineWidth = 15;
            if (fontMetrics != null) {
                curLineWidth += fontMetrics.stringWidth(lineText);
            }
            if (curLineWidth > minWidth) minWidth = curLineWidth;
        }
        // Size grows only when it is at or below the minimum, and then to one more than it. For
        // example, minHeight 120 with height 100 gives 121. Larger sizes are kept.
        if (getHeight() <= minHeight) height = (minHeight + 1);
        if (getWidth() <= minWidth) width = (minWidth + 1);
    }

    /**
     * The middle handles of the left and right edges are both hidden and taken out of
     * controlPointsList. Those edges hold the hand points.
     */
    @Override
    public void initControlPoints(boolean standalone) {
        super.initControlPoints(standalone);
        middleLeftCtrlPoint.setVisible(false);
        middleRightCtrlPoint.setVisible(false);
        controlPointsList.remove(middleLeftCtrlPoint);
        controlPointsList.remove(middleRightCtrlPoint);
    }

    public ObjId getPeerDeviceID() {
        return peerDeviceID;
    }

    public Project getProject() {
        return project;
    }

    public boolean isShowHandPoints() {
        return showHandPoints;
    }

    public void setShowHandPoints(boolean showHandPoints) {
        this.showHandPoints = showHandPoints;
    }

    /**
     * Built once and cached in visualProps. The reflection properties l0, l2, l1 and l3 are bound
     * to this element and listed as ID, Height, Width and Bounds.
     */
    public ArrayList getProperties() {
        if (visualProps != null)
            return visualProps;
        visualProps = new ArrayList();
        visualProps.add(new CanvasElementReflectionProperty("l0", String.class,
                getDisplayType() +" ID", "ID", "ID", true, false, new Object[]{this},
                (ObjectCanvas) canvas, PropertyGroups.GENERAL));
        visualProps.add(new CanvasElementReflectionProperty("l2", int.class,
                "Height", "Height", "Height", true, false, new Object[]{this},
                (ObjectCanvas) canvas, PropertyGroups.GENERAL));
        visualProps.add(new CanvasElementReflectionProperty("l1", int.class,
                "Width", "Width", "Width", true, false, new Object[]{this},
                (ObjectCanvas) canvas, PropertyGroups.GENERAL));
        visualProps.add(new CanvasElementReflectionProperty("l3", Rectangle.class,
                "Bounds", "Bounds", "Bounds", true, false, new Object[]{this},
                (ObjectCanvas) canvas, PropertyGroups.GENERAL));
        return visualProps;
    }

    /**
     * srcPoint must be a hand point of this element and dstPoint one of dstElement. The connector
     * gets their LogicIODefs, or null where a point has no LogicIODef, and is added to the canvas.
     */
    public void addLink(LogicElement dstElement, ObjId objId, ControlPoint srcPoint, ControlPoint dstPoint) {
        log.debug("Adding link between " + srcPoint.getCtrlPointLocaton() + " " + dstPoint.getCtrlPointLocatonY());

        LogicIODef src = getPeerIODef(srcPoint);
        LogicIODef dst = dstElement.getPeerIODef(dstPoint);

        LogicConnector lc = new LogicConnector("", objId, src, dst);

        ((ObjectCanvas) canvas).add(lc);
    }

    /**
     * Returns null for any control point whose user data is not a LogicIODef.
     */
    public LogicIODef getPeerIODef(ControlPoint handPoint) {
        Object res = handPoint.getUserData();
        if (res instanceof LogicIODef) {
            return (LogicIODef) res;
        }
        return null;
    }

    @Override
    public Object clone(UIFactoryIface factory) {
        return null;
    }

    /**
     * Hand points and their labels are drawn only while showHandPoints is set.
     */
    public void drawChangePoints(Graphics g) {
        super.drawChangePoints(g);
        if (showHandPoints) {
            drawHandPoints(g);
        }
    }

    /**
     * Paints every hand point and then writes each point's short name. Consumer labels go to the
     * right of their point and producer labels end to the left of theirs. Names are read again
     * from the project on each call, and the caller's font and colour are restored at the end.
     */
    protected void drawHandPoints(Graphics g) {

        for (int i = 0; i < handPointsLeft.size(); i++) {
            ControlPoint controlPoint = (ControlPoint) handPointsLeft.get(i);
            controlPoint.paint(g);
        }

        for (int i = 0; i < handPointsRight.size(); i++) {
            ControlPoint controlPoint = (ControlPoint) handPointsRight.get(i);
            controlPoint.paint(g);
        }

        Font oldFont = g.getFont();
        Color oldColor = g.getColor();

        g.setColor(Color.black);
        g.setFont(TITLE_FONT);
        FontMetrics fm = g.getFontMetrics();
        EibVirtualDevice vdev;
        IODef def;
        Iterator iterator = handPointsLeft.iterator();

        while (iterator.hasNext()) {
            ControlPoint controlPoint = (ControlPoint) iterator.next();
            LogicIODef id = getPeerIODef(controlPoint);
            if (id == null)
                continue;
            // Points whose device cannot be resolved in the project are skipped with an error log.
            if (project != null && id.getDeviceID() != null && project.get(id.getDeviceID()) != null) {
                vdev = (EibVirtualDevice) project.get(id.getDeviceID());
                if (vdev == null) {
                    log.fatal("drawHandPoints: device=null for deviceId=" + id.getDeviceID());
                    continue;
                }
                def = vdev.getIODef(id.getIodefId());
                if (def == null)
                    continue;
                String text = def.getShortName();

                // x is the point's x plus its width plus 3. The baseline is one pixel above the
                // point's bottom.
                g.drawString(text,
                        controlPoint.getCtrlPointLocatonX() + controlPoint.getDrawWidth() + 3,
                        controlPoint.getCtrlPointLocatonY() + controlPoint.getDrawHeight() - 1);
            } else {
                log.error("Null Pointer BUG BUG !!!");
            }
        }

        Iterator iterator1 = handPointsRight.iterator();

        while (iterator1.hasNext()) {
            ControlPoint controlPoint = (ControlPoint) iterator1.next();
            LogicIODef id = getPeerIODef(controlPoint);
            if (id == null)
                continue;
            if (project != null && id.getDeviceID() != null && project.get(id.getDeviceID()) != null) {
                vdev = (EibVirtualDevice) project.get(id.getDeviceID());
                if (vdev == null) {
                    log.fatal("drawHandPoints: device=null for deviceId=" + id.getDeviceID());
                    continue;
                }
                def = vdev.getIODef(id.getIodefId());
                if (def == null)
                    continue;
                String text = def.getShortName();
                // Right-aligned by subtracting the text width. For example, a point at x = 120
                // with text 30 px wide starts the text at 85.
                g.drawString(text,
                        controlPoint.getCtrlPointLocatonX() - 5 - fm.stringWidth(text),
                        controlPoint.getCtrlPointLocatonY() + controlPoint.getDrawHeight() - 1);
            } else {
                log.error("Null Pointer BUG BUG !!!");
            }
        }

        g.setColor(oldColor);
        g.setFont(oldFont);
    }

    @Override
    public void duplicateFields(BasicRectangleCanvasObject object) {
    }

    /**
     * Searches the left list before the right one and returns the first point whose LogicIODef
     * matches under equals(project, ...), which compares the IODefs resolved in the project. A
     * null peer returns null.
     */
    public ControlPoint getHandPoint(LogicIODef peer) {
        if (peer == null)
            return null;

        Iterator iter = handPointsLeft.iterator();
        while (iter.hasNext()) {
            ControlPoint controlPoint = (ControlPoint) iter.next();
            if (peer.equals(project, controlPoint.getUserData())) {
                return controlPoint;
            }
        }

        Iterator iter1 = handPointsRight.iterator();
        while (iter1.hasNext()) {
            ControlPoint controlPoint = (ControlPoint) iter1.next();
            if (peer.equals(project, controlPoint.getUserData())) {
                return controlPoint;
            }
        }

        return null;
    }

    /**
     * Returns the device name, or "" when the device is missing or getDevName throws.
     */
    public String getID() {
        String result = "";
        EibVirtualDevice device = (EibVirtualDevice) project.get(peerDeviceID);
        if (device == null) {
            log.fatal("getID: device=null for peerDeviceId=" + peerDeviceID);
            return result;
        }
        try {
            result = device.getDevName();
        } catch (Exception e) {
            log.error("getID", e);
        }
        return result;
    }

    public Class getPeerClass() {
        return null;
    }

    /**
     * Resolves the LogicIODef of the point through the project: first the device by id, then the
     * IODef by id.
     */
    public IODef getPeerIOdef(ControlPoint handpoint) {
        LogicIODef iodef = getPeerIODef(handpoint);
        if (iodef != null) {
            return ((EibVirtualDevice) (project.get(iodef.getDeviceID()))).getIODef(iodef.getIodefId());
        }
        return null;
    }

    /**
     * A non-empty cached list is returned as it is. Otherwise the list holds one ID property
     * followed by one entry per visible IODef, named with a running counter: rpeerd0, then rpeerv,
     * rpeerp or rpeerc with the next number.
     */
    public ArrayList getVDeviceProperties() {
        if (vlinkProps != null && vlinkProps.size() != 0)
            return vlinkProps;
        vlinkProps = new ArrayList();

        // Returns the empty list. Because an empty list is not treated as cached, the next call
        // builds it again.
        EibVirtualDevice vdevice = (EibVirtualDevice) project.get(peerDeviceID);
        if (vdevice == null) {
            log.fatal("getVDeviceProperties: vdevice=null for peerDeviceID=" + peerDeviceID);
            return vlinkProps;
        }

        int vDevicePropCount = 0;
        vlinkProps.add(new EibBaseProperty("rpeerd" + vDevicePropCount++, String.class,
                getDisplayType() +" ID", "ID", "ID", this, true, false, vdevice, this, PropertyGroups.GENERAL, null, false));

        Iterator iterator = vdevice.getIODefsIterator();
        while (iterator.hasNext()) {
            IODef iodef = (IODef) iterator.next();

            // Uses the IODef's own group when it has one, and the default group otherwise.
            PropertyGroups.Group currentGroup = PropertyGroups.FIXME;
            if (iodef.getGroup() != null) {
                currentGroup = new PropertyGroups.Group(iodef.getGroup().getName(), iodef.getGroup().getName(), iodef.getGroup().getDescr());
            }
            if (iodef.isHidden())
                continue;
            // A variable becomes an EibVariableProperty typed by its producer's output class, or
            // String when that class is null. It is editable unless read-only. A fixed IODef that
            // is both producer and consumer only takes the producer branch.
            if (iodef.isVariable()) {
                if (iodef.getProducer() != null) {
                    Class type = iodef.getProducer().getOutDef().getVarClass();
                    vlinkProps.add(new EibVariableProperty("rpeerv" + vDevicePropCount++, type == null ? String.class : type, iodef.getName(), iodef.getDescr(), "Variable", iodef, !iodef.isReadOnly(), true, vdevice, this, currentGroup, iodef.canDrawConsumer() && iodef.canDrawProducer()));
                } else {
                    log.error("Not producer :" + iodef.getName());
                }
            } else if (iodef.isProducer()) {
                vlinkProps.add(new EibBaseProperty("rpeerp" + vDevicePropCount++, String.class,
                        iodef.getName(), iodef.getDescr(), "Name", iodef, false, false, vdevice, this,
                        currentGroup, EibBaseProperty.OUTPUT_LIST_ICON, iodef.canDrawProducer()));
            } else if (iodef.isConsumer()) {
                vlinkProps.add(new EibBaseProperty("rpeerc" + vDevicePropCount++, String.class,
                        iodef.getName(), iodef.getDescr(), "Name", iodef, false, false, vdevice, this,
                        currentGroup, EibBaseProperty.INPUT_LIST_ICON, iodef.canDrawConsumer()));
            }

        }
        return vlinkProps;
    }

    /**
     * A hand point is a consumer exactly when it is in the left list.
     */
    public boolean isConsumer(ControlPoint handpoint) {
        return handPointsLeft.contains(handpoint);
    }

    public boolean isHandpointTouched(int x, int y) {
        return getHandpointTouched(x, y) != null;
    }

    /**
     * Hand points are stored relative to the element, so the canvas point is shifted by getX and
     * getY before testing. Left points are checked before right ones, and the first hit wins.
     */
    public ControlPoint getHandpointTouched(int x, int y) {
        Point destTouchPoint = new Point(x, y);
        if (handPointsLeft != null) {
            for (Iterator it = handPointsLeft.listIterator(); it.hasNext();) {
                ControlPoint cp = (ControlPoint) it.next();
                if (cp.isTouched((int) destTouchPoint.getX() - getX(), (int) destTouchPoint.getY() - getY())) {
                    return cp;
                }
            }
        }
        if (handPointsRight != null) {
            for (Iterator it = handPointsRight.listIterator(); it.hasNext();) {
                ControlPoint cp = (ControlPoint) it.next();
                if (cp.isTouched((int) destTouchPoint.getX() - getX(), (int) destTouchPoint.getY() - getY())) {
                    return cp;
                }
            }
        }
        return null;
    }

    public boolean isProducer(ControlPoint handpoint) {
        return handPointsRight.contains(handpoint);
    }

    public boolean isUIDevice() {
        return isUIDevice;
    }

    /**
     * Marks the project changed and drops the file reference. For a device that is not a UI
     * device, it removes every link touching its IO definitions, refreshes the logical panel nodes
     * of both ends and removes the device. For a UI device, it only gives the id back to the
     * palette.
     */
    public void onDestroy() {
        TPProject prj = (TPProject) OpenProjects.getDefault().getMainProject();
        prj.setEibProjectChanged(true);
        if (peerDeviceID != null)
            prj.removeEibObjIdTPObjectCanvasFileNameReference(peerDeviceID);
        if (!isUIDevice) {
            if (project != null && peerDeviceID != null) {
                log.debug("onDestroy: device_object=" + project.get(peerDeviceID) + " device_id=" + peerDeviceID + " project_class=" + project.getClass());
                EibVirtualDevice device = (EibVirtualDevice) project.get(peerDeviceID);
                Iterator links;
                VLink link;
                if (device != null) {
                    for (Iterator ioDefsIter = device.getIODefsIterator(); ioDefsIter.hasNext();) {
                        IODef iodef = (IODef) ioDefsIter.next();
                        // The links of both sides are collected first, then removed one by one.
                        ArrayList found = new ArrayList();
                        if (iodef.isProducer()) {
                            // For a producer, the device and IODef ids go in the first two
                            // arguments. For a consumer, they go in the last two.
                            prj.getEibProject().getVLinks(iodef.getVirtualDevice().getId(), iodef.getId(), null, null).forEachRemaining(found::add);
                        }
                        if (iodef.isConsumer()) {
                            prj.getEibProject().getVLinks(null, null, iodef.getVirtualDevice().getId(), iodef.getId()).forEachRemaining(found::add);
                        }
                        links = found.iterator();
                        if (links != null) {
                            while (links.hasNext()) {
                                link = (VLink) links.next();
                                Object src = link.getSrc();
                                Object dst = link.getDst();
                                // Removes the link from the local copy only. The next line removes
                                // it from the project.
                                links.remove();
                                prj.getEibProject().removeVLink(link);

                                // src and dst were read before removal, so both ends can still be
                                // refreshed afterwards.
                                NodeUpdater updater = LogicalPanel.getInstance().getNode(dst);
                                if (updater != null)
                                    updater.refreshKeys();

                                updater = LogicalPanel.getInstance().getNode(src);
                                if (updater != null)
                                    updater.refreshKeys();

                            }
                        }
                    }
                }
                // Only a VDevice is removed from the project, and a null device fails this test.
                if (device instanceof VDevice) {
                    project.removeVDevice((VDevice) device);
                }

            } else {
                log.error("onDestroy: project or vdevice is null BUG BUG !!!");
            }
        } else {
            MDSPaletteTopComponent.getDefault().addUIID(peerDeviceID);
        }
    }

    /**
     * Draws the border, then a header band that is light green for UI devices and light gray
     * otherwise. The band holds the type short name in bold and the device name in plain text on
     * the next line. A missing device leaves only the border.
     */
    public void paint(Graphics g) {
        drawBorder(g);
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
        if (isUIDevice) {
            g.setColor(new Color(0x80, 0xFF, 0x80));
        } else {
            g.setColor(Color.LIGHT_GRAY);
        }
        // The band is inset by 2 px and is one title-font line high minus 3. For example, dy = 15
        // gives a 12 px band.
        g.fillRect(2, 2, width - 3, dy - 3);
        g.setColor(Color.BLACK);
        // Baselines are dy/2 + 4 and dy/2 + 2 + dy. For example, dy = 15 gives 11 and 24.
        g.drawString(device.getDevTypeShortName(), 5, dy / 2 + 4);
        g.setFont(NAME_FONT);
        g.drawString(device.getDevName(), 5, dy / 2 + 2 + dy);
        g.setFont(oldFont);
        g.setColor(oldColor);
    }

    protected void drawBorder(Graphics g) {
        Color oldColor = g.getColor();
        g.setColor(Color.black);
        g.drawRect(1, 1, width - 2, height - 2);
        g.setColor(oldColor);
    }

    /**
     * Only a Project is accepted. It restores the transient project and turns hand points back on.
     * Any other factory leaves both unchanged.
     */
    public void setFactory(UIFactoryIface factory) {
        if (factory instanceof Project) {
            this.project = (Project) factory;
            this.showHandPoints = true;
        } else {
            log.debug("Wrong factory BUG BUG !!!");
        }
    }

    /**
     * A null id is stored as an empty name. Failures from setDevName are logged, not thrown.
     */
    public void setID(String id) {
        String deviceId = (id == null) ? "" : id;
        EibVirtualDevice device = (EibVirtualDevice) project.get(peerDeviceID);
        if (device == null) {
            log.fatal("setID: device=null for peerDeviceId=" + peerDeviceID);
            return;
        }
        try {
            device.setDevName(deviceId);
        } catch (Exception e) {
            log.error("setID " + id, e);
        }
    }

    /**
     * After a resize, left points are pinned to x = 0 and right points to the new width, each
     * keeping its y.
     */
    protected void updateCtrlPoints() {
        super.updateCtrlPoints();
        for (int i = 0; i < handPointsLeft.size(); i++) {
            ControlPoint controlPoint = (ControlPoint) handPointsLeft.get(i);
            controlPoint.moveControlPointTo(0, controlPoint.getCtrlPointLocatonY());
        }

        for (int i = 0; i < handPointsRight.size(); i++) {
            ControlPoint controlPoint = (ControlPoint) handPointsRight.get(i);
            controlPoint.moveControlPointTo(width, controlPoint.getCtrlPointLocatonY());
        }
    }

    /**
     * Reference from a hand point to one IODef of one device, with its direction and the element
     * that owns the point.
     */
    public static class LogicIODef {
        protected LogicElement container;
        protected ObjId deviceID;
        protected String iodefName;
        protected boolean isConsumer;
        protected boolean isProducer;

        /**
         * Compares the IODef id, the device id and both direction flags. The container is not
         * compared.
         */
        public boolean equals(Object obj) {
            if (obj instanceof LogicIODef) {
                LogicIODef lobj = (LogicIODef) obj;
                if (lobj.getIodefId().equals(getIodefId()) && lobj.getDeviceID().equals(getDeviceID()) && lobj.isConsumer() == isConsumer() && lobj.isProducer() == isProducer())
                    return true;
            }
            return false;
        }

        /**
         * Requires the same device and the same flags, then resolves both IODef ids in the project
         * and compares the results by identity. When the device is missing or is not an
         * EibVirtualDevice, it falls back to the plain equals.
         */
        public boolean equals(Project project, Object obj) {
            if (obj instanceof LogicIODef) {
                LogicIODef lobj = (LogicIODef) obj;
                if (!getDeviceID().equals(lobj.getDeviceID())) return false;
                if (lobj.isConsumer() == isConsumer() && lobj.isProducer() == isProducer()) {
                    EibObj eobj = project.get(getDeviceID());
                    if (eobj == null) {
                        LogicElement.log.error("LogicIODef without corresponding EibObj! ObjId=" + getDeviceID());
                        return equals(obj);
                    }
                    if (!(eobj instanceof EibVirtualDevice)) return equals(obj);
                    IODef def1 = ((EibVirtualDevice) eobj).getIODef(getIodefId());
                    IODef def2 = ((EibVirtualDevice) eobj).getIODef(lobj.getIodefId());
                    if (def1 != def2) return false;
                    return true;
                } else return false;
            } else return false;
        }

        public LogicIODef() {
        }

        public boolean isConsumer() {
            return isConsumer;
        }

        public void setConsumer(boolean consumer) {
            isConsumer = consumer;
        }

        public boolean isProducer() {
            return isProducer;
        }

        public void setProducer(boolean producer) {
            isProducer = producer;
        }

        public ObjId getDeviceID() {
            return deviceID;
        }

        public void setDeviceID(ObjId deviceID) {
            this.deviceID = deviceID;
        }

        public LogicElement getContainer() {
            return container;
        }

        public void setContainer(LogicElement container) {
            this.container = container;
        }

        public String getIodefId() {
            return iodefName;
        }

        public void setIodefId(String iodefId) {
            this.iodefName = iodefId;
        }

        /**
         * consumer and producer are set independently. updateHandPoints passes true for exactly
         * one of them.
         */
        public LogicIODef(LogicElement container, ObjId deviceID, String iodefId, boolean consumer, boolean producer) {
            this.container = container;
            this.deviceID = deviceID;
            this.iodefName = iodefId;
            this.isConsumer = consumer;
            this.isProducer = producer;
        }

        public String toString() {
            return "LogicIODef[ devId=" + deviceID + " IODef.id=" + iodefName + " isProducer=" + isProducer + " isConsumer=" + isConsumer + " ]";
        }
    }            //end proxy object for peer IODef
}
