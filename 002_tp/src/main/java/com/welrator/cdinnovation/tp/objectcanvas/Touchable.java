/*
 * Hit-test contract; LogicConnector returns 0 for a hit and -1 for a miss.
 */
package com.welrator.cdinnovation.tp.objectcanvas;

public interface Touchable {
    int isTouched(int x, int y);
}
