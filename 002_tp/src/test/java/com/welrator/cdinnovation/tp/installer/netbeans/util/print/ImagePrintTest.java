package com.welrator.cdinnovation.tp.installer.netbeans.util.print;

import static org.junit.Assert.assertEquals;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;

import org.junit.Test;

/** An image made at 144 dpi prints at half its pixel size in points, as a component does. */
public class ImagePrintTest {

    @Test
    public void anImageOfHigherResolutionPrintsSmaller() {
        Graphics2D page = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB).createGraphics();
        new ImagePrint(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB), 144 / 72.0).print(page, new PageFormat(), 0);
        assertEquals(0.5, page.getTransform().getScaleX(), 1e-9);
    }
}
