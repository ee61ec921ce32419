/*
 * Prints a list of text lines on one page. Each element's toString is drawn in 12 point Courier
 * into a white grayscale image the size of the imageable area. The image is placed at the
 * imageable origin, and "Page" with the stored number is written near the bottom.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util.print;

import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Vector;

import org.apache.log4j.Logger;

public class TextPagePrint implements Printable {

    protected Vector textInLines;
    
    protected boolean      color=false;
    
    protected int      currentPage;
    
    private static final Logger log =
		Logger.getLogger(TextPagePrint.class);
    
    public TextPagePrint (Vector text, boolean color, int currentPage) {
	
	this.textInLines =text;
	
	this.color = color;
	
	this.currentPage = currentPage;

    }


    public int print(Graphics g, PageFormat pf, int page) {
   
	
	// Lines that fall below this image's height are cut off by it.
	BufferedImage img = new BufferedImage( (int)pf.getImageableWidth(), 
											(int)pf.getImageableHeight(), 
											BufferedImage.TYPE_BYTE_GRAY );
	Graphics2D bufferGraphics = img.createGraphics();
	
	bufferGraphics.setColor( Color.WHITE );
	// draws the background
	bufferGraphics.fillRect( 0, 0, (int) pf.getImageableWidth(), (int) pf.getImageableHeight() );
	
	bufferGraphics.setRenderingHints( G2DUtil.getQualityRenderingHints() );
	
	Font textFont = new Font( "Courier", Font.PLAIN, 12 );
	
	bufferGraphics.setBackground( Color.WHITE );
	bufferGraphics.setColor( Color.BLACK );
	bufferGraphics.setFont( textFont );
	
	FontMetrics fm = bufferGraphics.getFontMetrics();
	
	// The translate and the drawString coordinates both add offsets. With a font height of 15, the
	// first baseline lands at y = 15 + 15 = 30 and x = 1 + 1 = 2, and the next one at 45.
	int currentY = fm.getHeight();
	int drawx = 1;
	
	bufferGraphics.translate( drawx, currentY );
	
	for ( int i=0; i < textInLines.size(); i++ ) {
		
		bufferGraphics.drawString( textInLines.elementAt( i ).toString(), drawx, currentY );
		currentY += fm.getHeight();
		
	}
	
	
	Graphics2D g2d = (Graphics2D)g;
	
	g2d.translate(pf.getImageableX(), pf.getImageableY());
	
	g2d.drawImage( img, 0,0, null );
	
	// write a page number at the bottom
	Font.getFont( "Courier" );
	
	double height =  pf.getImageableHeight();
	double width = pf.getImageableWidth();
	// write in the center
	g2d.setColor( Color.black );
	// The string starts at the horizontal middle, with its baseline one font height above the
	// imageable bottom. The number comes from the constructor, not from the page index.
	g2d.drawString( "Page " + this.currentPage, ((int) width/2), ((int) height - g2d.getFontMetrics().getHeight() ));
	
	
	// Only index 0 is reported as existing, though the page is drawn on every call.
	if (page >= 1) {
            return Printable.NO_SUCH_PAGE;
        }
        else    {
            return Printable.PAGE_EXISTS;
        }
    }
    
}
