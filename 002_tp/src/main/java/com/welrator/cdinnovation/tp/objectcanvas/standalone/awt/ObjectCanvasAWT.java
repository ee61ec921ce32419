/*
 * Shows one page of a project on an AWT canvas and passes input to the current UI tool.
 * setSerializable swaps the page in three steps: it hides the elements bound to the old page's
 * peers, initializes each new element in file order, then shows all bound elements. The lists
 * objects and shown are replaced on each page change, and the paint and hit-test methods read
 * objects. Painting builds the whole frame in a back buffer, whose kind the two static flags
 * choose, and copies it to the screen.
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone.awt;

import com.welrator.cdinnovation.tp.buttons.MacroButton;
import com.welrator.cdinnovation.tp.buttons.PageFlipButton;
import com.welrator.cdinnovation.tp.canvasobjects.BarHorizontalCanvasObject;
import com.welrator.cdinnovation.tp.canvasobjects.BarVerticalCanvasObject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;
import com.welrator.cdinnovation.tp.objectcanvas.BaseCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.Changeable;
import com.welrator.cdinnovation.tp.objectcanvas.Linker;
import com.welrator.cdinnovation.tp.objectcanvas.Touchable;
import com.welrator.cdinnovation.tp.objectcanvas.XStreamCanvasSeriliazable;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.object.GroupObject;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.DeviceProject;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.applet.TPApplet;
import com.welrator.cdinnovation.tp.objectcanvas.tool.UITool;
import com.welrator.eib.ui.HndState;
import com.welrator.eib.ui.UIFactoryIface;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

import org.apache.log4j.Logger;

/**
 * The AWT canvas that shows one page of a running project (the panel's viewer and the applet). It
 * paints the page like ObjectCanvas does, through a back buffer, and hands mouse and key input to
 * its UI tool.
 */
public class ObjectCanvasAWT extends Canvas implements BaseCanvas
{
  private static final Logger log = Logger.getLogger(ObjectCanvasAWT.class);
  private static final long serialVersionUID = 1L;

  /** the back buffer is a BufferedImage, independent of the screen (else one made by the component) */
  public static boolean USE_INDEPENDENT_IMAGE = false;
  /** the back buffer is a VolatileImage in video memory; takes precedence over USE_INDEPENDENT_IMAGE */
  public static boolean USE_VOLATILE_IMAGE = true;

  /**
   * Raw list in page-file order, which is also paint order. The last element is drawn on top, so
   * findElementAt walks it backwards.
   */
  protected LinkedList objects = new LinkedList();
  protected UITool uiTool;
  protected String fileName;
  protected int pageWidth = 800;
  protected int pageHeight = 600;
  protected Color backgroundColor = Color.white;
  /**
   * The page background image as loaded. scaledImage caches its copy scaled to the page bounds and
   * is reset to null on every page change.
   */
  protected Image image;
  protected Image scaledImage;
  protected boolean fullSizeImage;
  protected int imageHorizontalAlignment;
  protected int imageVerticalAlignment;
  /**
   * Reused across paints and rebuilt by getBackBuffer when the canvas size changes or a volatile
   * image no longer fits the graphics configuration.
   */
  protected Image backBuffer;
  /** the elements of the page shown that are bound to a peer, group members included */
  protected ArrayList shown = new ArrayList();

  /**
   * One adapter is registered as both mouse listener and motion listener, so drags and moves reach
   * the tool too. Input that arrives while no tool is set is dropped.
   */
  public ObjectCanvasAWT()
  {
    MouseAdapter mouse = new MouseAdapter()
    {
      public void mousePressed(MouseEvent e) { if (uiTool != null) uiTool.mousePressed(e); }
      public void mouseReleased(MouseEvent e) { if (uiTool != null) uiTool.mouseReleased(e); }
      public void mouseDragged(MouseEvent e) { if (uiTool != null) uiTool.mouseDragged(e); }
      public void mouseMoved(MouseEvent e) { if (uiTool != null) uiTool.mouseMoved(e); }
    };
    addMouseListener(mouse);
    addMouseMotionListener(mouse);
    addKeyListener(new KeyAdapter()
    {
      public void keyTyped(KeyEvent e) { if (uiTool != null) uiTool.keyTyped(e); }
      public void keyPressed(KeyEvent e) { if (uiTool != null) uiTool.keyPressed(e); }
      public void keyReleased(KeyEvent e) { if (uiTool != null) uiTool.keyReleased(e); }
    });
  }

  /**
   * The old tool is told it is out of use before the new one is told it is in use. Passing null
   * only detaches the current tool.
   */
  public void setUITool(UITool uiTool)
  {
    if (this.uiTool != null)
    {
      this.uiTool.outOfUse();
    }
    this.uiTool = uiTool;
    if (uiTool != null)
    {
      uiTool.inUse();
    }
  }

  public UITool getUITool()
  {
    return uiTool;
  }

  public LinkedList getObjects()
  {
    return objects;
  }

  public String getFileName()
  {
    return fileName;
  }

  /** the page file; element images with relative names are looked up beside it */
  public void setFileName(String fileName)
  {
    this.fileName = fileName;
  }

  /**
   * Replaces the shown page: the elements of the previous page are hidden from their peers, the
   * page settings are taken over, and each element is bound to its peer in the factory, marked
   * standalone, wired to the project (macro buttons) and shown.
   */
  public void setSerializable(XStreamCanvasSeriliazable page, UIFactoryIface factory, DeviceProject project, TPApplet applet)
  {
    // This runs even for a null page, so setSerializable(null, ...) clears the canvas of elements.
    for (int i = 0; i < shown.size(); i++)
    {
      ((BasicRectangleCanvasObject) shown.get(i)).onHide();
    }
    shown = new ArrayList();
    objects = new LinkedList();
    // A null page keeps the previous background colour, size and image and only empties the
    // element lists.
    if (page == null)
    {
      repaint();
      return;
    }
    backgroundColor = page.getBackgroundColor() != null ? page.getBackgroundColor() : Color.white;
    pageWidth = page.getWidth();
    pageHeight = page.getHeight();
    fullSizeImage = page.isFullSizeImage();
    imageHorizontalAlignment = page.getImageHorizontalAlignment();
    imageVerticalAlignment = page.getImageVerticalAlignment();
    // Cleared so that the first paintPage rescales the new image to the new page size.
    scaledImage = null;
    // A null or empty image name means no background image.
    image = (page.getImageFileName() == null || page.getImageFileName().length() == 0) ? null
        : BasicRectangleCanvasObject.loadImage(page.getImageFileName(), fileName, getClass());

    for (Object o : page.getCanvasElements())
    {
      CanvasElement next = (CanvasElement) o;
      // Every element gets this canvas first, including elements that are neither rectangles nor
      // groups.
      next.setCanvas(this);
      if (next instanceof BasicRectangleCanvasObject)
      {
        // Top-level rectangle elements get the full run-mode setup. Group members only get wire
        // below, because initGroupElements already receives the factory and file name for them.
        initElement((BasicRectangleCanvasObject) next, factory, page.isShowButtonType(), project, applet);
        shown.add(next);
      }
      if (next instanceof GroupObject)
      {
        GroupObject group = (GroupObject) next;
        group.initElementDimensions();
        group.setStandalone(true);
        group.initControlPoints(true);
        group.setSelected(false, false);
        group.initGroupElements(factory, fileName, page.isShowButtonType(), true);
        CanvasElement[] elements = group.getElements();
        // A group with a null element array adds nothing to shown.
        for (int j = 0; elements != null && j < elements.length; j++)
        {
          if (elements[j] instanceof BasicRectangleCanvasObject)
          {
            wire((BasicRectangleCanvasObject) elements[j], project, applet);
            shown.add(elements[j]);
          }
        }
      }
      // Bars re-apply their own bounds, so the bounds setter of each bar runs once after loading.
      if (next instanceof BarVerticalCanvasObject)
      {
        ((BarVerticalCanvasObject) next).setBounds(((BarVerticalCanvasObject) next).getBounds());
      }
      if (next instanceof BarHorizontalCanvasObject)
      {
        ((BarHorizontalCanvasObject) next).setBounds(((BarHorizontalCanvasObject) next).getBounds());
      }
      // Each element is invalidated here, and paintElement validates it after it is painted.
      next.invalidate();
      objects.add(next);
    }
    // onShow runs only after every element is set up and in objects, in the same order as shown.
    for (int i = 0; i < shown.size(); i++)
    {
      ((BasicRectangleCanvasObject) shown.get(i)).onShow();
    }
    repaint();
  }

  /** the steps ObjectCanvas.setSerializable takes for an element, in run mode */
  protected void initElement(BasicRectangleCanvasObject element, UIFactoryIface factory, boolean showButtonType,
      DeviceProject project, TPApplet applet)
  {
    // Steps in the order ObjectCanvas uses. wire comes last, after the factory and show type are
    // set.
    element.initTransientFields();
    element.setStandalone(true);
    element.setDynamicText(null);
    element.setFactory(factory);
    element.initControlPoints(true);
    element.setImageParentID(fileName);
    // HndState elements start at state 0. A RemoteException is logged, and setup of the element
    // goes on.
    if (element instanceof HndState)
    {
      try
      {
        ((HndState) element).setState(0);
      }
      catch (RemoteException ex)
      {
        log.error("Rmi Error: " + ex.getMessage(), ex);
      }
    }
    element.setSelected(false, false);
    element.setShowType(showButtonType);
    wire(element, project, applet);
  }

  /**
   * Macro buttons get the project and applet; a page-flip button to the page shown is disabled,
   * as GroupObject.initGroupElements does.
   */
  protected void wire(BasicRectangleCanvasObject element, DeviceProject project, TPApplet applet)
  {
    // Elements that are not macro or page-flip buttons pass through unchanged.
    if (element instanceof MacroButton)
    {
      ((MacroButton) element).setProject(project);
      ((MacroButton) element).setTPApplet(applet);
    }
    if (element instanceof PageFlipButton)
    {
      // Enabled unless the target names the page shown, written either as is or with '/' turned
      // into '\'. Example: fileName "pages\Main.tp" and target "pages/Main.tp" become
      // "pages\Main.tp" after replaceAll, the name matches, and the button is disabled. A null or
      // empty target, or a null fileName, keeps the button enabled.
      String target = ((PageFlipButton) element).getFlipToPage();
      ((PageFlipButton) element).setEnabled(target == null || target.length() == 0 || fileName == null
          || !(fileName.endsWith(target) || fileName.endsWith(target.replaceAll("/", "\\\\"))));
    }
  }

  /**
   * The changeable element (a bar) whose visible change point is at x, y; plain background
   * rectangles are skipped.
   */
  public Changeable getChangeableAt(int x, int y)
  {
    // Walks front to back, so the first element added wins here. findElementAt takes the last one
    // instead.
    for (ListIterator i = objects.listIterator(); i.hasNext();)
    {
      CanvasElement element = (CanvasElement) i.next();
      // isAssignableFrom is true only when the element's class is BasicRectangleCanvasObject
      // itself or a supertype of it, so subclasses such as buttons and bars are still tested.
      if (element == null || element.getClass().isAssignableFrom(BasicRectangleCanvasObject.class))
      {
        continue;
      }
      if (element instanceof Changeable && ((Changeable) element).whatChangepointTouched(x, y) != null)
      {
        return (Changeable) element;
      }
    }
    return null;
  }

  /**
   * The topmost touched element at x, y (the last added wins); plain background rectangles are
   * skipped.
   */
  public CanvasElement findElementAt(int x, int y)
  {
    // Starts past the end and walks backwards, so the element drawn on top is tested first.
    for (ListIterator i = objects.listIterator(objects.size()); i.hasPrevious();)
    {
      CanvasElement element = (CanvasElement) i.previous();
      if (element == null || element.getClass().isAssignableFrom(BasicRectangleCanvasObject.class))
      {
        continue;
      }
      // An element counts as touched when isTouched gives 0 or more.
      if (element instanceof Touchable && ((Touchable) element).isTouched(x, y) >= 0)
      {
        return element;
      }
    }
    return null;
  }

  /**
   * A null region repaints nothing.
   */
  public void repaint(Rectangle region)
  {
    if (region != null)
    {
      repaint(region.x, region.y, region.width, region.height);
    }
  }

  /**
   * Follows the size of the last page set, which is 800x600 before any page is set.
   */
  public Dimension getPreferredSize()
  {
    return new Dimension(pageWidth, pageHeight);
  }

  /** no clearing first: the back buffer covers the canvas */
  public void update(Graphics g)
  {
    paint(g);
  }

  public void paint(Graphics g)
  {
    // A canvas of zero width or height still gets a 1x1 buffer, since image sizes must be
    // positive.
    int w = Math.max(1, getWidth());
    int h = Math.max(1, getHeight());
    // With a volatile buffer, the frame is drawn again as long as its contents were lost before
    // the copy finished.
    do
    {
      Graphics bg = getBackBuffer(w, h).getGraphics();
      // The screen clip is copied, so a partial repaint only redraws the damaged area of the
      // buffer.
      bg.setClip(g.getClip());
      paintPage(bg);
      bg.dispose();
      // backBuffer is the field getBackBuffer has just set, the same image bg drew into.
      g.drawImage(backBuffer, 0, 0, this);
    } while (backBuffer instanceof VolatileImage && ((VolatileImage) backBuffer).contentsLost());
  }

  protected Image getBackBuffer(int w, int h)
  {
    // The buffer is rebuilt when it is missing, when its size differs, or when validate reports
    // that a volatile image no longer suits the configuration. Other validate results keep the
    // buffer.
    if (backBuffer == null || backBuffer.getWidth(null) != w || backBuffer.getHeight(null) != h
        || (backBuffer instanceof VolatileImage
            && ((VolatileImage) backBuffer).validate(getGraphicsConfiguration()) == VolatileImage.IMAGE_INCOMPATIBLE))
    {
      // The configuration is null while the canvas is not displayable, so a volatile image is only
      // tried once it is on screen.
      if (USE_VOLATILE_IMAGE && getGraphicsConfiguration() != null)
      {
        backBuffer = createVolatileImage(w, h);
      }
      else if (USE_INDEPENDENT_IMAGE || createImage(w, h) == null)
      {
        // Also used when createImage returns null, which Component does before the canvas is
        // displayable.
        backBuffer = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
      }
      else
      {
        backBuffer = createImage(w, h);
      }
    }
    return backBuffer;
  }

  /** background colour, image, then the elements with the linkers on top and the change points last */
  protected void paintPage(Graphics g)
  {
    ((Graphics2D) g).setRenderingHints(G2DUtil.getQualityRenderingHints());
    // Fills the whole canvas, which can be larger than the page.
    g.setColor(backgroundColor);
    g.fillRect(0, 0, getWidth(), getHeight());
    if (image != null)
    {
      // The image's bounds are computed from its own size, the page alignments, the full-size flag
      // and the page size.
      Rectangle r = G2DUtil.getImageBounds(image.getWidth(null), image.getHeight(null), imageVerticalAlignment,
          imageHorizontalAlignment, fullSizeImage, false, false, false, 0, 0, pageWidth, pageHeight);
      // Scaled once per page. When the bounds already equal the image size, the original image is
      // used as is.
      if (scaledImage == null)
      {
        scaledImage = (r.width == image.getWidth(null) && r.height == image.getHeight(null)) ? image
            : G2DUtil.getScaled(true, image, r.width, r.height);
      }
      g.drawImage(scaledImage, r.x, r.y, this);
    }
    LinkedList list = objects;
    // Pass 0 draws every element that is not a Linker and pass 1 draws the linkers, so linkers lie
    // over all other elements. List order holds within each pass.
    for (int pass = 0; pass < 2; pass++)
    {
      for (int i = 0; i < list.size(); i++)
      {
        CanvasElement element = (CanvasElement) list.get(i);
        if ((element instanceof Linker) == (pass == 1))
        {
          paintElement(element, g);
        }
      }
    }
    // Change points are drawn after every element, with the graphics moved to each element's
    // origin and moved back afterwards.
    for (int i = 0; i < list.size(); i++)
    {
      CanvasElement element = (CanvasElement) list.get(i);
      g.translate(element.getX(), element.getY());
      element.drawChangePoints(g);
      g.translate(-element.getX(), -element.getY());
    }
  }

  /** the element paints itself in its own coordinates, clipped to its paint region */
  protected void paintElement(CanvasElement element, Graphics g)
  {
    // An element with an empty paint region is neither painted nor validated.
    Rectangle region = element.getPaintRegion();
    if (region.width <= 0 || region.height <= 0)
    {
      return;
    }
    // The child graphics has its origin at the region's corner and is clipped to the region.
    Graphics eg = g.create(region.x, region.y, region.width, region.height);
    element.paint(eg);
    eg.dispose();
    element.validate();
  }
}
