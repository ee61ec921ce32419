/*
 * Contract for canvas elements that can be positioned, sized and dragged; canMove can refuse a
 * move by dx, dy.
 */
package com.welrator.cdinnovation.tp.objectcanvas;

import java.awt.Rectangle;

public interface Moveable {
    void move(int dx, int dy);

    void moveTo(int x, int y);

    int getX();

    int getY();

    int getWidth();

    int getHeight();

    void setX(int x);

    void setY(int y);

    void setWidth(int width);

    void setHeight(int height);

    void setBounds(Rectangle r);

    Rectangle getBounds();


    boolean getDragged();

    void setDragged(boolean dragged);

    boolean canMove(int dx, int dy);

}
