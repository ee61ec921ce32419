/*
 * Returns a new group with the default bundle title for each linker request.
 */
package com.welrator.cdinnovation.tp.objectcanvas;

public class CanvasElementGroupFactory extends LinkerFactory {

  public Linker getLinker() {
    return new CanvasElementGroup();
  }
}
