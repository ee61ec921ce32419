package com.welrator.cdinnovation.tp.objectcanvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import org.junit.Assume;
import org.junit.Test;

/** A zoomed canvas is sized at the zoom and maps a click back to page coordinates. */
public class ZoomTest {

    /**
     * Presses at (x, y) through the canvas's own inner-class listeners only and skips other
     * listeners. No release is sent.
     */
    private static void click(ObjectCanvas oc, int x, int y) {
        for (MouseListener l : oc.getMouseListeners()) {
            if (l.getClass().getEnclosingClass() == ObjectCanvas.class) {
                l.mousePressed(new MouseEvent(oc, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            }
        }
    }

    @Test
    public void clickAtZoomSelectsTheElementUnderIt() {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless()); // the canvas registers with the palette window
        ObjectCanvas oc = new ObjectCanvas(800, 600, true, true);
        oc.setEditBackgroundLayer(true);
        BasicRectangleCanvasObject box = new BasicRectangleCanvasObject("box", 100, 100, 50, 50, 0, null, null);
        oc.add(box);

        oc.setScaleFactor(2.0);
        // The 800x600 page times the scale factor 2.
        assertEquals(new Dimension(1600, 1200), oc.getPreferredSize());
        click(oc, 120, 120); // page (60,60): outside the box, though inside it unzoomed
        assertFalse(box.getSelected());
        // A page point is the click divided by 2: 280 / 2 = 140, inside the box from 100 to 150.
        click(oc, 280, 280); // page (140,140): inside the box
        assertTrue(box.getSelected());
    }
}
