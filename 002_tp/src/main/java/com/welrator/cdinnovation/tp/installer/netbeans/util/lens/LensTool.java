package com.welrator.cdinnovation.tp.installer.netbeans.util.lens;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * LensTool ist ein Verwaltungsobjekt fuer die Darstellung 
 * einer lupenartigen Vergroesserung auf einen
 * Ausschnitt einer Komponente, ohne dass diese veraendert werden
 * muss.
 *
 * Durch einfaches kopieren der Grafik der Komponente und Anlegen/loeschen -per
 * MausEvent gesteuert- einer Lens (also eines besonderen JComponents),
 * das peer natuerlich auf den GlassPane.
 * 
 * Nutzen: autarke Darstellung, Vergroesserung, geringe Codeaenderung.
 * 
 * Verwendung: Keine Eignung fuer Komponenten die mit javax.swing.CellRendererPane
 * gerendert werden (bspw. JList, JTable) 
 */
public class LensTool
{
   /**
    * Lens outline in screen pixels, with corner arcs of 30 by 20. The Lens samples half this size
    * at the zoom factor of 2.
    */
   private static final RectangularShape LENS_ROUNDRECT = 
                  new RoundRectangle2D.Float( 0, 0, 300, 200, 30, 20 );
    
   private static final double LENS_ZOOM_FACTOR = 2;

   // ---- Infos membervariables which will be be restored after the zoom ----
   private Component      defaultGlassPane;

   // ---- Infos which are needed for the zoom ----
   private JComponent     comp;
   private BufferedImage  image;
    
    /*
     *  Use the mouse listeners to trigger the display of the zoom view
     */
   public void mousePressed( MouseEvent e )
   {
      Object source = e.getSource();
        
      if ( source instanceof JComponent )
      {
         // ---- Record the component being zoomed and get its GlassPane ----
         comp = ( JComponent ) source;
            
         // ---- init ----
         if ( defaultGlassPane == null )
         {
            defaultGlassPane = comp.getRootPane().getGlassPane();
         }
            
         // ---- Generates the screenshot ----
         image = new BufferedImage( comp.getWidth(),
                                    comp.getHeight(),
                                    BufferedImage.TYPE_INT_RGB );
            
         // ---- Make a screenshot of the old root Pane ----
         comp.paint( image.getGraphics() );
            
         showLens( e.getPoint() );
      }
   }
    
   public void mouseReleased( MouseEvent e )
   {
      Object source = e.getSource();
        
      // Only events from the component that started the zoom are handled.
      if ( ( source instanceof JComponent ) && comp == source )
      {
         hideLens( ( JComponent ) source );
      }
   }
    
   public void mouseDragged( MouseEvent e )
   {
      Object source = e.getSource();
        
      if ( ( source instanceof JComponent ) && comp == source )
      {
         showLens( e.getPoint() );
      }
   }
    
   /*
    *  Hide the ZoomView and reset the default glass pane
    */
   private synchronized void hideLens( JComponent comp )
   { 
      if ( defaultGlassPane != null )
      {
         comp.getRootPane().getGlassPane().setVisible( false );
         comp.getRootPane().setGlassPane( defaultGlassPane );    

         // ---- force a new init ----
         defaultGlassPane = null;
      }
        
      image = null;
   }
    
    
   /*
    *  Display the ZoomView on top of some component
    */
   private synchronized void showLens( Point p )
   {
      // ---- Make sure the glasspane has been set ----
      comp.getRootPane().getGlassPane().setVisible( false );
        
      // ---- Create the Lens component and add it to the glass pane ----
      Lens lens = new Lens( image, 
                            LENS_ZOOM_FACTOR, 
                            LENS_ROUNDRECT );

      // zoomAt changes its argument, so it gets a copy; p is needed unchanged for the coordinate
      // conversion.
      Point zoomPoint = new Point( p );
      lens.zoomAt( zoomPoint );
        
      // ---- Convert the mouse point to the glasspane's coordinate system ----
      lens.setLocation( SwingUtilities.convertPoint( comp, 
                                                     p, 
                                                     comp.getRootPane() ) );
        
      // ---- Place the lens on the glass pane---
      comp.getRootPane().setGlassPane( lens );
      comp.getRootPane().getGlassPane().setVisible( true );
        
      // ---- Make sure ZoomView is repainted properly ----
      comp.invalidate();
      comp.repaint();
   }
}
