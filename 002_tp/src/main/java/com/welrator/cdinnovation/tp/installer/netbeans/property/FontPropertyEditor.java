/*
 * Edits one Font property shared by a selection of canvas elements in the property sheet. The
 * constructor and setInstances read the value through getValueFor. That method keeps a font only
 * when every non-null value agrees, and setDisplayValues caches it with the label that getAsText
 * returns and paintValue draws. attachEnv switches off text entry, so changes come only from the
 * FontChooser dialog in getCustomEditor. The dialog hands the chosen font to setFont, which
 * updates the cache and writes the font to the instances through NetbeansUtil.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.property;

import com.welrator.cdinnovation.tp.installer.netbeans.util.FontChooser;
import com.welrator.cdinnovation.tp.installer.netbeans.util.FontManager;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.SelfDestructWindow;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.fontconfig.FcManager;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;

import org.apache.log4j.Logger;
import org.openide.explorer.propertysheet.ExPropertyEditor;
import org.openide.explorer.propertysheet.PropertyEnv;
import org.openide.windows.WindowManager;

public class FontPropertyEditor extends PropertyEditorSupport implements ExPropertyEditor {
	protected static final Logger log = Logger.getLogger(FontPropertyEditor.class);

	/**
	 * Font last shown, or null when none is set or the selected elements disagree.
	 */
	protected Font font;
	/**
	 * Label built from font as name, size and style, e.g. "Serif 14 Bold"; null whenever font is
	 * null.
	 */
	protected String fontName;
	protected String method;
	protected Object[] instances;
	protected ObjectCanvas holder;

	public FontPropertyEditor(String method, Object[] instances,
			ObjectCanvas holder) {
		this.method = method;
		this.instances = instances;
		this.holder = holder;
		Font value = getValueFor();

		setDisplayValues(value);
	}

	public void setInstances(Object[] instances) {
		this.instances = instances;
		Font value = getValueFor();
		setDisplayValues(value);
	}

	public void attachEnv(PropertyEnv propertyEnv) {
		propertyEnv.getFeatureDescriptor().setValue("canEditAsText", Boolean.FALSE);
	}

	public boolean isPaintable() {
		return true;
	}

	/**
	 * Draws the label vertically centred with baseline y + (height - fontHeight) / 2 + ascent;
	 * with y 0, height 20, font height 16 and ascent 12 the baseline is 14.
	 */
	public void paintValue(Graphics g, Rectangle rectangle) {
		Font originalFont = g.getFont();
		if (font == null) {
			setValue(null);
		}

		Font paintFont = (font == null) ? originalFont : font;
		FontMetrics fm = g.getFontMetrics(paintFont);
		// A font too tall for the cell is replaced by the same name and style at size 12.
		if (fm.getHeight() > rectangle.height) {
			paintFont = FontManager.getFontInstance(font.getName(), font.getStyle(),
					12);
			fm = g.getFontMetrics(paintFont);
		}

		g.setFont(paintFont);
		g.drawString((fontName == null) ? "null" : fontName,
				          rectangle.x, rectangle.y + 
				          (rectangle.height - fm.getHeight()) / 2 + 
				          fm.getAscent());

		// Puts back the caller's font so later painting by the sheet is unaffected.
		g.setFont(originalFont);
	}

	public void setDisplayValues(Object object) {
            // An unchanged font, or null followed by null, returns early so the label is not
            // rebuilt and FcManager.match is not called again.
            if ((font != null) && (font.equals(object))) {
                return;
            }
            if ((font == null) && (object == null)) {
                return;
            }
            // A non-null value that is not a Font leaves font as it was, but the label is still
            // rebuilt below.
            if (object instanceof Font) {
                font = (Font) object;
            } else if(object == null) {
                font = null;
            }

            if (font != null) {
            	fontName = font.getName() + " " + font.getSize() + " " + this.getStyleName(font.getStyle());
            	FcManager.getInstance().match(font);
            } else {
            	fontName= null;
            }
	}
    private String getStyleName(int style) {
        // Font.BOLD is 1 and Font.ITALIC is 2, so style 3 gives "Bold&Italic" and style 0 gives
        // "Plain".
        if ((style & Font.BOLD) > 0) {
            if ((style & Font.ITALIC) > 0) {
                return "Bold&Italic";
            } else {
                return "Bold";
            }            
        } else if ((style & Font.ITALIC) > 0) {
            return "Italic";
        } else {
            return "Plain";            
        }
    }
	public String getAsText() {
		return fontName;
	}

	public void setAsText(String text) throws IllegalArgumentException {
	}

	public Component getCustomEditor() {
		FontChooser fc = new FontChooser();
		if (font != null) {
			fc.setSelectedFont(font);
		}
		int i = fc.showDialog(WindowManager.getDefault().getMainWindow());
		// 0 means a font was selected in the dialog
		if (i == 0) {
			setFont(fc.getSelectedFont(), false);
		}
		return new SelfDestructWindow();
	}

	public boolean supportsCustomEditor() {
		return true;
	}

	/**
	 * Updates the cached display first, then writes to all instances: with states false it uses
	 * the name in method, with states true it uses method plus "All", so "X" becomes "XAll".
	 */
	public void setFont(Object value, boolean states) {
		setDisplayValues(value);
		if (!states) {
			NetbeansUtil.setDataValue(holder, this.method,
					new Object[] { value }, Font.class, true, instances);
		} else {
			NetbeansUtil.setDataValue(holder, this.method + "All", new Object[] { value },
					Font.class, true, instances);
		}

	}

	/**
	 * Skips entries that are not CanvasElements and skips null values. Fonts F, null, F give F,
	 * while F then G give null and stop the loop. A null instances array or holder also gives
	 * null, and the result is cached before it is returned.
	 */
	public Font getValueFor() {
		Font endResult = null;
		if ((instances != null) && (holder != null)) {
			for (int i = 0; i < instances.length; i++) {
				Object result;
				if (instances[i] instanceof CanvasElement) {
					CanvasElement canvasElement = (CanvasElement) instances[i];
					result = NetbeansUtil.getDataValue(canvasElement, this.method);
					if (result != null) {
						if (result.equals(endResult)) {
							continue;
						} else if (endResult == null) {
							endResult = (Font) result;
						} else {
							endResult = null;
							break;
						}
					}
				}
			}
		}
		setDisplayValues(endResult);
		return endResult;
	}

	public Font getValueFor(Object instance, String method) {
		CanvasElement bsco = (CanvasElement) instance;
		return (Font) NetbeansUtil.getDataValue(bsco, method);
	}
}
