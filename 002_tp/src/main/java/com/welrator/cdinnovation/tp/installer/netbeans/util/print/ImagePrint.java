package com.welrator.cdinnovation.tp.installer.netbeans.util.print;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * Prints an image on one page. Like ComponentPrint, it scales by the inverse of factor, so an
 * image made at the factor's resolution prints at its size.
 */
public class ImagePrint implements Printable
{
   protected Object printObject;
   protected double factor;

   public ImagePrint ( Object printObject ,  double factor)
   {
      this.printObject = printObject  ;
      this.factor = factor;
    
   }


   public int print(Graphics g, PageFormat pf, int page)
   {
      Image i = (Image) printObject;
      
      Graphics2D g2d = (Graphics2D)g;
      
      g2d.translate(pf.getImageableX(), pf.getImageableY());
      
      g2d.scale( 1/factor, 1/factor );
	   
      g2d.drawImage( i, 0,0, null );
        
      if (page >= 1) 
      {
         return Printable.NO_SUCH_PAGE;
      }
      else    
      {
         return Printable.PAGE_EXISTS;
      }
   }


}
