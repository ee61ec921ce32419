package com.welrator.cdinnovation.tp.objectcanvas;

import java.awt.Rectangle;

/**
 * A resizable element with control points and a drag bar.
 */
public interface Changeable {
  /** This method changes the size and location of the current canvas element to adapt to the given
    * bounds.
    */
  public void setBounds (Rectangle r);

  /** This method locates the bounds of the current canvas element.
    */
  public Rectangle getBounds();

  /** This method gets the minimum width allowed for the current canvas element.
    */
  public int getMinWidth();

  /** This method gets the minimum height allowed for the current canvas element.
    */
  public int getMinHeight();

  public void showChangepoints (boolean show);

  public ControlPoint whatChangepointTouched (int x, int y);

  /**
   * dX and dY are relative offsets from the last move.
   */
  public void moveChangepoint (ControlPoint cp, int dX, int dY);

  public void beginToMoveChangepoint (ControlPoint cp, int x, int y);

  public void endToMoveChangepoint (ControlPoint cp, int x, int y);

  public void barPressed (int x, int y);

  public void barMoved (int x, int y);

  public void barReleased (int x, int y);

  /**
   * True when (x, y) hits the bar used for dragging.
   */
  public boolean isBarTouched (int x, int y);

}
