/*
 * Lays out three child rectangle objects as one canvas object stacked top to bottom: north, center
 * and south. A single north_ratio sets the north and south heights, which are always asked to be
 * equal, and the center gets what is left. A red handle control point on the north/center boundary
 * lets the user drag that split. Hiding the center saves its size, minimum size and ratio in the
 * m* fields so showing it again can restore them. Font, alignment and property-sheet calls go to
 * the area picked by currentEditedArea, while frame, input, canvas and similar setters are passed
 * on to all three areas.
 */
package com.welrator.cdinnovation.tp.canvasobjects;

import com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementReflectionProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.FrameRelatedProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.InputNoneReflectionProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.PropertyGroups;
import com.welrator.cdinnovation.tp.installer.netbeans.property.TagIntegerProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.TagsStringProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.VerticalCenterProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.VerticalDownProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.VerticalUpProperty;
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
import java.util.Iterator;

public abstract class NorthCenterSouthArea extends BasicRectangleCanvasObject {

	/**
	 * Index 0 is north, 1 is center and 2 is south. Most methods index these slots without a null
	 * check, so all three must be set before use.
	 */
	protected BasicRectangleCanvasObject[] areas = new BasicRectangleCanvasObject[3];

	/**
	 * Created by initControlPoints at half the width and at the north area's height. setBounds,
	 * setCenterRatio and toggleMiddleVisibility move or toggle it, so it must exist before they
	 * run.
	 */
	protected transient ControlPoint handleControlPoint;

	/**
	 * One lazily built property list per area, indexed by currentEditedArea and filled by
	 * getProperties.
	 */
	protected transient ArrayList[] properties;

	/**
	 * Share of the total height given to the north area, and equally to the south area. For
	 * example, 0.25 of 200 gives 50, 100 and 50.
	 */
	protected transient double north_ratio = 0.25;

	/**
	 * Index 0 to 2 of the area that font, alignment and property-sheet calls are routed to.
	 */
	protected int currentEditedArea;

	@SuppressWarnings("all")
	@Override
	public ExtResources collectExtResources(ExtResources res) {
		// Threads the accumulator through the object itself and then through each non-null area,
		// so the result holds the resources of all of them.
		res = super.collectExtResources(res);
		for (int i = 0; areas != null && i < areas.length; i++) {
			if (areas[i] != null)
				res = areas[i].collectExtResources(res);
		}
		return res;
	}

	protected boolean enableCenterArea;

	@SuppressWarnings("all")
	protected NorthCenterSouthArea(String text, int x, int y, int width, int height, int type, UIFactoryIface factory,
			ObjId peerID, BasicRectangleCanvasObject north, BasicRectangleCanvasObject center,
			BasicRectangleCanvasObject south, boolean enableCenterArea, boolean centerClickable) {
		// The areas must be stored before initBounds, because initBounds sizes areas[0] and places
		// the handle from its height. setEnableCenterArea runs last so it can collapse the center
		// that initBounds has just laid out.
		super(text, x, y, width, height, type, factory, peerID);
		areas[0] = north;
		areas[1] = center;
		areas[2] = south;
		this.centerClickable = centerClickable;
		this.enableCenterArea = enableCenterArea;
		initBounds(getHeight(), north_ratio);
		setEnableCenterArea(enableCenterArea);
		invalidate();
	}

	/**
	 * The north height is set first because initControlPoints reads it to place the handle and
	 * then derives north_ratio back from the handle's y.
	 */
	private void initBounds(int height, double ratio) {
		areas[0].setHeight((int) (height * ratio));
		initControlPoints(false);
		updateAreasBounds();
	}

	@SuppressWarnings("all")
	@Override
	public void initControlPoints(boolean standalone) {
		// Each area is made a child of this object and gets its own control points as a standalone
		// object. These control points are distinct from this object's own, which are built after
		// the loop.
		for (int i = 0; i < areas.length; i++) {
			BasicRectangleCanvasObject area = areas[i];
			area.setParent(this);
			if (standalone && area instanceof ImageButtonCanvasObject) {
				((ImageButtonCanvasObject) area).setCurrentState(0);
			}
			area.initControlPoints(true);
		}
		super.initControlPoints(standalone);
		// The handle sits at the horizontal middle, exactly on the boundary between north and
		// center.
		handleControlPoint = new ControlPoint(
				new Point(getWidth() / 2, areas[0].getHeight()),
				new Cursor(Cursor.N_RESIZE_CURSOR));
		handleControlPoint.setPointColor(Color.red);
		if (enableCenterArea) {
			handleControlPoint.setEnabled(true);
			handleControlPoint.setVisible(true);
		} else {
			handleControlPoint.setVisible(false);
			handleControlPoint.setEnabled(false);
		}
		controlPointsList.add(handleControlPoint);
		// Recomputed from the truncated pixel height, so it can drift slightly. For example,
		// height 150 at 0.25 gives a north height of 37 and a ratio of 37/150, about 0.2467.
		north_ratio = (double) (handleControlPoint.getCtrlPointLocatonY()) / (double) (getHeight());
		updateAreasBounds();
	}

	/**
	 * North and south each get ratio times height, truncated, and the center gets the rest. All
	 * bounds are relative (x and y are 0) because paint translates the graphics between areas.
	 */
	public void updateAreasBounds() {
		int height = (int) (north_ratio * getHeight());
		areas[0].setBounds(new Rectangle(0, 0, getWidth(), height));
		areas[1].setBounds(new Rectangle(0, 0, getWidth(), getHeight() - 2 * height));
		areas[2].setBounds(new Rectangle(0, 0, getWidth(), height));
		//Rectifying
		int sum = areas[0].getHeight() + areas[1].getHeight() + areas[2].getHeight();
		if (sum > getHeight()) {
			int difference = sum - getHeight();
			int area1height = areas[0].getHeight();
			int area2height = areas[1].getHeight();
			int area3height = areas[2].getHeight();
			int area1MinHeight = areas[0].getMinHeight();
			int area2MinHeight = areas[1].getMinHeight();
			int area3MinHeight = areas[2].getMinHeight();
			// Removes one pixel per pass, in the order north, south, center, and only from an area
			// still above its minimum height. For example, an excess of 3 takes one pixel from
			// each area.
			while (difference > 0) {
				if (difference > 0 && area1height - 1 >= area1MinHeight) {
					area1height--;
					difference--;
				}
				if (difference > 0 && area3height - 1 >= area3MinHeight) {
					area3height--;
					difference--;
				}
				if (difference > 0 && area2height - 1 >= area2MinHeight) {
					area2height--;
					difference--;
				}
			}
			areas[0].setBounds(new Rectangle(0, 0, getWidth(), area1height));
			areas[1].setBounds(new Rectangle(0, 0, getWidth(), area2height));
			areas[2].setBounds(new Rectangle(0, 0, getWidth(), area3height));
			// The ratio is taken from the trimmed north height so later layouts start from the
			// fitted sizes.
			north_ratio = (double) (areas[0].getHeight()) / (double) (getHeight());
		}
		invalidate();
	}

	/**
	 * Passes ignore=false so that hiding the center also saves the current ratio for a later
	 * restore.
	 */
	public void setEnableCenterArea(boolean enableCenterArea) {
		this.enableCenterArea = enableCenterArea;
		toggleMiddleVisibility(enableCenterArea, false);
	}

	/**
	 * Snapshot of the center area's minimum size, bounds and the matching north_ratio, taken when
	 * the center is hidden. A zero mwidth or mheight means there is no snapshot to restore.
	 */
	protected int mminHeight;

	protected int mminWidth;

	protected int mwidth;

	protected int mheight;

	protected double moldRatio;

	/**
	 * Showing restores only when a snapshot exists; otherwise showing does nothing here. Hiding
	 * takes a snapshot only when none exists yet or the center still has a nonzero minimum size,
	 * so hiding an already collapsed center keeps the earlier values. ignore=true leaves moldRatio
	 * untouched.
	 */
	public void toggleMiddleVisibility(boolean show, boolean ignore) {
		if (show && mwidth != 0 && mheight != 0) {
			handleControlPoint.setEnabled(true);
			handleControlPoint.setVisible(true);
			areas[1].setMinHeight(mminHeight);
			areas[1].setMinWidth(mminWidth);
			areas[1].setBounds(new Rectangle(0, 0, mwidth, mheight));
			north_ratio = moldRatio;
			// Reapplying the same bounds reruns the layout with the restored ratio and moves the
			// handle to the new boundary.
			setBounds(getBounds());
			return;
		}
		if (show == false) {
			handleControlPoint.setVisible(false);
			handleControlPoint.setEnabled(false);
			// A collapsed center has both minimum sizes set to 0, so this condition keeps a second
			// hide from overwriting the snapshot with zeros.
			if (mheight == 0 || areas[1].getMinHeight() != 0 || areas[1].getMinWidth() != 0) {
				mminHeight = areas[1].getMinHeight();
				mminWidth = areas[1].getMinWidth();
				mwidth = areas[1].getBounds().width;
				mheight = areas[1].getBounds().height;
				if (!ignore) {
					moldRatio = north_ratio;
				}
			}
			areas[1].setMinHeight(0);
			areas[1].setMinWidth(0);
			areas[1].setBounds(new Rectangle(0, 0, 0, 0));
			// 0.5 splits the whole height between north and south. For example, 200 becomes 100, 0
			// and 100.
			north_ratio = 0.5;
			// Editing moves off the hidden center so the property sheet and style calls target a
			// visible area.
			if (currentEditedArea == 1) {
				setCurrentEditedArea(0);
			}
			setBounds(getBounds());
		}
	}

	/**
	 * Outside standalone mode the property sheet is refreshed, and getProperties then serves the
	 * list for the new area.
	 */
	public void setCurrentEditedArea(int currentEditedArea) {
		this.currentEditedArea = currentEditedArea;
		if (!standalone)
			NetbeansUtil.updatePropertySheet(false);
	}

	@Override
	public void setBounds(Rectangle r) {
		// After resizing, the areas are laid out again and the handle follows the new north
		// height.
		super.setBounds(r);
		updateAreasBounds();
		handleControlPoint.moveControlPointTo(getWidth() / 2, areas[0].getHeight());
	}

	@Override
	public void invalidate() {
		// Only marks this object and its three areas as not valid; the superclass version is not
		// called.
		valid = false;
		for (int i = 0; i < areas.length; i++) {
			areas[i].invalidate();
		}
	}

	protected boolean centerClickable;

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
		// The center percentage is 100 minus twice the north percentage. For example, 0.25 gives
		// 50, and a ratio above 0.5 is clamped to 0.
		double result = 100 - (200 * north_ratio);
		if (result < 0) {
			return 0;
		}
		if (result > 100) {
			return 100;
		}
		return result;
	}

	/**
	 * The inverse of getCenterRatio. For example, 50 percent gives (1 - 0.5) / 2 = 0.25. The input
	 * is clamped to 0 to 100, and the call does nothing while the center is disabled.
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
		north_ratio = ((1 - (percent / 100)) / 2);
		updateAreasBounds();
		handleControlPoint.moveControlPointTo(getWidth() / 2, areas[0].getHeight());
	}

	@Override
	public int getMinWidth() {
		// The widest minimum among the areas, because all three share one width, while the minimum
		// height is the sum because they are stacked.
		return Math.max(Math.max(areas[0].getMinWidth(), areas[1].getMinWidth()), areas[2].getMinWidth());
	}

	@Override
	public int getMinHeight() {
		return areas[0].getMinHeight() + areas[1].getMinHeight() + areas[2].getMinHeight();
	}

	// Handling of control edit points
	@Override
	public void moveChangepoint(ControlPoint pt, int dx, int dy) {

		// A vertical drag of the handle is accepted only if its new y is above the north minimum
		// height and below half of what the center minimum leaves. For example, height 200 and
		// center minimum 40 require y below 80. Horizontal movement of the handle is ignored.
		if (pt.equals(handleControlPoint)) {
			if (dy != 0
					&& (handleControlPoint.getCtrlPointLocatonY() + dy) > this.areas[0].getMinHeight()
					&& (handleControlPoint.getCtrlPointLocatonY() + dy) < (getHeight() - areas[1].getMinHeight()) / 2) {
				handleControlPoint.moveControlPointTo(getWidth() / 2, handleControlPoint.getCtrlPointLocatonY() + dy);
				north_ratio = (double) (handleControlPoint.getCtrlPointLocatonY()) / (double) (getHeight());
				updateAreasBounds();
			}
		} else {
			super.moveChangepoint(pt, dx, dy);
		}
	}

	@Override
	public void setDynamicText(String text) {
		// Only the center shows dynamic text; north and south are cleared to an empty string.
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
	@SuppressWarnings("all")
	public ArrayList getProperties() {
		// The list for the current area is rebuilt when the cache array, its slot or its contents
		// are missing. Otherwise the cached list is returned unchanged.
		if (properties == null || properties[currentEditedArea] == null || properties[currentEditedArea].size() == 0) {
			if (properties == null) {
				properties = new ArrayList[3];
			}
			properties[currentEditedArea] = new ArrayList();

			properties[currentEditedArea].add(
					new CanvasElementReflectionProperty(
							"n3",
							String.class,
							getDisplayType() + " ID",
							"ID", "ID", true, false,
							new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
			properties[currentEditedArea].add(
					new TagsStringProperty(
							"n7",
							"Frame Type",
							"Frame Type",
							true, FRAME_NAMES, "FrameName", false, new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
			properties[currentEditedArea].add(
					new FrameRelatedProperty(
							"n9",
							Color.class,
							"Frame Color",
							"Frame Color", "FrameColor", true, false, new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
			properties[currentEditedArea].add(
					new FrameRelatedProperty(
							"n8",
							Integer.TYPE,
							"Frame Thickness",
							"Frame Thickness", "FrameThickness", true, false, new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
			properties[currentEditedArea].add(
					new CanvasElementReflectionProperty(
							"n13",
							boolean.class,
							"Enable Center Area",
							"Enable Center Area", "EnableCenterArea", true, false, new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
			properties[currentEditedArea].add(
					new CanvasElementReflectionProperty(
							"n13.ratio",
							double.class,
							"Center Area Ratio (%)",
							"Center Area Ratio (in percents - %)", "CenterRatio", true, false, new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL, 0.0, 100.0));
			properties[currentEditedArea].add(
					new TagIntegerProperty(
							"n10",
							"Input Method",
							"Input Method",
							true, new String[]{"None", "Touchpoint"}, "InputType", false, new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
			properties[currentEditedArea].add(
					new InputNoneReflectionProperty(
							"n11",
							boolean.class,
							"AutoUpdate",
							"AutoUpdate", "AutoUpdate", true, true, new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
			// These three entries sit in the button-part group.
			properties[currentEditedArea].add(new VerticalUpProperty("n14.1", Boolean.TYPE, "Upper Part", "Upper Part", this, PropertyGroups.BUTTON_PART));
			properties[currentEditedArea].add(new VerticalCenterProperty("n14.2", Boolean.TYPE, "Central Part", "Central Part", this, PropertyGroups.BUTTON_PART));
			properties[currentEditedArea].add(new VerticalDownProperty("n14.3", Boolean.TYPE, "Lower Part", "Lower Part", this, PropertyGroups.BUTTON_PART));
			// The edited area's own properties are appended, then those whose ids appear below (or
			// start with "i10") are removed again, so only the area's remaining properties stay.
			ArrayList newProperties = areas[currentEditedArea].getProperties();
			properties[currentEditedArea].addAll(newProperties);
			for (Iterator iterator = newProperties.iterator(); iterator.hasNext();) {
				Object o = iterator.next();
				if (o instanceof CanvasElementProperty) {
					CanvasElementProperty property = (CanvasElementProperty) o;
					if (property.getId().equals("r0")
							|| property.getId().equals("r1")
							|| property.getId().equals("r2")
							|| property.getId().equals("r3")
							|| property.getId().equals("r4")
							|| property.getId().equals("r5")
							|| property.getId().equals("r6")
							|| property.getId().equals("r7")
							|| property.getId().equals("ha1")
							|| property.getId().equals("ha2")
							|| property.getId().equals("ha3")
							|| property.getId().equals("ha4")
							|| property.getId().equals("ha5")
							|| property.getId().equals("ha6")
							|| property.getId().equals("ha11")
							|| property.getId().equals("ha12")
							|| property.getId().equals("ha13")
							|| property.getId().equals("ha14")
							|| property.getId().equals("va1")
							|| property.getId().equals("va2")
							|| property.getId().equals("va3")
							|| property.getId().equals("va4")
							|| property.getId().equals("va5")
							|| property.getId().equals("va6")
							|| property.getId().equals("va11")
							|| property.getId().equals("va12")
							|| property.getId().equals("va13")
							|| property.getId().equals("va14")
							|| property.getId().equals("aa1")
							|| property.getId().equals("aa2")
							|| property.getId().equals("aa3")
							|| property.getId().equals("aa4")
							|| property.getId().equals("aa5")
							|| property.getId().equals("aa9")
							|| property.getId().equals("aa10")
							|| property.getId().equals("aa11")
							|| property.getId().equals("aa12")
							|| property.getId().equals("i2")
							|| property.getId().equals("i3")
							|| property.getId().equals("i4")
							|| property.getId().equals("i5")
							|| property.getId().equals("i6")
							|| property.getId().equals("i7")
							|| property.getId().equals("i8")
							|| property.getId().equals("i9")
							|| property.getId().startsWith("i10")
							|| property.getId().equals("i11")
							|| property.getId().equals("i12")
							|| property.getId().equals("i13")) {
						properties[currentEditedArea].remove(property);
					}
				}
			}
			// Added after the filtering, so these entries follow the area's retained properties in
			// the list.
			properties[currentEditedArea].add(
					new InputNoneReflectionProperty(
							"n12",
							boolean.class,
							"Password",
							"Password", "Password", true, true, new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
			properties[currentEditedArea].add(
					new CanvasElementReflectionProperty(
							"n4",
							Integer.TYPE,
							"Height",
							"Height", "Height", true, false, new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
			properties[currentEditedArea].add(
					new CanvasElementReflectionProperty(
							"n5",
							Integer.TYPE,
							"Width",
							"Width", "Width", true, false, new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));
			properties[currentEditedArea].add(
					new CanvasElementReflectionProperty(
							"n6",
							Rectangle.class,
							"Bounds",
							"Bounds", "Bounds", true, false, new Object[]{this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL));

		}
		// The same cached list is returned until it is emptied, so changes to it persist across
		// calls.
		return properties[currentEditedArea];
	}

	@Override
	public void duplicateFields(BasicRectangleCanvasObject object) {
		// The target must be a NorthCenterSouthArea, since the casts below fail otherwise.
		// setBounds runs a second time after north_ratio is copied so the copy lays out with the
		// copied ratio.
		object.setBounds(new Rectangle(x, y, width, height));
		((NorthCenterSouthArea) object).setCurrentEditedArea(currentEditedArea);
		((NorthCenterSouthArea) object).type = type;
		((NorthCenterSouthArea) object).standalone = standalone;
		((NorthCenterSouthArea) object).showType = showType;
		((NorthCenterSouthArea) object).north_ratio = north_ratio;
		((NorthCenterSouthArea) object).frameName = frameName;
		((NorthCenterSouthArea) object).frameThickness = frameThickness;
		((NorthCenterSouthArea) object).frameColor = frameColor;
		((NorthCenterSouthArea) object).password = password;
		((NorthCenterSouthArea) object).autoUpdate = autoUpdate;
		((NorthCenterSouthArea) object).inputType = inputType;
		((NorthCenterSouthArea) object).centerClickable = centerClickable;
		((NorthCenterSouthArea) object).mheight = mheight;
		((NorthCenterSouthArea) object).moldRatio = moldRatio;
		((NorthCenterSouthArea) object).mwidth = mwidth;
		((NorthCenterSouthArea) object).mminHeight = mminHeight;
		((NorthCenterSouthArea) object).mminWidth = mminWidth;
		
		object.setBounds(getBounds());
		((NorthCenterSouthArea) object).enableCenterArea = enableCenterArea;
		((NorthCenterSouthArea) object).toggleMiddleVisibility(enableCenterArea,true);
	}

	@Override
	public int getFontStyle() {
		// Style and alignment getters read from the currently edited area only.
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
		// Forwards only to the areas; the handle and the property cache are rebuilt elsewhere
		// (initControlPoints and getProperties).
		for (int i = 0; i < areas.length; i++) {
			BasicRectangleCanvasObject area = areas[i];
			area.initTransientFields();
		}
	}

	@Override
	public void paint(Graphics g) {
		// Each area is painted under its own clip with the graphics shifted down by the heights
		// already painted. The total shift is undone afterwards, and the caller's clip is restored
		// at the end.
		Shape s = g.getClip();
		int translateY = 0;
		if (areas[0] != null) {
			g.setClip(0, 0, areas[0].getWidth(), areas[0].getHeight());
			areas[0].paint(g);
			translateY += areas[0].getHeight();
			g.translate(0, areas[0].getHeight());
		}
		// The center is skipped when disabled or collapsed; the collapsed state is marked by zero
		// minimum sizes.
		if (enableCenterArea && areas[1] != null && areas[1].getMinHeight() != 0 && areas[1].getMinWidth() != 0) {
			g.setClip(0, 0, areas[1].getWidth(), areas[1].getHeight());
			areas[1].paint(g);
			translateY += areas[1].getHeight();
			g.translate(0, areas[1].getHeight());
		}
		if (areas[2] != null) {
			g.setClip(0, 0, areas[2].getWidth(), areas[2].getHeight());
			areas[2].paint(g);
		}
		g.translate(0, -translateY);
		g.setClip(0, 0, getWidth(), getHeight());
		// In editor mode the object's ID label is drawn over all areas under a clip covering the
		// whole object.
		if (!standalone && getShowType())
			G2DUtil.draw2ColorString(g, G2DUtil.TYPE_FONT, G2DUtil.TYPE_COLOR, G2DUtil.TYPE_BGCOLOR, getID(),
					getDrawWidth(), getDrawHeight(), 2,
					0, 0, 0);
		g.setClip(s);
	}

	@Override
	public void setAutoUpdate(boolean autoUpdate) {
		// Input, frame, canvas, password and similar settings go to this object and then to every
		// area so they stay consistent.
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

	@Override
	public void setFontStyle(int style) {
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
		// A new frame can raise the areas' minimum sizes, so updateMargins grows the object to
		// fit.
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
		// Only grows the object to its summed minimum height and widest minimum width; it never
		// shrinks it.
		if (getMinHeight() > this.height) {
			setHeight(getMinHeight());
		}
		if (getMinWidth() > this.width) {
			setWidth(getMinWidth());
		}
	}

	@Override
	public void setImageHorizontalAlignment(int imageHorizontalAlignment) {
		areas[currentEditedArea].setImageHorizontalAlignment(imageHorizontalAlignment);
	}

	@Override
	public void setImageParentID(String imageParentID) {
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
	 * Gives all three areas the same minimum height and width.
	 */
	public void setMinBounds(int minHeight, int minWidth) {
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
		// Converts to local coordinates and tests the areas top to bottom, subtracting the heights
		// above each one. For example, at object y 100 with north 50, a press at y 170 is tested
		// in the center at y 20.
		int localx = x - this.x;
		int localy = y - this.y;
		if (areas[0].isTouched(localx, localy) >= 0) {
			areas[0].setPressed(pressed);
		} else if (areas[1].isTouched(localx, localy - areas[0].getHeight()) >= 0) {
			// A press inside the center is swallowed when the center is not clickable, and the
			// south area is not checked.
			if (centerClickable) {
				areas[1].setPressed(pressed);
			}
		} else if (areas[2].isTouched(localx, localy - areas[0].getHeight() - areas[1].getHeight()) >= 0) {
			areas[2].setPressed(pressed);
		}
	}

	@Override
	public void setStandalone(boolean standalone) {
		// Standalone mode is applied to this object and then to each of the three areas.
		super.setStandalone(standalone);
		areas[0].setStandalone(standalone);
		areas[1].setStandalone(standalone);
		areas[2].setStandalone(standalone);
	}

	@Override
	public void setTextHorizontalAlignment(int textHorizontalAlignment) {
		// Style and alignment setters change only the currently edited area.
		areas[currentEditedArea].setTextHorizontalAlignment(textHorizontalAlignment);
	}

	@Override
	public void setTextVerticalAlignment(int textVerticalAlignment) {
		areas[currentEditedArea].setTextVerticalAlignment(textVerticalAlignment);
	}
}
