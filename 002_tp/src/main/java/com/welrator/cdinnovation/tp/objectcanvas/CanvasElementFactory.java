package com.welrator.cdinnovation.tp.objectcanvas;

/** This class represents a factory that creates a canvas element. It is abstract and must be extended.
  * <br>Each factory is associated with a canvas element class and instantiates that class.
  */
public abstract class CanvasElementFactory {
  /**
   * Each call is expected to return a new element of the factory's element class.
   */
  public abstract CanvasElement getElement ();
}
