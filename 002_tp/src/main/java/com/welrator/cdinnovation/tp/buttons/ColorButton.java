/*
 * Implements a canvas button that holds a 24-bit RGB color and an 8-bit white level, shows the
 * color as a six-digit hex dynamic value and paints it as the button's fill. Colors arrive through
 * the HndColor setters or, when the input method is keypad, from a Swing color chooser opened on
 * release; the chooser's result is also sent to the ButColor peer. The setters mask their input
 * and call updateValue, which refreshes the hex text. getProperties builds a cached list of editor
 * properties, and both clone methods build a fresh ColorButton and copy state into it through
 * duplicateFields.
 */
package com.welrator.cdinnovation.tp.buttons;

import com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementReflectionProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.FontProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.FrameRelatedProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.ImageProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.InputNoneReflectionProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.PropertyGroups;
import com.welrator.cdinnovation.tp.installer.netbeans.property.TagIntegerProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.TagsStringProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.imageman.ImageMan;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.Utils;
import com.welrator.cdinnovation.tp.resources.ExtResources;
import com.welrator.eib.ObjId;
import com.welrator.eib.ui.ButColor;
import com.welrator.eib.ui.HndColor;
import com.welrator.eib.ui.UIComponent;
import com.welrator.eib.ui.UIFactoryIface;
import java.rmi.RemoteException;
import com.welrator.tp.comp.Color;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JColorChooser;

public class ColorButton extends BasicRectangleCanvasObject implements HndColor {

  /**
   * Starts as the low 24 bits of green; alpha is never kept, so every stored color is opaque RGB.
   */
  protected int currentRgb = Color.GREEN.argb & 0xFFFFFF;
  /**
   * Default white level, and the same value setWhite falls back to for out-of-range input.
   */
  protected int currentWhite = 127;
  protected String keypadTitle = "Set Color";
  protected boolean whiteChannel = false;

  public ColorButton(int x, int y, int width, int height, UIFactoryIface factoryIF, ObjId peerID) {
    // The constructor ends with updateValue so the dynamic value shows the initial color's hex
    // before any setter runs.
    super("$", x, y, width, height, 1023, factoryIF, peerID);
    initControlPoints(false);
    setSelected(false, false);
    updateValue();
   }

  public ExtResources collectExtResources(ExtResources res)
  {
    // Adds no resources of its own; the result is whatever the base class collects.
    res = super.collectExtResources(res);
    return res;
  }

  public int getCurrentRgb()
  {
    return currentRgb;
  }

  public void setCurrentRgb(int rgb)
  {
    // Drops the alpha byte, so 0xFF336699 is stored as 0x336699; updateValue then refreshes the
    // hex text.
    currentRgb = rgb & 0xFFFFFF;
    updateValue();
  }

  public int getCurrentWhite()
  {
    return currentWhite;
  }

  public void setCurrentWhite(int white)
  {
    // Keeps only the low byte, so 300 becomes 44; setWhite range-checks first, but direct callers
    // get this wraparound.
    currentWhite = white & 0xFF;
    updateValue();
  }

  public String getKeypadTitle()
  {
    return keypadTitle;
  }

  public void setKeypadTitle(String keypadTitle)
  {
    this.keypadTitle = keypadTitle;
  }

  /** "Use for all states": the title and the white channel flag are shared by the states. */
  public void setKeypadTitleAll(String keypadTitle)
  {
    setKeypadTitle(keypadTitle);
  }

  public void setWhiteChannelAll(boolean enableWhiteChannel)
  {
    setWhiteChannel(enableWhiteChannel);
  }

  public boolean getWhiteChannel() {
    return whiteChannel;
  }

  public void setWhiteChannel(boolean enableWhiteChannel) {
    this.whiteChannel = enableWhiteChannel;
  }

  // Interface HndColor
  public void setColor(Color color)
  {
    // A null color is treated as green rather than rejected.
    if (color == null)
      color = Color.GREEN;
    if (log.isDebugEnabled())
      log.debug("setColor: color " + color
              + " factory_class " + factory.getClass()
              + " peerID_class " + uiComponent
              + " ui_class " + getClass()
              + " peer_id " + peerID);

    // Masking here and again in setCurrentRgb is harmless; repaint then shows the new fill.
    setCurrentRgb(color.argb & 0xFFFFFF);
    repaint();
  }

  public Color getColor()
  {
    // Rebuilt from the stored 24 bits on each call, so any alpha from the original setColor
    // argument is lost.
    return Color.fromRgb(currentRgb);
  }

  public void setWhite(int white)
  {
    // Values outside 0..255 reset to 127 instead of wrapping, e.g. -5 or 256 both become 127.
    if (white < 0 || white > 255)
      white = 127;
    setCurrentWhite(white);
    repaint();
  }

  public int getWhite()
  {
    return currentWhite;
  }

  public ArrayList getProperties()
  {
    // The list is built once and reused; it is rebuilt only while it is null or empty.
    if (visualProps!=null && visualProps.size()!=0) return visualProps;
    visualProps = new ArrayList();

    visualProps.add(new CanvasElementReflectionProperty("aa1", String.class, getDisplayType() + " ID", "ID", "ID", true, false, new Object[] { this }, (ObjectCanvas) canvas,  PropertyGroups.GENERAL));
    visualProps.add(new TagsStringProperty("aa2", "Frame Type", "Frame Type", true, FRAME_NAMES,"FrameName", false, new Object[] { this }, (ObjectCanvas) canvas,   PropertyGroups.GENERAL));
    visualProps.add(new FrameRelatedProperty("aa3", java.awt.Color.class, "Frame Color", "Frame Color", "FrameColor", true, false, new Object[] { this }, (ObjectCanvas) canvas,   PropertyGroups.GENERAL));
    visualProps.add(new FrameRelatedProperty("aa4", int.class, "Frame Thickness", "Frame Thickness", "FrameThickness", true, false, new Object[]{this}, (ObjectCanvas) canvas,   PropertyGroups.GENERAL));
    // The tag order fixes the stored InputType index: 0 is None, 1 is Keypad, which is what
    // setPressed checks.
    visualProps.add(new TagIntegerProperty("aa5", "Input Method", "Input Method", true, new String[] {"None", "Keypad"},"InputType", false, new Object[] { this }, (ObjectCanvas) canvas,  PropertyGroups.GENERAL));
    visualProps.add(new InputNoneReflectionProperty("aa6", String.class, "Keypad Title", "Keypad Title", "KeypadTitle", true, true, new Object[] { this }, (ObjectCanvas) canvas,  PropertyGroups.GENERAL));
    // The white-channel flag is exposed here, and duplicateFields copies it to clones.
    visualProps.add(new InputNoneReflectionProperty("cb9", boolean.class, "White Channel", "Enable White Channel in Color Chooser Dialog (RGBW)", "WhiteChannel", true, true, new Object[] { this }, (ObjectCanvas) canvas,  PropertyGroups.GENERAL));
    visualProps.add(new InputNoneReflectionProperty("aa9", boolean.class, "Password", "Password", "Password", true, true, new Object[] { this }, (ObjectCanvas) canvas,   PropertyGroups.GENERAL));
    visualProps.add(new CanvasElementReflectionProperty("aa10", int.class, "Height", "Height", "Height", true, false, new Object[] { this }, (ObjectCanvas) canvas,   PropertyGroups.GENERAL));
    visualProps.add(new CanvasElementReflectionProperty("aa11", int.class, "Width", "Width", "Width", true, false, new Object[] { this }, (ObjectCanvas) canvas,   PropertyGroups.GENERAL));
    visualProps.add(new CanvasElementReflectionProperty("aa12", Rectangle.class, "Bounds", "Bounds", "Bounds", true, false, new Object[] { this }, (ObjectCanvas) canvas,   PropertyGroups.GENERAL));

    visualProps.add(new CanvasElementReflectionProperty("aa13", String.class, "Text", "Text", "Text", true, false, new Object[] { this }, (ObjectCanvas) canvas,   PropertyGroups.TEXT_FONT));
    visualProps.add(new FontProperty("aa14", "Font", "Font", true, "Font", false, new Object[] { this }, (ObjectCanvas) canvas,   PropertyGroups.TEXT_FONT));
    visualProps.add(new CanvasElementReflectionProperty("aa15", java.awt.Color.class, "Text Color", "Text Color", "FontColor", true, false, new Object[] { this }, (ObjectCanvas) canvas,   PropertyGroups.TEXT_FONT));
    visualProps.add(new TagIntegerProperty("aa16", "Text Alignment (V)", "Text Alignment (V)", true, new String[] {"Top", "Center", "Bottom"},"TextVerticalAlignment", false, new Object[] { this }, (ObjectCanvas) canvas,   PropertyGroups.TEXT_FONT));
    visualProps.add(new TagIntegerProperty("aa17", "Text Alignment (H)", "Text Alignment (H)", true, new String[] {"Left", "Center", "Right"},"TextHorizontalAlignment", false, new Object[] { this }, (ObjectCanvas) canvas,   PropertyGroups.TEXT_FONT));

    visualProps.add(new CanvasElementReflectionProperty("aa18", java.awt.Color.class, "Fill Color", "Fill Color", "FillColor", true, false, new Object[]{this}, (ObjectCanvas) canvas,  PropertyGroups.BACKGROUND));
    visualProps.add(new ImageProperty("aa19", "Image", "Image", true, "ImageID", false, new Object[] { this }, (ObjectCanvas) canvas,   PropertyGroups.BACKGROUND, 2));
    visualProps.add(new TagIntegerProperty("a20", "Image Alignment (V)", "Image Alignment (V)", true, new String[] {"Top", "Center", "Bottom"},"ImageVerticalAlignment", false, new Object[] { this }, (ObjectCanvas) canvas,   PropertyGroups.BACKGROUND));
    visualProps.add(new TagIntegerProperty("a21", "Image Alignment (H)", "Image Alignment (H)", true, new String[] {"Left", "Center", "Right"},"ImageHorizontalAlignment", false, new Object[] { this }, (ObjectCanvas) canvas,   PropertyGroups.BACKGROUND));
    visualProps.add(new CanvasElementReflectionProperty("aa22", boolean.class, "Full Size", "Full Size", "FullSizeImage", true, false, new Object[] { this }, (ObjectCanvas) canvas,   PropertyGroups.BACKGROUND));

    return visualProps;
  }

  public void paint(Graphics g)
  {
    // The frame is drawn with the clip covering the whole object; later steps narrow it to the
    // area inside the frame.
    g.setClip(0, 0, width, height);
    drawFrame(g);

    insets = calculateFrameInsets();
    // The minimum size is the frame insets plus 30 pixels on each axis.
    minHeight = insets.top + insets.bottom + 30;
    minWidth = insets.left + insets.right + 30 ;

    g.setClip(insets.left, insets.top, width - insets.left - insets.right, height - insets.top - insets.bottom);
    fillBackground(g,  1);

    // 9-slice padding; the loaded image's ImageInfo (cached by ImageMan) serves below
    final com.welrator.cdinnovation.tp.objectcanvas.imageman.ImageInfo _image = this._image == null ? null : ImageMan.loadImage(imageID, imageParentID, getClass());
    Insets ninePad = new Insets(0,0,0,0);
    // Without nine-slice padding the zero insets let the color fill cover the whole area inside
    // the frame.
    if (_image != null && _image.hasPadding()) ninePad = _image.getPadding();

    java.awt.Color oldColor = g.getColor();
    // The int constructor ignores the top byte, so the fill is always opaque.
    g.setColor(new java.awt.Color(currentRgb));
    g.fillRect(insets.left + ninePad.left,
            insets.top + ninePad.top,
            width - insets.left - insets.right - ninePad.left - ninePad.right,
            height - insets.top - insets.bottom - ninePad.top - ninePad.bottom);
    // Restores the previous color so later drawing with this Graphics is not tinted by the fill.
    g.setColor(oldColor);

    if (_image != null)
    {
      final int iWidth = _image.getWidth();
      final int iHeight = _image.getHeight();

      // Image bounds use only the frame insets, not the nine-slice padding, so the image spans the
      // full inner area over the color fill.
      Rectangle r = G2DUtil.getImageBounds(iWidth, iHeight, getImageVerticalAlignment(), getImageHorizontalAlignment(), getFullSizeImage(), getKeepRatio(), getFillHeight(), getFillWidth(), insets.left, insets.top, width - insets.right, height - insets.bottom);
      ImageMan.drawImage(g, _image, r, this.getClass());
    }

    if (displayableText != null)
    {
      // Text gets a vertical margin of 8% of the inner height, capped at 10 and dropped when the
      // image has padding: inner height 100 gives 8, while 200 gives 16, capped to 10; the text
      // box loses twice this height and shifts down by it.
      double additionalItayVerticalInset = 0.08 * (height - insets.bottom - insets.top); // 8%
      if(_image != null && _image.hasPadding())
        additionalItayVerticalInset = 0;
      else if(additionalItayVerticalInset > 10)
        additionalItayVerticalInset = 10;


      // Margins are already handled in this method!
      G2DUtil.drawString(g, getFont(), getFontColor(), displayableText,
              width - insets.left - insets.right - ninePad.left - ninePad.right,
              height - insets.top - insets.bottom - ninePad.top - ninePad.bottom - 2 * (int)additionalItayVerticalInset,
              getTextVerticalAlignment(), getTextHorizontalAlignment(), insets.left + ninePad.left, (insets.top + ninePad.top + (int)additionalItayVerticalInset));
    }
  }

  public void setPressed(boolean pressed, int x, int y)
  {
    // For any input type other than keypad the method returns before the base class sees the
    // press.
    if (inputType != 1) return; // only keypad

    // The chooser opens on release, not on press, and is modal, so the call blocks until the user
    // closes it.
    if (!pressed)
    {
      java.awt.Color jcol = JColorChooser.showDialog(Utils.getTopLevelParent(getCanvas().getParent()),
              keypadTitle != null ? keypadTitle : "Select Color", new java.awt.Color(currentRgb));
      // showDialog returns null on cancel, which leaves the color unchanged and sends nothing to
      // the peer.
      if (jcol != null) {
        // getRGB carries alpha, which setCurrentRgb strips before storing.
        setCurrentRgb(jcol.getRGB());

        try {
          ((ButColor) uiComponent).onColor(this, Color.fromRgb(jcol.getRGB()));
        } catch (RemoteException re) {
          // A remote failure is only logged; the local color has already changed, so the button
          // and peer can disagree.
          log.error("Rmi Error: " + re.getMessage(), re);
        }
      }
    }
    super.setPressed(pressed, x, y);
  }

  public void updateValue() {
    // Zero-padded upper-case hex: 0x00FF00 gives "00FF00" and 0x0A0B0C gives "0A0B0C"; the white
    // level does not appear in this text.
    setDynamicValue(String.format("%06X", currentRgb & 0xFFFFFF));
    invalidate();
  }

  public Class getPeerClass()
  {
    // The peer type clone asks the destination factory to create.
    return ButColor.class;
  }

  public void initTransientFields()
  {
    super.initTransientFields();
  }

  public Object clone(UIFactoryIface destinationFactory)
  {
    BasicRectangleCanvasObject object;
    try
    {
      // With no destination factory the clone gets no peer and a null peer id.
      UIComponent newPeer = (destinationFactory != null) ? destinationFactory.newUIComponent(ButColor.class) : null;
      object = new ColorButton(x, y, width , height, destinationFactory, (newPeer != null) ? newPeer.getVirtualPeerId() : null);
      // Only this clone variant attaches the copy to this object's canvas.
      object.setCanvas(canvas);
      // Must run after construction, since the constructor sets the default color and hex text
      // that this copy overwrites.
      duplicateFields(object);
      return object;
    }
    catch (RemoteException re )
    {
      // On RemoteException the method logs and returns null, so callers must handle a null clone.
      log.fatal("BUG! Imposible! " +re.getMessage(), re);
    }
    return null;
  }

  @Override
  public void duplicateFields(BasicRectangleCanvasObject object)
  {
    // The cast requires the target to be a ColorButton; the fields are assigned directly,
    // bypassing the masking setters, since the source values are already masked.
    super.duplicateFields(object);
    ((ColorButton) object).currentRgb = currentRgb;
    ((ColorButton) object).currentWhite = currentWhite;
    ((ColorButton) object).keypadTitle = keypadTitle;
    ((ColorButton) object).whiteChannel = whiteChannel;
    ((ColorButton) object).updateValue();
  }

  public BasicRectangleCanvasObject clone(UIFactoryIface destinationFactory, UIComponent destinationPeer)
  {
    BasicRectangleCanvasObject object;
    try
    {
      // The caller supplies the peer, so no new peer is created; a null peer gives a null peer id.
      object = new ColorButton(x, y, width , height, destinationFactory, (destinationPeer != null) ? destinationPeer.getVirtualPeerId() : null);
      duplicateFields(object);
      return object;
    }
    catch (RemoteException re )
    {
      // As in the other clone, a remote failure is logged and null is returned.
      log.fatal("BUG! Imposible! " +re.getMessage(), re);
    }
    return null;
  }
}
