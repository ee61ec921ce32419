package com.welrator.cdinnovation.tp.objectcanvas;

import java.util.Collection;

public interface Linker {
  /**
   * A live collection of linked elements.
   */
  public Collection getLinkedObjects();

  /** Connects the given elements to this linker. */
  public void connect(Object[] elementsToConnect);
}
