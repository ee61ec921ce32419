/*
 * Draws an image inside a cell rectangle, placed by the alignment values inherited from
 * StringFormatter. When a string is given, it is drawn just to the right of the image. Nothing is
 * drawn when the image is null.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.graphics.imageformatter;

import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.graphics.StringFormatter;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

public class ImageFormatter extends StringFormatter
{
    private Image image;

    public ImageFormatter(Image image, int hAlignment, int vAlignment)
    {
        super(hAlignment, vAlignment);
        this.image = image;
    }

    public void formatString(Graphics g, FontMetrics f, String s,
                             int x, int y, int width, int height)
    {
        if(image == null)
        {
            return;
        }

        // AWT returns -1 here while the image size is not yet known.
        int imgwidth = image.getWidth(null);
        int imgheight = image.getHeight(null);

        // Value 8 puts the image flush right and 4 centres it; for example, width 100 and image 40
        // gives x += 30. Any other value keeps the left edge.
        if(hAlignment == 8)
        {         
            x += width - imgwidth;
        }
        else if(hAlignment == 4)
        {                     
            x += (width - imgwidth) / 2;
        }

        // Same rule on the vertical axis, using height.
        if(vAlignment == 8)
        {
            y += height - imgheight;
        }
        else if(vAlignment == 4)
        {
            y += (height - imgheight) / 2;
        }

        g.drawImage(image, x, y, null);

        if(s != null)
        {
            // Sets the baseline at the image bottom minus the font descent, so descenders end
            // level with the image, 2 pixels to its right.
            g.drawString(s, x + imgwidth + 2, y + imgheight - f.getDescent());
        }
    }

    public boolean isWrappingFormatter()
    {
        return true;
    }
}
