package com.welrator.cdinnovation.tp.buttons;

import static org.junit.Assert.assertEquals;

import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;

import java.awt.GraphicsEnvironment;

import org.junit.Assume;
import org.junit.Test;

/** A duplicated bar shows its value with the digits after the decimal point of the bar it was copied from. */
public class BarButtonTest {

    @Test
    public void aCopyShowsItsValueWithTheCopiedDigits() {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless()); // the canvas registers with the palette window
        BarButton bar = new BarButton(0, 0, 50, 200, null, null);
        bar.setCanvas(new ObjectCanvas(800, 600, true, false));
        bar.setDigitsAfterDecimalPoint(0); // the default is two
        bar.setCurrentValue(37);
        assertEquals("37", ((BarButton) bar.clone(null)).getDynamicValue());
    }
}
