/*
 * Shows one AWT image centred in a panel sized to that image. The constructor starts loading and
 * reads the size, which imageUpdate fills in later if still unknown; paint draws through an
 * off-screen buffer from ImageCache, filled with the parent's background.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.imagebutton;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Shape;

import org.apache.log4j.Logger;

/**
 * Panel that displays a single image centred within its bounds.
 */
public class ImagePane extends Panel
{
  private static final Logger log = Logger.getLogger(ImagePane.class);

  protected Image currentImg = null;

  private int width = -1, height = -1;

  int max (int first, int second)
  {
    return first < second ? second : first;
  }

  protected void initSize ()
  {
    width  = currentImg.getWidth(null);
    height = currentImg.getHeight(null);
  }

  public void paint (Graphics g)
  {
    Shape s = g.getClip();
    Dimension d = getSize();
    // draw into an off-screen buffer first, then copy it to the screen
    Image dbi = ImageCache.getImage(this, d.width, d.height);
    Graphics dbg = dbi.getGraphics();
    dbg.setClip(s);
    dbg.setColor(getParent().getBackground());
    int dx, dy;
    // Half of the free space gives the centring offset: a 100-wide panel with a 60-wide image
    // draws at 20; a larger image gets a negative offset and is cropped equally on both sides.
    dx = d.width  - width;
    dy = d.height - height;
    dbg.clearRect(0, 0, d.width, d.height);
    dbg.fillRect(0,  0, d.width, d.height);
    dbg.drawImage(currentImg, dx/2, dy/2,  this);
    g.drawImage(dbi, 0, 0, this);
    dbg.dispose();
    return;
  }

  public boolean imageUpdate (Image img,
  int     flaginfo,
  int     x,
  int     y,
  int     width,
  int     height)
  {
    if (img == currentImg)
    {
      // Only size bits for the displayed image are recorded; the superclass still handles
      // repainting and the return value.
      if ((flaginfo & WIDTH) != 0)
        this.width  = width;
      if ((flaginfo & HEIGHT) != 0)
        this.height = height;
    }
    return super.imageUpdate(img, flaginfo, x, y, width, height);
  }

  public Dimension getMinimumSize()
  {
    return new Dimension(width, height);
  }

  public Dimension getPreferredSize()
  {
    return new Dimension(width, height);
  }

  public ImagePane (Image img)
  {
    currentImg = img;
    prepareImage(currentImg, this);
    // AWT reports -1 while a size is unknown, so both sizes stay -1 until imageUpdate supplies
    // them.
    initSize();
  }
}
