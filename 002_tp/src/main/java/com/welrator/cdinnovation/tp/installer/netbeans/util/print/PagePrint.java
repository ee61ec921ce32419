package com.welrator.cdinnovation.tp.installer.netbeans.util.print;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Darstellung diverser Daten ( Bilder oder Komponentenobjekten
 * ) in aufbereiteter Form zum Ausdruck auf einem Blatt.
 */
public class PagePrint implements ActionListener
{
   /** the printJob */
   private PrinterJob printerJob = PrinterJob.getPrinterJob();
    
   // creates a default PageFormat instance
   private PageFormat defaultPageFormat = printerJob.defaultPage();
   
   // Object which is to be printed
   private Object printObject;
   
   // scaling factor
   private double factor;
   
   private boolean showDialog = false;

   /**
    * Erzeugung des PagePrint Objektes. <br>
    * Wenn das Objekt gedruckt werden kann,
    * muss die print() Methode aufgerufen werden.
    * 
    * @param printObject  ein zu druckendes Objekt (Bild,Komponente) 
    * @param resolution   die dpi
    * @param showDialog   soll im Druckmenu gleich mit Seitenbeschreibung 
    *                     gestartet werden.
    */
   public
   PagePrint( Object printObject, int resolution, boolean showDialog )
   {
      // ---- save printObject ----
      this.printObject = printObject;
      
      // ---- caclulate scaling factor ----
      // The factor 72.0 is hard coded as it is fixed to the 
      // PrinterJobs runtime measure for rendering
      factor = resolution / 72.0;
      
      this.showDialog = showDialog;
   }
   

   /**
    * Drucken der Daten
    * Das Dokument wird mit properties versehen
    * und dann/oder/optional gedruckt
    */
   public void print()
   {
      // ---- show job dialog ----
      if ( printerJob.printDialog() )
      {
         try
         {
            // The page format chosen here is used for this job and kept for later calls.
            if (showDialog)
               defaultPageFormat = printerJob.pageDialog( defaultPageFormat );

            // Objects that are neither Component nor Image get no Printable set before the job is
            // printed.
            if ( printObject instanceof Component )
            {
               printerJob.setPrintable( new ComponentPrint( printObject, factor ),  defaultPageFormat );
            }
            
            else if ( printObject instanceof Image )
            {
               printerJob.setPrintable( new ImagePrint( printObject, factor ), defaultPageFormat );
            }
            
            printerJob.print();
         }
         catch ( PrinterException pe )
         {
            // Printing errors are only logged to stderr, and the caller is not told.
            pe.printStackTrace();
         }
      }
   }

   // ---- eventbased printing ----
   public void actionPerformed( ActionEvent e )
   {
      print();
   }
}
