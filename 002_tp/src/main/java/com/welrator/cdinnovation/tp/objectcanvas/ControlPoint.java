/*
 * Models a small handle that is drawn as a filled, framed box or as an image inside touchRect,
 * which is also its hit area. The location point and touchRect move together. moveControlPoint
 * moves them by deltas scaled per axis. moveControlPointTo places them absolutely and, when a
 * parent is set, keeps touchRect within the parent's height. Invalidate and repaint also pass to
 * the parent so the owning object redraws. An image is loaded only when both an image ID and a
 * parent ID are set, and a scaled copy is cached that only setImageID clears.
 */
package com.welrator.cdinnovation.tp.objectcanvas;

import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.resources.ExtResources;
import com.welrator.eib.ui.UIFactoryIface;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

public class ControlPoint extends CanvasElement {
  /**
   * The point passed in is kept by reference, not copied, so moving this control point also moves
   * the caller's Point.
   */
  protected Point ctrlPointLocaton = null;
  /**
   * These factors multiply the drag deltas. For example, a factor of 0 pins that axis and -1
   * reverses it.
   */
  protected double dXfactor = 1.0;
  protected double dYfactor = 1.0;
  protected Rectangle touchRect = null;

  /** The visible field indicates whether the control points should be painted themselves. */
  protected boolean visible = false;

  /** The flag dragged indicates whether a changepoint is being manipulated during a drag operation. */
  protected boolean dragged = false;

  /** The enabled field indicates whether a control point can be put into visible state.
    * If a control point is not enabled, then the setVisible method won't put it into visible state.
    * The enabled field is set to true as default.
    */
  protected boolean enabled = true;
  protected Cursor mouseCursor;
  protected Color pointColor = Color.yellow;

  /** The default width and height of the control point in pixels. */
  protected static final int DRAW_WIDTH = 6;

  /** The drawWidth and drawHeight fields represent the size of the control point in pixels. */
  protected int drawWidth;
  protected int drawHeight;

  protected int imageHorizontalAlignment = 1;
  protected boolean fullSizeImage;
  protected String imageID;
  protected transient String imageParentID;
  /**
   * Image loaded from imageID and imageParentID; null means the colored box is drawn instead.
   */
  protected transient Image _image;
  /**
   * Cached resized copy of _image, reused on every later paint until setImageID clears it.
   */
  protected transient Image scaledImage;
  protected transient BasicRectangleCanvasObject parent;

  protected transient Object userData = null;

  public ControlPoint (Point ctrlPointLocaton, Cursor mouseCursor) {
    this (ctrlPointLocaton, mouseCursor, DRAW_WIDTH, DRAW_WIDTH);
  }

  public ControlPoint (Point ctrlPointLocaton, Cursor mouseCursor, int width, int height) {
    super ("Control Point");

    this.ctrlPointLocaton = ctrlPointLocaton;
    frameColor = Color.black;

    this.drawWidth = width;
    this.drawHeight = height;

    this.mouseCursor = mouseCursor;
    // Centers the box on the point. For example, point (100,50) at size 6x6 gives (97,47,6,6).
    // With an odd width such as 7, width/2 is 3, so the box reaches 3px left and 4px right.
    touchRect = new Rectangle ((int) ctrlPointLocaton.getX() - width/2,
                               (int) ctrlPointLocaton.getY() - height/2,
                               width, height);
    userData = null;
  }

  /**
   * The factors are set after delegating to the other constructor. Because they arrive as ints,
   * only whole multipliers can be set here.
   */
  public ControlPoint (Point ctrlPointLocaton, int dXfactor, int dYfactor, Cursor mouseCursor) {
    this (ctrlPointLocaton, mouseCursor, DRAW_WIDTH, DRAW_WIDTH);
    this.dXfactor = dXfactor;
    this.dYfactor = dYfactor;
  }

  public void setUserData(Object data) { userData = data; }

  public Object getUserData() { return userData; }

  public Point getCtrlPointLocaton() { return ctrlPointLocaton; }

  public int getDrawHeight() { return drawHeight; }

  public int getDrawWidth() { return drawWidth; }

  public boolean getFullSizeImage() { return fullSizeImage; }
  public void setFullSizeImage(boolean fullSizeImage) { this.fullSizeImage = fullSizeImage; }

  public int getImageHorizontalAlignment() { return imageHorizontalAlignment; }
  public void setImageHorizontalAlignment(int imageHorizontalAlignment) {
    this.imageHorizontalAlignment = imageHorizontalAlignment;
  }

  public String getImageID() { return imageID; }
  public String getImageParentID() { return imageParentID; }

  public Cursor getMouseCursor() { return mouseCursor; }
  public void setMouseCursor (Cursor mouseCursor) { this.mouseCursor = mouseCursor; }

  public boolean isDragged() { return dragged; }
  public void setDragged (boolean b) { dragged = b; }

  public boolean isVisible() { return visible; }

  /**
   * A disabled point ignores this call entirely. It can't be hidden either, so a point made
   * visible and then disabled stays visible.
   */
  public void setVisible (boolean b) {
    if (!enabled) { //no use to make the point visible if it is not enabled.
      return;
    }
    visible = b;
  }

  public void setParent (BasicRectangleCanvasObject parent) { this.parent = parent; }

  public void setPointColor (Color color){
    pointColor = color;
  }
  
	public Object clone (UIFactoryIface factory)
                                       throws CloneNotSupportedException {
    return null;
  }

  public void drawChangePoints (Graphics g) {}

  public int getCtrlPointLocatonX (){ return ctrlPointLocaton.x; }
  public int getCtrlPointLocatonY (){ return ctrlPointLocaton.y; }

  public Rectangle getPaintRegion(){ return new Rectangle (0, 0, drawWidth, drawHeight); }

  public Class getPeerClass() { return null; }

  public String getToolTipText () { return "Control Point"; }

  /**
   * Follows Rectangle.contains: the left and top edges count as inside, the right and bottom edges
   * do not.
   */
  public boolean isTouched (int x, int y) { return touchRect.contains(x, y); }

  /**
   * For example, with factors (1,0) and deltas (5,3), both the point and touchRect move 5 right
   * and stay put vertically. With whole factors, the rounded point and the truncated rectangle
   * shift stay in step.
   */
  public void moveControlPoint (int dX, int dY) {
    ctrlPointLocaton.setLocation (ctrlPointLocaton.getX() + dX * dXfactor,
                                  ctrlPointLocaton.getY() + dY * dYfactor);
    touchRect.translate ((int)(dX * dXfactor), (int)(dY * dYfactor));
  }

  public void onDestroy(){}

  public void paint (Graphics g) {
    if (visible) {
      if (_image != null) {
        //if we have an image set, use that instead of a colored box
        Rectangle r = G2DUtil.getImageBounds (_image.getWidth(null), _image.getHeight(null),
                                              0, imageHorizontalAlignment, fullSizeImage,
                                              false, false, false,
                                              touchRect.x, touchRect.y, touchRect.width, touchRect.height
                                             );
        // If the computed bounds equal the image's own size, the image is drawn unscaled.
        // Otherwise a scaled copy is made once and kept in scaledImage.
        if (scaledImage == null) {
          if (r.width == _image.getWidth(null) &&
              r.height == _image.getHeight(null)
          ) {
            g.drawImage (_image, r.x, r.y, null);
          } else {
            scaledImage = G2DUtil.getScaled (false, _image, r.width, r.height);
            g.drawImage (scaledImage, r.x, r.y, null);
          }
        } else {//we already have a scaled image generated from before. Just use it.
          g.drawImage (scaledImage, r.x, r.y, null);
        }
      } else {
        // The previous color is restored afterwards. A null pointColor or frameColor skips the
        // fill or the outline.
        Color oldColor = g.getColor();

        if (pointColor != null) {
          g.setColor (pointColor);
          g.fillRoundRect (touchRect.x, touchRect.y,
                           touchRect.width, touchRect.height,
                           2, 2);
        }

        if (frameColor != null) {
          g.setColor (frameColor);
          g.drawRoundRect (touchRect.x, touchRect.y,
                           touchRect.width, touchRect.height,
                           2, 2);
        }
        g.setColor (oldColor);
      }
    }
  }

  /**
   * Clears the cached scaled copy before reloading so the old image's resize isn't drawn for the
   * new one.
   */
  public void setImageID (String imageURL) {
    this.imageID = imageURL;
    scaledImage = null;
    updateImages();
  }

  protected void updateImages () {
    // Both IDs must be non-null and non-empty. Otherwise the image is dropped and paint falls back
    // to the colored box.
    if (imageID == null || imageID.length() == 0 || imageParentID == null || imageParentID.length() == 0) {
      _image = null;
    } else {
      _image = NetbeansUtil.loadImage (imageID, imageParentID);
    }

    invalidate();
    repaint();
  }

  /**
   * The parent is marked first, so any change to this point also makes the owning object redraw.
   */
  public void invalidate() {
    if (parent != null) {
      parent.invalidate();
    }
    super.invalidate();
  }

  public void repaint() {
    if (parent != null) {
      parent.repaint();
    }
    super.repaint();
  }

  public void setImageParentID (String imageParentID) {
    this.imageParentID = imageParentID;
    updateImages();
  }

  /**
   * The size is stored before moving because moveControlPointTo builds touchRect from drawWidth
   * and drawHeight.
   */
  public void setTouchBounds (int x, int y, int drawWidth, int drawHeight) {
    this.drawWidth = drawWidth;
    this.drawHeight = drawHeight;
    moveControlPointTo (x, y);
  }

  /**
   * Only the vertical position is clamped, and only when a parent is set. For example, with parent
   * height 40 and size 6x6: y=1 puts the top at 0, y=39 puts the top at 34 (since 40 < 42), and
   * y=20 puts the top at 17.
   */
  public void moveControlPointTo (int x, int y) {
    ctrlPointLocaton.setLocation (x, y);
    if (parent != null) {
      if (y - drawHeight / 2 < 0) {
        touchRect.setBounds (x - drawWidth / 2, 0, drawWidth, drawHeight);
      } else if (parent.getHeight() < y + drawHeight / 2) {
        touchRect.setBounds (x - drawWidth / 2,
                             parent.getHeight() - drawHeight,
                             drawWidth, drawHeight);
      } else {
        touchRect.setBounds (x - drawWidth / 2,
                             y - drawHeight / 2,
                             drawWidth, drawHeight);
      }
    } else {
      touchRect.setBounds (x - drawWidth / 2, y - drawHeight / 2, drawWidth, drawHeight);
    }
  }

  /**
   * This only affects later setVisible calls; the current visibility is kept.
   */
  public void setEnabled (boolean b) { enabled = b; }
  
  public ExtResources collectExtResources(ExtResources res) { 
      res.addResource (imageID, 1);
      return res;
  }
}
