/*
 * Prints the main TP project in three parts: each TP object canvas, then each MDS object canvas,
 * then a text dump of its EIB project. Each page is its own print job, and the page number keeps
 * counting up across all three parts. The user first picks a printer in showPrintDialog, which
 * writes the choices into the shared attributes set that every later job and the colour decision
 * reuse. Canvases and dump pages are wrapped as Printable SimpleDocs and passed to printDocument,
 * which attaches the registered listeners and submits a new DocPrintJob. A failure on one page is
 * logged and printing goes on with the next page.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.actions;

import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.print.ObjectCanvasPagePrint;
import com.welrator.cdinnovation.tp.installer.netbeans.util.print.TextPagePrint;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.eib.Project;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.ColorSupported;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.loaders.DataObject;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;

/**
 * Print action class
 * 
 */
public class ProjectPrintAction extends LookupSensitiveAction {

        public static int DEFAULT_DPI = 72;
        public static float DEFAULT_PAGE_WIDTH_INCH = 8.5f;
        public static float DEFAULT_PAGE_HEIGHT_INCH = 11.0f;
        
        /**
         * Screen position of the top-left corner of the print dialog, passed to
         * ServiceUI.printDialog.
         */
        int x = 100;
        int y = 80;
        
        /**
         * Request attributes shared by the dialog and every job. The dialog writes the user's
         * choices into this set, so settings such as colour apply to each page sent afterwards and
         * carry over to later runs on this instance.
         */
        PrintRequestAttributeSet attributes;
        /**
         * Listeners added through addPrintJobListener; each one is attached to every new job that
         * printDocument creates.
         */
        Vector pjlListeners = new Vector();
        Vector pjalListeners = new Vector();
        /**
         * Listeners added through addPrintServiceAttributeListener; each one is added to the
         * chosen service again on every printDocument call.
         */
        Vector psalListeners = new Vector();
        
        private static final Logger log                 = Logger.getLogger(ProjectPrintAction.class);
        
        public ProjectPrintAction() {
            this( new ImageIcon( Utilities.loadImage( "com/welrator/cdinnovation/tp/installer/netbeans/icons/print.gif" ) ), 
                  NbBundle.getMessage(ProjectPrintAction.class, "CTL_PrintAction" ) );
        }
        
        
        /** Creates a new instance of ProjectPrintAction */
        public ProjectPrintAction( Icon icon, String name) {
            super( icon, null, new Class[] { DataObject.class } );
            this.setDisplayName( name );
            // One attribute set is created per action instance and then kept, so the choices made
            // in one print run are the defaults of the next.
            attributes =
                new HashPrintRequestAttributeSet();
        }
    
	protected void actionPerformed( Lookup context ) {
            // Page number handed to each page renderer. It starts at 1 and goes up after every
            // canvas and every dump page, so the dump continues the numbering of the canvases.
            int currentPage = 1;
            // first of all select to print to or where to print to (for example specific print driver, or postscript file)
            
            PrintService printService = showPrintDialog();
            
            // showPrintDialog returns null when no service can be offered, when the lookup throws,
            // or when the user cancels the dialog; in every case printing ends before any page is
            // sent.
            if (printService==null) {
                log.info( "could not obtain print service from the dialog.  Probably no printer is installed. Abort printing!");
                return;
            }
            
            // A main project that is not a TPProject is treated as if no project were found.
            org.netbeans.api.project.Project mainPrj = OpenProjects.getDefault().getMainProject();
            TPProject prj = mainPrj instanceof TPProject ? (TPProject) mainPrj : null;
            if (prj==null) {
                log.info("Ptoject is NULL! => can not be printed! Abort");
                return;
            }
            
            log.info( "printing project: " + prj);
            
            // Each canvas is sent as its own one-page job; a canvas that fails to print still uses
            // up a page number, because the counter is raised regardless of the returned value.
            List tpOCs = prj.getAllTPObjectCanvases();
            for ( Iterator it = tpOCs.iterator(); (it!=null) && (it.hasNext()); ) {
                ObjectCanvas oc = (ObjectCanvas)it.next();
                log.debug( "Printing TP OC with filename:" + oc.getFileName() );
                printObjectCanvas( oc, printService, currentPage );
                currentPage ++;
            }

            List mdsOCs = prj.getAllMDSObjectCanvases();
            for ( Iterator it = mdsOCs.iterator(); (it!=null) && (it.hasNext()); ) {
                ObjectCanvas oc = (ObjectCanvas)it.next();
                log.debug( "Printing MDS OC with filename: " + oc.getFileName());
                printObjectCanvas( oc, printService, currentPage );
                currentPage ++;
            }
            
            // Print the EIB Project Dump
            Project eibProject = prj.getEibProject();
            if (eibProject!=null) {
                String[] eibProjectDump = eibProject.dumpProject( true, true, true, true );
                if (eibProjectDump!=null) {
                    // Five header lines go in front of the dump: a title, a separator, an
                    // underline and two more separators. A dump of n lines therefore becomes an
                    // array of n+5 entries.
                    String[] newTextArray = new String[eibProjectDump.length+5];
                    System.arraycopy( eibProjectDump, 0, newTextArray, 5, eibProjectDump.length);
                    newTextArray[0] = "EIB Project DUMP:";
                    newTextArray[1] = System.getProperty("line.separator");
                    newTextArray[2] = "___________________________________";
                    newTextArray[3] = System.getProperty("line.separator");
                    newTextArray[4] = System.getProperty("line.separator");
                    
                    Vector printLines = new Vector();
                    SimpleDoc sd = null;
                    
                    for ( int i=0; i<newTextArray.length; i++ ) {
                        printLines.add( newTextArray[i]);
                        
                        // A page is sent whenever i reaches a positive multiple of 32. The first
                        // page holds indices 0 to 32 (33 lines) and each later full page holds 32
                        // lines. For a 60-line dump the array has 65 entries: pages go out at i=32
                        // and at i=64, and nothing is left for the final page.
                        if ( (i>0) && (i%32==0) ) {
                            try {
                                sd = new SimpleDoc( new TextPagePrint( printLines, false, currentPage ), DocFlavor.SERVICE_FORMATTED.PRINTABLE, null);
                                log.debug( "Priting next page of EIB Project Dump...");
                                printDocument( sd, printService );
                            } catch (PrintException e) {
                                log.error( "error by printing: ", e );
                            }
                            // The buffer is cleared and the page number raised even when the page
                            // failed, so later pages keep their numbers.
                            printLines.removeAllElements();
                            currentPage++;
                        }
                    }                    
                    
                    // Sends the lines left after the last full page. When the array has 32 or
                    // fewer entries, this is the only dump page.
                    if ( (printLines!=null) && (printLines.size()>0) ) {
                        try {
                            sd = new SimpleDoc( new TextPagePrint( printLines, false, currentPage ), DocFlavor.SERVICE_FORMATTED.PRINTABLE, null);
                            log.debug( "Priting the last page of EIB Project Dump...");
                            printDocument( sd, printService );
                        } catch (PrintException e) {
                            log.error( "error by printing: ", e );
                        }
                    }
                    
                }
            }            
    }
    
    
    /**
     *  Print a given ObjectCanvas to the specified printService
     *
     *  @param  oc          The ObjectCanvas to be printed
     *  @param  ps          The PrintService to which the printing is directed
     *  @param  currentPage The page number of the printed page
     */
    public boolean printObjectCanvas( ObjectCanvas oc, PrintService ps, int currentPage ) {
        // Returns false without printing when the canvas or the service is missing. It also
        // returns false when printing throws PrintException, whose stack trace goes to standard
        // error.
        if ( (ps==null) || (oc==null) ) {
            log.error( "printJEditorPane: ObjectCanvas or PrintService is NULL, aborting...");
            return false;
        }
        
        DocPrintJob dpj = ps.createPrintJob();
        PrintJobAttributeSet pjas = dpj.getAttributes();
        // Colour printing needs the shared request attributes to request COLOR and the service to
        // report colour support.
        boolean colour = attributes.containsValue( Chromaticity.COLOR );
        // Colour is used only when the attribute set holds Chromaticity.COLOR and the service
        // reports ColorSupported.SUPPORTED; if either is absent the canvas is printed without
        // colour.
        colour &= ps.getAttribute( ColorSupported.class
                  ) == ColorSupported.SUPPORTED;
        
        try {
            // The canvas is sent as a SERVICE_FORMATTED.PRINTABLE document, the same flavour the
            // dialog's service lookup asked for.
            SimpleDoc sd = new SimpleDoc( new ObjectCanvasPagePrint( oc, colour, currentPage ), DocFlavor.SERVICE_FORMATTED.PRINTABLE, null);
            printDocument( sd, ps );
            
           	return true;
        } catch (PrintException e) {
            System.out.println("Error printing document.");
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     *  Print a given doc to the specified printService
     * 
     *  @param  doc         The document to be printed
     *  @param  ps          The PrintService to which the printing is directed
     */
    public boolean printDocument( Doc doc, PrintService ps ) throws PrintException {
        // check whether given PrintService is null. If yes, abort.
        if (ps==null) {
            // A null service gives false without attaching listeners; a PrintException from the
            // print call is passed on to the caller.
            return false;
        }
        
        addAllPrintServiceAttributeListeners( ps );

        // Each document gets a fresh job, and every registered job listener is attached to it
        // before it is printed, so listeners receive the events of each page.
        DocPrintJob dpj = ps.createPrintJob(); // create a new print job

        addAllPrintJobListeners( dpj );

     	dpj.print( doc, attributes ); // and print it
     	return true;
    }
    
    /**
     * returns printer as configured in print dialog
     */
    private PrintService showPrintDialog() {
        try {
            // Only services able to print SERVICE_FORMATTED.PRINTABLE documents with the current
            // attributes are looked up.
            DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
            PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
            PrintService services[] = PrintServiceLookup.lookupPrintServices(flavor, attributes);
            
            if (defaultService != null) {
                // The flavours supported by the default service are only written to the log at
                // info level; they do not affect which services are offered.
                DocFlavor[] df = defaultService.getSupportedDocFlavors();
                for ( int i=0; i<df.length; i++ ) {
                    log.info( df[i].getMimeType()+" "+df[i].getRepresentationClassName());
                }
            }

            // if no service supports the flavor, offer the default service
            if(defaultService != null &&
               (services == null || services.length == 0)) {
                services = new PrintService[1];
                services[0] = defaultService;
            }
            
            // With no default service and a null or empty lookup result there is nothing to offer,
            // so null is returned.
            if (services == null || services.length == 0) {
                return null;
            }
            
            // The dialog opens at (x, y) with the default service preselected. It returns the
            // chosen service, or null if the user cancels, and on approval it writes the choices
            // back into attributes.
            return ServiceUI.printDialog(null, x, y, services,
		defaultService, flavor, attributes);
        } catch (Exception e) {
            // Any exception from the lookup or the dialog is logged and turned into null, which
            // actionPerformed treats as no printer being available.
            log.error( "Error by printing Probably no printer is installed!", e);
            return null;
        } 
    }
    
    /**
     * Adds to the list attached to each job that printDocument creates from now on; a Vector
     * accepts the same listener more than once.
     */
    public void addPrintJobListener( PrintJobListener pjl ) {
        pjlListeners.addElement( pjl );
    }

    public void removePrintJobListener( PrintJobListener pjl ) {
	pjlListeners.removeElement( pjl );
    }

    public void addPrintServiceAttributeListener(
            PrintServiceAttributeListener psal
    ) {
        psalListeners.addElement( psal );
    }

    public void removePrintServiceAttributeListener(
            PrintServiceAttributeListener psal
    ) {
        psalListeners.removeElement( psal );
    }

    private void addAllPrintServiceAttributeListeners(PrintService ps) {
        for (int i = 0; i < psalListeners.size(); i++) {
            PrintServiceAttributeListener p =  (PrintServiceAttributeListener) psalListeners.get( i );
            ps.addPrintServiceAttributeListener( p );
        }
    }

    private void addAllPrintJobListeners( DocPrintJob dpj ) {
        for (int i = 0; i < pjlListeners.size(); i++) {
            PrintJobListener p = (PrintJobListener) pjlListeners.get( i );
            dpj.addPrintJobListener( p );
        }
    }
    
    protected boolean asynchronous() {
        return true;
    }
    
    public HelpCtx getHelpCtx () {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Enabled whenever any main project is open; whether it is a TPProject is checked only when
     * the action runs.
     */
    protected void refresh( Lookup context ) {
        org.netbeans.api.project.Project prj = OpenProjects.getDefault().getMainProject();
        setEnabled( (prj!=null) );
    } 
        
}
