package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.togglebutton;

import java.awt.image.RGBImageFilter;

/**
 * Spezielle Farbraumkonvertierung zum Erzeugen
 * transparenter Pixel aus Farben nahe bei Magenta
 */
public class TransparentFilter
    extends RGBImageFilter
{
   /**
    * The filter reads only the color, never x or y, so it may be applied to an index color model's
    * palette entries instead of every pixel.
    */
   public TransparentFilter()
   {
      // ---- Any color model is ok ----
      canFilterIndexColorModel = true;
   }
   
   public int filterRGB( int x, int y, int rgb )
   {
      int red = 0xff & ( rgb >> 16 );
      int grn = 0xff & ( rgb >> 8 );
      int blu = 0xff & rgb;
      
      // Pixels with red and blue above 245 and green below 10 become fully transparent, all others
      // fully opaque; any incoming alpha is discarded.
      int alpha = ( red > 245 && blu > 245 && grn < 10 ) ? 0x0 : 0xff;
      
      return ( alpha << 24 ) | ( red << 16 ) | ( grn << 8 ) | blu;
   }
}
