package com.welrator.cdinnovation.tp.objectcanvas;

import static org.junit.Assert.assertEquals;

import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;

import org.junit.Assume;
import org.junit.Test;

/** The snap grid: its lines and its points. */
public class ObjectCanvasTest {

    @Test(timeout = 10000)
    public void gridLinesOfAZeroGridWidthEnd() {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless()); // the canvas registers with the palette window
        ObjectCanvas oc = new ObjectCanvas(800, 600, true, true);
        oc.setSize(800, 600);
        // setGridWidth(0) may throw. Either way, drawing the lines must end, and the 10 s timeout
        // checks that.
        try {
            oc.setGridWidth(0); // as typed in the property sheet; no grid points can be made
        } catch (ArithmeticException expected) {
        }
        oc.drawGridLines(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB).getGraphics(), true);
    }

    @Test
    public void snapNearTheRightEdgeOfACanvasWiderThanTheGrid() {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        ObjectCanvas oc = new ObjectCanvas(820, 600, true, true); // last grid column at 800
        BasicRectangleCanvasObject box = new BasicRectangleCanvasObject("box", 780, 100, 30, 50, 0, null, null); // right edge at 810
        oc.add(box);
        // The box is 30 wide, so snapping its right edge to 800 puts x at 800 - 30 = 770. y must
        // stay unchanged.
        oc.snapToGrid(box);
        assertEquals(770, box.getX()); // right edge snapped to 800
        assertEquals(100, box.getY());
    }
}
