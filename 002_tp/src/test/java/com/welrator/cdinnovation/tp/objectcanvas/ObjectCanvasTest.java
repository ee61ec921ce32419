package com.welrator.cdinnovation.tp.objectcanvas;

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
        try {
            oc.setGridWidth(0); // as typed in the property sheet; no grid points can be made
        } catch (ArithmeticException expected) {
        }
        oc.drawGridLines(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB).getGraphics(), true);
    }
}
