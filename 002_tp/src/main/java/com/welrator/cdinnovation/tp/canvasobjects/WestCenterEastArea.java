/*
 * Lays out one canvas object as three child rectangles side by side: west, center and east. A red
 * handle control point sets the west width as a fraction of the total width (west_ratio). East
 * always gets the same width as west, and center gets what is left. The constructor runs
 * initBounds, which calls initControlPoints and then updateAreasBounds, and every later setBounds
 * lays the areas out again and moves the handle. Hiding the center saves its size, its minimums
 * and the ratio in the m* fields and forces the ratio to 0.5; showing the center restores them.
 * Shared settings go to all three areas, while font, alignment and property-sheet calls go only to
 * the area chosen by currentEditedArea.
 */
package com.welrator.cdinnovation.tp.canvasobjects;

import com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementReflectionProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.FrameRelatedProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.HorizontalCenterProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.HorizontalDownProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.HorizontalUpProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.InputNoneReflectionProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.PropertyGroups;
import com.welrator.cdinnovation.tp.installer.netbeans.property.TagIntegerProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.TagsStringProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.objectcanvas.BaseCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.ControlPoint;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.object.ImageButtonCanvasObject;
import com.welrator.cdinnovation.tp.resources.ExtResources;
import com.welrator.eib.ObjId;
import com.welrator.eib.ui.UIFactoryIface;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;

/**
 * Abstract class to represent west, center and east areas of canvas objects.
 * Manages reference to areas, control points.
 */
public abstract class WestCenterEastArea extends BasicRectangleCanvasObject {

    /**
     * Index 0 is west, 1 is center and 2 is east. Most methods dereference all three without a
     * null check, so every slot must hold an area before initBounds runs.
     */
    protected BasicRectangleCanvasObject[] areas = new BasicRectangleCanvasObject[3];
    /**
     * Its x coordinate is kept equal to the west area's width, and initControlPoints creates a new
     * one on each call. setBounds, setCenterRatio and toggleMiddleVisibility all use it, so it
     * must exist before any of them runs.
     */
    protected transient ControlPoint handleControlPoint;
    /**
     * Cache holding one property list per area index, filled lazily by getProperties; being
     * transient, it is rebuilt on first use after deserialization.
     */
    protected transient ArrayList[] properties;
    // west area ratio to the width of the object
    protected transient double west_ratio = 0.25;
    // what area is selected
    protected int currentEditedArea;
    /**
     * When false, the center is sized 0x0 with zero minimums and paint skips it.
     */
    protected boolean enableCenterArea;
    /**
     * setPressed forwards a press on the center only when this is true.
     */
    protected boolean centerClickable;
    /**
     * mminWidth, mminHeight, mwidth, mheight and moldRatio hold the center's state saved when it
     * was hidden; while mwidth or mheight is 0 there is nothing to restore, so showing the center
     * does nothing.
     */
    protected int mminWidth;
    protected int mminHeight;
    protected int mwidth;
    protected int mheight;
    protected double moldRatio;

    /**
     * Threads the accumulator first through the base object and then through each non-null area,
     * returning the final merged result.
     */
    @Override
    public ExtResources collectExtResources(ExtResources res) {
        res = super.collectExtResources(res);
        for (int i = 0; areas != null && i < areas.length; i++) {
            if (null != areas[i]) {
                res = areas[i].collectExtResources(res);
            }
        }
        return res;
    }

    /**
     * Creates a new object that consists of three areas: west, center and east.
     * @param text The object's text
     * @param x The object's x coordinate
     * @param y The object's y coordinate
     * @param width The object's width
     * @param height The object's height
     * @param type The object's type
     * @param factory The UIfactoryIface
     * @param peerID The objID
     * @param west BasicRectangleCanvasObject to represent west canvas object
     * @param center BasicRectangleCanvasObject to represent center canvas object
     * @param east BasicRectangleCanvasObject to represent east canvas object
     * @param enableCenterArea boolean if can enable center area
     * @param centerClickable boolean if center area is clickable
     */
    protected WestCenterEastArea(String text, int x, int y, int width, int height, int type, UIFactoryIface factory, ObjId peerID, BasicRectangleCanvasObject west, BasicRectangleCanvasObject center, BasicRectangleCanvasObject east, boolean enableCenterArea, boolean centerClickable) {
        super(text, x, y, width, height, type, factory, peerID);
        // The areas must be in place before initBounds, which parents them and reads their widths.
        areas[0] = west;
        areas[1] = center;
        areas[2] = east;
        this.centerClickable = centerClickable;
        this.enableCenterArea = enableCenterArea;

        // have to set bounds according to width and west_ratio
        initBounds(getWidth(), west_ratio);
        // The handle already exists at this point because initBounds created it. When this runs
        // from the constructor, mwidth is 0, so a true flag changes nothing and a false flag saves
        // the center's current sizes and then collapses it.
        setEnableCenterArea(enableCenterArea);
        invalidate();
    }

    /**
     * Sets the west width to width*ratio truncated, then builds the control points, which derive
     * west_ratio back from that width; e.g. 201*0.25 gives 50, so the ratio becomes 50/201.
     */
    private void initBounds(int width, double ratio) {
        areas[0].setWidth((int) (width * ratio));
        initControlPoints(false);
        updateAreasBounds();
    }

    /**
     * Each area gets this object as parent and its own control points in standalone form, then the
     * base points are created, and the handle is appended last to controlPointsList at the west
     * width and half the height.
     */
    @Override
    public void initControlPoints(boolean standalone) {
        // inits areas
        for (int i = 0; i < areas.length; i++) {
            BasicRectangleCanvasObject area = areas[i];
            area.setParent(this);
            // In standalone mode, image-button areas are reset to state 0 so they start unpressed.
            if (standalone && area instanceof ImageButtonCanvasObject) {
                ((ImageButtonCanvasObject) area).setCurrentState(0);
            }
            area.initControlPoints(true);
        }
        super.initControlPoints(standalone);

        // creates control point with handle
        handleControlPoint = new ControlPoint(new Point(areas[0].getWidth(), getHeight() / 2), new Cursor(Cursor.W_RESIZE_CURSOR));
        handleControlPoint.setPointColor(Color.red);
        if (enableCenterArea) {
            handleControlPoint.setEnabled(true);
            handleControlPoint.setVisible(true);
        } else {
            handleControlPoint.setVisible(false);
            handleControlPoint.setEnabled(false);
        }
        controlPointsList.add(handleControlPoint);
        // Deriving the ratio from the handle's integer x makes any truncation of the west width
        // carry into west_ratio.
        west_ratio = (double) handleControlPoint.getCtrlPointLocatonX() / (double) getWidth();
        updateAreasBounds();
    }

    // updates bounds of the areas according to the ratio
    public void updateAreasBounds() {
        // West and east both get west_ratio*width truncated and center gets the remainder; e.g.
        // width 200 at ratio 0.25 gives 50, 100 and 50. Every area's bounds start at 0,0 because
        // paint and setPressed apply the horizontal offsets.
        int width = (int) (west_ratio * getWidth());
        areas[0].setBounds(new Rectangle(0, 0, width, getHeight()));
        areas[1].setBounds(new Rectangle(0, 0, getWidth() - 2 * width, getHeight()));
        areas[2].setBounds(new Rectangle(0, 0, width, getHeight()));

        // If the widths the areas actually took add up to more than the object's width, the excess
        // is trimmed off one pixel at a time.
        int sum = areas[0].getWidth() + areas[1].getWidth() + areas[2].getWidth();
        if (sum > getWidth()) {
            int difference = sum - getWidth();
            int area1width = areas[0].getWidth();
            int area2width = areas[1].getWidth();
            int area3width = areas[2].getWidth();
            int area1MinWidth = areas[0].getMinWidth();
            int area2MinWidth = areas[1].getMinWidth();
            int area3MinWidth = areas[2].getMinWidth();

            // Each pass takes one pixel from west, then east, then center, skipping any area that
            // would drop below its minimum width; e.g. an excess of 3 with all three above their
            // minimums removes one pixel from each.
            while (difference > 0) {
                if (difference > 0 && ((area1width - 1) >= area1MinWidth)) {
                    area1width--;
                    difference--;
                }
                if (difference > 0 && ((area3width - 1) >= area3MinWidth)) {
                    area3width--;
                    difference--;
                }
                if (difference > 0 && ((area2width - 1) >= area2MinWidth)) {
                    area2width--;
                    difference--;
                }
            }

            areas[0].setBounds(new Rectangle(0, 0, area1width, getHeight()));
            areas[1].setBounds(new Rectangle(0, 0, area2width, getHeight()));
            areas[2].setBounds(new Rectangle(0, 0, area3width, getHeight()));
            // The ratio is recomputed from the trimmed west width so that the handle, which
            // callers place at the west width, stays consistent with it.
            west_ratio = (double) areas[0].getWidth() / (double) getWidth();
        }
        invalidate();
    }

    /**
     * Passes ignore=false, so hiding the center through this method also saves the current ratio
     * for a later restore.
     */
    public void setEnableCenterArea(boolean enableCenterArea) {
        this.enableCenterArea = enableCenterArea;
        toggleMiddleVisibility(enableCenterArea, false);
    }

    /**
     * Called to toggle middle area.
     * @param show boolean if should show middle area
     * @param ignore if true, the stored ratio is not overwritten when hiding
     */
    public void toggleMiddleVisibility(boolean show, boolean ignore) {
        // Showing works only when a size was saved earlier. The minimums and size are put back
        // before the ratio, and setBounds(getBounds()) then lays out all three areas and moves the
        // handle.
        if (show == true && mwidth != 0 && mheight != 0) {
            handleControlPoint.setEnabled(true);
            handleControlPoint.setVisible(true);
            // restore values
            areas[1].setMinHeight(mminHeight);
            areas[1].setMinWidth(mminWidth);
            areas[1].setBounds(new Rectangle(0, 0, mwidth, mheight));
            west_ratio = moldRatio;
            setBounds(getBounds());

        } else if (show == false) {
            handleControlPoint.setVisible(false);
            handleControlPoint.setEnabled(false);
            // store values
            if (mheight == 0 || areas[1].getMinHeight() != 0 || areas[1].getMinWidth() != 0) {
                mminHeight = areas[1].getMinHeight();
                mminWidth = areas[1].getMinWidth();
                mwidth = areas[1].getBounds().width;
                mheight = areas[1].getBounds().height;
                if (!ignore) {
                    moldRatio = west_ratio;
                }
            }
            areas[1].setMinHeight(0);
            areas[1].setMinWidth(0);
            areas[1].setBounds(new Rectangle(0, 0, 0, 0));
            // With center at zero width, a ratio of 0.5 splits the object evenly; e.g. width 200
            // gives west 100, center 0 and east 100.
            west_ratio = 0.5;
            // A hidden center cannot remain the edited area, so editing falls back to west.
            if (currentEditedArea == 1) {
                setCurrentEditedArea(0);
            }
            setBounds(getBounds());
        }
    }

    /**
     * The index is used directly on areas and properties, so it must be 0, 1 or 2. Outside
     * standalone mode the property sheet is refreshed so it shows the newly selected area.
     */
    public void setCurrentEditedArea(int currentEditedArea) {
        this.currentEditedArea = currentEditedArea;
        if (!standalone) {
            NetbeansUtil.updatePropertySheet(false);
        }
    }

    @Override
    public void setBounds(Rectangle r) {
        // The superclass call comes first so getWidth and getHeight reflect the new size before
        // the areas are laid out again.
        super.setBounds(r);
        // update area bounds according to the changed size
        updateAreasBounds();
        handleControlPoint.moveControlPointTo(areas[0].getWidth(), getHeight() / 2);
    }

    @Override
    public void invalidate() {
        // Also invalidates every area, since each is painted separately.
        valid = false;
        for (int i = 0; i < areas.length; i++) {
            areas[i].invalidate();
        }
    }

    public BasicRectangleCanvasObject[] getAreas() {
        return areas;
    }

    public int getCurrentEditedArea() {
        return currentEditedArea;
    }

    public boolean getEnableCenterArea() {
        return enableCenterArea;
    }

    public double getCenterRatio() {
        // Center percent is 100 - 200*west_ratio, clamped to 0..100; e.g. ratio 0.25 gives 50 and
        // ratio 0.5 gives 0.
        double result = 100 - (2 * 100 * west_ratio);
        if (result < 0) {
            return 0;
        } else if (result > 100) {
            return 100;
        }
        return result;
    }

    /**
     * The input is clamped to 0..100 and then ignored while the center is disabled. The ratio is
     * (1 - percent/100)/2, so 50 gives 0.25 and 100 gives 0, which leaves west and east with no
     * width.
     */
    public void setCenterRatio(double percent) {
        if (percent < 0) {
            percent = 0;
        }
        if (percent > 100) {
            percent = 100;
        }
        if (!getEnableCenterArea()) {
            return;
        }
        west_ratio = (1 - (percent / 100)) / 2;
        updateAreasBounds();
        handleControlPoint.moveControlPointTo(areas[0].getWidth(), getHeight() / 2);
    }

    @Override
    public int getMinWidth() {
        // The areas sit side by side, so their minimum widths add up.
        return areas[0].getMinWidth() + areas[1].getMinWidth() + areas[2].getMinWidth();
    }

    @Override
    public int getMinHeight() {
        // All three areas share the object's height, so the tallest minimum governs.
        return Math.max(Math.max(areas[0].getMinHeight(), areas[1].getMinHeight()), areas[2].getMinHeight());
    }

    @Override
    public void moveChangepoint(ControlPoint pt, int dx, int dy) {

        // The handle moves only horizontally and its y is reset to half the height. A move is
        // accepted only if the new x is strictly above west's minimum and strictly below (width -
        // center minimum)/2; e.g. width 200, west min 10 and center min 40 allow x from 11 to 79.
        // Any other point is handled by the base class.
        if (pt.equals(handleControlPoint)) {
            if (dx != 0 && ((handleControlPoint.getCtrlPointLocatonX() + dx) > areas[0].getMinWidth()) && ((handleControlPoint.getCtrlPointLocatonX() + dx) < ((getWidth() - areas[1].getMinWidth()) / 2))) {
                handleControlPoint.moveControlPointTo(handleControlPoint.getCtrlPointLocatonX() + dx, getHeight() / 2);
                west_ratio = (double) handleControlPoint.getCtrlPointLocatonX() / (double) getWidth();

                updateAreasBounds();
            }
        } else {
            super.moveChangepoint(pt, dx, dy);
        }
    }

    /**
     * The text goes to the center only; both sides are cleared so the text appears once.
     */
    @Override
    public void setDynamicText(String text) {
        // should set text only to center area
        if (areas[0] != null) {
            areas[0].setDynamicText("");
        }
        if (areas[1] != null) {
            areas[1].setDynamicText(text);
        }
        if (areas[2] != null) {
            areas[2].setDynamicText("");
        }
    }

    @Override
    public ArrayList getProperties() {
        // The list is rebuilt when the cache or the current area's slot is missing or empty.
        // Because it is cached per area index, switching the edited area switches the list.
        if (properties == null || properties[currentEditedArea] == null || properties[currentEditedArea].size() == 0) {
            if (properties == null) {
                properties = new ArrayList[3];
            }
            properties[currentEditedArea] = new ArrayList<CanvasElementProperty>();

            // The object-level entries come first and are bound to this object, so their edits
            // apply to the whole composite.
            properties[currentEditedArea].add(new CanvasElementReflectionProperty("w3", String.class, getDisplayType() + " ID", "ID", "ID", true, false, new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
            properties[currentEditedArea].add(new TagsStringProperty("w7", "Frame Type", "Frame Type", true, FRAME_NAMES, "FrameName", false, new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
            properties[currentEditedArea].add(new FrameRelatedProperty("w9", Color.class, "Frame Color", "Frame Color", "FrameColor", true, false, new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
            properties[currentEditedArea].add(new FrameRelatedProperty("w8", Integer.TYPE, "Frame Thickness", "Frame Thickness", "FrameThickness", true, false, new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));

            properties[currentEditedArea].add(new CanvasElementReflectionProperty("w13", Boolean.TYPE, "Enable Center Area", "Enable Center Area", "EnableCenterArea", true, false, new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
            properties[currentEditedArea].add(new CanvasElementReflectionProperty("w13.ratio", Double.TYPE, "Center Area Ratio (%)", "Center Area Ratio (in percents - %)", "CenterRatio", true, false, new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL, 0.0, 100.0));
            properties[currentEditedArea].add(new TagIntegerProperty("w10", "Input Method", "Input Method", true, new String[]{"None", "Touchpoint"}, "InputType", false, new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
            properties[currentEditedArea].add(new InputNoneReflectionProperty("w11", Boolean.TYPE, "AutoUpdate", "AutoUpdate", "AutoUpdate", true, true, new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));

            properties[currentEditedArea].add(new HorizontalDownProperty("w14.3", Boolean.TYPE, "Right Part", "Right Part", this, PropertyGroups.BUTTON_PART));
            properties[currentEditedArea].add(new HorizontalCenterProperty("w14.2", Boolean.TYPE, "Central Part", "Central Part", this, PropertyGroups.BUTTON_PART));
            properties[currentEditedArea].add(new HorizontalUpProperty("w14.1", Boolean.TYPE, "Left Part", "Left Part", this, PropertyGroups.BUTTON_PART));

            // add properties of the current edited area
            ArrayList newProperties = areas[currentEditedArea].getProperties();
            // The edited area's own properties are appended, and then those with the listed ids
            // are removed. The loop walks newProperties rather than the list it removes from, and
            // ids beginning with "i10" are matched by prefix.
            properties[currentEditedArea].addAll(newProperties);
            for (Object o : newProperties) {
                // drop area properties that are not editable per area
                if (o instanceof CanvasElementProperty) {
                    CanvasElementProperty property = (CanvasElementProperty) o;
                    if (property.getId().equals("r0") || property.getId().equals("r1") || property.getId().equals("r2") || property.getId().equals("r3") || property.getId().equals("r4") || property.getId().equals("r5") || property.getId().equals("r6") || property.getId().equals("r7") || property.getId().equals("ha1") || property.getId().equals("ha2") || property.getId().equals("ha3") || property.getId().equals("ha4") || property.getId().equals("ha5") || property.getId().equals("ha6") || property.getId().equals("ha11") || property.getId().equals("ha12") || property.getId().equals("ha13") || property.getId().equals("ha14") || property.getId().equals("va1") || property.getId().equals("va2") || property.getId().equals("va3") || property.getId().equals("va4") || property.getId().equals("va5") || property.getId().equals("va6") || property.getId().equals("va11") || property.getId().equals("va12") || property.getId().equals("va13") || property.getId().equals("va14") || property.getId().equals("aa1") || property.getId().equals("aa2") || property.getId().equals("aa3") || property.getId().equals("aa4") || property.getId().equals("aa5") || property.getId().equals("aa9") || property.getId().equals("aa10") || property.getId().equals("aa11") || property.getId().equals("aa12") ||
                            property.getId().equals("i2") || property.getId().equals("i3") || property.getId().equals("i4") || property.getId().equals("i5") || property.getId().equals("i6") || property.getId().equals("i7") || property.getId().equals("i8") || property.getId().equals("i9") || property.getId().startsWith("i10") || property.getId().equals("i11") || property.getId().equals("i12") || property.getId().equals("i13")) {
                        properties[currentEditedArea].remove(property);
                    }
                }
            }

            // These entries are appended after the area's properties, so they appear last.
            properties[currentEditedArea].add(new InputNoneReflectionProperty("w12", Boolean.TYPE, "Password", "Password", "Password", true, true, new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
            properties[currentEditedArea].add(new CanvasElementReflectionProperty("w4", Integer.TYPE, "Height", "Height", "Height", true, false, new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
            properties[currentEditedArea].add(new CanvasElementReflectionProperty("w5", Integer.TYPE, "Width", "Width", "Width", true, false, new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
            properties[currentEditedArea].add(new CanvasElementReflectionProperty("w6", Rectangle.class, "Bounds", "Bounds", "Bounds", true, false, new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
        }
        return properties[currentEditedArea];
    }

    /**
     * The target must be a WestCenterEastArea, otherwise the casts throw ClassCastException. The
     * ratio and the saved m* values are copied before the layout calls so that those calls use
     * them.
     */
    @Override
    public void duplicateFields(BasicRectangleCanvasObject object) {
        object.setBounds(new Rectangle(x, y, width, height));
        ((WestCenterEastArea) object).setCurrentEditedArea(currentEditedArea);

        ((WestCenterEastArea) object).type = this.type;
        ((WestCenterEastArea) object).standalone = this.standalone;
        ((WestCenterEastArea) object).showType = this.showType;

        // center and east should be copied with west ratio
        ((WestCenterEastArea) object).west_ratio = this.west_ratio;

        // should save frame values
        ((WestCenterEastArea) object).frameName = this.frameName;
        ((WestCenterEastArea) object).frameThickness = this.frameThickness;
        ((WestCenterEastArea) object).frameColor = this.frameColor;

        ((WestCenterEastArea) object).password = this.password;
        ((WestCenterEastArea) object).autoUpdate = this.autoUpdate;
        ((WestCenterEastArea) object).inputType = this.inputType;

        // remember old values
        ((WestCenterEastArea) object).centerClickable = this.centerClickable;
        ((WestCenterEastArea) object).mheight = this.mheight;
        ((WestCenterEastArea) object).moldRatio = this.moldRatio;
        ((WestCenterEastArea) object).mwidth = this.mwidth;
        ((WestCenterEastArea) object).mminHeight = this.mminHeight;
        ((WestCenterEastArea) object).mminWidth = this.mminWidth;

        // Lays out the copy's areas again using the copied west_ratio.
        object.setBounds(getBounds());
        ((WestCenterEastArea) object).enableCenterArea = this.enableCenterArea;
        ((WestCenterEastArea) object).toggleMiddleVisibility(enableCenterArea, true);
    }

    @Override
    public int getFontStyle() {
        // Font and alignment values are read from the edited area only, so they change when
        // currentEditedArea changes.
        return areas[currentEditedArea].getFontStyle();
    }

    @Override
    public int getImageHorizontalAlignment() {
        return areas[currentEditedArea].getImageHorizontalAlignment();
    }

    @Override
    public int getImageVerticalAlignment() {
        return areas[currentEditedArea].getImageVerticalAlignment();
    }

    @Override
    public int getTextHorizontalAlignment() {
        return areas[currentEditedArea].getTextHorizontalAlignment();
    }

    @Override
    public int getTextVerticalAlignment() {
        return areas[currentEditedArea].getTextVerticalAlignment();
    }

    @Override
    public void initTransientFields() {
        // Only forwards to each area and does not call the superclass version.
        for (int i = 0; i < areas.length; i++) {
            BasicRectangleCanvasObject area = areas[i];
            area.initTransientFields();
        }
    }

    @Override
    public void paint(Graphics g) {
        // Each area is painted with a clip of its own size at the origin, and the graphics are
        // then shifted right by its width. The center is skipped when it is disabled or has a zero
        // minimum, so east is then drawn directly after west.
        Shape s = g.getClip();
        int translateX = 0;
        if (areas[0] != null) {
            g.setClip(0, 0, areas[0].getWidth(), areas[0].getHeight());
            areas[0].paint(g);
            translateX += areas[0].getWidth();
            g.translate(areas[0].getWidth(), 0);
        }
        if (enableCenterArea && areas[1] != null && areas[1].getMinHeight() != 0 && areas[1].getMinWidth() != 0) {
            g.setClip(0, 0, areas[1].getWidth(), areas[1].getHeight());
            areas[1].paint(g);
            translateX += areas[1].getWidth();
            g.translate(areas[1].getWidth(), 0);
        }
        if (areas[2] != null) {
            g.setClip(0, 0, areas[2].getWidth(), areas[2].getHeight());
            areas[2].paint(g);
        }
        // Undoes the accumulated shift, then widens the clip to the whole object so the type label
        // can span all areas; the caller's clip is restored at the end.
        g.translate(-translateX, 0);
        g.setClip(0, 0, getWidth(), getHeight());
        // draws object types
        if (!standalone && getShowType()) {
            G2DUtil.draw2ColorString(g, G2DUtil.TYPE_FONT, G2DUtil.TYPE_COLOR, G2DUtil.TYPE_BGCOLOR, getID(), getDrawWidth(), getDrawHeight(), 2, 0, 0, 0);
        }
        g.setClip(s);
    }

    @Override
    public void setAutoUpdate(boolean autoUpdate) {
        // Auto-update, canvas, frame, input type and password settings are set on this object and
        // copied to every area so they all behave alike.
        super.setAutoUpdate(autoUpdate);
        for (int i = 0; i < areas.length; i++) {
            BasicRectangleCanvasObject area = areas[i];
            area.setAutoUpdate(autoUpdate);
        }
    }

    @Override
    public void setCanvas(BaseCanvas canvas) {
        super.setCanvas(canvas);
        for (int i = 0; i < areas.length; i++) {
            BasicRectangleCanvasObject area = areas[i];
            area.setCanvas(canvas);
        }
    }

    /**
     * Unlike the frame setters, this changes only the area being edited.
     */
    @Override
    public void setFontStyle(int style) {
        // should change current area font only
        areas[currentEditedArea].setFontStyle(style);
    }

    @Override
    public void setFrameColor(Color frameColor) {
        super.setFrameColor(frameColor);
        for (int i = 0; i < areas.length; i++) {
            BasicRectangleCanvasObject area = areas[i];
            area.setFrameColor(frameColor);
        }
    }

    @Override
    public void setFrameName(String frameName) {
        // After updating every area, updateMargins grows the object if the areas' combined
        // minimums now exceed its size.
        super.setFrameName(frameName);
        for (int i = 0; i < areas.length; i++) {
            BasicRectangleCanvasObject area = areas[i];
            area.setFrameName(frameName);
        }
        updateMargins();
    }

    @Override
    public void setFrameThickness(int frameThickness) {
        super.setFrameThickness(frameThickness);
        for (int i = 0; i < areas.length; i++) {
            BasicRectangleCanvasObject area = areas[i];
            area.setFrameThickness(frameThickness);
        }
        updateMargins();
    }

    @Override
    protected void updateMargins() {
        // The object only grows here: height rises to the tallest area minimum and width to the
        // sum of the areas' minimum widths.
        if (getMinHeight() > height) {
            setHeight(getMinHeight());
        }

        if (getMinWidth() > width) {
            setWidth(getMinWidth());
        }
    }

    @Override
    public void setImageHorizontalAlignment(int imageHorizontalAlignment) {
        areas[currentEditedArea].setImageHorizontalAlignment(imageHorizontalAlignment);
    }

    @Override
    public void setImageParentID(String imageParentID) {
        // Forwarded to the areas only, with no superclass call.
        for (int i = 0; i < areas.length; i++) {
            BasicRectangleCanvasObject area = areas[i];
            area.setImageParentID(imageParentID);
        }
    }

    @Override
    public void setImageVerticalAlignment(int imageVerticalAlignment) {
        areas[currentEditedArea].setImageVerticalAlignment(imageVerticalAlignment);
    }

    @Override
    public void setInputType(int inputType) {
        super.setInputType(inputType);
        for (int i = 0; i < areas.length; i++) {
            BasicRectangleCanvasObject area = areas[i];
            area.setInputType(inputType);
        }
    }

    /**
     * Called to set min bounds of three areas.
     * @param minHeight min height to be set to all three areas
     * @param minWidth min width to be set to all three areas
     */
    public void setMinBounds(int minHeight, int minWidth) {
        // Each area gets the same minimums, so getMinWidth becomes three times minWidth; e.g. 20
        // gives 60. A nonzero center minimum is also what paint and toggleMiddleVisibility treat
        // as a visible center.
        areas[0].setMinHeight(minHeight);
        areas[1].setMinHeight(minHeight);
        areas[2].setMinHeight(minHeight);
        areas[0].setMinWidth(minWidth);
        areas[1].setMinWidth(minWidth);
        areas[2].setMinWidth(minWidth);
    }

    @Override
    public void setPassword(boolean password) {
        super.setPassword(password);
        for (int i = 0; i < areas.length; i++) {
            BasicRectangleCanvasObject area = areas[i];
            area.setPassword(password);
        }
    }

    @Override
    public void setPressed(boolean pressed, int x, int y) {
        // west, then center (only if clickable), then east
        int localx = x - this.x;
        int localy = y - this.y;
        // Canvas coordinates are made local, and each area is hit-tested with x shifted by the
        // widths to its left, matching paint's offsets. The first area hit wins, so a hit on a
        // non-clickable center is dropped without testing east.
        if (areas[0].isTouched(localx, localy) >= 0) {
            areas[0].setPressed(pressed);
        } else if (areas[1].isTouched(localx - areas[0].getWidth(), localy) >= 0) {
            if (centerClickable) {
                areas[1].setPressed(pressed);
            }

        } else if (areas[2].isTouched(localx - areas[0].getWidth() - areas[1].getWidth(), localy) >= 0) {
            areas[2].setPressed(pressed);
        }
    }

    @Override
    public void setStandalone(boolean standalone) {
        // Set on all three areas as well, so their control points and states follow the same mode.
        super.setStandalone(standalone);
        areas[0].setStandalone(standalone);
        areas[1].setStandalone(standalone);
        areas[2].setStandalone(standalone);
    }

    @Override
    public void setTextHorizontalAlignment(int textHorizontalAlignment) {
        // Text alignment, like image alignment, goes only to the area currently being edited.
        areas[currentEditedArea].setTextHorizontalAlignment(textHorizontalAlignment);
    }

    @Override
    public void setTextVerticalAlignment(int textVerticalAlignment) {
        areas[currentEditedArea].setTextVerticalAlignment(textVerticalAlignment);
    }

}
