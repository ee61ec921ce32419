/*
 * Collects static Swing and Java 2D helpers for painting window items: rainbow borders, image
 * scaling and placement inside a box, wrapped and aligned text, font style toggling, '$'
 * substitution in labels and display names for item type codes. Text drawing runs from drawString
 * or draw2ColorString into breakIntoLines, which splits at newlines and then wraps each piece by a
 * binary search over FontMetrics widths; each resulting line then goes to drawAlignedString for
 * its horizontal start. Image drawing goes from drawImage to getImageBounds, which treats cw and
 * ch as the right and bottom edges rather than sizes. The only mutable static state is two lazily
 * built rendering-hint maps, guarded by the class lock and handed out as the same instance to
 * every caller. Drawing methods that change a Graphics color or font restore it before returning.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.RepaintManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Java 2D utility functions.
 * Methods:
 * <li> Double buffering
 * <li> Rendering hints
 * <li> Special coloring
 * <li> Convenient general 2D draw primitives
 * <li> Image scaling
 * <li> Draw strings and image within bounds
 * <li> Hide Java 2D API complexity
 */
public final class G2DUtil {
  
  /**
   * Image alignment codes read by getImageBounds; the vertical and horizontal sets share the
   * values 0 to 2, and any other value leaves the image at the top or left of the box.
   */
  public static final int IMAGE_ALIGN_VERTICAL_TOP = 0;
  public static final int IMAGE_ALIGN_VERTICAL_CENTER = 1;
  public static final int IMAGE_ALIGN_VERTICAL_BOTTOM = 2;
  public static final int IMAGE_ALIGN_HORIZONTAL_LEFT = 0;
  public static final int IMAGE_ALIGN_HORIZONTAL_CENTER = 1;
  public static final int IMAGE_ALIGN_HORIZONTAL_RIGHT = 2;
  
  /**
   * Text alignment codes read by drawString, draw2ColorString and drawAlignedString; a value
   * outside 0 to 2 leaves the first baseline at 0 or the horizontal start at 0 rather than at the
   * given offset.
   */
  public static final int TEXT_ALIGN_VERTICAL_TOP = 0;
  public static final int TEXT_ALIGN_VERTICAL_CENTER = 1;
  public static final int TEXT_ALIGN_VERTICAL_BOTTOM = 2;
  public static final int TEXT_ALIGN_HORIZONTAL_LEFT = 0;
  public static final int TEXT_ALIGN_HORIZONTAL_CENTER = 1;
  public static final int TEXT_ALIGN_HORIZONTAL_RIGHT = 2;
      
  public static final int INPUT_NONE = 0;
  public static final int INPUT_TOUCHPOINT = 1;
  public static final int INPUT_KEYPAD = 2;

  public static final int MODE_JUMPTO = 0;
  public static final int MODE_STEPTO = 1;
  
  public static final int TYPE_UNKNOWN = -1;
  
  public static final Font TYPE_FONT =  new Font("Serif",Font.PLAIN,12);
  public static final Color TYPE_COLOR = Color.WHITE;
  public static final Color TYPE_BGCOLOR = Color.BLACK;
  
  // WindowItem Types
  // BASIC
   public static final int TYPE_BASIC_LINE = 0; 
  public static final int TYPE_BASIC_RECTANGLE = 1; 
  public static final int TYPE_BASIC_OVAL = 2;
  public static final int TYPE_BASIC_TEXT = 3;
  public static final int TYPE_BASIC_ROUND_RECTANGLE = 4;
  
  // Buttons
  public static final int TYPE_LOGIC = 100;
  /**
   * Button type codes; each of 1001 to 1022, like TYPE_LOGIC and the basic shapes, has its own
   * label in getDisplayType.
   */
  public static final int TYPE_ON_OFF_BUTTON = 1001;
  public static final int TYPE_DIMMER_BUTTON = 1002;
  public static final int TYPE_SHATTER_BUTTON = 1003;  
  public static final int TYPE_SHORT_LONG_BUTTON= 1004;
  public static final int TYPE_DIMMER_BAR_VERTICAL_BUTTON = 1005;
  public static final int TYPE_ON_OFF_BUTTON_EXT = 1006;
  public static final int TYPE_TOGGLE_BUTTON = 1007;
  public static final int TYPE_PAGE_FLIP_BUTTON = 1008;
  public static final int TYPE_MACRO_BUTTON = 1009;
  public static final int TYPE_DATE_BUTTON = 1010;
  public static final int TYPE_TIME_BUTTON = 1011;
  public static final int TYPE_PUSH_RELEASE_BUTTON = 1012;
  public static final int TYPE_DIMMER_BAR_INC_DEC_VERTICAL_BUTTON = 1013;
  public static final int TYPE_MULTISTATE_BUTTON = 1014;
  public static final int TYPE_BAR_BUTTON = 1015;
  public static final int TYPE_BAR_INC_DEC_BUTTON = 1016;
  public static final int TYPE_ANALOG_ALPHANUMERIC_BUTTON = 1017;
  public static final int TYPE_ANALOG_ALPHANUMERIC_INC_DEC_VERTICAL_BUTTON = 1018;
  public static final int TYPE_ANALOG_ALPHANUMERIC_INC_DEC_HORIZONTAL_BUTTON = 1019;
  public static final int TYPE_DIMMER_BAR_HORIZONTAL_BUTTON = 1020;
  public static final int TYPE_DIMMER_BAR_INC_DEC_HORIZONTAL_BUTTON = 1021;
  public static final int TYPE_VIDEO_STREAM_BUTTON = 1022;

  /**
   * Nests six one-pixel line borders, each CompoundBorder taking the previous result as its
   * outside, so from the outer edge inward the colors run magenta, blue, green, yellow, orange,
   * red, and the insets total six pixels per side.
   */
  public static AbstractBorder getRainbowBorderRaised() {
    Border b1 = BorderFactory.createLineBorder(Color.red);
    Border b2 = BorderFactory.createLineBorder(Color.orange);
    Border b3 = BorderFactory.createLineBorder(Color.yellow);
    Border b4 = BorderFactory.createLineBorder(Color.green);
    Border b5 = BorderFactory.createLineBorder(Color.blue);
    Border b6 = BorderFactory.createLineBorder(Color.magenta);
    
    CompoundBorder b7 = new CompoundBorder(b6,b5);
    CompoundBorder b8 = new CompoundBorder(b7,b4);
    CompoundBorder b9 = new CompoundBorder(b8,b3);
    CompoundBorder b10 = new CompoundBorder(b9,b2);

    return new CompoundBorder(b10,b1);
  }
  
  /**
   * Uses the same six one-pixel borders nested in another order: from the outer edge inward red,
   * yellow, blue, magenta, green, orange.
   */
  public static AbstractBorder getRainbowBorderLowered() {
    Border b1 = BorderFactory.createLineBorder(Color.red);
    Border b2 = BorderFactory.createLineBorder(Color.orange);
    Border b3 = BorderFactory.createLineBorder(Color.yellow);
    Border b4 = BorderFactory.createLineBorder(Color.green);
    Border b5 = BorderFactory.createLineBorder(Color.blue);
    Border b6 = BorderFactory.createLineBorder(Color.magenta);
    
    CompoundBorder b7 = new CompoundBorder(b1,b3);
    CompoundBorder b8 = new CompoundBorder(b7,b5);
    CompoundBorder b9 = new CompoundBorder(b8,b6);
    CompoundBorder b10 = new CompoundBorder(b9,b4);

    return new CompoundBorder(b10,b2);
  }

  
  
  /**
   * Gets an image resized to width and height.
   * @param useGraphics2d boolean flag indicating use of Graphics2D with quality rendering hints.
   * @param originalIcon java.awt.Image to be resized.
   * @param desiredWidth int width.
   * @param desiredHeight int height.
   * @return java.awt.Image as ARGB image.
   */
  public static Image getScaled(boolean useGraphics2d, Image originalIcon, int desiredWidth, int desiredHeight) {
      // Stretches to exactly desiredWidth by desiredHeight with no regard for aspect ratio; the
      // ARGB target starts fully transparent, and BufferedImage rejects a width or height of zero
      // or less with IllegalArgumentException.
      BufferedImage outImage = new BufferedImage(desiredWidth, desiredHeight, BufferedImage.TYPE_INT_ARGB);
      if (useGraphics2d) {
          Graphics2D g = outImage.createGraphics();
          // Quality hints apply only on this branch; the plain Graphics branch draws with the
          // platform defaults.
          g.setRenderingHints(G2DUtil.getQualityRenderingHints());
          g.drawImage(originalIcon, 0, 0, desiredWidth, desiredHeight, null);
          g.dispose();
      } else {
          Graphics g = outImage.getGraphics();
          g.drawImage(originalIcon, 0, 0, desiredWidth, desiredHeight, null);
          g.dispose();
      }
      return outImage;
  }

  /**
   * Gets an image scaled with java.awt.geom.AffineTransform to fit within width and height,
   * keeping the aspect ratio and centering it.
   * @param source java.awt.Image to be resized.
   * @param desiredWidth int width.
   * @param desiredHeight int height.
   * @return java.awt.Image as ARGB image.
   */
  public static Image getScaled2D(Image source, int desiredWidth, int desiredHeight) {
      // Takes the smaller of the two factors so the whole source fits: a 200x100 source into
      // 100x100 gives xScale 0.5 and yScale 1.0, so scale 0.5 and a 100x50 result. The source
      // width and height must already be known here.
      double xScale = (double) desiredWidth / source.getWidth(null);
      double yScale = (double) desiredHeight / source.getHeight(null);
      double scale = Math.min(xScale, yScale);

      // Splits the leftover space evenly; in the example x = (100 - 100) / 2 = 0 and y = (100 -
      // 50) / 2 = 25, leaving transparent 25-pixel bands above and below.
      double x = (desiredWidth - scale * source.getWidth(null)) / 2d;
      double y = (desiredHeight - scale * source.getHeight(null)) / 2d;

      AffineTransform at = AffineTransform.getTranslateInstance(x, y);
      // The scale is concatenated after the translation, so each source point is scaled first and
      // then shifted by (x, y); the offsets themselves are not scaled.
      at.scale(scale, scale);

      BufferedImage scaled = new BufferedImage(desiredWidth, desiredHeight, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g2 = scaled.createGraphics();
      g2.setRenderingHints(G2DUtil.getQualityRenderingHints());
      g2.drawImage(source, at, null);
      g2.dispose();
      return scaled;
  }

  /**
   * Built on first use by the synchronized getter and then returned as the same map to every
   * caller, so a change made by one caller shows up for all later users.
   */
  private static Map qualityRenderingHints = null;
  /**
   * The class lock keeps two threads from both building the map on the first call;
   * Graphics2D.setRenderingHints replaces a context's hints with these five entries.
   */
  public static synchronized Map getQualityRenderingHints() {
    if (qualityRenderingHints == null) {
      HashMap map = new HashMap();
      map.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      map.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
      map.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      map.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
      map.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
      qualityRenderingHints = map;
    }
    return qualityRenderingHints;
  }
  
  /**
   * Speed counterpart of qualityRenderingHints: the same five keys set to their off or speed
   * values, built lazily and shared the same way.
   */
  private static Map speedRenderingHints = null;
  public static synchronized Map getSpeedRenderingHints() {
    if (speedRenderingHints == null) {
      HashMap map = new HashMap();
      map.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
      map.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
      map.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
      map.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
      map.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
      speedRenderingHints = map;
    }
    return speedRenderingHints;
  }

  /**
   * Manually disable double buffering on current repaint manager for the given component.
   * @param c java.awt.Component whose repaint manager is used.
   * @see javax.swing.RepaintManager
   */
  public static void disableDoubleBuffering(Component c) {
    // The flag lives on the RepaintManager, not on c, so it affects every component painted
    // through that manager.
    RepaintManager currentManager = RepaintManager.currentManager( c );
    currentManager.setDoubleBufferingEnabled( false );
  }

  /**
   * Manually enable double buffering on current repaint manager for the given component.
   * @param c java.awt.Component whose repaint manager is used.
   * @see javax.swing.RepaintManager
   */
  public static void enableDoubleBuffering(Component c) {
    // As in disableDoubleBuffering, this switches buffering back on for every component that
    // manager paints.
    RepaintManager currentManager = RepaintManager.currentManager( c );
    currentManager.setDoubleBufferingEnabled( true );
  }

  /**
   * Get the table panel for the given javax.swing.JTable, DefaultTableModel and TableCellRenderer.
   * @param table
   * @param listModel DefaultTableModel.
   * @param renderer TableCellRenderer for custom cell rendering.
   * @return javax.swing.JPanel jpanel with BorderLayout
   */
  public static JPanel getTablePanel(final JTable table, final DefaultTableModel listModel, final TableCellRenderer renderer) {
    JPanel tablePanel = new JPanel();
    JScrollPane scrollPane = new JScrollPane(table);
    table.setModel(listModel);
    // Registered for the Object class, the renderer covers every column whose class has no more
    // specific renderer on this table.
    table.setDefaultRenderer(Object.class, renderer);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setShowVerticalLines(false);
    // setCellSelectionEnabled(false) clears both row and column selection, so row selection has to
    // be switched back on afterwards; swapping the two calls would leave no selection at all.
    table.setCellSelectionEnabled(false);
    table.setRowSelectionAllowed(true);
    tablePanel.setLayout(new BorderLayout());
    tablePanel.add(scrollPane, BorderLayout.CENTER);
    return tablePanel;
  }
  
  /**
   * Get the list panel for the given javax.swing.JList, DefaultListModel and ListCellRenderer.
   * @param listModel DefaultListModel.
   * @param renderer ListCellRenderer for custom cell rendering.
   * @return javax.swing.JPanel jpanel with BorderLayout
   */
  public static JPanel getListPanel(final JList list, final DefaultListModel listModel, final ListCellRenderer renderer) {
    JPanel listPanel = new JPanel();
    JScrollPane scrollPane = new JScrollPane(list);
    // Only the model, renderer and single selection are set here; the list keeps its other
    // defaults.
    list.setModel(listModel);
    list.setCellRenderer(renderer);
    listPanel.setLayout(new BorderLayout());
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    listPanel.add(scrollPane, BorderLayout.CENTER);
    return listPanel;
  }
  
  /**
   * Draw the image given parameters.
   */
  public static void drawImage(Graphics g,
                               Image image,
                               int imageVerticalAlignment,
                               int imageHorizontalAlignment,
                               boolean fullSizeImage,
                               boolean keepRation,
                               boolean fillHeight,
                               boolean fillWidth,
                               int cx,
                               int cy,
                               int cw,
                               int ch) {
    // size
    Rectangle r = getImageBounds(image.getWidth(null),
                                 image.getHeight(null),
                                 imageVerticalAlignment,
                                 imageHorizontalAlignment,
                                 fullSizeImage,
                                 keepRation,
                                 fillHeight, fillWidth,
                                 cx, cy, cw, ch);
    // Draws the image stretched into the rectangle from getImageBounds, whose size can differ from
    // the image's own.
    g.drawImage(image, r.x, r.y, r.width, r.height, null);
    
  }
  
  /**
   * Get image bounds for the given size parameters.
   */
  public static Rectangle getImageBounds(int iWidth,
                                         int iHeight,
                                         int imageVerticalAlignment,
                                         int imageHorizontalAlignment,
                                         boolean fullSizeImage,
                                         boolean keepRation,
                                         boolean fillHeight,
                                         boolean fillWidth,
                                         int cx,
                                         int cy,
                                         int cw, 
                                         int ch) {
    // size
    int imageX, imageY, imageWidth, imageHeight;
    // Here cw and ch are the right and bottom edges: the box spans cx to cw and cy to ch. In
    // full-size mode the alignment codes, keepRation and the fill flags are all ignored, and the
    // image covers the whole box.
    if (fullSizeImage) {
      imageX = cx;
      imageY = cy;
      imageWidth = cw - cx;
      imageHeight = ch - cy;
    } else {
      imageX = cx;
      imageY = cy;
      imageWidth = iWidth;
      imageHeight = iHeight;
      switch (imageVerticalAlignment) {
        case IMAGE_ALIGN_VERTICAL_TOP :
          break;
        case IMAGE_ALIGN_VERTICAL_CENTER :
          // Centers within cy to ch: for cy 10, ch 60 and a 20-pixel image, (10 + 60 - 20) / 2 =
          // 25, so the image spans 25 to 45 around the middle at 35.
          imageY = (cy + ch - imageHeight) / 2;
          break;
        case IMAGE_ALIGN_VERTICAL_BOTTOM :
          // Uses ch as the bottom edge, so the image ends exactly at ch.
          imageY = ch - imageHeight;
          break;
      }
      switch (imageHorizontalAlignment) {
        case IMAGE_ALIGN_HORIZONTAL_LEFT :
          break;
        case IMAGE_ALIGN_HORIZONTAL_CENTER :
          // Horizontal centering follows the same rule: cx 10, cw 110 and a 40-pixel image give
          // (10 + 110 - 40) / 2 = 40, spanning 40 to 80.
          imageX = (cx + cw - imageWidth) / 2;
          break;
        case IMAGE_ALIGN_HORIZONTAL_RIGHT :
          imageX = cw - imageWidth;
          break;
      }
      // Filling happens after alignment, so the aligned origin stays and the image grows from it
      // to the bottom edge; with keepRation the width follows in integer arithmetic, so iHeight
      // must be nonzero.
      if (fillHeight) {
        imageHeight = ch - imageY;
        if (keepRation)
          imageWidth = imageHeight * iWidth / iHeight;
      }
      // Runs after the height fill, so when both flags and keepRation are set, the width rule wins
      // and the height is recomputed from it; for cw - imageX = 100 and a 40x20 image, the height
      // becomes 100 * 20 / 40 = 50.
      if (fillWidth) {
        imageWidth = cw - imageX;
        if (keepRation)
          imageHeight = imageWidth * iHeight / iWidth;
      }
    }
    return new Rectangle(imageX, imageY, imageWidth, imageHeight);
  }
  
  
  /**
   * Draw string within the given bounds and with alignement.
   */
  public static void drawString(Graphics g, Font font, Color fontColor,
                                 String text,
                                 int width, int height,
                                 int textVerticalAlignment,
                                 int textHorizontalAlignment,
                                 int xOffset, int yOffset) {
    // Nothing is drawn and the Graphics is left untouched when font or color is missing.
    if (font == null || fontColor == null)
      return;
    Color oldColor = g.getColor();
    g.setColor(fontColor);
    Font oldFont = g.getFont();
    g.setFont(font);
    FontMetrics fm = g.getFontMetrics();
    // Lines come back already split at newlines and wrapped to width with this font's metrics, and
    // their count drives the vertical placement below.
    Vector lines = breakIntoLines(text, fm, text,
     width);
    // Block height counts max ascent plus max descent per extra line, while the loop steps by
    // getHeight, which also includes leading.
    int textHeight = fm.getMaxAscent() + fm.getMaxDescent();
    int fheight = fm.getHeight(), curY;
    curY = 0;
    // curY is the baseline of the first line. Centered with height 40, ascent 10, descent 3 and
    // one line, it is yOffset + (40 + 10 - 3) / 2 = yOffset + 23, and each extra line lifts it by
    // half a textHeight. Bottom starts (n - 1) textHeights above yOffset + height - descent, and
    // top starts at yOffset + ascent - descent.
    int ascent = fm.getAscent(), descent = fm.getDescent();
    // Support for multiline text
    if (textVerticalAlignment == TEXT_ALIGN_VERTICAL_CENTER)
      curY = yOffset + (height + ascent - descent - (lines.size() - 1) * textHeight)/2;
    else if (textVerticalAlignment == TEXT_ALIGN_VERTICAL_BOTTOM)
      curY = yOffset + height - descent - (lines.size() - 1) * textHeight;
    else if (textVerticalAlignment == TEXT_ALIGN_VERTICAL_TOP)
      curY = yOffset + ascent - descent;
    // Each wrapped line gets its horizontal start on its own, so lines of different widths align
    // independently.
    for (Enumeration elements = lines.elements(); elements.hasMoreElements();) {
      String line = (String) elements.nextElement();
      drawAlignedString(g, fm, line, xOffset, curY, width, textHorizontalAlignment);
      curY += fheight;
    }
    // Restores the caller's color and font so later painting on the same Graphics is unaffected.
    g.setColor(oldColor);
    g.setFont(oldFont);
  }
  
  /**
   * Draw string within the given bounds and with alignement and 2 colors.
   */
  public static void draw2ColorString(Graphics g, Font font, Color fontColor, Color fontBackground,
                                 String text,
                                 int width, int height,
                                 int textVerticalAlignment,
                                 int textHorizontalAlignment,
                                 int xOffset, int yOffset) {
    // Only font and fontColor are checked; fontBackground is used as given.
    if (font == null || fontColor == null)
      return;
    Color oldColor = g.getColor();
    Font oldFont = g.getFont();
    g.setFont(font);
    FontMetrics fm = g.getFontMetrics();
    Vector lines = breakIntoLines(text, fm, text,
     width);
    int textHeight = fm.getMaxAscent() + fm.getMaxDescent();
    int fheight = fm.getHeight(), curY;
    curY = 0;
    int ascent = fm.getAscent(), descent = fm.getDescent();
    // Support for multiline text
    if (textVerticalAlignment == TEXT_ALIGN_VERTICAL_CENTER)
      curY = yOffset + (height + ascent - descent - (lines.size() - 1) * textHeight)/2;
    else if (textVerticalAlignment == TEXT_ALIGN_VERTICAL_BOTTOM)
      curY = yOffset + height - descent - (lines.size() - 1) * textHeight;
    else if (textVerticalAlignment == TEXT_ALIGN_VERTICAL_TOP)
      curY = yOffset + ascent - descent;
    for (Enumeration elements = lines.elements(); elements.hasMoreElements();) {
      String nextLineString = (String) elements.nextElement();
      // The background copies land around the point (xOffset + 1, curY): left, lower right, right,
      // above and below, forming a one-pixel outline; the left copy at (xOffset, curY) is drawn
      // twice.
      g.setColor(fontBackground);
      drawAlignedString(g, fm, nextLineString, xOffset,  curY, width, textHorizontalAlignment);
      drawAlignedString(g, fm, nextLineString, xOffset + 2, curY + 1, width, textHorizontalAlignment);

      drawAlignedString(g, fm, nextLineString, xOffset, curY, width, textHorizontalAlignment);
      drawAlignedString(g, fm, nextLineString, xOffset + 2, curY, width, textHorizontalAlignment);

      drawAlignedString(g, fm, nextLineString, xOffset + 1, curY - 1, width, textHorizontalAlignment);
      drawAlignedString(g, fm, nextLineString, xOffset + 1, curY + 1, width, textHorizontalAlignment);
      
      // The foreground goes on last at xOffset + 1, covering the middle of the outline, so the
      // text sits one pixel right of where drawString would put it.
      g.setColor(fontColor);
      drawAlignedString(g, fm, nextLineString, xOffset + 1, curY, width, textHorizontalAlignment);
        
      curY += fheight;
    }
    g.setColor(oldColor);
    g.setFont(oldFont);
  }

  /**
* Trims whitespaces in StringBuilder end.
*/
private static String trimEnd(StringBuilder s) {
        // Walks back over every char whose code is at most that of a space, so tabs and other
        // control chars at the end go too; an all-blank builder yields an empty string.
        int newLen = s.length();
        while ((0 < newLen) && (s.charAt(newLen - 1) <= ' '))
                newLen--;
        return s.substring(0, newLen);
}
      
   /** Breaks text into lines at '\n', ignoring '\r' and '\0' and trimming
       line ends. If keepTrailingSpaces is false, leading spaces of the
       lines after the first one are dropped.
   */
      
 private static Vector<String> breakIntoLines(String text,
                                                boolean keepTrailingSpaces)
{
  Vector<String> result = new Vector<String>();
  // The first line starts as an empty builder rather than null, so its leading spaces are always
  // kept and empty text still yields one empty line.
  StringBuilder curLine= new StringBuilder();
  // keepTrailingSpaces decides whether spaces are kept at the start of lines after a newline;
  // nothing in the loop changes the flag, and each newline resets it to the same value.
  boolean leadingSpaces = keepTrailingSpaces;
  int len = text.length();
  for (int i=0; i<len; ++i)
  {
      switch (text.charAt(i)) {
              case '\n' :
                      // A null builder means no char has arrived since the last newline. The first
                      // newline after text closes the line, so a trailing newline adds nothing,
                      // while each further newline adds an empty line: "a\n\nb" gives a, empty, b.
                      if (curLine != null)
                      {
                              result.add(trimEnd(curLine));
                              leadingSpaces = keepTrailingSpaces;
                              curLine = null;
                      }
                      else {
                          result.add(""); // consecutive newlines yield empty lines
                      }
                      break;

              case ' ' :
                      if (curLine == null)
                      {
                              // With leading spaces kept, the first space opens the line and later
                              // ones append; otherwise spaces are dropped until a visible char
                              // starts the line.
                              if (leadingSpaces)
                                      curLine = new StringBuilder(" ");
                      }
                      else
                  {
                    curLine.append(text.charAt(i));
                  }
                  break;

              // Carriage returns and NULs are removed wherever they occur, so CRLF text splits the
              // same as LF text.
              case '\r' :
              case '\0' :
                      break;

              // Any other char, a tab included, opens a line if none is open; tabs are not treated
              // like spaces here.
              default :
                      if (curLine == null)
                              curLine = new StringBuilder();
                  curLine.append(text.charAt(i));
                  break;
      }
  }
  if (curLine != null)
      result.add(trimEnd(curLine));
  return result;
}
   
      
/** Finds last char in input zone of input width where the requiered
    width is less or equal to width param and >= any other char. Uses
    dichotomy instead of line.length method calls and linear search.
*/
private static int findLastCharIn(char[] chars, int off, int len,
                                  FontMetrics fm, int width)
{
  // Binary search for the largest index whose prefix from off still fits in width, relying on
  // prefix width growing with length.
  int beg = off, end = off + len - 1;
  while (beg < end)
  {
    // mid is rounded up so that when beg and end are adjacent the search still moves; rounding
    // down could set beg to mid forever.
    int mid = (beg+end+1)/2;
    int w = fm.charsWidth(chars, off, mid-off+1);
    if (w > width)
      end = mid - 1;
    else
      beg = mid;
  }
  // Returns off even when the first char alone is too wide, so callers always take at least one
  // char. With six 10-pixel chars and width 35, the search probes index 3 (40, too wide), then 1
  // (20), then 2 (30), and returns 2, three chars.
  return beg;
}

      
      
/** Finds last char in input zone of input width where the requiered
    width is less or equal to width param and >= any other char. Uses
    dichotomy instead of line.length method calls and linear search.
    Tries to break at a whitespace charachter.
*/
private static int findLastTrimCharIn(char[] chars, int off, int len,
                                      FontMetrics fm, int width)
{
  int bestTrim = findLastCharIn(chars, off, len, fm, width),
      trim, end = off + len - 1;
  // The rest of the zone fits, so no break point is needed.
  if (bestTrim == end)
    return bestTrim;
  // Whitespace right after the fitting part allows a clean break at the fitting end.
  if (Character.isWhitespace(chars[bestTrim+1]))
    return bestTrim;
  trim = bestTrim;
  // Scans back for whitespace; the post-decrement makes the result the index just before the
  // space. In "hello world" fitting through index 6, the space at 5 yields 4, "hello". chars[off]
  // is never tested, so with no earlier space the hard break at bestTrim stands.
  while (trim > off)
    if (Character.isWhitespace(chars[trim--]))
      return trim;
  return bestTrim;
}
      
private static Vector<String> breakSingleLine(String line,
                                                FontMetrics fm,
                                                int width)
{
      Vector<String> result = new Vector<String>();
      
      // line fits as is
      if (fm.stringWidth(line) <= width)
      {
              result.add(line);
              return result;
      }
      
      // else break it down
      char[] chars = line.toCharArray();
      int pos = 0;
      while (pos < chars.length)
      {
          // Each chunk ends at the index found, which is never before pos, so every pass takes at
          // least one char and the loop ends.
          int bestPos = findLastTrimCharIn(chars, pos, chars.length-pos,
                                           fm, width);
          result.add(new String(chars, pos, bestPos-pos+1));
          pos = bestPos + 1;
          // Skipping whitespace after a break keeps the next wrapped line from starting with the
          // space where the break was made.
          while (pos < chars.length && Character.isWhitespace(chars[pos]))
                  ++pos;
      }
      return result;
}



/** Breaks text into lines.
    Splits at '\n' and makes sure each line is not wider than
    the given width, breaking at whitespace where possible.
*/
      
public static Vector<String> breakIntoLines(String text,
                                            FontMetrics fm,
                                            String wrapped,
                                            int width)
{
      Vector<String> result = new Vector<String>();
      // Splits at newlines first, keeping leading spaces, then wraps each piece on its own, so a
      // wrapped line never runs across an explicit newline.
      Vector<String> lines = breakIntoLines(text, true);
      for (int i=0; i<lines.size(); ++i)
              result.addAll(breakSingleLine(lines.get(i), fm, width));
      return result;
}



  /**
   * Draw string with alignement.
   */
  public static void drawAlignedString(Graphics g,
                                       FontMetrics fm,
                                       String s,
                                       int x,
                                       int y,
                                       int width,
                                       int textHorizontalAlignment) {
    int drawx = 0;
    // Left alignment needs no width, so metrics are fetched only for center and right; an unknown
    // alignment code leaves drawx at 0.
    if (textHorizontalAlignment != TEXT_ALIGN_HORIZONTAL_LEFT) {
      if (fm == null)
        fm = g.getFontMetrics();
      int sw = fm.stringWidth(s);
      if (textHorizontalAlignment == TEXT_ALIGN_HORIZONTAL_CENTER) {
        // For x 5, width 100 and a 40-pixel string, center gives 5 + 30 = 35 and right gives 5 +
        // 60 = 65; a string wider than width starts left of x.
        drawx = x + (width - sw)/2;
      } else if (textHorizontalAlignment == TEXT_ALIGN_HORIZONTAL_RIGHT) {
        drawx = x + width - sw;
      }
    } else {
      drawx = x;
    }
    g.drawString(s, drawx, y);
  }


  /**
   * Draw simple string without bounds and without alignement.
   */
  public static void drawStringPlain(Graphics g, Font font, Color fontColor, String text, int x, int y) {
    // Unlike drawString, there is no null check and no wrapping here; y is the baseline of the
    // single line, and the caller's color and font are restored afterwards.
    Color oldColor = g.getColor();
    g.setColor(fontColor);
    Font oldFont = g.getFont();
    g.setFont(font);
    g.drawString(text, x, y);
    g.setColor(oldColor);
    g.setFont(oldFont);
  }
  
  /**
   * toggle font style  
   */
    public static int toggleFontStyle(int currentStyle, int wanted) {
        // Style values follow Font: PLAIN 0, BOLD 1, ITALIC 2, and 3 for both. Asking again for
        // the active style clears it and asking for the other adds it. From 3, the wanted style is
        // subtracted, so 3 - BOLD gives ITALIC, and from PLAIN the wanted style is returned as is.
        int newStyle = wanted;
        switch (currentStyle) {
            case Font.BOLD:
                if(newStyle == Font.BOLD)
                    newStyle = Font.PLAIN;
                else if (newStyle == Font.ITALIC)
                    newStyle += Font.BOLD;
                break;
            case Font.ITALIC:
                if(newStyle == Font.ITALIC)
                    newStyle = Font.PLAIN;
                else if (newStyle == Font.BOLD)
                    newStyle += Font.ITALIC;
                break;
            case 3:
                newStyle = currentStyle - newStyle;
                break;
        }
        return newStyle;
    }
    
    
   /**
    * get the subs text based on dynamic value
    */ 
   public static String getSubsText(String text, String dynamicValue) {
       // Each lone '$' is replaced by dynamicValue, and a run of n '$' signs becomes n - 1 literal
       // ones: "Level $%" with "42" gives "Level 42%", and "Cost $$5" gives "Cost $5".
       String result = "";
       String value ="";
       // A null value substitutes an empty string, and null text returns an empty string.
       if(dynamicValue == null)
           value = "";
       else
           value = dynamicValue;
       if(text != null) {
            int count = 0;
            for (int i= 0; i< text.length(); i++) {
                // count holds the '$' signs seen since the last resolved run.
                if(text.charAt(i) == '$')
                   count++;
                // A '$' that is not the last char stays pending, and a plain char with nothing
                // pending is copied. Otherwise the pending run is resolved, at a plain char or at
                // a final '$', so a trailing run is never lost: "A$" ends with the value.
                if(text.charAt(i) == '$' && i != text.length()-1 || count == 0) {
                    if(count == 0 && text.charAt(i) != '$' )     
                        result += text.charAt(i);
                } else {
                    if (count == 1)
                        result += value;
                    else {
                        String repeated = "";
                        for (int j = 0; j < count-1; j++) 
                            repeated += "$";
                        result += repeated;
                    }
                    // The char that closed the run is copied after the replacement, unless it is
                    // the final '$' itself.
                    if(text.charAt(i) != '$')
                        result += text.charAt(i);
                    count=0;
                }
            }
       }   
       
       return result;
   }
  
   /**
    * get the type of main window items to be set in the properties sheet
    * @param type the type to be set in the properties sheet with form , i.e ON_OFF_BUTTON
    * @return the displayed type i.e On Off
    */
   public static String getDisplayType(int type) {
       // Returns a label for each basic shape, for TYPE_LOGIC and for every button code; labels
       // need not echo constant names, as TYPE_ON_OFF_BUTTON_EXT shows as Push.
       if(type == G2DUtil.TYPE_BASIC_ROUND_RECTANGLE)
           return "Round Regtangle";
       if(type == G2DUtil.TYPE_BASIC_RECTANGLE)
           return "Rectangle";
       if(type == G2DUtil.TYPE_BASIC_OVAL)
           return "Oval";
       if(type == G2DUtil.TYPE_BASIC_LINE)
           return "Line";
       if(type == G2DUtil.TYPE_BASIC_TEXT) 
           return "Text";
       else if(type == G2DUtil.TYPE_PAGE_FLIP_BUTTON)
           return "Page Flip";
       else if(type == G2DUtil.TYPE_MACRO_BUTTON)
           return "Macro";
       else if(type == G2DUtil.TYPE_DATE_BUTTON)
           return "Date";
       else if(type == G2DUtil.TYPE_TIME_BUTTON)
           return "Time";
       else if(type == G2DUtil.TYPE_LOGIC)
           return "Logic";
       else if(type == G2DUtil.TYPE_ON_OFF_BUTTON)
           return "On Off";
       else if(type == G2DUtil.TYPE_DIMMER_BUTTON)
           return "Dimmer";
       else if(type == G2DUtil.TYPE_SHATTER_BUTTON)
           return "Shutter";
       else if(type == G2DUtil.TYPE_SHORT_LONG_BUTTON)
           return "Short Long";
       else if(type == TYPE_DIMMER_BAR_VERTICAL_BUTTON)
           return "Dimmer Bar Vertical";
       else if(type == G2DUtil.TYPE_ON_OFF_BUTTON_EXT)
           return "Push";
       else if(type == G2DUtil.TYPE_TOGGLE_BUTTON)
           return "Toggle";
       else if(type == G2DUtil.TYPE_PUSH_RELEASE_BUTTON)
           return "Push Release";
       else if(type == G2DUtil.TYPE_DIMMER_BAR_INC_DEC_VERTICAL_BUTTON)
           return "Dimmer Bar Inc/Dec Vertical";
       else if(type == G2DUtil.TYPE_MULTISTATE_BUTTON)
           return "Multi State";
       else if(type == G2DUtil.TYPE_BAR_BUTTON)
           return "Bar";
       else if(type == G2DUtil.TYPE_BAR_INC_DEC_BUTTON)
           return "Bar Inc/Dec";
       else if(type == G2DUtil.TYPE_ANALOG_ALPHANUMERIC_BUTTON)
           return "Analog Alphanumeric";
       else if(type == G2DUtil.TYPE_ANALOG_ALPHANUMERIC_INC_DEC_VERTICAL_BUTTON)
           return "Analog Alphanumeric Inc/Dec Vertical";
       else if(type == G2DUtil.TYPE_ANALOG_ALPHANUMERIC_INC_DEC_HORIZONTAL_BUTTON)
           return "Analog Alphanumeric Inc/Dec Horizontal";
       else if(type == G2DUtil.TYPE_DIMMER_BAR_HORIZONTAL_BUTTON)
           return "Dimmer Bar Horizontal";
       else if(type == G2DUtil.TYPE_DIMMER_BAR_INC_DEC_HORIZONTAL_BUTTON)  
           return "Dimmer Bar Inc/Dec Horizontal";
       else if(type == G2DUtil.TYPE_VIDEO_STREAM_BUTTON)
           return "Video Stream";
       // Reached for TYPE_UNKNOWN and any other code without a branch above.
       return "<Unkown Type>";
   }
   
}
