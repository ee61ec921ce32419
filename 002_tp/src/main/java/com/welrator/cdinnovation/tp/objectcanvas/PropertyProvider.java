/*
 * Supplies the list of properties an element exposes for editing.
 */
package com.welrator.cdinnovation.tp.objectcanvas;

import java.util.ArrayList;

public interface PropertyProvider {
    ArrayList getProperties();
}
