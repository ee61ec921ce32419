package com.welrator.cdinnovation.tp.objectcanvas;

import java.awt.Point;

/**
 * A movable element with a handpoint that can be shown and hit-tested for linking.
 */
public interface Linkable extends Moveable {

  public Point getHandpoint ();

  public void showHandpoint (boolean show);

  /** This method detects a touch on the current canvas element's handpoint.
    */
  public boolean isHandpointTouched(int x, int y);

}
