package com.welrator.cdinnovation.tp.installer.netbeans.util.print;

import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * Prints an ObjectCanvas as a bitmap with a black border and a page label. Only the caller's
 * pageNumber is printed; the print page index is not used for the label.
 */
public class ObjectCanvasPagePrint implements Printable {

    protected ObjectCanvas	oc;

    protected boolean      color=false;
    
    protected int      pageNumber;
    
    
    public ObjectCanvasPagePrint (ObjectCanvas	oc, boolean color, int pageNumber) {
	
	this.oc = oc;
	
	this.color = color;
	
	this.pageNumber = pageNumber;

    }


    public int print(Graphics g, PageFormat pf, int page) {

	
	int imgMode;
	
	// ---- select image mode here as given ----
	if ( color )
	{
	    imgMode = BufferedImage.TYPE_3BYTE_BGR;
	}
	else
	{
	    // The grayscale mode removes color from the snapshot when color is false.
	    imgMode = BufferedImage.TYPE_BYTE_GRAY;
	}
	
	// ---- make bitmap image ----
	BufferedImage img = new BufferedImage( 	oc.getWidth(), 
						oc.getHeight(), 
						imgMode );

	
	// ---- print content onto the image ----
	Graphics bufferGraphics = img.getGraphics();
	
	oc.paint( bufferGraphics );
	
	// draw the frame 
	bufferGraphics.setColor( Color.BLACK );
	
	bufferGraphics.drawRect( 0,0, oc.getWidth()-1, oc.getHeight()-1 );
	
	bufferGraphics.dispose();
	
	
	
	/////////////////////////////////////////////////////////
	//
	// Rescale if necessary.
	// 
	
	
	// ---- assume default image size coincident with page size ----
	double factorY = 1;
	double factorX = 1;
	
	// --- if img does not fit height, rescale ----
	if ( pf.getImageableHeight() < oc.getHeight() )
	{
	    factorY = ( pf.getImageableHeight()/oc.getHeight() );
	}

	// --- if img does not fit width, rescale ----
	if ( pf.getImageableWidth() < oc.getWidth() )
	{
	    factorX = ( pf.getImageableWidth()/oc.getWidth() );
	}

	Graphics2D g2d = (Graphics2D)g;
	
	// ---- set origin to left upper corner ----
	g2d.translate( pf.getImageableX(), pf.getImageableY());

	// write a page number at the bottom
	Font.getFont( "Courier" );
	
	double height =  pf.getImageableHeight();
	double width = pf.getImageableWidth();
	// write in the center
	g2d.setColor( Color.black );
	// The label starts at the horizontal middle; it is not centered on the text width. It is drawn
	// before scaling, so it stays at page coordinates and may be covered by the image.
	g2d.drawString( "Page " + pageNumber, ((int) width/2), ((int) height - g2d.getFontMetrics().getHeight() ));
	
	// scale image and paint
	g2d.scale( Math.min( factorX, factorY ), Math.min( factorX, factorY ));

	g2d.drawImage( img, 0,0, null );
	
	
	if (page >= 1) {
            return Printable.NO_SUCH_PAGE;
        }
        else    {
            return Printable.PAGE_EXISTS;
        }
    }
    
}
