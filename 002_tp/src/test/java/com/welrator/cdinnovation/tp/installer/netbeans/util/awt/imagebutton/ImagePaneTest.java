package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.imagebutton;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import org.junit.Test;

/** The pane keeps following an image that is still loading, and lets go once it is complete. */
public class ImagePaneTest {

    @Test
    public void theSizeOfALoadingImageAsksForTheRestOfIt() {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        ImagePane pane = new ImagePane(image);
        assertTrue(pane.imageUpdate(image, ImageObserver.WIDTH | ImageObserver.HEIGHT, 0, 0, 16, 16));
        assertFalse(pane.imageUpdate(image, ImageObserver.ALLBITS, 0, 0, 16, 16));
    }
}
