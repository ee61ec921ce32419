/*
 * Draws a dashed, rounded frame with a title around a set of linked elements. The frame is sized
 * on every paint to the union of the members' bounds. Members join through connect or add. Paint
 * gets the box from calcSize and then records where the title text lies, so isTouched only reacts
 * to the title area, and only after a paint. Invalidate and validate are empty here, so the group
 * keeps no validity state of its own.
 */
package com.welrator.cdinnovation.tp.objectcanvas;

import com.welrator.cdinnovation.tp.resources.Bundle;
import com.welrator.cdinnovation.tp.resources.ExtResources;
import com.welrator.eib.ui.UIFactoryIface;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Collection;
import java.util.Vector;

import org.openide.util.NbBundle;

public class CanvasElementGroup extends CanvasElement implements Linker, Touchable {
  /**
   * Members are stored untyped, but calcSize casts each one to Linkable. Anything passed to
   * connect must therefore be Linkable, or paint throws ClassCastException.
   */
  private Vector elements;
  /**
   * Title hit area, set by paint. Until the first paint it is empty, and an empty Rectangle
   * contains no point, so isTouched returns -1.
   */
  private Rectangle touchRect = new Rectangle();

  public CanvasElementGroup () {
    this (NbBundle.getMessage(Bundle.class, "TP_ONG"));
  }

  public CanvasElementGroup (String text) {
    super (text);
    elements = new Vector();
    setFrameColor (Color.lightGray);
    setFontColor (Color.lightGray);
  }

  public Object clone (UIFactoryIface factory)
                                       throws CloneNotSupportedException {
    return null;
  }

  /**
   * Returns the member vector itself rather than a copy, so changes made by the caller alter the
   * group.
   */
  public Collection getLinkedObjects() { return elements; }

  public void connect (Object[] elements) {
    for (int idx = 0; idx < elements.length; idx++) {
      this.elements.add (elements[idx]);
    }
  }

  /**
   * Inside the title area, returns the distance to the nearest edge of that area. For example,
   * with area (10,20,40,16) and point (15,30), the distances are left 5, right 35, top 10 and
   * bottom 6, so the result is 5.
   */
  public int isTouched (int x, int y) {
    if (touchRect.contains(x,y)) {
      int distToLeft = Math.abs (touchRect.x - x);
      int distToRght = Math.abs(touchRect.x + touchRect.width - x);
      int distToTop = Math.abs(touchRect.y - y);
      int distToBottom = Math.abs(touchRect.y + touchRect.height - y);

      int minDistAlongX, minDistAlongY;
      minDistAlongX = Math.min (distToLeft, distToRght);
      minDistAlongY = Math.min (distToTop, distToBottom);

      return Math.min(minDistAlongX, minDistAlongY);
    }

    return -1;
  }

  public void add (Linkable element){
    elements.add (element);
  }

  public void drawChangePoints (Graphics g) {}

  /**
   * Covers the whole canvas because the frame can span any members. A canvas must be set before
   * this is called.
   */
  public Rectangle getPaintRegion() { return new Rectangle(0, 0, canvas.getWidth(), canvas.getHeight()); }
  
  public Class getPeerClass() { return null; }

  public String getToolTipText () {
    return "Group Element";
  }

  public void invalidate () {}

  public void onDestroy () {}

  /**
   * The frame is drawn 5px outside the union box with 20px corner arcs. The title baseline sits
   * the font descent plus 3px above the box top, and 10px in from its left edge.
   */
  public void paint (Graphics g2) {
    Rectangle rect = calcSize ();

    g2.setColor(getFrameColor());
    Stroke s = new BasicStroke (1.0f, BasicStroke.CAP_BUTT,
                                      BasicStroke.JOIN_BEVEL, 0.0f,
                                      new float[] {2.0f}, 0.0f);
    // Standalone groups draw with whatever stroke the graphics already has. Other groups get a
    // dash of 2px on and 2px off.
    if (!standalone) {
      ((Graphics2D)g2).setStroke (s);
    }

    g2.drawRoundRect ((int) rect.getX() - 5,
                      (int)rect.getY() - 5,
                      (int)rect.getWidth() + 10,
                      (int)rect.getHeight() + 10, 20, 20);

    g2.setColor (getFontColor());
    FontMetrics fm = g2.getFontMetrics();
    g2.drawString (getText(),
                  (int)rect.getX() + 10,
                  (int)rect.getY() - fm.getDescent() - 3);

    // Pads the title text by 3px on each side. The top is 3px above the text's ascent line, and
    // the height is the font height plus 6.
    touchRect.setBounds ((int)rect.getX() + 10 - 3,
                        (int)rect.getY() - 3 - fm.getAscent() - fm.getDescent() - 3,
                        fm.stringWidth(getText()) + 6,
                        fm.getHeight() + 6);
  }
  
  public ExtResources collectExtResources(ExtResources res) { return res; }
  /**
   * Computes the union of member bounds. For example, members (10,10,20,20) and (50,5,10,10) give
   * minX 10, maxX 60, minY 5 and maxY 30, so the result is (10,5,50,25).
   */
  private Rectangle calcSize () {
    if (elements.size() == 0) {
      return new Rectangle (0, 0, 0, 0);
    }

    int minX = ((Linkable)elements.elementAt(0)).getX();
    int maxX = ((Linkable)elements.elementAt(0)).getX() +
               ((Linkable)elements.elementAt(0)).getWidth();
    int minY = ((Linkable)elements.elementAt(0)).getY();
    int maxY = ((Linkable)elements.elementAt(0)).getY() +
               ((Linkable)elements.elementAt(0)).getHeight();

    for (int idx = 1; idx < elements.size(); idx++) {
      if (((Linkable)elements.elementAt(idx)).getX() < minX) {
        minX = ((Linkable)elements.elementAt(idx)).getX();
      }

      if (((Linkable)elements.elementAt(idx)).getX() +
          ((Linkable)elements.elementAt(idx)).getWidth() > maxX
      ) {
        maxX = ((Linkable)elements.elementAt(idx)).getX() +
               ((Linkable)elements.elementAt(idx)).getWidth();
      }

      if (((Linkable)elements.elementAt(idx)).getY() < minY) {
        minY = ((Linkable)elements.elementAt(idx)).getY();
      }

      if (((Linkable)elements.elementAt(idx)).getY() +
          ((Linkable)elements.elementAt(idx)).getHeight() > maxY
      ) {
        maxY = ((Linkable)elements.elementAt(idx)).getY() +
               ((Linkable)elements.elementAt(idx)).getHeight();
      }
    }

    return new Rectangle (minX,
                          minY,
                          maxX - minX,
                          maxY - minY);
  }

  public void validate () {}
}
