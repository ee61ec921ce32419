/*
 * Draws and edits one canvas shape (line, rectangle, oval, text area or round rectangle, chosen by
 * the type number) that is bound to a remote UI component found through its peer id. Geometry
 * changes go through setBounds, which keeps the shape inside the canvas and then moves the eight
 * resize control points, reloads the image and recomputes the frame insets. Painting clips to the
 * insets, fills the background, draws an image scaled through a shared static cache, and then
 * draws the text with the dynamic value substituted. The password grace flag, its expiry task, the
 * push delays and the image cache are static, so every instance shares them. setFactory registers
 * this object as a handler with its component, and onDestroy unlinks the peer from the project,
 * the logic canvases and the factory.
 */
package com.welrator.cdinnovation.tp.objectcanvas.object;

import com.welrator.cache.ObjectCache;
import com.welrator.cache.ObjectCacheDefaultImpl;
import com.welrator.cdinnovation.tp.buttons.LogicElement;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.LogicalPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.TPDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementReflectionProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.EibBaseProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.EibVariableProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.FontProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.ImageProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.PropertyGroups;
import com.welrator.cdinnovation.tp.installer.netbeans.property.TagIntegerProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.DiamondIcon;
import com.welrator.cdinnovation.tp.installer.netbeans.windows.MDSPaletteTopComponent;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.Changeable;
import com.welrator.cdinnovation.tp.objectcanvas.ControlPoint;
import com.welrator.cdinnovation.tp.objectcanvas.Moveable;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.PropertyProvider;
import com.welrator.cdinnovation.tp.objectcanvas.Touchable;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.DeviceProject;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.Utils;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.applet.TPApplet;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.CheckButtonPasswordDialog;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.ModalDialogShownException;
import com.welrator.cdinnovation.tp.resources.ExtResources;
import com.welrator.cdinnovation.tp.timer.TpTimer;
import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.ObjId;
import com.welrator.eib.VDevice;
import com.welrator.eib.VLink;
import com.welrator.eib.ctrl.EibTimer;
import com.welrator.eib.ctrl.EibTimerTask;
import com.welrator.eib.ui.ButAnalogAlphanumeric;
import com.welrator.eib.ui.ButBar;
import com.welrator.eib.ui.ButDate;
import com.welrator.eib.ui.ButDimmer;
import com.welrator.eib.ui.ButDimmerBar;
import com.welrator.eib.ui.ButDimmerBarIncDec;
import com.welrator.eib.ui.ButLine;
import com.welrator.eib.ui.ButMacro;
import com.welrator.eib.ui.ButMultiState;
import com.welrator.eib.ui.ButOnOff;
import com.welrator.eib.ui.ButOval;
import com.welrator.eib.ui.ButPressRelease;
import com.welrator.eib.ui.ButRectangle;
import com.welrator.eib.ui.ButShatter;
import com.welrator.eib.ui.ButShortLong;
import com.welrator.eib.ui.ButTime;
import com.welrator.eib.ui.ButToggle;
import com.welrator.eib.ui.ButVideoStream;
import com.welrator.eib.ui.Hnd2State;
import com.welrator.eib.ui.HndAnalog;
import com.welrator.eib.ui.HndDate;
import com.welrator.eib.ui.HndState;
import com.welrator.eib.ui.HndText;
import com.welrator.eib.ui.HndTime;
import com.welrator.eib.ui.HndVideoStream;
import com.welrator.eib.ui.TextArea;
import com.welrator.eib.ui.UIComponent;
import com.welrator.eib.ui.UIFactoryIface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.border.AbstractBorder;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;

import org.apache.log4j.Logger;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.filesystems.FileUtil;

public class BasicRectangleCanvasObject 
        extends CanvasElement
        implements Touchable, Moveable, Changeable, Serializable, PropertyProvider, HndText {

    /**
     * Index i here selects the pair FRAMES[2i] and FRAMES[2i+1] in getCurrentFrame, so the order
     * must match FRAMES. For example, "Line Border" at index 2 maps to FRAMES[4] and FRAMES[5].
     * "None" is last and is handled before any lookup.
     */
    public static final String[] FRAME_NAMES =
        new String[] {
            "Etched Border",
            "Bevel Border",
            "Line Border",
            "Compound Border",
            "Rainbow Border",
            "None"};

    //отладка
    protected static final Logger log = Logger.getLogger(BasicRectangleCanvasObject.class);


    /**
     * Shared by all instances and by the static loaders. Keys are either a plain image id or a
     * scaled key of the form id@width*height. Under a plain id the cache can also hold an
     * OutOfMemoryError as a marker for a failed load.
     */
    private static ObjectCache imageCache = new ObjectCacheDefaultImpl(-1);
    /**
     * Stored as pressed/released pairs, one pair per FRAME_NAMES entry except "None". The even
     * slot is used while the element is pressed and the odd slot otherwise, for example a lowered
     * etched border when pressed and a raised one when released.
     */
    protected static final AbstractBorder[] FRAMES =
        new AbstractBorder[] {
            new EtchedBorder(EtchedBorder.LOWERED, Color.gray, Color.black),
            new EtchedBorder(EtchedBorder.RAISED, Color.gray, Color.black),
            new BevelBorder(BevelBorder.LOWERED, Color.gray, Color.black),
            new BevelBorder(BevelBorder.RAISED, Color.gray, Color.black),
            new LineBorder(Color.gray),
            new LineBorder(Color.black),
            new CompoundBorder(
            new LineBorder(Color.gray, 5),
            new MatteBorder(5, 10, 5, 10, new DiamondIcon(Color.gray))),
            new CompoundBorder(
            new LineBorder(Color.black, 5),
            new MatteBorder(5, 10, 5, 10, new DiamondIcon(Color.black))),
            G2DUtil.getRainbowBorderLowered(),
            G2DUtil.getRainbowBorderRaised()};


 /**
  * Static grace flag. After one successful password entry, every protected element accepts without
  * a dialog until ExpireTask clears the flag or setPassword resets it.
  */
 protected static transient boolean passwordOK = false;
    /**
     * Holds the single pending expiry task. Each successful check cancels it and schedules a new
     * one, so the grace period restarts from the latest check.
     */
    protected static transient EibTimerTask task;


/**
 * Time of the last remote fetch of the long-push delay. The initial -1, together with the
 * non-positive delay, forces a fetch on the first call.
 */
private static transient long longPushGetTime = -1;
    private static transient double longPushDelay = -1;
    
    /**
     * Same caching scheme as the long-push pair, for the ultra-long-push delay.
     */
    private static transient long ultraLongPushGetTime = -1;
    private static transient double ultraLongPushDelay = -1;


    /**
     * The unscaled image loaded by updateImages from imageID and imageParentID. It is null when
     * either id is empty or loading fails.
     */
    protected transient Image _image;
    protected transient boolean showType;
    protected transient UIFactoryIface factory;
    protected transient UIComponent uiComponent;

    /**
     * Text selection state. setSelected resets all three to 0 whenever the selection changes.
     */
    protected transient int textSelectionStart, textSelectionEnd, textSelectionRow;
    protected transient String imageParentID;

    /**
     * Visual property list built once by getProperties and returned on later calls. A null or
     * empty list is rebuilt.
     */
    protected transient ArrayList visualProps;
    /**
     * Virtual-device property list built by getVDeviceProperties. updateVDeviceProperties nulls it
     * so that the next call rebuilds it.
     */
    protected transient ArrayList vlinkProps;

    /**
     * Control points hold positions relative to the element's top-left corner, not canvas
     * coordinates. They stay null in standalone mode, which is why updateCtrlPoints checks each
     * one.
     */
    protected transient ControlPoint topLeftCtrlPoint;
    protected transient ControlPoint bottomLeftCtrlPoint;
    protected transient ControlPoint topRightCtrlPoint;
    protected transient ControlPoint bottomRightCtrlPoint;
    protected transient ControlPoint middleTopCtrlPoint;
    protected transient ControlPoint middleBottomCtrlPoint;
    protected transient ControlPoint middleLeftCtrlPoint;
    protected transient ControlPoint middleRightCtrlPoint;
    protected transient LinkedList controlPointsList;
    /**
     * When set, getPaintRegion reports the parent's region instead of this element's own
     * rectangle.
     */
    protected transient BasicRectangleCanvasObject parent;
    /**
     * Image rescaled to the current image bounds during paint. Every setter that changes the image
     * or its layout sets this to null so that the next paint rescales.
     */
    protected transient Image scaledImage;

    /**
     * Filled by loadInitParams with variable names mapped to their values.
     */
    protected HashMap initParams;

    /**
     * The text actually drawn: text with dynamicValue substituted by G2DUtil.getSubsText. init,
     * setText and setDynamicValue recompute it.
     */
    protected String displayableText;

    protected String dynamicValue;
    protected ObjId peerID;

    protected boolean dragged; // DO NOT USE TRANSIENT!!!

    protected String imageID;
    protected boolean keepRatio, fullSizeImage, fillHeight, fillWidth;
    /**
     * 1 selects the middle tag of the alignment properties ({"Top","Center","Bottom"} and
     * {"Left","Center","Right"}), so a new image is centred.
     */
    protected int imageHorizontalAlignment = 1;
    protected int imageVerticalAlignment = 1;

    /**
     * Arc size is the inner width or height divided by this value. For example, a 100-pixel-wide
     * round rectangle with divider 5 gets an arc of 20.
     */
    protected int roundRectangleArcDivider = 5;
    /**
     * Recomputed by paint, setBounds, setFrameName and setFrameThickness. fillBackground and
     * updateMargins read it, so it must be set before they run.
     */
    protected transient Insets insets;


    /**
     * Results of checkPassword. OK means no dialog was needed, VALIDATED means the user has just
     * entered a correct password, and FAIL covers a wrong entry, an already open dialog or any
     * error.
     */
    public static final int PASSWORD_FAIL = 0;
    public static final int PASSWORD_OK = 1;
    public static final int PASSWORD_VALIDATED = 2;


    /**
     * Shared timer on which checkPassword schedules the ExpireTask.
     */
    protected static EibTimer getTimer() {
        return TpTimer.getTimer();
    }

    protected static ResourceBundle getResources() {
        return ResourceBundle.getBundle("com.welrator.cdinnovation.tp.installer.netbeans.property.Bundle");
    }

    /**
     * Returns the bundle text for key. When the key is missing or its value is not a string, it
     * logs the problem and returns the key in braces, for example "{Title}", so the gap shows up
     * in the UI instead of throwing.
     */
    protected static String ResourceString(String key) {
        try {
            return getResources().getString(key);
        } catch (MissingResourceException mre) {
            log.error("Key='"+key+"' is missing in resource bundle!");
        } catch (ClassCastException cce) {
            log.error("Key='' cannot be casted to String!", cce);
        }
        return "{"+key+"}";
    }


    /**
     * Looks up the remote UI component for peerID before init runs. If factory or peerID is null,
     * or the RMI call fails, uiComponent stays null, and onShow, onHide and the handler
     * registration in setFactory then do nothing.
     */
    public BasicRectangleCanvasObject(String text, int x, int y, int width, int height, int type, UIFactoryIface factory, ObjId peerID) {
        super(text);
        this.factory = factory;
        this.peerID = peerID;
        // Initial minimum size. paint and updateMargins later replace it with the insets plus 30.
        minHeight = 19;
        minWidth = 19;


        if (factory == null || peerID == null) {
            log.debug("Factory or peerID is null! Factory="+(factory!=null?"NotNull":"null")+ " PeerID="+peerID);
            uiComponent = null;
        }else{
            if (log.isDebugEnabled()) log.debug("Constructor: factory_class " +  factory.getClass() + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " +  peerID);
            try {
                uiComponent = factory.getUIComponent(peerID);
            } catch (RemoteException ex) {
                log.error("Rmi Error: " + ex.getMessage(), ex);
                uiComponent = null;
            }
        }
        // init stores the geometry and type and computes displayableText. It runs after
        // uiComponent is resolved, so a subclass override of init can use the component.
        init(x, y, width, height, type, factory, peerID);

        // isAssignableFrom is true here only when the runtime class is exactly
        // BasicRectangleCanvasObject, so subclass instances skip control-point setup in this
        // constructor.
        if (this.getClass().isAssignableFrom(BasicRectangleCanvasObject.class)) {
            this.initControlPoints(false);
            setSelected(false, false);
        }
    }


    /**
     * Writes x, y, width and height straight into the fields rather than through setBounds, so no
     * canvas-size check or control-point update happens here. The frame is reset to "None".
     */
    protected void init(int x, int y, int width, int height, int type, UIFactoryIface factory, ObjId peerID) {
        this.frameName = "None";
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.type = type;

        if (this.getClass().isAssignableFrom(BasicRectangleCanvasObject.class)) {
            this.initControlPoints(false);
            setSelected(false, false);
        }
        // At construction dynamicValue still holds its initial value, so displayableText starts
        // from the plain text.
        displayableText = G2DUtil.getSubsText(text, dynamicValue);

    }


    /**
     * Replaces the control-point list. In standalone mode the list stays empty, so
     * whatChangepointTouched never finds a point and drawChangePoints draws nothing. Points are
     * added corners first, then edge midpoints, and that order decides which point wins a hit test
     * when points overlap.
     */
    public void initControlPoints(boolean standalone) {
        log.debug("initControlPoints mode " +standalone);
        this.controlPointsList = new LinkedList();
        if (standalone)
            return;

        // For a 100x40 element the points sit at (0,0), (100,0), (100,40), (0,40), (50,0),
        // (50,40), (0,20) and (100,20), each with the matching resize cursor.
        topLeftCtrlPoint = new ControlPoint(new Point(0, 0), new Cursor(Cursor.NW_RESIZE_CURSOR));
        topLeftCtrlPoint.setVisible(true);
        this.controlPointsList.add(topLeftCtrlPoint);

        topRightCtrlPoint = new ControlPoint(new Point(width, 0), new Cursor(Cursor.NE_RESIZE_CURSOR));
        topRightCtrlPoint.setVisible(true);
        this.controlPointsList.add(topRightCtrlPoint);

        bottomRightCtrlPoint = new ControlPoint(new Point(width, height), new Cursor(Cursor.SE_RESIZE_CURSOR));
        bottomRightCtrlPoint.setVisible(true);
        this.controlPointsList.add(bottomRightCtrlPoint);

        bottomLeftCtrlPoint = new ControlPoint(new Point(0, height), new Cursor(Cursor.SW_RESIZE_CURSOR));
        bottomLeftCtrlPoint.setVisible(true);
        this.controlPointsList.add(bottomLeftCtrlPoint);

        middleTopCtrlPoint = new ControlPoint(new Point(width / 2, 0), new Cursor(Cursor.N_RESIZE_CURSOR));
        middleTopCtrlPoint.setVisible(true);
        this.controlPointsList.add(middleTopCtrlPoint);

        middleBottomCtrlPoint = new ControlPoint(new Point(width / 2, height), new Cursor(Cursor.S_RESIZE_CURSOR));
        middleBottomCtrlPoint.setVisible(true);
        this.controlPointsList.add(middleBottomCtrlPoint);

        middleLeftCtrlPoint = new ControlPoint(new Point(0, height / 2), new Cursor(Cursor.W_RESIZE_CURSOR));
        middleLeftCtrlPoint.setVisible(true);
        this.controlPointsList.add(middleLeftCtrlPoint);

        middleRightCtrlPoint = new ControlPoint(new Point(width, height / 2), new Cursor(Cursor.E_RESIZE_CURSOR));
        middleRightCtrlPoint.setVisible(true);
        this.controlPointsList.add(middleRightCtrlPoint);
    }


    /**
     * Clears the text selection on every selection change, whether the element is being selected
     * or deselected, before the base class updates its state.
     */
    public void setSelected(boolean isSelected, boolean showControlPoints) {
        textSelectionEnd = 0;
        textSelectionStart = 0;
        textSelectionRow = 0;
        super.setSelected(isSelected, showControlPoints);
    }




    public boolean getDragged() {
        return dragged;
    }




    public void setDragged(boolean dragged) {
        this.dragged = dragged;
    }




    public String getDynamicValue() {
        return dynamicValue;
    }




    public boolean getFillHeight() {
        return fillHeight;
    }




    public boolean getFillWidth() {
        return fillWidth;
    }




    public boolean getFullSizeImage() {
        return fullSizeImage;
    }




    public int getImageHorizontalAlignment() {
        return imageHorizontalAlignment;
    }




    public void setImageHorizontalAlignment(int imageHorizontalAlignment) {
        this.imageHorizontalAlignment = imageHorizontalAlignment;
    }




    public String getImageID() {
        return imageID;
    }




    public String getImageParentID() {
        return imageParentID;
    }




    public int getImageVerticalAlignment() {
        return imageVerticalAlignment;
    }




    public void setImageVerticalAlignment(int imageVerticalAlignment) {
        this.imageVerticalAlignment = imageVerticalAlignment;
    }




    public boolean getKeepRatio() {
        return keepRatio;
    }




    /**
     * Returns the long-push delay from the factory, caching it in static fields for 15 seconds.
     * For example, a fetch at t=1000 ms is reused until a call at t=16001 ms or later. A cached
     * value of 0 or less is refetched on every call. Without a factory, or on an RMI error, it
     * falls back to 0.5.
     */
    protected double getLongPushDelay() {
        long now = System.currentTimeMillis();
        if ((((now-longPushGetTime) > (15*1000)) || (longPushDelay <= 0))) {
            if (factory != null) {
                try {
                    longPushDelay = factory.getLongPushDelay();
                } catch (RemoteException ex) {
                    log.error("Rmi Error: " + ex.getMessage(), ex);
                    longPushDelay = 0.5;
                }
            } else {
                longPushDelay = 0.5;
            }
            longPushGetTime = now;
        }
        return longPushDelay;
    }




    /**
     * The parent is transient, so it is not kept by serialization and must be set again after
     * loading.
     */
    public BasicRectangleCanvasObject getParent() {
        return parent;
    }




    public void setParent(BasicRectangleCanvasObject parent) {
        this.parent = parent;
    }




    public ObjId getPeerID() {
        return peerID;
    }




    public void setPeerID(ObjId peerID) {
        this.peerID = peerID;
    }




    public int getRoundRectangleArcDivider() {
        return roundRectangleArcDivider;
    }




    /**
     * A divider of 0 is ignored, so the arc divisions in drawBorder and fillBackground never
     * divide by zero.
     */
    public void setRoundRectangleArcDivider(int divider) {
        if (divider != 0)
            this.roundRectangleArcDivider = divider;
    }




    public boolean getShowType() {
        return showType;
    }




    public void setShowType(boolean showType) {
        this.showType = showType;
    }




    /**
     * Same 15-second static caching as getLongPushDelay, with a fallback of 2.5 when there is no
     * factory or the remote call fails.
     */
    protected double getUltraLongPushDelay() {
        long now = System.currentTimeMillis();
        if ((((now-ultraLongPushGetTime) > (15*1000)) || (ultraLongPushDelay <= 0))) {
            if (factory != null) {
                try {
                    ultraLongPushDelay = factory.getUltraLongPushDelay();
                } catch (RemoteException ex) {
                    log.error("Rmi Error: " + ex.getMessage(), ex);
                    ultraLongPushDelay = 2.5;
                }
            } else {
                ultraLongPushDelay = 2.5;
            }
            ultraLongPushGetTime = now;
        }
        return ultraLongPushDelay;
    }




    public void setTextSelectionEnd(int textSelectionEnd) {
        this.textSelectionEnd = textSelectionEnd;
    }




    public void setTextSelectionRow(int textSelectionRow) {
        this.textSelectionRow = textSelectionRow;
    }




    public void setTextSelectionStart(int textSelectionStart) {
        this.textSelectionStart = textSelectionStart;
    }




    /**
     * The single path for geometry changes: moves, resizes, setX/setY, setWidth/setHeight and
     * control-point drags all arrive here. A rectangle that leaves the canvas is ignored as a
     * whole. For example, on an 800-wide canvas, x=750 with width 100 ends at 850 and nothing
     * changes.
     */
    public void setBounds(Rectangle r) {
        if ((r.getX() < 0) || (r.getY() < 0) || (r.getX() + r.getWidth() > getCanvas().getWidth()) || (r.getY() + r.getHeight() > getCanvas().getHeight()))
            return;

        // A width below the minimum is refused unless both x and width equal the current values.
        // An element that is already narrower than the minimum can therefore still receive a
        // height-only change.
        if (r.width >= getMinWidth()) {
            this.x = (int) r.getX();
            this.width = (int) r.getWidth();
        } else if ((r.width != this.width) || (r.x != this.x))
            return;

        if (r.height >= getMinHeight()) {
            this.y = (int) r.getY();
            this.height = (int) r.getHeight();
        } else if ((r.height != this.height) || (r.y != this.y))
            return;

        // Refresh order: control points follow the new size, images reload and repaint, and insets
        // are recomputed for the next paint. Outside standalone mode the ChangeManager is then
        // told so that property views update.
        updateCtrlPoints();
        updateImages();
        insets = calculateFrameInsets();
        if (!standalone)
            ChangeManager.getDefault().selectionChanged(this);
    }


    /**
     * Shows or hides every control point, then invalidates and repaints so the change becomes
     * visible.
     */
    public void showChangepoints(boolean show) {
        if (this.controlPointsList != null) {
            Iterator it = this.controlPointsList.listIterator();
            while (it.hasNext()) {
                ((ControlPoint) it.next()).setVisible(show);
            }
            this.invalidate();
            this.repaint();
        }
    }


    /**
     * When retrieveUserObject returns an object, its width and height replace this element's own.
     * The position always comes from this element.
     */
    public Rectangle getBounds() {
        if (this.retrieveUserObject() != null) {
            return new Rectangle(getX(),
                                 getY(),
                                 retrieveUserObject().getWidth(),
                                 retrieveUserObject().getHeight());
        } else {
            return new Rectangle(getX(),
                                 getY(),
                                 getWidth(),
                                 getHeight());
        }
    }


    /**
     * Converts canvas coordinates to element-relative ones by subtracting x and y, then returns
     * the first control point in list order that reports a touch. For example, an element at
     * (10,10) touched at (110,10) tests (100,0), which is the top-right point of a 100-wide
     * element. Returns null when nothing is hit.
     */
    public ControlPoint whatChangepointTouched(int x, int y) {
        Point destTouchPoint = new Point(x, y);
        if (this.controlPointsList != null) {
            Iterator it = this.controlPointsList.listIterator();
            while (it.hasNext()) {
                ControlPoint cp = (ControlPoint) it.next();
                if (cp.isTouched((int) destTouchPoint.getX() - getX(), (int) destTouchPoint.getY() - getY())) {
                    return cp;
                }
            }
        }
        return null;

    }



    /**
     * Dragging a left or top handle moves the origin by the delta and shrinks the size by the same
     * amount, so the opposite edge stays put. For example, topLeft with dX=5, dY=-3 on
     * (10,10,100,40) requests (15,7,95,43). Every case goes through setBounds, so minimum-size and
     * canvas limits apply. An unknown point only invalidates.
     */
    public void moveChangepoint(ControlPoint pt, int dX, int dY) {

        if (pt.equals(middleLeftCtrlPoint)) {
            setBounds(new Rectangle(this.x + dX,
                                    this.y,
                                    this.width - dX,
                                    this.height));
        } else if (pt.equals(middleRightCtrlPoint)) {
            setBounds(new Rectangle(this.x,
                                    this.y,
                                    this.width + dX,
                                    this.height));
        } else if (pt.equals(middleTopCtrlPoint)) {
            setBounds(new Rectangle(this.x,
                                    this.y + dY,
                                    this.width,
                                    this.height - dY));
        } else if (pt.equals(middleBottomCtrlPoint)) {
            setBounds(new Rectangle(this.x,
                                    this.y,
                                    this.width,
                                    this.height + dY));
        } else if (pt.equals(topLeftCtrlPoint)) {
            setBounds(new Rectangle(this.x + dX,
                                    this.y + dY,
                                    this.width - dX,
                                    this.height - dY));
        } else if (pt.equals(bottomRightCtrlPoint)) {
            setBounds(new Rectangle(this.x,
                                    this.y,
                                    this.width + dX,
                                    this.height + dY));
        } else if (pt.equals(bottomLeftCtrlPoint)) {
            setBounds(new Rectangle(this.x + dX,
                                    this.y,
                                    this.width - dX,
                                    this.height + dY));
        } else if (pt.equals(topRightCtrlPoint)) {
            setBounds(new Rectangle(this.x,
                                    this.y + dY,
                                    this.width + dX,
                                    this.height - dY));
        }
        this.invalidate();
    }

    /**
     * The begin and end calls only toggle the point's dragged flag. The actual resizing happens in
     * moveChangepoint.
     */
    public void beginToMoveChangepoint(ControlPoint pt, int touchX, int touchY) {
        pt.setDragged(true);
    }

    public void endToMoveChangepoint(ControlPoint pt, int touchX, int touchY) {
        pt.setDragged(false);
    }


    /**
     * This shape has no bar region: the bar callbacks do nothing and isBarTouched always returns
     * false.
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
     * A null text, or one equal to the current value, leaves the value unchanged. The element is
     * still invalidated and repainted in every case.
     */
    public void setDynamicText(String text) {
        if (factory != null && peerID != null) {
            if (log.isDebugEnabled()) log.debug("SetDynamicText: " + text + " factory_class " +  factory.getClass() + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " +  peerID);
        }
        if (text != null && !text.equals(getDynamicValue()))
            setDynamicValue(text);
        this.invalidate();
        this.repaint();
    }

    public String getDynamicText() {
        if (factory != null && peerID != null) {
            if (log.isDebugEnabled()) log.debug("GetDynamicText: " + text + " factory_class " +  factory.getClass() + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " +  peerID);

        }
        return getDynamicValue();
    }


    /**
     * setX and setY route through setBounds, so a position that would leave the canvas is ignored
     * rather than clamped.
     */
    public void setX(int x) {
        setBounds(new Rectangle(x,
                                getY(),
                                getWidth(),
                                getHeight()));
    }


    public void setY(int y) {
        setBounds(new Rectangle(getX(),
                                y,
                                getWidth(),
                                getHeight()));
    }


    /**
     * Clamps the delta so the element stays fully on the canvas before calling setBounds. For
     * example, at x=10 a dx of -25 becomes -10, giving x=0. On an 800-wide canvas, x=700 with
     * width 80 and dx=50 would end at 830, so dx becomes 20 and x becomes 720.
     */
    public void move(int dx, int dy) {
        int ddx = dx;
        int ddy = dy;

        if ((getX() + ddx) < 0)
            ddx = -getX();

        if ((getY() + ddy) < 0)
            ddy = -getY();

        if ((getX() + ddx + getWidth()) > getCanvas().getWidth()) {
            ddx -= ((getX() + ddx + getWidth()) - getCanvas().getWidth());
        }

        if ((getY() + ddy + getHeight()) > getCanvas().getHeight()) {
            ddy -= ((getY() + ddy + getHeight()) - getCanvas().getHeight());
        }

        setBounds(new Rectangle(this.x + ddx,
                                this.y + ddy,
                                getWidth(),
                                getHeight()));
        repaint();
    }

    /**
     * Converts an absolute target position into a delta, so the same clamping as move applies.
     */
    public void moveTo(int newx, int newy) {
        move(newx - this.x, newy - this.y);
    }

    /**
     * Uses strict limits: a move that would put the element exactly at x=0 or y=0, or flush with
     * the right or bottom canvas edge, reports false. For example, x=10 with dx=-10 gives 0 <= 0
     * and returns false.
     */
    public boolean canMove(int dx, int dy) {
        boolean canMove = true;

        if ((getX() + dx <= 0) || (getY() + dy <= 0))
            canMove = false;
        if (((getX() + dx + getWidth() >= getCanvas().getWidth()) || (getY() + dy + getHeight() >= getCanvas().getHeight())))
            canMove = false;

        return canMove;
    }


    /**
     * Builds the property sheet entries once and caches them, so type, canvas and this element are
     * captured at the first call. The string keys r2 to r20 identify entries, and the property
     * names such as "FrameColor" or "Bounds" select what each entry edits.
     */
    public ArrayList getProperties() {
        if (visualProps != null && visualProps.size() != 0)
            return visualProps;
        visualProps = new ArrayList();
        visualProps.add(
            new CanvasElementReflectionProperty(
            "r2",
            String.class,
            this.getDisplayType() + " ID",
            "ID",
            "ID",
            true,
            false,
            new Object[] {this},
            (ObjectCanvas)this.canvas,
            PropertyGroups.GENERAL
            ));

       // type 3 is the text area
       if (type != 3)
           visualProps.add(
               new CanvasElementReflectionProperty(
               "r4",
               Color.class,
               "Border Line Color",
               "Border Line Color",
               "FrameColor",
               true,
               false,
               new Object[] {this},
               (ObjectCanvas) this.canvas,
               PropertyGroups.GENERAL
               ));
       // Border thickness is likewise hidden for text areas, matching the border colour entry
       // above.
       if (type != 3)
           visualProps.add(new CanvasElementReflectionProperty(
                "r3",
                int.class,
                "Border Line Thickness",
                "Border Line Thickness",
                "FrameThickness",
                true,
                false,
                new Object[] {this},
                (ObjectCanvas) this.canvas,
                PropertyGroups.GENERAL
            ));
       visualProps.add(new CanvasElementReflectionProperty(
               "r5",
               int.class,
               "Height",
               "Height",
               "Height",
               true,
               false,
               new Object[] {this},
               (ObjectCanvas) this.canvas,
               PropertyGroups.GENERAL
            ));
       visualProps.add(new CanvasElementReflectionProperty(
               "r6",
               int.class,
               "Width",
               "Width",
               "Width",
               true,
               false,
               new Object[] {this},
               (ObjectCanvas) this.canvas,
               PropertyGroups.GENERAL
            ));
       // Bounds edits go through this element, so the canvas and minimum-size limits of setBounds
       // still apply.
       visualProps.add(new CanvasElementReflectionProperty(
               "r7",
               Rectangle.class,
               "Bounds",
               "Bounds",
               "Bounds",
               true,
               false,
               new Object[] {this},
               (ObjectCanvas) this.canvas,
               PropertyGroups.GENERAL
            ));
       // type 4 is the round rectangle
       if (type == 4)
           visualProps.add(new CanvasElementReflectionProperty(
                   "r8",
                   int.class,
                   "Arc divider",
                   "Arc divider",
                   "RoundRectangleArcDivider",
                   true,
                   false,
                   new Object[] {this},
                   (ObjectCanvas) this.canvas,
                   PropertyGroups.GENERAL
                ));
       visualProps.add(
           new CanvasElementReflectionProperty(
            "r9",
            String.class,
            "Text",
            "Text",
            "Text",
            true,
            false,
            new Object[] {this},
            (ObjectCanvas) this.canvas,
            PropertyGroups.TEXT_FONT
            ));
       visualProps.add(
           new FontProperty(
               "r10",
               "Font",
               "Font",
               true,
               "Font", //property name
               false,
               new Object[] {this},
               (ObjectCanvas) this.canvas,
               PropertyGroups.TEXT_FONT
           ));
       visualProps.add(
           new CanvasElementReflectionProperty(
            "r11",
            Color.class,
            "Text Color",
            "Text Color",
            "FontColor",
            true,
            false,
            new Object[] {this},
            (ObjectCanvas) this.canvas,
            PropertyGroups.TEXT_FONT
            ));
       // The tag order gives Top=0, Center=1, Bottom=2 (and Left=0, Center=1, Right=2 below).
       // These are the values the alignment fields hold.
       visualProps.add(
           new TagIntegerProperty(
            "r12",
            "Text Alignment (V)",
            "Text Alignment (V)",
            true,
            new String[] {"Top", "Center", "Bottom"},
            "TextVerticalAlignment",
            false,
            new Object[] {this},
            (ObjectCanvas) this.canvas,
            PropertyGroups.TEXT_FONT
            ));
       visualProps.add(
           new TagIntegerProperty(
            "r13",
            "Text Alignment (H)",
            "Text Alignment (H)",
            true,
            new String[] {"Left", "Center", "Right"},
            "TextHorizontalAlignment",
            false,
            new Object[] {this},
            (ObjectCanvas) this.canvas,
            PropertyGroups.TEXT_FONT
            ));
        // Text areas get no fill colour entry; fillBackground also draws nothing for type 3.
        if (type != 3)
           visualProps.add(
               new CanvasElementReflectionProperty(
               "r14",
               Color.class,
               "Fill Color",
               "Fill Color",
               "FillColor",
               true,
               false,
               new Object[] {this},
               (ObjectCanvas) this.canvas,
               PropertyGroups.BACKGROUND
               ));
       // Editing this entry sets ImageID, which clears the scaled copy and reloads the image
       // through updateImages.
       visualProps.add(
           new ImageProperty(
            "r15",
            "Image",
            "Image",
            true,
            "ImageID", //property name
            false,
            new Object[] {this},
            (ObjectCanvas) this.canvas,
            PropertyGroups.BACKGROUND,
            2
            ));
       visualProps.add(new TagIntegerProperty(
                   "r16",
                   "Image Alignment (V)",
                   "Image Alignment (V)",
                   true,
                   new String[] {"Top",
                   "Center", "Bottom"},
                   "ImageVerticalAlignment",
                   false,
                   new Object[] {this},
                   (ObjectCanvas) this.canvas,
                   PropertyGroups.BACKGROUND));
       visualProps.add(new TagIntegerProperty(
                   "r17",
                   "Image Alignment (H)",
                   "Image Alignment (H)",
                   true,
                   new String[] {"Left", "Center", "Right"},
                   "ImageHorizontalAlignment",
                   false,
                   new Object[] {this},
                   (ObjectCanvas) this.canvas,
                   PropertyGroups.BACKGROUND));
       // Full Size is the only image-fit flag exposed here. Keep ratio and fill height or width
       // are changed only through their setters.
       visualProps.add(
           new CanvasElementReflectionProperty(
            "r20",
            boolean.class,
            "Full Size",
            "Full Size",
            "FullSizeImage",
            true,
            false,
            new Object[] {this},
            (ObjectCanvas) this.canvas,
            PropertyGroups.BACKGROUND
            ));
        return visualProps;
    }


    /**
     * Returns the distance from (x,y) to the nearest edge, or -1 when the point lies outside. For
     * the rectangle (10,10,100,40) touched at (20,30), the distances to the four edges are 10, 90,
     * 20 and 20, so the result is 10. Rectangle.contains excludes the right and bottom edge lines.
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
            return (Math.min(minDistAlongX, minDistAlongY));
        } else {
            return -1;
        }
    }


    /**
     * Returns PASSWORD_OK at once for elements without password protection. Otherwise it uses the
     * stored password (a built-in literal when none is stored) and a validity interval
     * (DeviceProject's default unless stored). While the shared grace flag is set it only restarts
     * the expiry timer. Otherwise it shows a dialog and returns VALIDATED on a correct entry or
     * FAIL on anything else.
     */
    public int checkPassword() {
        if (!password)
            return PASSWORD_OK;
        try {
            String password = "1111";
            if (factory != null && factory.storageGet("password") != null)
                password = factory.storageGet("password").toString();

            Long validInterval = DeviceProject.PASSWORD_VALIDITY_INTERVAL_DEFAULT;
            // The stored interval is cast to Long, so storage must hold a Long. Any other type
            // makes the cast throw, which the catch-all turns into PASSWORD_FAIL.
            if (factory != null && factory.storageGet("password_validity_interval") != null) {
                validInterval = (Long) factory.storageGet("password_validity_interval");
            }

            // Each accepted check within the grace period pushes the expiry forward by the full
            // interval, so steady use keeps the grace period alive.
            if (passwordOK) {
                if (task != null) {
                    task.cancel();
                    task = null;
                }

                task = new ExpireTask();
                getTimer().schedule(task, validInterval.longValue());
                passwordOK = true;
                return PASSWORD_OK;
            }

            if (password == null)
                return PASSWORD_FAIL;

            // The dialog is parented to the top-level window of the canvas. A
            // ModalDialogShownException, raised when the dialog cannot be shown, ends in
            // PASSWORD_FAIL below.
            CheckButtonPasswordDialog checkButtonPasswordDialog = new CheckButtonPasswordDialog("Check Password", password, Utils.getTopLevelParent(getCanvas().getParent()));

            if (!checkButtonPasswordDialog.isValidPassword())
                return PASSWORD_FAIL;

            // Same rescheduling as in the grace branch: at most one expiry task is pending at any
            // time.
            if (task != null) {
                task.cancel();
                task = null;
            }

            task = new ExpireTask();
            getTimer().schedule(task, validInterval.longValue());
            passwordOK = true;
            return PASSWORD_VALIDATED;
        } catch (ModalDialogShownException mde) {
            return PASSWORD_FAIL;
        } catch (Exception e) {
            log.error("Error Checking password ", e);
            return PASSWORD_FAIL;
        }

    }


    /**
     * Creates a new remote component of the same class (TextArea when this element has none), so
     * the copy gets its own peer id instead of sharing this one. With a null factory or an RMI
     * failure, the peer id is null and the copy has no component. Outside standalone mode the new
     * peer id is registered against the file of the last used editor.
     */
    public Object clone(UIFactoryIface factory) {
        UIComponent component  = null;
        try {
            Class componentClass = uiComponent != null ? uiComponent.getComponentClass() : TextArea.class;

            component =
                factory != null
                    ? factory.newUIComponent(componentClass)
                    : null;
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }

        ObjId freshPeerId = null;

        try {
            freshPeerId = component != null ? component.getVirtualPeerId(): null;
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }
        // The canvas is set after construction because setBounds, called later through
        // updateMargins or moves, needs getCanvas() for its limits.
        BasicRectangleCanvasObject object = new BasicRectangleCanvasObject(this.text, this.x, this.y, this.width, this.height, this.type, factory, freshPeerId);
        object.setCanvas(this.canvas);

        duplicateFields(object);

        if (!standalone) {
            TPProject main = (TPProject) OpenProjects.getDefault().getMainProject();
            EditorTopComponent tp = ChangeManager.getDefault().getLastUsed();
            if (tp != null) {
                TPDataObject dataObject = tp.getTPEditor().getTP();
                main.addEibObjIdTPObjectCanvasFileNameReference(freshPeerId, FileUtil.toFile(dataObject.getPrimaryFile()).getPath());
            }
        }

        return object;
    }


    /**
     * Copies the persistent appearance and behaviour fields into object, but not peerID, factory,
     * uiComponent or dynamicValue, so the copy keeps its own remote binding.
     */
    public void duplicateFields(BasicRectangleCanvasObject object) {
        // The copy's image is dropped here and reloaded from the copied ids by updateImages at the end.
        object._image = null;
        object.x = this.x;
        object.y = this.y;
        object.width = this.width;
        object.height = this.height;

        object.password = password;
        object.autoUpdate = this.autoUpdate;

        object.inputType = this.inputType;

        object.minWidth = this.minWidth;
        object.minHeight = this.minHeight;

        object.imageID = this.imageID;
        object.imageParentID = this.imageParentID;

        object.keepRatio = this.keepRatio;

        object.fillColor = this.fillColor;
        object.fontColor = this.fontColor;
        object.font = this.font;

        // text is assigned without setText, so displayableText is not recomputed here. The
        // constructor already derived it from the same text.
        object.text = this.text;

        object.fullSizeImage = this.fullSizeImage;
        object.fillHeight = this.fillHeight;
        object.fillWidth = this.fillWidth;

        object.imageHorizontalAlignment = this.imageHorizontalAlignment;
        object.imageVerticalAlignment = this.imageVerticalAlignment;
        object.textHorizontalAlignment = this.textHorizontalAlignment;
        object.textVerticalAlignment = this.textVerticalAlignment;

        object.type = this.type;
        object.roundRectangleArcDivider = this.roundRectangleArcDivider;

        object.frameName = this.frameName;
        object.frameColor = this.frameColor;
        object.frameThickness = this.frameThickness;

        // Loads the copy's image from the copied ids and repaints it.
        object.updateImages();
    }


    /**
     * Loads the image only when both ids are non-empty, and always clears scaledImage so that the
     * next paint rescales to the current bounds.
     */
    protected void updateImages() {
        scaledImage = null;
        if (imageID != null && imageID.length() != 0 && imageParentID != null && imageParentID.length() != 0) {
            _image = loadImage(imageID, imageParentID, this.getClass());
        } else
            _image = null;
        this.invalidate();
        this.repaint();
    }


    /**
     * Returns an image scaled to the given size, cached under a key such as "logo.png@120*80". On
     * a miss it loads the original. If the original already has the requested size it is returned
     * without creating a scaled cache entry. A failed scale is not cached.
     */
    public static Image scaledImage(String imageID, String parentID, Class loadingClass, int scaledWidth, int scaledHeight) {
        if (imageID == null) {
            return null;
        }
        StringBuffer scaledID = new StringBuffer(imageID);
        scaledID.append('@');
        scaledID.append(scaledWidth);
        scaledID.append('*');
        scaledID.append(scaledHeight);
        Image result = (Image) imageCache.lookup(scaledID.toString());
        if (result != null) {
            return result;
        }
        result = loadImage(imageID, parentID, loadingClass);
        if (result == null) {
            return null;
        }
        if ((result.getWidth(null) == scaledWidth) && (result.getHeight(null) == scaledHeight))
            return result;
        result = G2DUtil.getScaled(false, result, scaledWidth, scaledHeight);
        if (result != null) {
            imageCache.cache(scaledID.toString(), result);
        }
        return result;
    }


    /**
     * Returns the cached image for imageID, or loads it. An OutOfMemoryError stored under the id
     * makes it return null straight away, until the cache is cleared. Failed loads that return
     * null are not cached, so later calls try again.
     */
    public static Image loadImage(String imageID, String parentID, Class loadingClass) {
        Object cacheObject = imageCache.lookup(imageID);
        if (cacheObject instanceof OutOfMemoryError) {
            return null;
        }
        Image result = (Image) cacheObject;
        if (result != null) {
            return result;
        }
        // At most two attempts are made: tryAgain is set only when tryCnt is below 2. The retry
        // goes straight back into the try block and skips the cache lookup, so the out-of-memory
        // marker stored below does not block it. A successful retry overwrites the marker with the
        // image.
        int tryCnt = 0;
        boolean tryAgain;
        do {
            tryAgain = false;
            tryCnt++;
            try {
                if (log.isInfoEnabled()) log.info("Loading iId <"+imageID+"> pId <"+parentID+"> !!!");
                // An id starting with ".." is resolved against the directory of the parentID file.
                // For example, parentID "/p/screens/main.tp" with "../img/a.png" gives
                // "/p/screens/../img/a.png". If that file is missing, the applet loader gets the
                // id with its first three characters removed, here "img/a.png".
                if (imageID.startsWith("..") && (parentID != null)) {
                    File resultName = new File(new File(parentID).getParentFile().getAbsolutePath() + "/" + imageID);
                    if (resultName.exists()) {
                        ImageIcon icon = new ImageIcon(resultName.getAbsolutePath());
                        result = icon.getImage();
                    } else {
                        ImageIcon icon = TPApplet.createAppletImageIcon(imageID.substring(3), "");
                        if (icon != null) {
                            result = icon.getImage();
                        }
                    }
                } else if (loadingClass.getClassLoader().getResource(imageID) != null) {
                    result = new ImageIcon(loadingClass.getClassLoader().getResource(imageID)).getImage();
                } else {
                    log.error("BUG! BUG! BUG! Please fix this!!!! The next line are commented by Kestrel, to remove org.netbeans.* usage in standalone application");
                }

                if (result == null)
                    log.debug("Image not found !!!");
                else
                    imageCache.cache(imageID, result);
            } catch (OutOfMemoryError oome) {
                // Clears the whole cache and runs garbage collection and finalization to free
                // memory before a possible retry.
                log.error("Out Of Memory, when loading Image ID="+imageID);
                imageCache.clear();
                System.gc();
                System.runFinalization();
                System.gc();
                if (tryCnt < 2)
                    tryAgain = true;
                imageCache.cache(imageID, oome);
            } catch (Throwable th) {
                log.error("Unable to load Image ID="+imageID, th);
                result = null;
            }
        } while (tryAgain);
        return result;
    }



    /**
     * Each control point paints itself; the points hold element-relative positions.
     */
    public void drawChangePoints(Graphics g) {
        if (this.controlPointsList != null) {
            Iterator it = this.controlPointsList.listIterator();
            while (it.hasNext()) {
                ControlPoint cp = (ControlPoint) it.next();
                cp.paint(g);
            }
        }
    }


    /**
     * For line borders a new LineBorder is built from this element's frame colour and thickness,
     * and nothing is drawn when there is no colour or the thickness is below 1. Other borders are
     * painted as stored. The border covers (0,0,width,height) in element coordinates, and any
     * exception is logged and ignored.
     */
    protected void drawFrame(Graphics g) {
        AbstractBorder border = getCurrentFrame();
        if (border != null) {
            try {
                if (border instanceof LineBorder) {
                    if ((frameColor != null) && (frameThickness >= 1)) {
                        border = new LineBorder(frameColor, frameThickness);
                    } else {
                        border = null;
                    }
                }
                if (border != null)
                    border.paintBorder((Component) getCanvas(), g, 0, 0, width, height);
                else
                    log.debug("Border is null " + this.getDisplayType());

            } catch (Exception e) {
                log.error("Ignore ", e);
            }
        }
    }


    /**
     * Maps frameName to its pair in FRAMES and picks the pressed or released variant. For example,
     * "Bevel Border" at index 1 gives FRAMES[2] when pressed and FRAMES[3] otherwise. An empty,
     * null, "None" or unknown name returns null.
     */
    protected AbstractBorder getCurrentFrame() {
        if (this.frameName == null || this.frameName.length() == 0 || this.frameName.equals("None"))
            return null;
        int currentBorder = -1;
        for (int i = 0; i < FRAME_NAMES.length; i++) {
            String frameName = FRAME_NAMES[i];
            if (frameName.equals(this.frameName)) {
                currentBorder = i;
                break;
            }
        }
        // Rejects indexes whose pair would run past the end of FRAMES. With 10 entries, index 4
        // (slots 8 and 9) is the last accepted one.
        if (currentBorder == -1 || currentBorder*2 >= FRAMES.length-1)
            return null;

        AbstractBorder border;
        if (pressed)
            border = FRAMES[currentBorder*2];
        else
            border = FRAMES[currentBorder*2 + 1];

        return border;
    }


    public String getDisplayType() {
        return G2DUtil.getDisplayType(type);
    }


    /**
     * Falls back to a fixed placeholder when there is no factory or peer, when the device is
     * missing, or when the RMI call fails.
     */
    public String getDisplayName() {
        if (peerID != null && factory != null) {
            try {
                VDevice device = factory.getUIVDevice(peerID);
                if(device == null) return "<Empty Display Name>";
                return device.getDisplayName();
            } catch (RemoteException ex) {
                log.error("Rmi Error: " + ex.getMessage(), ex);
                return "<Empty Display Name>";
            }
        } else{
            return "<Empty Display Name>";
        }
    }


    protected int getDrawHeight() {
        return height;
    }


    protected int getDrawWidth() {
        return width;
    }


    /**
     * Walks up the parent chain, so a nested element repaints its top-level ancestor's rectangle.
     */
    public Rectangle getPaintRegion() {
        if (parent != null)
            return parent.getPaintRegion();
        return new Rectangle(x, y, width, height);
    }


    /**
     * Types 1 and 4 share the rectangle peer. Any unknown type falls back to TextArea, like type
     * 3.
     */
    public Class getPeerClass() {
        // 0 line, 1 rectangle, 2 oval, 3 text area, 4 round rectangle
        switch (type) {
            case 0: {
                return ButLine.class;
            } case 2: {
                return ButOval.class;
            } case 1:
            case 4: {
                return ButRectangle.class;
            } case 3: {
                return TextArea.class;
            } default: {
                return TextArea.class;
            }
        }
    }


    public String getToolTipText() {
        return this.getDisplayType() + " ID " + this.getID();
    }


    /**
     * Returns the remote device name, or an empty string when there is no factory, no peer, no
     * device, or the RMI call fails.
     */
    public String getID() {
        String result = "";
        if (factory != null && peerID != null) {
            try {
                EibVirtualDevice vdevice = factory.getUIVDevice(peerID);
                if (vdevice != null)
                    result = vdevice.getDevName();
            } catch (RemoteException ex) {
                log.error("Rmi Error: " + ex.getMessage(), ex);
            }
        }
        return result;
    }


    public void initTransientFields() {
    }


    /**
     * Runs only with a factory and a peer and outside standalone mode. Order: mark the project
     * changed, drop the file reference, remove every link to or from the device's IO definitions,
     * remove logic elements referring to this peer from saved canvases and open editors, and
     * finally delete the remote component and its palette entry.
     */
    public void onDestroy() {
        if (factory == null || peerID == null || standalone) {
            log.error("Factory or peerID is null! Factory="+(factory!=null?"NotNull":"null")+ " PeerID="+peerID);
            return;
        }
        log.debug("DelUIComponent: factory_class " +  factory.getClass() + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " +  peerID);

        TPProject prj = (TPProject) OpenProjects.getDefault().getMainProject();

        prj.setEibProjectChanged(true);

        if (!standalone) {
            prj.removeEibObjIdTPObjectCanvasFileNameReference(peerID);
            try {

                EibVirtualDevice vdevice = factory.getUIVDevice(peerID);
                if (vdevice != null) {
                    Iterator ioDefsIter = vdevice.getIODefsIterator();
                    while (ioDefsIter.hasNext()) {
                        EibVirtualDevice.IODef iodef = (EibVirtualDevice.IODef) ioDefsIter.next();
                        Iterator links = null;
                        // The links of both sides are collected first, then removed one by one.
                        ArrayList found = new ArrayList();
                        // An IO definition that is both producer and consumer adds the links from
                        // both queries to the same list.
                        if (iodef.isProducer()) {
                            prj.getEibProject().getVLinks(iodef, null).forEachRemaining(found::add);
                        }
                        if (iodef.isConsumer()) {
                            prj.getEibProject().getVLinks(null, iodef).forEachRemaining(found::add);
                        }
                        links = found.iterator();
                        if (links != null) {
                            while (links.hasNext()) {
                                com.welrator.eib.VLink link = (VLink) links.next();
                                Object src = link.getSrc();
                                Object dst = link.getDst();
                                // links.remove only drops the entry from the local list, while
                                // removeVLink takes the link out of the project.
                                links.remove();
                                prj.getEibProject().removeVLink(link);
                                // Both ends of the removed link have their logical-panel nodes
                                // refreshed, so their child lists no longer show it.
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
            } catch (RemoteException ex) {
                log.error("Rmi Error: " + ex.getMessage(), ex);
            }
        }

        // Covers every canvas returned by getAllMDSObjectCanvases, and each removal is written
        // back to the canvas file.
        LinkedList mdsList = prj.getAllMDSObjectCanvases();
        for (int i = 0; i < mdsList.size(); i++) {
            ObjectCanvas objectCanvas = (ObjectCanvas) mdsList.get(i);
            LinkedList objects = objectCanvas.getObjects();
            for (int j = 0; j < objects.size(); j++) {
                CanvasElement canvasElement = (CanvasElement) objects.get(j);
                if (canvasElement instanceof LogicElement) {
                    LogicElement logic = (LogicElement) canvasElement;
                    {
                        if (logic.getPeerDeviceID() != null && logic.isUIDevice() && logic.getPeerDeviceID().equals(peerID)) {
                            // Each removal saves the canvas file. The remove happens inside a
                            // forward index loop, so the scan starts again, as remove may also drop
                            // connectors placed before the element.
                            objectCanvas.remove(logic);
                            j = -1;
                            try {
                                objectCanvas.saveCanvas(objectCanvas.getFileName());
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            }
        }

        // Open editors hold their own in-memory canvases, so matching logic elements are removed
        // there as well, without saving. The same restart of the scan applies.
        ArrayList editors = ChangeManager.getDefault().getOpenedEditors();
        Iterator iterator = editors.iterator();
        while (iterator.hasNext()) {
            EditorTopComponent editorTopComponent = (EditorTopComponent) iterator.next();
            if (editorTopComponent.getTPEditor().getTP() instanceof MDSDataObject) {
                LinkedList objects = editorTopComponent.getTPEditor().getObjectCanvas().getObjects();
                for (int j = 0; j < objects.size(); j++) {
                    CanvasElement canvasElement = (CanvasElement) objects.get(j);
                    if (canvasElement instanceof LogicElement) {
                        LogicElement logic = (LogicElement) canvasElement;
                        {
                            if (logic.getPeerDeviceID() != null && logic.isUIDevice() && logic.getPeerDeviceID().equals(peerID)) {
                                editorTopComponent.getTPEditor().getObjectCanvas().remove(logic);
                                j = -1;
                            }
                        }
                    }
                }
            }
        }

        // The remote component is deleted only after every local reference to its peer has been
        // removed.
        try {
            factory.delUIComponent(peerID);
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }
        MDSPaletteTopComponent.getDefault().removeUIID(peerID);
    }

    /**
     * Unregisters this object as the component's text handler. It needs the uiComponent resolved
     * by the constructor or setFactory, and does nothing else.
     */
    public void onHide() {
        if (factory == null || peerID == null || uiComponent == null) {
            log.error("onHide Failed !!!");
            return;
        }
        if (log.isDebugEnabled()) log.debug("delHnd: factory_class " +  factory.getClass() + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " +  peerID);

        try {
            uiComponent.delHnd((HndText)this);
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }
    }

    /**
     * Notifies the component that this handler is shown. It needs the same preconditions as
     * onHide.
     */
    public void onShow() {
        if (factory == null || peerID == null || uiComponent == null) {
            log.error("onShow Failed !!!");
            return;
        }
        if (log.isDebugEnabled()) log.debug("onShow: factory_class " +  factory.getClass() + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " +  peerID);

        try {
            uiComponent.onShow((HndText)this);
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }
    }

    /**
     * Draws in element-relative coordinates. The shape outline is drawn first with the full-size
     * clip. The insets then come from the frame thickness alone, and the minimum size follows as
     * insets plus 30. For example, thickness 3 gives insets of 3 and a minimum of 36 by 36.
     */
    public void paint(Graphics g) {
        g.setClip(0, 0, width, height);

        drawBorder(g);
        if ((frameThickness >= 1) && (frameColor != null)) {
            insets = new Insets(frameThickness, frameThickness, frameThickness, frameThickness);
        } else {
            insets = new Insets(0, 0, 0, 0);
        }
        minHeight = insets.top+insets.bottom+30;
        minWidth = insets.left+insets.right+30;

        // Narrows the clip to the inner area, so the background, image and text cannot draw over
        // the outline.
        g.setClip(insets.left, insets.top, width - insets.left - insets.right, height - insets.top - insets.bottom);

        fillBackground(g, type);


        if (_image != null) {
            int iWidth = _image.getWidth(null);
            int iHeight =  _image.getHeight(null);

            // The image bounds are computed inside the inner area from the alignment and fit
            // flags.
            Rectangle r = G2DUtil.getImageBounds(iWidth, iHeight, getImageVerticalAlignment(), getImageHorizontalAlignment(), getFullSizeImage(), getKeepRatio(), getFillHeight(), getFillWidth(),
                    insets.left, insets.top, width - insets.right, height - insets.bottom);

            // The scaled copy is reused on later paints without being checked against r. Every
            // change that affects r clears it, either directly or through updateImages.
            if (scaledImage == null) {
                if (r.width == iWidth && r.height == iHeight)
                    g.drawImage(_image, r.x, r.y, null);
                else {
                    if (log.isDebugEnabled()) log.debug("Rescale Image: iWidth=" + iWidth + " iHeight=" + iHeight + " r=" + r);
                    scaledImage = scaledImage(this.imageID, this.imageParentID, this.getClass(), r.width, r.height);
                    if (scaledImage != null)
                        g.drawImage(scaledImage, r.x, r.y, null);

                }
            } else
                g.drawImage(scaledImage, r.x, r.y, null);
        } //if (_image

        // Extra vertical padding for the text, 8% of the inner height capped at 10. For example,
        // an inner height of 50 gives 4, and 200 gives 16, capped to 10. The text box loses twice
        // this value and is shifted down by it.
        double additionalItayVerticalInset = 0.08 * (height - insets.bottom - insets.top);
        if (additionalItayVerticalInset > 10)
            additionalItayVerticalInset = 10;

        if (displayableText != null) {
            G2DUtil.drawString(g, this.getFont(), getFontColor(), displayableText, width-insets.left-insets.right, height-insets.top-insets.bottom - 2 * (int) additionalItayVerticalInset, this.getTextVerticalAlignment(), this.getTextHorizontalAlignment(), insets.left, insets.top + (int) additionalItayVerticalInset);
        }
    }


    /**
     * Draws the outline as thickness nested shapes inset by 1 pixel each. A round rectangle or
     * oval with a fill colour is instead filled in the frame colour, and fillBackground later
     * covers its inside, leaving a frame-coloured ring. Type 0 draws horizontal lines up from the
     * bottom edge, and type 3 draws nothing.
     */
    protected void drawBorder(Graphics g) {
        if (!((frameThickness > 0) && (getFrameColor() != null)))
            return;

        Color oldColor = g.getColor();

        g.setColor( getFrameColor() );
        if (type == 4) {
            if (getFillColor() == null) {
                for (int i = 1; i <= getFrameThickness(); i++) {
                    // The arc size is the inner size divided by the divider. The setter never
                    // stores a divider of 0.
                    g.drawRoundRect(i, i, width - 2*i, height - 2*i, (width - 2*i) / roundRectangleArcDivider, (height - 2*i) / roundRectangleArcDivider);
                }
            } else {
                g.fillRoundRect(1, 1, width - 2, height - 2, (width - 2) / roundRectangleArcDivider, (height - 2) / roundRectangleArcDivider);
            }
        } else {
            // The plain rectangle always draws nested outlines, whether or not a fill colour is
            // set.
            if (type == 1) {
                for (int i = 1; i <= getFrameThickness(); i++) {
                    g.drawRect(i, i, width - 2*i, height - 2*i);
                }
            } else if (type == 2) {
                if (getFillColor() == null) {
                    for (int i = 1; i <= getFrameThickness(); i++) {
                        g.drawOval(i, i, width - 2*i, height - 2*i);
                    }
               } else {
                   // For example, a 100x60 oval with thickness 3 is filled at (1,1,98,58); after
                   // fillBackground covers (3,3,94,54), the visible ring is about 2 pixels.
                   g.fillOval(1, 1, width - 2, height - 2);
               }

            } else if (type == 0) {
                for (int i = 1; i <= getFrameThickness(); i++) {
                    g.drawLine(0, height - i, width, height - i);
                }
            } else if (type != 3) {
            }
        }
        g.setColor(oldColor);
    }


    /**
     * Fills the area inside the current insets with the fill colour, using the shape for the type.
     * It reads the insets field, so paint must set that field first. Type 0 fills a rectangle, and
     * type 3 is not filled.
     */
    protected void fillBackground(Graphics g, int type) {
        if (getFillColor() == null)
            return;

        Color oldColor = g.getColor();
        g.setColor( getFillColor() );
        if (type == 4) {
            g.fillRoundRect(insets.left, insets.top, width - insets.left - insets.right, height - insets.top - insets.bottom, (width - insets.left - insets.right) / roundRectangleArcDivider, (height - insets.top - insets.bottom) / roundRectangleArcDivider);
        } else {
            if (type == 1) {
                g.fillRect(insets.left, insets.top, width - insets.left - insets.right, height - insets.top - insets.bottom);
            } else if (type == 2) {
                g.fillOval(insets.left, insets.top, width - insets.left - insets.right, height - insets.top - insets.bottom);
            } else if (type == 0) {
                g.fillRect(insets.left, insets.top, width - insets.left - insets.right, height - insets.top - insets.bottom);
            } else if (type != 3) {
            }
        }
        g.setColor(oldColor);
    }


    /**
     * Collects name-to-value pairs for variable IO definitions that have both a producer and a
     * consumer. Without a factory, or when the device is not found, the map is created but nothing
     * is added. The map is never cleared, so repeated calls overwrite or add entries.
     */
    protected void loadInitParams() {
        if (initParams == null)
            initParams = new HashMap();
        if (factory == null)
            return;
        VDevice vdev = null;
        try {
            vdev = factory.getUIVDevice(peerID);
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }
        if (vdev == null)
            return;
        Iterator iter = vdev.getIODefsIterator();
        while (iter != null && iter.hasNext()) {
            EibVirtualDevice.IODef def = (EibVirtualDevice.IODef) iter.next();
            if (def.isVariable() && def.getProducer() != null && def.getConsumer() != null) {
                initParams.put(def.getName(), def.getVariable());
            }
        }
    }


    /**
     * Changing the value also recomputes displayableText, so the next paint shows the substituted
     * text.
     */
    public void setDynamicValue(String dynamicValue) {
        this.dynamicValue = dynamicValue;
        displayableText = G2DUtil.getSubsText(text, dynamicValue);
    }


    /**
     * With a null factory or peer, uiComponent is cleared and the factory field keeps its previous
     * value. Otherwise it resolves the component, calls onInit and registers this object as its
     * text handler, then adds the handler matching the component class. For those components the
     * runtime object must implement that handler interface, because a failing cast throws
     * ClassCastException and only RemoteException is caught.
     */
    public void setFactory(UIFactoryIface factory) {
        if (factory == null || peerID == null) {
            log.error("Factory or peerID is null! Factory="+(factory!=null?"NotNull":"null")+ " PeerID="+peerID);
            uiComponent = null;
            return;
        }

        if (log.isDebugEnabled()) log.debug("SetFactory: factory_class " +  factory.getClass() + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " +  peerID);

        this.factory = factory;
        try {
            uiComponent = factory.getUIComponent(peerID);
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
            uiComponent = null;
        }
        if (uiComponent == null) {
            log.error("!!!!!For peerID="+peerID+" the UI Factory returned NULL uiComponent!!!!!");
            return;
        }
        try {
            uiComponent.onInit((HndText)this);
            uiComponent.addHndText((HndText)this);

            if (uiComponent instanceof ButToggle) {
                ((ButToggle) uiComponent).addHndState((Hnd2State) this);
            } else if (uiComponent instanceof ButDate) {
                ((ButDate) uiComponent).addHndDate((HndDate) this);
            } else if (uiComponent instanceof ButTime) {
                ((ButTime) uiComponent).addHndTime((HndTime) this);
            } else if (uiComponent instanceof ButOnOff) {
                ((ButOnOff) uiComponent).addHndState((Hnd2State) this);
            } else if (uiComponent instanceof ButDimmer) {
                ((ButDimmer) uiComponent).addHndState((Hnd2State) this);
            } else if (uiComponent instanceof ButShatter) {
                ((ButShatter) uiComponent).addHndState((Hnd2State) this);
            } else if (uiComponent instanceof ButShortLong) {
                ((ButShortLong) uiComponent).addHndState((Hnd2State) this);
            } else if (uiComponent instanceof ButPressRelease) {
                // press/release buttons get no extra handler
            } else if (uiComponent instanceof ButDimmerBar) {
                ((ButDimmerBar) uiComponent).addHndAnalog((HndAnalog) this);
            } else if (uiComponent instanceof ButDimmerBarIncDec) {
                ((ButDimmerBarIncDec) uiComponent).addHndAnalog((HndAnalog) this);
            } else if (uiComponent instanceof ButBar) {
                ((ButBar) uiComponent).addHndAnalog((HndAnalog) this);
            } else if (uiComponent instanceof ButAnalogAlphanumeric) {
                ((ButAnalogAlphanumeric) uiComponent).addHndAnalog((HndAnalog) this);
            } else if (uiComponent instanceof ButMultiState) {
                ((ButMultiState) uiComponent).addHndState((HndState) this);
            } else if (uiComponent instanceof ButMacro) {
                ((ButMacro) uiComponent).addHndState((Hnd2State) this);
            } else if (uiComponent instanceof ButVideoStream) {
                ((ButVideoStream) uiComponent).addHndVideoStream((HndVideoStream) this);
            }
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }
        // Outside standalone mode the peer is recorded against the file of the last used editor,
        // as clone also does.
        if (!standalone) {
            TPProject main = (TPProject) OpenProjects.getDefault().getMainProject();
            EditorTopComponent tp = ChangeManager.getDefault().getLastUsed();
            if (tp != null) {
                TPDataObject dataObject = tp.getTPEditor().getTP();
                main.addEibObjIdTPObjectCanvasFileNameReference(peerID, FileUtil.toFile(dataObject.getPrimaryFile()).getPath());
            }
        }
    }




    /**
     * Each image-fit setter clears scaledImage so that the next paint rescales with the new flags.
     */
    public void setFillHeight(boolean fillHeight) {
        this.fillHeight = fillHeight;
        scaledImage = null;
        this.invalidate();
        this.repaint();
    }




    public void setFillWidth(boolean fillWidth) {
        this.fillWidth = fillWidth;
        scaledImage = null;
        this.invalidate();
        this.repaint();
    }


    /**
     * After the frame changes, the insets are recomputed first, because updateMargins derives the
     * minimum size from them and may grow the element. The images are then reloaded for the new
     * inner area.
     */
    public void setFrameName(String frameName) {
        super.setFrameName(frameName);
        updateInsets();
        this.updateMargins();
        this.updateImages();
    }

    /**
     * Line borders get insets equal to the thickness, or zero without a colour or with a thickness
     * below 1. Other borders report their own insets, and "None" or an unknown frame gives zero.
     */
    protected Insets calculateFrameInsets() {
        AbstractBorder frame = getCurrentFrame();
        Insets insets;
        if (frame != null) {
            if (frame instanceof LineBorder) {
                if ((frameThickness >= 1) && (frameColor != null)) {
                    insets = new Insets(frameThickness, frameThickness, frameThickness, frameThickness);
                } else {
                    insets = new Insets(0, 0, 0, 0);
                }
            } else {
                insets = frame.getBorderInsets(null);
            }
        } else {
            insets = new Insets(0, 0, 0, 0);
        }
        return insets;
    }

    /**
     * updateInsets runs first, but its result is then replaced by thickness-based insets, the same
     * rule paint uses. For example, thickness 4 with a colour gives insets of 4 and a minimum
     * height of 38, so a 30-high element is grown to 38 by updateMargins.
     */
    public void setFrameThickness(int frameThickness) {
        super.setFrameThickness(frameThickness);
        updateInsets();

        if ((frameThickness >= 1) && (frameColor != null)) {
            insets = new Insets(frameThickness, frameThickness, frameThickness, frameThickness);
        } else {
            insets = new Insets(0, 0, 0, 0);
        }
        this.updateMargins();
        this.updateImages();
    }

    /**
     * Grows the element to its minimum size through setHeight and setWidth. Because these go
     * through setBounds, growth that would cross a canvas edge is refused, and a canvas must be
     * set.
     */
    protected void updateMargins() {
        minHeight = insets.top+insets.bottom+30;
        minWidth = insets.left+insets.right+ 30;
        if (minHeight > height) {
            setHeight(minHeight);
        }
        if (minWidth > width) {
            setWidth(minWidth);
        }        
    }


    /**
     * Both size setters keep the current position and pass through setBounds, so they share its
     * canvas and minimum checks.
     */
    public void setHeight(int height) {
        setBounds(new Rectangle(getX(), getY(), getWidth(), height));
    }

    public void setWidth(int width) {
        setBounds(new Rectangle(getX(), getY(), width, getHeight()));
    }

    public void setFullSizeImage(boolean fullSizeImage) {
        this.fullSizeImage = fullSizeImage;
        scaledImage = null;
        this.invalidate();
        this.repaint();
    }


    /**
     * A null id is stored as an empty name. The name lives on the remote device, so getID reads it
     * back from there, and nothing local changes except an invalidate.
     */
    public void setID(String id) {
        String deviceId = (id != null ? id : "");
        if (factory != null && peerID != null) {
            try {
                EibVirtualDevice vdevice = factory.getUIVDevice(peerID);
                if (vdevice != null)
                    vdevice.setDevName(deviceId);
            } catch (RemoteException ex) {
                log.error("Rmi Error: " + ex.getMessage(), ex);
            }
        }
        this.invalidate();
    }

    /**
     * scaledImage is cleared here and again inside updateImages, which then reloads from the new
     * id.
     */
    public void setImageID(String imageID) {
        this.imageID = imageID;
        scaledImage = null;
        this.updateImages();
    }




    public void setImageParentID(String imageParentID) {
        this.imageParentID = imageParentID;
        this.updateImages();
    }




    public void setKeepRatio(boolean keepRatio) {
        this.keepRatio = keepRatio;
        scaledImage = null;
        this.invalidate();
        this.repaint();
    }


    /**
     * Resets the shared grace flag, so after any element's password setting changes, the next
     * protected check on every element shows the dialog.
     */
    public void setPassword(boolean password) {
        super.setPassword(password);
        passwordOK = false;
    }


    /**
     * Keeps displayableText in step with the new text, using the current dynamic value.
     */
    public void setText(String text) {
        super.setText(text);
        displayableText = G2DUtil.getSubsText(text, dynamicValue);
    }


    /**
     * The alignment setters only invalidate the element; they do not repaint it directly.
     */
    public void setTextHorizontalAlignment(int textHorizontalAlignment) {
        super.setTextHorizontalAlignment(textHorizontalAlignment);
        this.invalidate();
    }

    public void setTextVerticalAlignment(int textVerticalAlignment) {
        super.setTextVerticalAlignment(textVerticalAlignment);
        this.invalidate();
    }


    /**
     * Repositions the points to the same relative spots that initControlPoints uses, for the
     * current size. Null points, as left by standalone mode, are skipped.
     */
    protected void updateCtrlPoints() {
        if (topLeftCtrlPoint != null)
            topLeftCtrlPoint.moveControlPointTo(0, 0);
        if (topRightCtrlPoint != null)
            topRightCtrlPoint.moveControlPointTo(width, 0);
        if (bottomRightCtrlPoint != null)
            bottomRightCtrlPoint.moveControlPointTo(width, height);
        if (bottomLeftCtrlPoint != null)
            bottomLeftCtrlPoint.moveControlPointTo(0, height);
        if (middleTopCtrlPoint != null)
            middleTopCtrlPoint.moveControlPointTo(width/2, 0);
        if (middleBottomCtrlPoint != null)
            middleBottomCtrlPoint.moveControlPointTo(width/2, height);
        if (middleLeftCtrlPoint != null)
            middleLeftCtrlPoint.moveControlPointTo(0, height/2);
        if (middleRightCtrlPoint != null)
            middleRightCtrlPoint.moveControlPointTo(width, height/2);
    }


    public void updateInsets() {
        insets = calculateFrameInsets();
    }


    /**
     * Drops the cached list and rebuilds it at once, for example after the device's IO definitions
     * have changed.
     */
    public void updateVDeviceProperties() {
        vlinkProps = null;
        getVDeviceProperties();
    }


    /**
     * The factory must be non-null, because the debug log and getUIVDevice both dereference it.
     * The first entry is always the ID property. Each IO definition then adds one entry: hidden
     * ones are skipped, variables need a producer, and pure producers and consumers get output and
     * input list entries.
     */
    public ArrayList getVDeviceProperties() {
        if (vlinkProps != null && vlinkProps.size() != 0)
            return vlinkProps;
        vlinkProps = new ArrayList();

        if (log.isDebugEnabled()) log.debug("VDeviceProperties: factory_class " +  factory.getClass() + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " +  peerID);


        EibVirtualDevice vdevice;

        try {
            vdevice = factory.getUIVDevice(peerID);
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
            vdevice = null;
        }

        // Gives each entry a unique key. For example, the ID entry, one variable and one producer
        // produce "rpeerd0", "rpeerv1" and "rpeerp2".
        int vDevicePropCount = 0;
        
        vlinkProps.add(
               new EibBaseProperty(
               "rpeerd"+vDevicePropCount++,
               String.class,
               this.getDisplayType()+" ID",
               "Virtual Object ID",
               "ID", this,

               true,
               false,
               vdevice,
               this,
               PropertyGroups.GENERAL,
               null,
               false
               ));
        Iterator iterator = vdevice != null ? vdevice.getIODefsIterator() : null;

        while (iterator != null && iterator.hasNext()) {
            EibVirtualDevice.IODef iodef = (EibVirtualDevice.IODef) iterator.next();
            PropertyGroups.Group currentGroup = PropertyGroups.FIXME;
            if (iodef.getGroup() != null)
                currentGroup = new PropertyGroups.Group(iodef.getGroup().getName(), iodef.getGroup().getName(), iodef.getGroup().getDescr());

            if (iodef.isHidden()) {
            } else if (iodef.isVariable()) {
                if (iodef.getProducer() != null) {
                    // The variable's value class comes from the producer's output definition, with
                    // String used when that class is null.
                    Class type = iodef.getProducer().getOutDef().getVarClass();
                    vlinkProps.add(new EibVariableProperty(
                            "rpeerv"+vDevicePropCount++, type == null
                            ? String.class
                            : type, iodef.getName(), iodef.getDescr(), "Variable",
                            iodef, !iodef.isReadOnly(), true, vdevice, this, currentGroup,
                            iodef.canDrawConsumer() && iodef.canDrawProducer()));
                } else {
                    log.error("Not producer :"+iodef.getName());
                }
            } else if (iodef.isProducer()) {
                vlinkProps.add(new EibBaseProperty("rpeerp"+vDevicePropCount++, String.class,
                        iodef.getName(),
                        iodef.getDescr(),
                        "Name", iodef, false, false, vdevice, null,
                        currentGroup, EibBaseProperty.OUTPUT_LIST_ICON, iodef.canDrawProducer()));
            } else if (iodef.isConsumer()) {
                vlinkProps.add(new EibBaseProperty("rpeerc"+vDevicePropCount++, String.class,
                        iodef.getName(),
                        iodef.getDescr(),
                        "Name", iodef, false, false, vdevice, null,
                        currentGroup, EibBaseProperty.INPUT_LIST_ICON, iodef.canDrawConsumer()));
            }
        }
        return vlinkProps;
    }


    /**
     * Reports the background image id to res as an image resource and returns the same res so that
     * calls can be chained.
     */
    public ExtResources collectExtResources(ExtResources res) {
        res.addResource(imageID, ExtResources.IMAGE);
        return res;
    }


    /**
     * Scheduled by checkPassword after each accepted check. When it runs, it clears the shared
     * grace flag, so the next protected action asks for the password again.
     */
    private static class ExpireTask extends EibTimerTask
    {
        public ExpireTask() {
        }


        public void run() {
            passwordOK = false;
        }
    }
}
