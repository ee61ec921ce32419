/*
 * Callback that receives a modified flag from whatever it listens to.
 */
package com.welrator.cdinnovation.tp.objectcanvas;

public interface ModifiedListener {
    void setModified(boolean modified);
}
