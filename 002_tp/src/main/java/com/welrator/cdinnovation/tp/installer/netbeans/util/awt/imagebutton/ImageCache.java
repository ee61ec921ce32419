package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.imagebutton;

import java.awt.Component;
import java.awt.Image;

/**
 * One off-screen buffer shared by all components that paint double-buffered. Painting happens on
 * the event thread only, so one buffer serves them all; it grows to the largest size asked for
 * and its contents are left from the last user.
 */
public class ImageCache
{
    private static Image buffer;

    /**
     * A buffer at least width x height. Null while the component cannot create images (it has no
     * native peer yet).
     */
    public static synchronized Image getImage(Component component, int width, int height)
    {
        // The buffer only grows. A request it already covers reuses it as it is.
        if(buffer == null || buffer.getWidth(null) < width || buffer.getHeight(null) < height)
        {
            // Each side keeps the larger of the old and the asked size: with a 200x50 buffer,
            // asking 100x80 creates 200x80.
            int w = Math.max(width, buffer == null ? 1 : buffer.getWidth(null));
            int h = Math.max(height, buffer == null ? 1 : buffer.getHeight(null));
            // createImage needs a positive size, so asking 0 gives at least 1.
            Image created = component.createImage(Math.max(1, w), Math.max(1, h));
            if(created == null)
            {
                // The previous buffer is kept, but null is returned for this request.
                return null;
            }
            buffer = created;
        }
        return buffer;
    }
}
