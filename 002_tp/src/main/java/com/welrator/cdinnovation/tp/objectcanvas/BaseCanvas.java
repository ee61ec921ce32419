/*
 * Describes the surface that canvas elements draw on: its size, position, parent container, and
 * whole or partial repaint.
 */
package com.welrator.cdinnovation.tp.objectcanvas;

import java.awt.Container;
import java.awt.Rectangle;

public interface BaseCanvas {
  public int getWidth();

  public int getHeight();

  public int getX();

  public int getY();

  public void repaint();

  public void repaint(Rectangle region);

  public Container getParent();
}
