/*
 * Shows the pages of a device project in one AWT frame, and keeps at most one such frame in a
 * static field. The static factories tear down any old frame before building a new one. The
 * constructor registers the frame as the canvas control handler with the project's UI factory,
 * builds a single ObjectCanvasAWT that takes input through RunUIToolAWT, and loads the start page.
 * gotoPage(int) reloads that canvas with a page and reports the page name to the UI factory.
 * gotoPage(String) resolves a page name or hands control to the schedule or setup frame. Window
 * activation starts and stops the UI tool, and closing the window shuts down the MainFrame
 * services and the frame.
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone.awt;

import com.welrator.cdinnovation.tp.canvasobjects.BarHorizontalCanvasObject;
import com.welrator.cdinnovation.tp.canvasobjects.BarVerticalCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.DeviceProject;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.MainFrame;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.ScheduleFrame;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.ModalDialogShownException;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.WarningDialog;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.eib.DeviceProjectFactoryIface;
import com.welrator.cdinnovation.tp.objectcanvas.tool.UITool;
import com.welrator.cdinnovation.tp.timer.TpTimer;
import com.welrator.eib.ctrl.EibTimer;
import com.welrator.eib.ui.HndCanvasCtrl;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.LinkedList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class ObjectCanvasFrameAWT extends Frame implements HndCanvasCtrl
{
  private static final Logger log = Logger.getLogger(ObjectCanvasFrameAWT.class);
  private static final long serialVersionUID = 4137559798288317946L;
  
  /**
   * The shared frame is set by the newInstance methods and main, cleared by delInstance, and read
   * by both getInstance methods.
   */
  protected static ObjectCanvasFrameAWT instance;
  /**
   * Read at construction to choose decoration, and in gotoPage(String), where a decorated frame
   * only shows a warning instead of opening the schedule or setup frame.
   */
  public static boolean UNDECORATED = true;
  
  protected DeviceProjectFactoryIface project;
  protected ObjectCanvasAWT objectCanvas;
  /**
   * -1 means no page is loaded yet, so the first gotoPage with a valid index always loads its
   * page.
   */
  protected int currentPageIndex = -1;
  protected int startupPageIndex = -1;
  
  // avoid not configured logs
  static
  {
    // A console appender at DEBUG level is added only when the root logger has no appender, so an
    // existing log4j setup is left as it is.
    if (!Logger.getRootLogger().getAllAppenders().hasMoreElements())
    {
      Logger.getRootLogger().addAppender(
        new ConsoleAppender(
          new PatternLayout("%-4r [%t] %-5p %c %x - %m%n")));
      Logger.getRootLogger().setLevel(Level.DEBUG);
    }
  }
  
  /**
   * Tears down the frame in order: unregister the handler, call onHide on each rectangle object,
   * then hide, empty and dispose the frame. The first two stages catch their own errors so the
   * later stages still run. Does nothing when no frame exists.
   */
  public static synchronized void delInstance()
  {
    if (instance != null)
    {
      if (instance.project instanceof DeviceProject)
      {
        try
        {
          ((DeviceProject)instance.project).getUIFactory().registerCanvasControlHandler(null);
        }
        catch (Throwable th)
        {
          log.debug("Error stopping ", th);
        }
      }
      
      if (instance.objectCanvas != null && instance.objectCanvas.getObjects() != null)
      {
        log.debug("delInstance: start deleting objects!");
        try
        {
          LinkedList objects = instance.objectCanvas.getObjects();
          for (int i = 0; i < objects.size(); i++)
          {
            Object o = objects.get(i);
            if (o instanceof BasicRectangleCanvasObject)
            {
              ((BasicRectangleCanvasObject) o).onHide();
            }
          }
          objects.clear();
        }
        catch (Throwable e)
        {
          log.debug("Error stopping ", e);
        }
      }
      
      instance.setVisible(false);
      if (instance.objectCanvas != null)
      {
        instance.objectCanvas.setVisible(false);
      }
      
      instance.removeAll();
      instance.dispose();
      instance = null;
    }
  }
  
  /**
   * Always replaces any existing frame: the old one is torn down first, then a new frame starts on
   * page 0.
   */
  public static synchronized ObjectCanvasFrameAWT newInstance(DeviceProjectFactoryIface project)
  {
    if (project == null)
    {
      log.fatal("new ObjectCanvasFrame is requested, with DeviceProject=null!!!! this is BUG!!!");
      throw new NullPointerException("project == null");
    }

    delInstance();
    instance = new ObjectCanvasFrameAWT(project, 0);
    
    return instance;
  }

  /**
   * An invalid startPage leaves no page loaded, because gotoPage ignores it, but it is still kept
   * as the startup page index.
   */
  public static synchronized ObjectCanvasFrameAWT newInstance(DeviceProjectFactoryIface project, int startPage)
  {
    if (project == null)
    {
      log.fatal("new ObjectCanvasFrame is requested, with DeviceProject=null!!!! this is BUG!!!");
      throw new NullPointerException("project == null");
    }

    delInstance();
    instance = new ObjectCanvasFrameAWT(project, startPage);
    
    return instance;
  }

  /**
   * Builds a frame on page 0 only when none exists; an existing frame is returned even if it holds
   * a different project.
   */
  public static synchronized ObjectCanvasFrameAWT getInstance(DeviceProjectFactoryIface project)
  {
    if (instance == null)
    {
      return newInstance(project);
    }
    return instance;
  }

  /**
   * Returns null before the first newInstance or after delInstance.
   */
  public static synchronized ObjectCanvasFrameAWT getInstance()
  {
    return instance;
  }

  public final static EibTimer getTimer()
  {
    return TpTimer.getTimer();
  }

  protected static ResourceBundle getResources()
  {
    return java.util.ResourceBundle.getBundle("com.welrator.cdinnovation.tp.installer.netbeans.property.Bundle");
  }
  
  /**
   * Returns the bundle text, or the key wrapped in braces, such as {TP_RFP_SCHP}, when the key is
   * missing or not a string.
   */
  protected static String ResourceString(String key)
  {
    try
    {
      return getResources().getString(key);
    }
    catch (MissingResourceException mre)
    {
      log.error("Key='" + key + "' is missing in resource bundle!");
    }
    catch (ClassCastException cce)
    {
      log.error("Key='' cannot be casted to String!", cce);
    }
    return "{" + key + "}";
  }

  /**
   * Project and start page are stored before initGUI, because the gotoPage call inside initGUI
   * reads the project.
   */
  private ObjectCanvasFrameAWT(DeviceProjectFactoryIface _project, int startPage)
  {
    this.project = _project;
    this.startupPageIndex = startPage;
    // AWT only allows decoration to change before the frame becomes displayable, so this must come
    // before pack in initGUI.
    setUndecorated(UNDECORATED);
    
    if (_project instanceof DeviceProject)
    {
      try
      {
        ((DeviceProject)_project).getUIFactory().registerCanvasControlHandler(this);
      }
      catch (Throwable th)
      {
        log.debug("Error stopping ", th);
      }
    }

    this.initGUI(startPage);
    
    // Close, activate and deactivate handlers all read objectCanvas, which initGUI set before this
    // listener was added.
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        try
        {
          // On close, the objects are hidden, then the MainFrame services are stopped, then
          // delInstance hides the objects again and disposes the frame.
          LinkedList objects = objectCanvas.getObjects();
          for (int i = 0; i < objects.size(); i++)
          {
            Object o = objects.get(i);
            if (o instanceof BasicRectangleCanvasObject)
            {
              ((BasicRectangleCanvasObject) o).onHide();
            }
          }
        }
        catch (Throwable th)
        {
          log.debug("Error stopping " + th.getMessage(), th);
        }
        MainFrame.stopGracefully();
        MainFrame.stopShellServer();
        ObjectCanvasFrameAWT.delInstance();
      }

      // Activation lets the UI tool set the cursor and start its screen saver check; deactivation
      // undoes this. Errors are ignored.
      public void windowActivated(WindowEvent e)
      {
        try
        {
          UITool uiTool = objectCanvas.getUITool();
          if (uiTool != null)
          {
            uiTool.onShow();
          }
        }
        catch (Throwable dummy)
        {
        }
      }

      public void windowDeactivated(WindowEvent e)
      {
        try
        {
          UITool uiTool = objectCanvas.getUITool();
          if (uiTool != null)
          {
            uiTool.onHide();
          }
        }
        catch (Throwable dummy)
        {
        }
      }
    });
  }

  /**
   * The canvas and its UI tool must exist before gotoPage, which fills the canvas; the project
   * size is applied next, then pack fits the frame to the canvas.
   */
  private void initGUI(int startPage)
  {
    log.info("Init");

    this.objectCanvas = new ObjectCanvasAWT();
    this.objectCanvas.setUITool(new RunUIToolAWT(this.objectCanvas));

    this.gotoPage(startPage);

    if (this.project != null) {
      try
      {
        this.setSize(this.project.getWidth(), this.project.getHeight());
      }
      catch (RemoteException e)
      {
        log.error("Error setting page size!", e);
      }
    }
    
    this.add(this.objectCanvas);
    
    pack(); // forces the window to be resized for the plugged in children
  }

  /**
   * Null when the project is only a DeviceProjectFactoryIface, so callers must check.
   */
  public DeviceProject getProject()
  {
    if (project instanceof DeviceProject)
    {
      return (DeviceProject) project;
    }
    else
    {
      return null;
    }
  }

  public int getStartupPageIndex()
  {
    return startupPageIndex;
  }

  /**
   * Invalid indices (below 0, or from getPagesCount() on) are ignored silently.
   */
  public void gotoPage(int index)
  {
    // Only a DeviceProject has pages; for any other factory the call does nothing.
    if (project instanceof DeviceProject)
    {
      if (index < 0 || index >= ((DeviceProject) project).getPagesCount())
      {
        return; //not valid index
      }
      
      // Choosing the current page again only shows the canvas and frame, without reloading.
      if (index == currentPageIndex)
      {
        objectCanvas.setVisible(true);
        setVisible(true);
        return; //already on this page!
      }
      
      // The index is recorded before loading, so a failed load still counts as current and a
      // repeat call does not retry it.
      currentPageIndex = index;
      
      log.info("Reload Canvas with page=" + index);
      // Repainting is paused while the canvas content is replaced; the exception is caught below,
      // so repainting is turned back on even if loading fails.
      setIgnoreRepaint(true);
      objectCanvas.setIgnoreRepaint(true);
      try
      {
        this.setTitle("TP Viewer showing " + ((DeviceProject) project).getPageName(index));

        objectCanvas.setFileName(((DeviceProject) project).getPageName(index));
        objectCanvas.setSerializable(
          ((DeviceProject) project).getPage(index),
          ((DeviceProject) project).getUIFactory(),
          (DeviceProject) project,
          null);
        this.showOnlyTempControlPoint();
      }
      catch (Exception e)
      {
        log.error("Error reloading page " + ((DeviceProject) project).getPageName(index), e);
      }
      setIgnoreRepaint(false);
      objectCanvas.setIgnoreRepaint(false);
      objectCanvas.setVisible(true);
      
      // notify the controller with the page name stripped of its path
      try
      {
        // The path is stripped, so "pages/main.xml" becomes "main.xml" and "dir\p.xml" becomes
        // "p.xml"; a name with no separator is passed on unchanged.
        String pageName = ((DeviceProject)project).getPageName(index);
        int    idx      = pageName.lastIndexOf('/');
        if (idx < 0  ) idx = pageName.lastIndexOf('\\');
        if (idx > 0  ) pageName = pageName.substring(idx + 1);
        ((DeviceProject) project).getUIFactory().onCanvasPageFlip(pageName);
      } catch (Throwable th)
      {
        log.error("Error notifying controller about page flip! "+th.getMessage(), th);
      }
    }
  }

  public void gotoPage(String page)
  {
    log.info("Goto Page "+page);
    if (project instanceof DeviceProject)
    {
      // A negative index means the name is not one of the project's pages.
      int index = ((DeviceProject) project).getPageIndex(page);
      if (index >= 0)
      {
        gotoPage(index);
      }
      else // we have Setup or Scheduler page which is not part of the project
      {
        if (!this.UNDECORATED)
        {
          try
          {
            new WarningDialog(
                new java.awt.Font("Arial", Font.PLAIN, 16),
                this,
                "WARNING!",
                "Can not show the scheduler and the setup page in Run-mode!");
          }
          catch (ModalDialogShownException ex)
          {
          }
        }
        else
        {
          // Matches the localized schedule page name, ignoring case. This frame is only hidden,
          // not destroyed, and ScheduleFrame receives the current page index.
          if (ResourceString("TP_RFP_SCHP").equalsIgnoreCase(page)) 
          {
            log.debug("Switching to cheduler!");
            ScheduleFrame instance;
            
            instance = ScheduleFrame.getInstance(project);
            instance.setProject(project);
            instance.reset(this.currentPageIndex);
            instance.setVisible(true);
            setVisible(false);
          }          
          else //open setup page
          { 
            // The return page is read from currentPageIndex before delInstance destroys this
            // frame.
            MainFrame mf;
  
            mf = MainFrame.getInstance((DeviceProject)this.project);
            mf.setBackToPage(this.currentPageIndex);
            delInstance();
            mf.setVisible(true);
          }
        }
      }
    }
  }
  
  public int getCurrentPageIndex()
  {
    return currentPageIndex;
  }

  /**
   * With no page loaded, -1 is passed to getPageName as it is.
   */
  public String getCurrentPageName()
  {
    if (project instanceof DeviceProject)
    {
      return ((DeviceProject) project).getPageName(getCurrentPageIndex());
    }
    return null;
  }
  
  /**
   * Returns false unless the frame is showing and active and the name resolves to a project page.
   * The switch runs later on the AWT event thread, so true only means it was queued.
   */
  public boolean switchToPage(String page)
  {
    if (!isShowing())
    {
      return false;
    }
    if (!isActive())
    {
      return false;
    }
    
    if (project instanceof DeviceProject)
    {
      // Declared final so the anonymous Runnable can capture it.
      final int index = ((DeviceProject)project).getPageIndex(page);
      if (index >= 0)
      {
        EventQueue.invokeLater(new Runnable()
        {
          public void run()
          {
            gotoPage(index);
          }
        });
        return true;
      }
    }
    return false;
  }
  
  /**
   * If the argument count is wrong, only a message is printed, and with no arguments the JVM then
   * exits.
   */
  public static void main(String[] args)
  {
    if (args.length != 1)
    {
      System.err.println("Please start the viewer with one parameters the path to the zipped project");
      if (args.length == 0) System.exit(-1);
    }
    
    // Start parsing the zipped DeviceProject 
    DeviceProject project = MainFrame.startGracefully(args[0]);
    if (project == null)
    {
      System.err.println("Cannot load the Project! arg[0]='" + args[0] + "'!");
      System.exit(-1);
    }
    
    // Bypasses newInstance, so no earlier frame is torn down. When the project has pages, the
    // constructor already loads page 0, and reset(0) then only shows the frame.
    instance = new ObjectCanvasFrameAWT(project, 0);
    instance.reset(0);
    instance.setVisible(true);
  }

  /**
   * Replaces the project without reloading the page or registering the handler again; only the
   * frame size follows the new project.
   */
  public void setProject(DeviceProject project)
  {
    this.project = project;
    if (project != null)
    {
      this.setSize(project.getWidth(), project.getHeight());
    }
  }
  
  public void reset(int goToPage)
  {
    gotoPage(goToPage);
  }

  /**
   * The same canvas is reused for every page.
   */
  public ObjectCanvasAWT getCurrentPage()
  {
    return this.objectCanvas;
  }

  /*
    hides the change points of all objects; only the handle of vertical or horizontal bars stays visible
  */
  public void showOnlyTempControlPoint()
  {
    LinkedList list = this.objectCanvas.getObjects();
    CanvasElement canvasElement;

    for (int i = 0; i < list.size(); i++)
    {
      // Each list entry is cast to CanvasElement, so any other type in the list throws here.
      canvasElement = (CanvasElement)list.get(i);
      if (canvasElement instanceof BasicRectangleCanvasObject)
      {
        ((BasicRectangleCanvasObject)canvasElement).showChangepoints(false);

        // The bar handle is shown again only after showChangepoints(false) has hidden all the
        // points, so this order must stay.
        if (canvasElement instanceof BarVerticalCanvasObject)
        {
          ((BarVerticalCanvasObject)canvasElement).getHandleCtrlPoint().setVisible(true);
        }
        else if (canvasElement instanceof BarHorizontalCanvasObject)
        {
          ((BarHorizontalCanvasObject)canvasElement).getHandleCtrlPoint().setVisible(true);
        }
      }
    }
  }
  
}
