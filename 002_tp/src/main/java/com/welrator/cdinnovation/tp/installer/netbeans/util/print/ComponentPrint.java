/*
 * Prints a Component on a single page with quality rendering hints, starting at the page's
 * imageable origin and shrunk by 1/factor.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util.print;

import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

public class ComponentPrint implements Printable
{
   protected Object printObject;
   protected double factor;

   public ComponentPrint ( Object printObject	, double factor)
   {
      this.printObject = printObject	;
      this.factor = factor;
   }


   public int print(Graphics g, PageFormat pf, int page)
   {
      Component comp = (Component) printObject;
      
      Graphics2D g2d = (Graphics2D)g;
      
      g2d.setRenderingHints( G2DUtil.getQualityRenderingHints() );
    
      g2d.translate(pf.getImageableX(), pf.getImageableY());

      // A factor of 2 draws the component at half size, so 600 units wide become 300.
      g2d.scale( 1/factor, 1/factor );
	   
      comp.printAll( g2d );
        
      // Only page index 0 exists, but the component is drawn before this check on every call.
      if (page >= 1) 
      {
         return Printable.NO_SUCH_PAGE;
      }
      else    {
         return Printable.PAGE_EXISTS;
      }
   }


}
