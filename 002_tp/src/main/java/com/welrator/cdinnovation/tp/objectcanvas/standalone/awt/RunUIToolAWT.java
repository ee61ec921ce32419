package com.welrator.cdinnovation.tp.objectcanvas.standalone.awt;

import com.welrator.cdinnovation.tp.buttons.PageFlipButton;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.Changeable;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.tool.UITool;
import com.welrator.cdinnovation.tp.timer.TpTimer;
import com.welrator.eib.ctrl.EibTimer;
import com.welrator.eib.ctrl.EibTimerTask;
import com.welrator.embed.gui.Setup;
import com.welrator.embed.gui.SetupIface;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;

/**
 * RunUIToolAWT - UI tool for handling TP-Viewer input
 */
public class RunUIToolAWT
  implements UITool
{
  /**
   * Handles mouse and key input for a running page. It also holds the screen saver state and the
   * gesture that opens the setup page.
   */
  protected static final Logger log = Logger.getLogger(RunUIToolAWT.class);

  /**
   * Volatile because ScreenSaverCheckTask runs on the timer thread while events arrive on the AWT
   * thread.
   */
  protected volatile CanvasElement pressedElement;
  /**
   * references the element currently being changed
   */
  protected volatile Changeable changeableElement;
  protected int pressedX;
  protected int pressedY;
  protected ObjectCanvasAWT oc;
  
  protected long lastDragTime = 0L;
  protected boolean disableCursor = false;
  
  public RunUIToolAWT(ObjectCanvasAWT oc)
  {
    this.oc = oc;
  }

  /**
   * forwards the drag position to the element being changed, at most once per 100ms
   * @param e
   */
  public void mouseDragged(MouseEvent e)
  {
    // checkUiEvent is called first so that the event that wakes the screen saver is dropped.
    if (!checkUiEvent()) return;
    
    // This overwrites the time just set by checkUiEvent with the current time.
    lastUiEventTime = System.currentTimeMillis();
    
    Changeable changeable = this.changeableElement;

    if (changeable != null)
    {
      //allow logic to process only once per 100ms!
      long time = System.currentTimeMillis();
      // Drag updates are limited to one per 100 ms; clearState resets lastDragTime to 0, so the
      // first drag after a press always goes through.
      if (time - this.lastDragTime > 100L)
      {
        this.lastDragTime = time;
        if (changeable instanceof BasicRectangleCanvasObject)
        {
          // checkPassword must return exactly PASSWORD_OK to proceed; any other value drops the drag.
          int passwordCheck = ((BasicRectangleCanvasObject)changeable).checkPassword();
          
          if (passwordCheck == BasicRectangleCanvasObject.PASSWORD_OK) // password check passed
          {
            changeable.barMoved(e.getX(), e.getY());
          }
        }
        else
        {
          changeable.barMoved(e.getX(), e.getY());
        }
      }
    }
  }

  public void mouseMoved(MouseEvent e)
  {
  }

  /**
   * presses the changeable element or the element at the pressed position;
   * a page flip button switches to its target page
   * @param e
   */
  public void mousePressed(MouseEvent e)
  {
    if (!checkUiEvent()) return;
    
    if (e.getButton() == MouseEvent.BUTTON1)
    {
      // On a press backdoorCheck always returns false, so this branch never returns.
      if (backdoorCheck(true, e.getX(), e.getY()))
      {
        return;
      }

      // Changeable elements such as bars take priority over plain elements at the same point.
      Changeable celement = this.oc.getChangeableAt(e.getX(), e.getY());
      
      if (celement != null)
      {
        // The element is stored even when the password check fails, and later drags check the
        // password again.
        this.changeableElement = celement;
        if (celement instanceof BasicRectangleCanvasObject)
        {
          int passwordCheck = ((BasicRectangleCanvasObject)celement).checkPassword();
          
          if (passwordCheck == BasicRectangleCanvasObject.PASSWORD_OK) // password check passed
          {
            celement.barPressed(e.getX(), e.getY());
          }
        }
      }
      else
      {
        CanvasElement element = this.oc.findElementAt(e.getX(), e.getY());
        if (element != null)
        {
          if (element instanceof BasicRectangleCanvasObject)
          {
            int passwordCheck = ((BasicRectangleCanvasObject)element).checkPassword();
            
            if (passwordCheck == BasicRectangleCanvasObject.PASSWORD_OK) // password check passed
            {
              this.pressedElement = element;
              element.setSelected(true, false);
              this.pressedX = e.getX();
              this.pressedY = e.getY();
              element.setPressed(true, e.getX(), e.getY());
              if (element instanceof PageFlipButton)
              {
                String page = null;
                if (((PageFlipButton)element).isEnabled())
                {
                  page = ((PageFlipButton)element).getFlipToPage();
                }
                // An empty or null target, or a disabled button, leaves the button pressed like
                // any other element.
                if ((page != null) && (page.length() != 0))
                {
                  element.setSelected(false, false);
                  element.setPressed(false, e.getX(), e.getY());
                  // State is cleared before the page switch, because the new page has different
                  // elements and the release must not reach the old one.
                  clearState();
                  ObjectCanvasFrameAWT.getInstance().gotoPage(page);
                }
              }
            }
          }
          else
          {
            this.pressedElement = element;
            element.setSelected(true, false);
            this.pressedX = e.getX();
            this.pressedY = e.getY();
            element.setPressed(true, e.getX(), e.getY());
          }
        }
      }
    }
  }

  /**
   * releases the pressed or changed element and checks the backdoor gesture
   * @param e
   */
  public void mouseReleased(MouseEvent e)
  {
    if (!checkUiEvent()) return;
    
    // A pressed element takes priority over a changeable one; only one of them is released.
    CanvasElement element = this.pressedElement;
    if (element != null)
    {
      // Reset the border of the element 
      element.setSelected(false, false);
      element.setPressed(false, this.pressedX, this.pressedY);
    }
    else
    {
      Changeable celement = this.changeableElement;
      if (celement != null)
      {
        if (changeableElement instanceof BasicRectangleCanvasObject)
        {
          this.changeableElement.barReleased(e.getX(), e.getY());
        }
      }
    }

    // State and cursor are reset on every release, including one with nothing pressed.
    clearState();

    // the release may complete the gesture that opens the setup page
    if (backdoorCheck(false, e.getX(), e.getY()))
    {
      return;
    }
  }

  public void keyTyped(KeyEvent keyEvent)
  {
  }

  public void keyPressed(KeyEvent keyEvent)
  {
    checkUiEvent();
  }

  public void keyReleased(KeyEvent keyEvent)
  {
    checkUiEvent();
  }

  public void onShow()
  {
    inUse();
  }

  public void onHide()
  {
    outOfUse();
  }

  /**
   * invisible cursor
   */
  private static Cursor nullCursor = null;
  
  /**
   * The cursor is created once and shared, because nullCursor is static; a fully transparent 16x16
   * ARGB image gives an invisible cursor.
   */
  private synchronized Cursor getNullCursor()
  {
    if (nullCursor == null)
    {
      java.awt.image.BufferedImage cursorImg = new
          java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB);
      nullCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImg, new Point(0, 0), "nullCursor");
    }
    return nullCursor;
  }
  
  /**
   * set the cursor according to the setup
   * start timer for screen saver
   */
  public void inUse()
  {
    // Set correct "mouse" cursor
    if (ObjectCanvasFrameAWT.UNDECORATED)
    {
      SetupIface setup = Setup.getInstance();
      // the cursor is hidden if MOUSE_CURSOR is 0
      try
      {
        // The default of 1 shows the cursor; a RemoteException keeps the previous value of
        // disableCursor.
        disableCursor = (setup.getInteger("MOUSE_CURSOR", 1) == 0);
      }
      catch (RemoteException dummye) {}
      if (disableCursor)
      {
        oc.setCursor(getNullCursor());
      }
      else
      {
        oc.setCursor(Cursor.getDefaultCursor());
      }
    }
    else
    {
      oc.setCursor(Cursor.getDefaultCursor());
    }

    // Start screen saver check task if not yet!
    if (screenSaverTask == null)
    {
      log.info("Start Screen Saver Check Task!");
      // update last-ui-event timer before start check task
      lastUiEventTime = System.currentTimeMillis();
      
      screenSaverTask = new RunUIToolAWT.ScreenSaverCheckTask();
      // The first check runs after 10 s and then every 10 s, so a timeout can fire up to 10 s
      // late.
      getTimer().schedule(screenSaverTask, 10000L, 10000L);
    }
  }

  /**
   * restore the default cursor
   * cancel checkup timer
   */
  public void outOfUse()
  {   
    oc.setCursor(Cursor.getDefaultCursor());
    
    // stop screen saver check task
    if (screenSaverTask != null)
    {
      // The task is cancelled only here; if the window is never deactivated, the task keeps
      // running after the frame is disposed.
      screenSaverTask.cancel();
      screenSaverTask = null;
      log.info("Stop Screen Saver Check Task!");
    }
  }

  protected void clearState()
  {
    this.pressedElement = null;
    this.changeableElement = null;

    this.pressedX = this.pressedY = 0;
    
    this.lastDragTime = 0L;

    if (this.oc != null)
    {
      // Set correct "mouse" cursor
      if (ObjectCanvasFrameAWT.UNDECORATED)
      {
        if (disableCursor)
        {
          oc.setCursor(getNullCursor());
        }
        else
        {
          oc.setCursor(Cursor.getDefaultCursor());
        }
      }
      else
      {
        oc.setCursor(Cursor.getDefaultCursor());
      }
    }
  }

  // ************************************************************************************************
  // Screen Saver feature implementation
  // ************************************************************************************************

  /**
   * Time of the last user interaction with the UI (in milliseconds).
   */
  protected static long lastUiEventTime = 0; 
  
  /**
   * Time of inactivity (in milliseconds) after which the screen saver becomes active.
   */
  protected static long screenSaverTimeoutMs = 0; 
  
  /**
   * Task which is scheduled to check activity and detect screen saver become active
   */
  protected static EibTimerTask screenSaverTask = null;
  

  /**
   * Method must be called from every UI event and also on the first reactivation of the TP after SS went active
   * 
   * @return TRUE - if this UI event must be processed further
   *         FALSE - if this UI event must be skipped because it only reactivates the TP after SS interruption
   */
  protected boolean checkUiEvent()
  {
    // Every call records the event time, whether the event is processed or dropped.
    long now = System.currentTimeMillis();
    
    // check only if a last UI event time and a screen saver timeout are set
    if ((lastUiEventTime != 0) && (screenSaverTimeoutMs != 0))
    {
      // Calculate delta to the last UI-Event
      long delta = Math.abs(now - lastUiEventTime);
      lastUiEventTime = now;
      
      // if SS was active and user clicked on the TP with mouse or pressed a key in the Simulator window
      if (delta > screenSaverTimeoutMs)
      {
        // processing should be seized!
        log.debug("Skip This Event! This UI Event Unblocks ScreenSaver and must be skipped!");
        return false;
      }
      else
      {
        // we have recent UI Event and can continue processing
        return true;
      }
    }
    else
    {
      // SS timeout is not set / switched off, but we must update last UI event time
      lastUiEventTime = now;
      return true;
    }
  }
  
  private static class ScreenSaverCheckTask extends EibTimerTask
  {
    /**
     * Reloads the setup values on every run, so timeout changes take effect within about 10 s. A
     * RemoteException leaves the screen saver off.
     */
    public void run()
    {
      long now;
      SetupIface setup = Setup.getInstance();
      int screenSaverTimeout = -1;
      int gotostartup = 0;

      // get the setup values or use a default setting 
      try
      {
        screenSaverTimeout = setup.getInteger("SSAVER_TIMEOUT", -1);
        gotostartup = setup.getInteger("SSAVER_GOTOSTARTUP", 0);
      }
      catch (RemoteException dummye)
      {
      }

      // no valid timeout means the screen saver is switched off
      if (screenSaverTimeout <= 0)
      {
        screenSaverTimeoutMs = 0;
      }
      else
      {
        screenSaverTimeoutMs = 1000L * screenSaverTimeout;
      }

      now = System.currentTimeMillis();

      // we set now to the first time we are in the check for the screen saver 
      if (lastUiEventTime == 0)
      {
        lastUiEventTime = now;
        return;
      }

      // only if the goto startup option is not switched off
      if (gotostartup <= 0)
      {
        // SSAVER_GOTOSTARTUP: 0 or less is off, 1 reuses the screen saver timeout, and N > 1 means
        // N seconds, e.g. 120 means 120000 ms.
        return;
      }

      // calculate the timeout for going to the startup page
      long timeout = 0;
      if (gotostartup == 1) // value one is just the screen saver timeout
      {
        timeout = screenSaverTimeoutMs;
      }
      else
      if (gotostartup > 1) // a greater value is the timeout in seconds
      {
        timeout = 1000L * gotostartup;
      }

      // if the calculated timeout is not positive, do nothing, TP wont show the startup screen
      if (timeout <= 0)
      {
        return;
      }

      // get the timeframe since the last UI event
      long delta = Math.abs(now - lastUiEventTime);

      // if the timeframe between us and the last UI event is higher as specified
      if (delta > timeout)
      {
        // Go to the start page
        
        ObjectCanvasFrameAWT inst = ObjectCanvasFrameAWT.getInstance();
        if (inst != null)
        {
          // Checking the page first avoids a call to gotoPage every 10 s once the startup page is
          // already showing.
          if (inst.getStartupPageIndex() == inst.getCurrentPageIndex())
          {
            log.debug("Screen Saver is active! We are already on the startup page of the project!");
          }
          else
          {
            log.debug("Screen Saver is active! Go to startup page of the project!");
            // gotoPage runs on the timer thread, not on the AWT event thread.
            inst.gotoPage(inst.getStartupPageIndex());
          }
        }
        else
        {
          log.warn("Screen Saver becomes active, but we cannot get instance of ObjectCanvas to switch to startup page!");
        }
      }
    }
  }
  protected static EibTimer getTimer()
  {
    return TpTimer.getTimer();
  }

  /**
   * opens the setup page after 4 releases alternating between corners of the canvas within 5 seconds
   * @param press
   * @param x
   * @param y
   */
  protected long bdCheckBegin = 0L;
  protected int bdCount = 0;
  protected boolean bdPrevMinX = false;
  protected boolean bdPrevMinY = false;
  private static final int BD_HYSTERESIS = 50;
  
  /**
   * Only releases count. A release at x or y within 50 px of an edge picks a corner; a release
   * outside a corner band resets the count to 0.
   */
  private boolean backdoorCheck(boolean press, int x, int y)
  {
    if (press)
    {
      return false;
    }
    ObjectCanvasAWT c = this.oc;
    if (c == null)
    {
      return false;
    }
    boolean minX, minY;
    if (x >= 0 && x <= BD_HYSTERESIS)
    {
      minX = true;
    }
    else if (x >= c.getWidth() - BD_HYSTERESIS && x < c.getWidth())
    {
      minX = false;
    }
    else
    {
      this.bdCount = 0;
      return false;
    }
    if (y >= 0 && y <= BD_HYSTERESIS)
    {
      minY = true;
    }
    else if (y >= c.getHeight() - BD_HYSTERESIS && y < c.getHeight())
    {
      minY = false;
    }
    else
    {
      this.bdCount = 0;
      return false;
    }
    long now = System.currentTimeMillis();

    // The first corner release starts a 5 s window and counts as 1.
    if (this.bdCount == 0)
    {
      this.bdCheckBegin = now;
      this.bdCount = 1;
      this.bdPrevMinX = minX;
      this.bdPrevMinY = minY;
      return false;
    }

    // if time is over, we start the time frame and counter from scratch
    if (now - this.bdCheckBegin > 5000L)
    {
      this.bdCheckBegin = now;
      this.bdCount = 1;
      this.bdPrevMinX = minX;
      this.bdPrevMinY = minY;
      return false;
    }
    // A repeated release on the same corner is ignored but does not reset the count.
    if (this.bdPrevMinX == minX && this.bdPrevMinY == minY)
    {
      // a release on the same corner again does not count
      return false;
    }
    this.bdCount++;
    this.bdPrevMinX = minX;
    this.bdPrevMinY = minY;

    // For example: top-left, bottom-right, top-left, bottom-right within 5 s opens the setup page;
    // the count is reset before the page switch.
    if (this.bdCount == 4) // 4th release on alternating corners within 5 seconds
    {
      this.bdCount = 0;
      ObjectCanvasFrameAWT.getInstance().gotoPage("Setup");

      return true;
    }
    return false;
  }
}
