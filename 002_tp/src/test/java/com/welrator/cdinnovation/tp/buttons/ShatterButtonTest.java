/*
 * Disables the centre area of a shatter button twice and enables it once. The centre (area index
 * 1) must then have a positive height again, so a repeated disable must not lose its size.
 */
package com.welrator.cdinnovation.tp.buttons;

import static org.junit.Assert.assertTrue;

import com.welrator.cdinnovation.tp.canvasobjects.NorthCenterSouthArea;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;

import org.junit.Test;

public class ShatterButtonTest {

    @Test
    public void theCenterComesBackAfterBeingDisabledTwice() {
        ObjectCanvas canvas = new ObjectCanvas(800, 600, true, false);
        NorthCenterSouthArea b = ShatterButton.getNewInstance(0, 0, 100, 200, null, null, canvas);
        b.setCanvas(canvas);
        b.setEnableCenterArea(false);
        b.setEnableCenterArea(false);
        b.setEnableCenterArea(true);
        assertTrue(b.getAreas()[1].getHeight() > 0);
    }
}
