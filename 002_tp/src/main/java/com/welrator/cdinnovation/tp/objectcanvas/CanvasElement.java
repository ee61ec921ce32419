package com.welrator.cdinnovation.tp.objectcanvas;

import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;
import com.welrator.cdinnovation.tp.resources.ExtResources;
import com.welrator.eib.ui.UIFactoryIface;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.Serializable;

/** This class represents an element that is drawn on a canvas.
  * <br>To create a canvas element, follow these steps:
  * <li> Create a subclass from this class.</li>
  * <li> Create a subclass of CanvasElementFactory which instantiates your subclass.</li>
  */
public abstract class CanvasElement implements Serializable, Cloneable {
  /**
   * Transient, so after deserialization it stays null until setCanvas is called, and repaint does
   * nothing until then.
   */
  protected transient BaseCanvas canvas;
  protected int           x;
  protected int           y;
  protected int           width;
  protected int           height;
  protected int           minWidth;
  protected int           minHeight;
  protected int           type;

  /**
   * Alignment codes are plain ints; both default to 1.
   */
  protected int           textHorizontalAlignment = 1;
  protected int           textVerticalAlignment = 1;

  protected Color         frameColor = Color.black;
  protected int           frameThickness = 1;
  protected boolean       valid;

  protected String        frameName;
  protected boolean       selected;

  protected boolean       pressed;
  protected boolean       inFocus;

  protected String        text;       //label for button, etc.
  protected Font          font;
  protected Color         fillColor;
  protected Color         fontColor;
  protected boolean       password;

  protected int           inputType;
  protected boolean       autoUpdate;

  /** If the standalone flag is set to true, then the element is a standalone element. If standalone elements are
    * selected, we won't update the ChangeManager or show their control points.
    */
  protected transient boolean standalone;


  /** Indicates whether a canvas element is a main object in the canvas, i.e. a main form, popup. */
  protected transient boolean isMainProjectObject = false;
  /**
   * Transient, so the cached image does not survive serialization.
   */
  protected transient BufferedImage userObject;
  
  /** Constructor.
    * @param text a String value that can be used to describe a canvas element; "$" is used if it is null or empty.
    *
    */
  public CanvasElement (String text) {
    // A null or empty text is replaced by "$", so getText returns non-empty text right after
    // construction; setText can still store null.
    this.text = text;
    if (text == null || text.length() == 0) {
      this.text = "$";
    }
  }

  /** Configures the canvas element as standalone element.
    */
  public boolean getStandalone() { return standalone; }
  public void setStandalone(boolean standalone) { this.standalone = standalone; }

  public boolean getAutoUpdate() { return autoUpdate; }
  public void setAutoUpdate(boolean autoUpdate) { this.autoUpdate = autoUpdate; }
  /** "Use for all states" of a value the states share: the same as setAutoUpdate. */
  public void setAutoUpdateAll(boolean autoUpdate) { setAutoUpdate(autoUpdate); }

  public BaseCanvas getCanvas() { return canvas; }
  public void setCanvas(BaseCanvas c) { canvas = c; }
  
  public Color getFillColor() { return fillColor; }
  public void setFillColor(Color c) { fillColor = c; }

  public Font getFont() { return font; }
  public void setFont(Font f) { font = f; }

  public Color getFontColor() { return fontColor; }
  public void setFontColor(Color c) { fontColor = c; }

  public Color getFrameColor() { return frameColor; }
  public void setFrameColor (Color color) { frameColor = color; }

  public String getFrameName() { return frameName; }
  public void setFrameName (String name) { frameName = name; }

  public int getFrameThickness() { return frameThickness; }
  public void setFrameThickness(int th) { frameThickness = th; }

  public int getHeight () { return height; }
  public void setHeight (int height) { this.height = height; }

  public int getInputType() { return inputType; }
  public void setInputType(int type) { inputType = type; }

  public int getMinHeight() { return minHeight; }
  public void setMinHeight (int height) { minHeight = height; }

  public int getMinWidth() { return minWidth; }
  public void setMinWidth (int width) { minWidth = width; }

  public boolean getPassword() { return password;}
  public void setPassword(boolean pw) { password = pw; }
  /** "Use for all states" of a value the states share: the same as setPassword. */
  public void setPasswordAll(boolean pw) { setPassword(pw); }

  public boolean getSelected () { return selected; }

  public String getText () { return text; }
  public void setText(String text) { this.text = text; }

  public int getTextHorizontalAlignment() { return textHorizontalAlignment; }
  public void setTextHorizontalAlignment(int align) { textHorizontalAlignment = align; }

  public int getTextVerticalAlignment() { return textVerticalAlignment; }
  public void setTextVerticalAlignment(int align) { textVerticalAlignment = align; }

  public int getType() { return type; }
  public void setType(int type) { this.type = type; }

  public int getWidth () { return width; }
  public void setWidth (int width) { this.width = width; }

  public int getX () { return x; }
  public void setX (int x) { this.x = x; }

  public int getY () { return y; }
  public void setY (int y) { this.y = y; }

  public boolean isInFocus () { return inFocus; }

  public void setInFocus (boolean inFocus) { this.inFocus = inFocus; }

  public boolean isPressed() { return pressed; }

  public boolean isValid() { return valid; }

  public abstract Object clone (UIFactoryIface factory) throws CloneNotSupportedException;

  public abstract void drawChangePoints (Graphics g);

  public int getFontStyle () {
    // Returns 0 when no font is set.
    int type = 0;
    if (font != null) {
      type = font.getStyle();
    }

    return type;
  }

  public abstract String getToolTipText ();

  public boolean isMainProjectObject() { return isMainProjectObject; }

  public abstract void onDestroy ();

  public abstract void paint (Graphics g);

  protected void putUserObject(BufferedImage object) { userObject = object; }
  public BufferedImage retrieveUserObject() { return userObject; }
  
  public void setFontStyle (int type) {
    if (font != null) {
      // Passes the current style and the requested one to G2DUtil.toggleFontStyle; nothing changes
      // while font is null.
      font = font.deriveFont(G2DUtil.toggleFontStyle (font.getStyle(), type));
    }
  }

  public void setMainProjectObject (boolean val) { isMainProjectObject = val; }

  public void setPressed (boolean pressed) {
    this.pressed = pressed;
    // The element is marked invalid before the repaint request, so the next paint sees the changed
    // state.
    invalidate ();
    repaint();
  }

  public void invalidate() {
    valid = false;
  }

  public void repaint() {
    if (canvas != null) {
      canvas.repaint(getPaintRegion());
    }
  }

  public abstract Rectangle getPaintRegion();

  /**
   * The x and y arguments are ignored here; this behaves the same as setPressed(boolean).
   */
  public void setPressed (boolean pressed, int x, int y) {
    this.pressed = pressed;
    invalidate ();
    repaint();
  }

  public void setSelected (boolean selected, boolean showControlPoints) {
    // Control points follow showControlPoints on every call, even when the selection itself does
    // not change; standalone elements never show them.
    if (!standalone && this instanceof Changeable) {
      ((Changeable) this).showChangepoints (showControlPoints);
    }

    // Invalidates only on a real change, so repeating the same selection leaves valid untouched.
    if (selected != this.selected) {
      invalidate ();
    }

    this.selected = selected;
    // Only a selection, not a deselection, is recorded as the canvas's last selected element.
    if (selected && canvas instanceof ObjectCanvas) {
      ((ObjectCanvas) canvas).setLastSelectedElement (this);
    }

    // Standalone elements are kept out of the ChangeManager.
    if (!standalone) {
      ChangeManager.getDefault().selectionChanged (this);
    }
  }

  public void validate() { valid = true; }

  public abstract Class getPeerClass();
  
	public abstract ExtResources collectExtResources(ExtResources res);
}
