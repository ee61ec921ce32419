/*
 * Sets up a 200-wide horizontal dimmer bar bound to a new ButDimmerBar peer, with a range of 50 to
 * 100. A press and release at x = 100, the middle of the bar, must give 50 + 100/200 × (100 − 50)
 * = 75, within 1.
 */
package com.welrator.cdinnovation.tp.buttons;

import static org.junit.Assert.assertEquals;

import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.eib.Project;
import com.welrator.eib.ui.ButDimmerBar;

import org.junit.Test;

public class DimmerBarHorizontalButtonTest {

    @Test
    public void aJumpTouchInTheMiddleOfA50To100BarSets75() throws Exception {
        Project p = new Project("demo");
        DimmerBarHorizontalButton b = new DimmerBarHorizontalButton(0, 0, 200, 40, p,
                p.newUIComponent(ButDimmerBar.class).getVirtualPeerId());
        b.setCanvas(new ObjectCanvas(800, 600, true, false));
        b.setMinValue(50);
        b.setMaxValue(100);
        b.setInputType(1);
        b.setInputMode(0);
        b.barPressed(100, 20);
        b.barReleased(100, 20);
        assertEquals(75, b.getCurrentValue(), 1);
    }
}
