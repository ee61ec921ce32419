/*
 * Lets a linker factory serve as an element factory. Every linker returned must also be a
 * CanvasElement.
 */
package com.welrator.cdinnovation.tp.objectcanvas;

public abstract class LinkerFactory extends CanvasElementFactory {
   public abstract Linker getLinker();
   public CanvasElement getElement() { return (CanvasElement)getLinker(); }
}
