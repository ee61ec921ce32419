/*
 * Shared look-and-feel constants and static helpers for AWT screens. Buttons, tables and columns
 * are built with fixed grey backgrounds and 14-point Arial, and every column uses one shared
 * string formatter for its title. The column factories differ only in data formatter, width and
 * font: text columns use the string formatter, and image columns use an ImageFormatter with a
 * width widened by the image. Other helpers place a window on screen, make off-screen images
 * through one lazily created hidden frame, validate an integer text field with a message dialog on
 * failure, and find a component's enclosing Frame.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util.awt;

import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.dialogs.MessageDialog;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.graphics.StringWrapFormatter;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.graphics.imageformatter.ImageFormatter;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.table.ColumnDefinition;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.table.Table;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.Vector;

public class Utils {
    
    /**
     * Background for column titles, set by every column factory unless createColDefinition is
     * given its own.
     */
    public final static Color TABLE_TITLE_BACKGROUND = new Color(222,222,222);
    public final static Color TABLE_DATA_BACKGROUND = new Color(197,197,197);
    public final static Color BUTTON_BACKGROUND = new Color(197,197,197);
    public final static Color BUTTON_FOREGROUND = new Color(0,0,0);
    public final static Color INPUT_BACKGROUND = new Color(197,197,197);
    public final static Font BUTTON_FONT = new Font("Arial", Font.PLAIN, 14);
    public final static Font TABLE_FONT = new Font("Arial", Font.PLAIN, 14);
    public final static Font TABLE_TITLE_FONT = new Font("Arial", Font.PLAIN, 14);
    public final static Font INPUT_FONT = new Font("Arial", Font.PLAIN, 14);
    
    /**
     * Default text width in pixels; image columns add the image width to it.
     */
    public final static int COLUMN_WIDTH = 100;
    public final static int VERTICAL_SCROLLBAR_WIDTH = -1;
    public final static int HORIZONTAL_SCROLLBAR_HEIGHT = -1;
    
    /**
     * One formatter instance shared by all columns built here, used for every title and for text
     * data.
     */
    public final static StringWrapFormatter TABLE_FORMATER_STRING = new StringWrapFormatter(1,4);

    /**
     * Example: on a 1920 by 1080 screen, an 800 by 600 window goes to 560, 120, centred across but
     * only a quarter of the spare height from the top.
     */
    public static void center(Window w) {
	Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
	Dimension window = w.getSize();
	// A window not yet sized has width zero and is left where it is.
	if (window.width==0) return;
	int left = (screen.width/2)-(window.width/2);
	int top = (screen.height-window.height)/4;
	// Only top is clamped; a window wider than the screen gets a negative left.
	if (top<0) top = 0;
	w.setLocation(left,top);
    }
    /**
     * Hidden frame kept for the whole run and used only as the image factory in createBlankImage.
     */
    private static Frame frame;
    
    public static Image createBlankImage(int width,int height) {
	// Zero in either dimension is rejected with an exception before any frame is made.
	if ((width==0)||(height==0)) throw new IllegalArgumentException("");
	if (frame==null) {
	    frame = new Frame();
	    // pack makes the frame displayable without showing it, which Component.createImage needs
	    // in order to return an image rather than null.
	    frame.pack();
	    frame.setBackground(Color.white);
	}
	return frame.createImage(width,height);
    }
    
    public static Button createButton(String text){
        Button button = new Button(text);
        button.setBackground(BUTTON_BACKGROUND);
        button.setForeground(BUTTON_FOREGROUND);
        button.setFont(BUTTON_FONT);
        return button;
    }
    
    /**
     * Builds the table from the given column definitions and rows, then applies the row height
     * factor, the data background and the display flags; sortable is handed unchanged to the title
     * bar.
     */
    public static Table createTable(Vector colDefs, Vector rows,double rowHeight, boolean showGrid,boolean showCheckmarks,boolean showLineNumber, boolean[] sortable){
        Table table = new Table(colDefs, rows);
        table.getDataArea().setRowHeightFactor(rowHeight);
        table.getDataArea().setBackground(TABLE_DATA_BACKGROUND);
        table.setSelectionMode(0);
        table.setShowCheckmarks(showCheckmarks);
        table.setShowGrid(showGrid);
        table.setShowLineNumbers(showLineNumber);
        table.getTitlebar().setColumnSortableFlags(sortable);
        table.setHorizontalScrollMode(1);
        table.setVerticalScrollMode(1);
        table.getDataArea().setCheckingSelects(false);
        return table;
    }
  
    /**
     * Text column at the default width and fonts; the overloads below only swap in a given width,
     * or one font for both title and data.
     */
    public static ColumnDefinition createTextDefinition(String name){
        ColumnDefinition col0 = new ColumnDefinition(name, TABLE_FORMATER_STRING, TABLE_FORMATER_STRING);
        col0.setTitleBackground(TABLE_TITLE_BACKGROUND);
        col0.setWidthInPixels(COLUMN_WIDTH);
        col0.setDataFont(TABLE_FONT);
        col0.setTitleFont(TABLE_TITLE_FONT);
        return col0;
    }

    public static ColumnDefinition createTextDefinition(String name,int width){
        ColumnDefinition col0 = new ColumnDefinition(name, TABLE_FORMATER_STRING, TABLE_FORMATER_STRING);
        col0.setTitleBackground(TABLE_TITLE_BACKGROUND);
        col0.setWidthInPixels(width);
        col0.setDataFont(TABLE_FONT);
        col0.setTitleFont(TABLE_TITLE_FONT);
        return col0;
    }

    public static ColumnDefinition createTextDefinition(String name,int width,Font font){
        ColumnDefinition col0 = new ColumnDefinition(name, TABLE_FORMATER_STRING, TABLE_FORMATER_STRING);
        col0.setTitleBackground(TABLE_TITLE_BACKGROUND);
        col0.setWidthInPixels(width);
        col0.setDataFont(font);
        col0.setTitleFont(font);
        return col0;
    }
    
    /**
     * Example: a 16-pixel-wide image gives a column of 100 plus 16, so 116 pixels; the title still
     * uses the string formatter.
     */
    public static ColumnDefinition createImageDefinition(String name,Image image){
        ColumnDefinition col0 = new ColumnDefinition(name, TABLE_FORMATER_STRING, new ImageFormatter(image, 1,4));
        col0.setTitleBackground(TABLE_TITLE_BACKGROUND);
        col0.setWidthInPixels(COLUMN_WIDTH+image.getWidth(null));
        col0.setDataFont(TABLE_FONT);
        col0.setTitleFont(TABLE_TITLE_FONT);
        return col0;
    }
    
    public static ColumnDefinition createImageDefinition(String name,Image image,int textwidth){
        ColumnDefinition col0 = new ColumnDefinition(name, TABLE_FORMATER_STRING, new ImageFormatter(image, 1,4));
        col0.setTitleBackground(TABLE_TITLE_BACKGROUND);
        col0.setWidthInPixels(textwidth+image.getWidth(null));
        col0.setDataFont(TABLE_FONT);
        col0.setTitleFont(TABLE_TITLE_FONT);
        return col0;
    }
    
    public static ColumnDefinition createImageDefinition(String name,Image image,Font font){
        ColumnDefinition col0 = new ColumnDefinition(name, TABLE_FORMATER_STRING, new ImageFormatter(image, 1,4));
        col0.setTitleBackground(TABLE_TITLE_BACKGROUND);
        col0.setWidthInPixels(COLUMN_WIDTH+image.getWidth(null));
        col0.setDataFont(font);
        col0.setTitleFont(font);
        return col0;
    }
    
    public static ColumnDefinition createImageDefinition(String name,Image image,int textwidth,Font font){
        ColumnDefinition col0 = new ColumnDefinition(name, TABLE_FORMATER_STRING, new ImageFormatter(image, 1,4));
        col0.setTitleBackground(TABLE_TITLE_BACKGROUND);
        col0.setWidthInPixels(textwidth+image.getWidth(null));
        col0.setDataFont(font);
        col0.setTitleFont(font);
        return col0;
    }    
    
    /**
     * Null arguments choose the defaults: no image means a text column, and a null title
     * background or font falls back to the class constants, while null foregrounds and data
     * background leave whatever ColumnDefinition already holds.
     */
    public static ColumnDefinition createColDefinition(String name,Image image,Font titleFont,Font dataFont,Color titleForeground,Color dataForeground,Color titleBackground,Color dataBackground){
    	ColumnDefinition col0 = null;
    	if(image != null){
    		col0 = new ColumnDefinition(name, TABLE_FORMATER_STRING, new ImageFormatter(image, 1,4));
    	}else{
    		col0 = new ColumnDefinition(name, TABLE_FORMATER_STRING, TABLE_FORMATER_STRING);
    	}    	
        if(titleBackground != null){
        	col0.setTitleBackground(titleBackground);
        }else{
            col0.setTitleBackground(TABLE_TITLE_BACKGROUND);
        }
        if(titleForeground != null){
        	col0.setTitleForeground(titleForeground);
        }
        if(titleFont != null){
        	col0.setTitleFont(titleFont);
        }else{
        	col0.setTitleFont(TABLE_TITLE_FONT);
        }
        
        if(dataBackground != null){
        	col0.setDataBackground(dataBackground);
        }
        
        if(dataForeground != null){
        	col0.setDataForeground(dataForeground);
        }
        
        if(dataFont != null){
        	col0.setDataFont(dataFont);
        }else{
        	col0.setDataFont(TABLE_FONT);
        }       
        // Width is set last and always uses COLUMN_WIDTH, plus the image width when there is an
        // image.
        col0.setWidthInPixels(COLUMN_WIDTH+(image != null ? image.getWidth(null) : 0));
        return col0;    
    }
    
    public static boolean checkIntField(Frame parent,String name,TextField text,int min,int max,boolean empty){
        // With empty set, an empty field shows a dialog and fails. Without it, an empty field
        // reaches parseInt and, like any non-numeric text, shows the range dialog and fails.
        if(empty&&(text.getText().length()==0)){
            new MessageDialog(Utils.INPUT_FONT, parent,"Check Failed",name+" field is empty !!!");
            return false;
        }
        int iValue;
        try{
            // parseInt accepts an optional sign but rejects spaces, so padded input fails here
            // with the range message.
            iValue = Integer.parseInt(text.getText());
        }catch(NumberFormatException e){
            new MessageDialog(Utils.INPUT_FONT, parent,"Check Failed",name+" must be between ("+min+"-"+max+") !!!");
            return false;
        }
        // Both bounds are exclusive: with min 0 and max 100, 1 and 99 pass while 0 and 100 fail.
        if((iValue>min)&&(iValue<max)){
            return true;
        }
        // Each failing path opens a MessageDialog before returning false, so callers need only the
        // boolean.
        new MessageDialog(Utils.INPUT_FONT, parent,"Check Failed",name+" must be between ("+min+"-"+max+") !!!");
        return false;
    }
    
    /**
     * Climbs getParent to the root and returns null when the root is not a Frame, such as a Dialog
     * or a component not yet added to any window.
     */
    public static Frame getTopLevelParent(Component component) {
		Component c = component;
		while (c.getParent() != null) {
			c = c.getParent();
		}
		if (c instanceof Frame) {
			return (Frame) c;
		} else {
			return null;
		}
	}

}
