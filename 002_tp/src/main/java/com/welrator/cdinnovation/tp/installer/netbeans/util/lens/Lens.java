/*
 * Shows a magnified piece of a BufferedImage inside a rectangular outline such as a rounded
 * rectangle. zoomAt cuts the source region around a point into clippedImage, and setLocation fixes
 * where the enlarged view is centred. paintComponent then draws the outline, clips to it and
 * paints the cut-out scaled by the zoom factor. Both calls are needed before painting, since
 * paintComponent reads location.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util.lens;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.RectangularShape;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Darstellung einer lupenartigen Vergroesserung auf einen
 * Ausschnitt eines BufferedImage Objektes.
 */
public class Lens extends JComponent
{
   private BufferedImage image;
   private double        zoomingFactor;
   /**
    * The given shape shrunk by the zoom factor: a 300x200 shape with factor 2 samples 150x100
    * image pixels and displays them at 300x200.
    */
   private RectangularShape shape;
   private BufferedImage clippedImage;
   
   /**
    * Top-left corner of the enlarged view: the point passed to setLocation minus half the
    * displayed size.
    */
   private Point location;

   /**
    * Erzeugung einer Lupe
    * 
    * @param i Ausschnitt aus diesem Bildobjekt
    * @param factor Zoomfaktor
    * @param shape Clip Maske
    */
   public Lens( BufferedImage i,
                double        factor,
                RectangularShape    shape )
   {
      image         = i;
      zoomingFactor = factor;
      
      RectangularShape s = ( RectangularShape ) shape.clone();
      s.setFrame( s.getX(), 
                  s.getY(), 
                  s.getWidth() / factor, 
                  s.getHeight() / factor );
      
      this.shape = s;
   }
   
   public Dimension getMinimumSize()
   {
      return 
         new Dimension( ( int ) Math.round( shape.getWidth() * zoomingFactor ), 
                        ( int ) Math.round( shape.getHeight() * zoomingFactor ) );
   }
   
   public Dimension getPreferredSize()
   {
      return getMinimumSize();
   }
  
   public void setLocation( Point p )
   {
      super.setLocation( p );
      location = new Point( p );
      
      // Centres the view on p: with a 300x200 display, p = (400,300) gives location (250,200).
      location.x -= shape.getWidth() * zoomingFactor / 2;
      location.y -= shape.getHeight() * zoomingFactor / 2;
   }
   
   public void zoomAt( Point p )
   {
      // A point outside the image is ignored, and the region cut earlier is kept.
      if ( p.x < 0 ||
           p.y < 0 ||
           p.x > image.getWidth() ||
           p.y > image.getHeight() )
      {
          return;
      }

      // Moves the caller's own Point to the region's top-left corner. With a 150-wide region, x =
      // 20 becomes -55 and is then clamped to 0.
      p.x -= shape.getWidth() / 2;
      p.y -= shape.getHeight() / 2;
      
      Rectangle clipArea = shape.getBounds();
      clipArea.x = p.x;
      clipArea.y = p.y;
      
      if ( clipArea.x < 0 )
      {
         clipArea.x = 0;
      }
      
      if ( clipArea.y < 0 )
      {
         clipArea.y = 0;
      }
      
      // Near the right or bottom edge the region is narrowed, not shifted: with image width 400, x
      // = 315 gives width 85.
      if ( clipArea.x + clipArea.width > image.getWidth() )
      {
         clipArea.width = image.getWidth() - clipArea.x;
      }
      
      if ( clipArea.y + clipArea.height > image.getHeight() )
      {
         clipArea.height = image.getHeight() - clipArea.y;
      }
     
      clippedImage = 
         image.getSubimage( clipArea.x, 
                            clipArea.y, 
                            clipArea.width, 
                            clipArea.height );
   }
   
   protected void paintComponent( Graphics g )
   {
      super.paintComponent( g );
      
      if ( clippedImage == null )
      {
         return;
      }

      RectangularShape s = ( RectangularShape ) shape.clone();
      // The outline sits 2 pixels up and left of location and is one pixel larger than the view.
      s.setFrame( Math.round( location.x ) - 2,
                  Math.round( location.y ) - 2, 
                  shape.getWidth() * zoomingFactor + 1, 
                  shape.getHeight() * zoomingFactor + 1 );
    
      ( ( Graphics2D ) g ).draw( s );

      // Clipping keeps the enlarged image inside the outline. After the scale, the image is drawn
      // at location divided by the factor, so it lands on location: (250,200) becomes (125,100),
      // which is scaled back to (250,200).
      g.setClip( s );
    
      ( ( Graphics2D ) g ).transform( AffineTransform.getScaleInstance( zoomingFactor, 
                                                                        zoomingFactor ) );

      // ---- Draw the image at normal coordinates ----
      g.drawImage( clippedImage,
                   ( int ) Math.round( location.x / zoomingFactor ),
                   ( int ) Math.round( location.y / zoomingFactor ),
                   this );
   }
}
