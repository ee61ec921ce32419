/*
 * Shows a date as button text and lets the user change it through a dialog, or keeps it current
 * with a periodic timer. The date lives in a Calendar field and is rendered with one of four
 * shared SimpleDateFormat patterns, picked by formatDate; setDate stores a date and refreshes the
 * text. onShow and setPressed schedule a DateTimerTask through createTimerTask, which cancels the
 * previous task first, and onHide cancels it. While running, the task reads controller time from
 * getDateForDisplay, whose clock offset and time zone are static and refreshed about once a minute
 * for all instances.
 */
package com.welrator.cdinnovation.tp.buttons;

import com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementReflectionProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.PropertyGroups;
import com.welrator.cdinnovation.tp.installer.netbeans.property.TagIntegerProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.object.ImageButtonCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.Utils;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.awt.ObjectCanvasFrameAWT;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.ModalDialogShownException;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.SetTimeAndDateDialog;
import com.welrator.cdinnovation.tp.sound.TpSound;
import com.welrator.eib.ObjId;
import com.welrator.eib.ctrl.EibTimerTask;
import com.welrator.eib.ui.ButDate;
import com.welrator.eib.ui.HndDate;
import com.welrator.eib.ui.UIComponent;
import com.welrator.eib.ui.UIFactoryIface;

import java.awt.Font;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateButton extends ImageButtonCanvasObject implements HndDate {
    /**
     * Format indices into DF, in the same order as the labels of the "Date Format" property, so a
     * chosen label's position is the stored formatDate.
     */
    protected static final transient int FD_DDMMYYYY = 0,
            FD_MMDDYYYY = 1, FD_DDMMYY = 2, FD_MMDDYY = 3;
    
    /**
     * These formatters are static and shared by every instance; each use sets the time zone just
     * before formatting, because another button may have changed it.
     */
    private static final transient SimpleDateFormat DF_DDMMYYYY = 
            new SimpleDateFormat("dd.MM.yyyy"),
            DF_MMDDYYYY = 
                    new SimpleDateFormat("MM.dd.yyyy"),
            DF_DDMMYY =
                    new SimpleDateFormat("dd.MM.yy"),
            DF_MMDDYY =
                    new SimpleDateFormat("MM.dd.yy");
    
    private static final transient SimpleDateFormat[] DF =
    new SimpleDateFormat[] { DF_DDMMYYYY, DF_MMDDYYYY, DF_DDMMYY, DF_MMDDYY };
            
    /**
     * Time of the last press in milliseconds, read on release to measure how long the button was
     * held.
     */
    protected transient long lastPressed;
    
    protected Calendar date;
    /**
     * When true, the displayed date follows controller time through the timer task instead of
     * staying fixed.
     */
    protected boolean running = true;
    /**
     * Index into DF; values outside 0..3 are tolerated and rendered as dd.MM.yyyy by getFormatter.
     */
    protected int formatDate=0;
    /**
     * The task currently scheduled for this button; kept so it can be cancelled before a new one
     * starts or when the button is hidden.
     */
    private transient DateTimerTask updateTimerTask = null;
    
    public DateButton(String text, int x, int y, int width, int height, UIFactoryIface factory, ObjId peerID) {
        // State 0 is set and the text is filled right away, so a new button shows today's date
        // before any peer update arrives.
        super(text, x, y, width, height, 1, factory, peerID, true, true, false, false, G2DUtil.TYPE_DATE_BUTTON);
        date = Calendar.getInstance();
        setCurrentState(0);
        SimpleDateFormat formatter = getFormatter();
        formatter.setTimeZone(date.getTimeZone());
        setButtonTextAll(formatter.format(date.getTime()));
    }
    
    public Calendar getDate() {
        return date;
    }
 
    public int getDateFormat() {
        return formatDate;
    }      
    
    /**
     * Falls back to index 0 for any out-of-range format, e.g. formatDate 7 renders as dd.MM.yyyy
     * instead of throwing.
     */
    private SimpleDateFormat getFormatter() {
        int index = formatDate;
        if (index < 0 || index >= DF.length) {
            index = 0;
        }
        return DF[index];
    }
    
    
    public ArrayList getProperties() {
        // The list is built once and reused while it is non-empty.
        if(visualProps != null && visualProps.size() != 0)
            return visualProps;
        visualProps = new ArrayList();
        visualProps.addAll(super.getProperties());
        // remove CurrentState, InputType and ButtonText from property list, add InputType correctly after
	for(int i=0; i<visualProps.size(); i++) {
            CanvasElementProperty cp = (CanvasElementProperty) visualProps.get(i);
            if ("InputType".equals(cp.getMethod())) {
                visualProps.remove(cp);
                i=0;
            } else if ("CurrentState".equals(cp.getMethod())) {
                visualProps.remove(cp);
                i=0;
            } else if ("ButtonText".equals(cp.getMethod())) {
                visualProps.remove(cp);
                i=0;
            }
        }

        // The three labels map to inputType 0, 1 and 2, the values setPressed tests.
        NetbeansUtil.addToSet(visualProps, new TagIntegerProperty("i7",
                "Input Method",
                "Input Method",
                true,
                new String[] { "None", "Short Push", "Long Push" },
                "InputType", false, new Object[] { this }, (ObjectCanvas) canvas, PropertyGroups.GLOBAL));
        
        // "DateProperty" matches the getDateProperty and setDateProperty pair below, which always
        // use dd.MM.yyyy whatever display format is chosen.
        NetbeansUtil.addToSet(visualProps,
                new CanvasElementReflectionProperty("d1",
                String.class,
                "Date",
                "Date (dd.MM.yyyy)",
                "DateProperty",
                true,
                false, new Object[] { this }, (ObjectCanvas) canvas, PropertyGroups.GLOBAL));

        NetbeansUtil.addToSet(visualProps,
                new CanvasElementReflectionProperty("d1r",
                Boolean.class,
                "Auto Running",
                "Check if the date button should update its date utomatically",
                "Running",
                true,
                false, new Object[] { this }, (ObjectCanvas) canvas, PropertyGroups.GLOBAL));
                
            NetbeansUtil.addToSet(visualProps, new TagIntegerProperty("idft",
                "Date Format",
                "Date Format",
                true,
                new String[] { "DD.MM.YYYY", "MM.DD.YYYY", "DD.MM.YY", "MM.DD.YY" },
                "DateFormat", false, new Object[] { this }, (ObjectCanvas) canvas, PropertyGroups.GLOBAL));                
        
        
        return visualProps;        
    }


    /** Creates an exact copy of this instance of DateButton */
    public Object clone(UIFactoryIface factory) {
            UIComponent comp = null;
            try {
                    // With no factory, or when the remote call fails, the copy gets a null peer
                    // id.
                    comp = (factory != null) ? factory.newUIComponent(ButDate.class) : null;
            } catch(RemoteException rex) {
                    log.error("Rmi Error: " + rex.getMessage(), rex);
            }

            ObjId peer_id = null;
            try {
                    peer_id = (comp != null) ? comp.getVirtualPeerId() : null;
            } catch(RemoteException rex) {
                    log.error("Rmi Error: " + rex.getMessage(), rex);
            }

            // The copy gets its date twice: setDate shares this calendar, then duplicateFields
            // replaces it with an independent calendar holding the same instant.
            DateButton result = new DateButton(text, x, y, width, height, factory, peer_id);

            result.setCanvas(canvas);
            result.setDate(date);
            result.setRunning(running ? Boolean.TRUE : Boolean.FALSE);
            duplicateFields(result);
            return result;
    }	
	
    /**
    * called by the peer object to update the date.
    * Or by the UI object if autoUpdate is set to true!
    */
    public void setDate(Calendar date) {
        // A null date is ignored, so the previous date and text stay; setDateFormat also relies on
        // this when no date is set.
        if (date == null) return;
        if (log.isDebugEnabled()) {
            log.debug("called by the peer object to update the date." +
                " or by the UI object if autoUpdate is set to true!");
        }
        // The caller's Calendar is stored as is, so later changes to it by the caller affect this
        // button.
        this.date = date;

        SimpleDateFormat formatter = getFormatter();
        formatter.setTimeZone(date.getTimeZone());
        setButtonTextAll(formatter.format(date.getTime()));
    }

    public void setDateFormat(int format) {
        // The text is re-rendered only when the format actually changes.
        boolean diff = (formatDate!=format);
        formatDate = format;
        if (diff) {
            setDate(date);
        }
    }    
    
    public void setRunning(Boolean value) {
	this.running = value.booleanValue();
    }

    /**
     * Copies this button's state into the argument, which clone passes as the new object. The date
     * is a fresh Calendar at the same instant, so the two buttons do not share one.
     */
    public void duplicateFields(BasicRectangleCanvasObject orig) {
        super.duplicateFields(orig);
        ((DateButton)orig).date = Calendar.getInstance();
        ((DateButton)orig).date.setTime(date.getTime());
        ((DateButton)orig).running = running;
        ((DateButton)orig).formatDate = formatDate;
    }

    public String getDateProperty() {
        DF_DDMMYYYY.setTimeZone(date.getTimeZone());
        return DF_DDMMYYYY.format(date.getTime());
    }
    
    public Class getPeerClass() {
        return ButDate.class;
    }
    
    public Boolean getRunning() {
        return running ? Boolean.TRUE : Boolean.FALSE;
    }
    
    /**
     * A string that does not parse as dd.MM.yyyy is silently ignored, and the current date is
     * kept.
     */
    public void setDateProperty(String dateProperty) {
        try {
            Date date = DF_DDMMYYYY.parse(dateProperty);
            if (this.date == null) {
                this.date = Calendar.getInstance();
            }
            this.date.setTime(date);
            
            // setDate refreshes the text; the peer then receives a clone, so it does not hold this
            // button's own calendar.
            setDate(this.date);
            if(uiComponent != null) {
                try {
                    ((ButDate)uiComponent).onDate(this, (Calendar)this.date.clone());
                } catch(RemoteException rex) {
                    log.error("Rmi Error: " + rex.getMessage(), rex);
                }
            }
        } catch(ParseException pex) {
        }
    }
    
    /**
     * InputType==None means that system does nothing,
     * shortpush and longpush means that we need change date
     */
    public void setPressed(boolean pressed, int x, int y) {
        System.out.println("Input Type="+inputType);
        // Input type 0 returns before super.setPressed, so press and release are not passed on at
        // all.
        if (inputType==0)
            return;
        if(pressed) {
            TpSound.play(TpSound.SND_PRESS);
            if(log.isDebugEnabled()) {
                if(factory == null) {
                    log.error("DateButton factory is NULL!!!!");
                } else {
                    log.debug("onPress: factory_class " + factory.getClass()
                        + " peerID_class " + uiComponent
                        + " ui_class " + this.getClass()
                        + " peer_id " + peerID);
                }
            }
            lastPressed = System.currentTimeMillis();
        } else {
            if(log.isDebugEnabled()) {
                if(factory == null) {
                    log.error("DateButton factory is NULL!!!!");
                } else {
                    log.debug("onRelease: factory_class " + factory.getClass()
                        + " peerID_class " + uiComponent
                        + " ui_class " + this.getClass()
                        + " peer_id " + peerID);
                }
            }

            long mLsec = System.currentTimeMillis() - lastPressed;
            // Short push opens the dialog on any release; long push needs the hold to exceed the
            // delay in seconds, e.g. a delay of 2 needs more than 2000 ms, otherwise only the
            // release sound plays.
            if ((inputType==2 && mLsec > getLongPushDelay() * 1000.0) || (inputType==1)) {
                TpSound.play(TpSound.SND_LONG_PUSH);
                try {
                    SetTimeAndDateDialog sd = new SetTimeAndDateDialog(
                    	new java.awt.Font("Arial", java.awt.Font.PLAIN, 12),
                        Utils.getTopLevelParent(getCanvas().getParent()),
                        "Set Date",
                        "Date(dd.mm.yyy)",	true, false, false, date.getTime());
		                                                
                    if (sd.okPressed()) {
                        // Year, month and day of month are taken from the dialog; the time
                        // comes from the current local clock.
                        Calendar newdate = Calendar.getInstance();
                        Calendar selectedDate = Calendar.getInstance();
                        selectedDate.setTime(sd.getSelectedDate());
                        newdate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH),
                                selectedDate.get(Calendar.DATE));

                        // The peer is notified whether or not the date is shown locally; with
                        // autoUpdate off, the text changes only when the peer calls setDate back.
                        if(uiComponent != null) {
                            try {
                                ((ButDate)uiComponent).onDate(this, newdate);
                            } catch(RemoteException rex) {
                                log.error("Rmi Error: " + rex.getMessage(), rex);
                            }
                        }

                        if(autoUpdate) {
                            setDate(newdate);
                        }
                        
                        // Restarting the task with zero delay makes a running button check the
                        // controller date at once, then every 10 s.
                        if (running) {
                            if (updateTimerTask!=null) {
                                updateTimerTask.cancel();
                            }
                            if(log.isDebugEnabled()) {
                                log.debug("Re-scheduling Date Button Timer Task...");
                            }
                            ObjectCanvasFrameAWT.getTimer().schedule(createTimerTask(), 0, 10000);        
                        }
                    }
                    if(log.isDebugEnabled()) log.debug("SetTimeAndDateDialog have just set the date on DateButton Selected Date="+sd.getSelectedDate());
                } catch(ModalDialogShownException mde) {
                }
            } else {
                TpSound.play(TpSound.SND_RELEASE);
            }
        }
        // Reached for both press and release whenever the input type is not 0.
        super.setPressed(pressed, x, y);
    }
    
    /**
     * Use timer to update the date automatically
     */
    public void onShow() {
        super.onShow();
        // The old task is cancelled here and again in createTimerTask; the first update runs after
        // 500 ms, then every 5 s.
        if (running) {
            synchronized (this) {
                if (updateTimerTask != null) {
                    updateTimerTask.cancel();
                }
            }
            if(log.isDebugEnabled()) log.debug("Re-scheduling Time Button Timer Task...");
            ObjectCanvasFrameAWT.getTimer().schedule(createTimerTask(), 500, 5000);        
        }
    }
    
    public void onHide() {
        // Cancels under the same lock that createTimerTask uses, so a task created at the same
        // moment is not left running after the button is hidden.
        synchronized (this) {
            if (updateTimerTask != null) {
                updateTimerTask.cancel();
            }
        }
        super.onHide();
    }
    
    /**
     * Cancels any previous task and stores the new one, so repeated scheduling from onShow and
     * setPressed does not pile up timers that this field knows of.
     */
    public synchronized com.welrator.eib.ctrl.EibTimerTask createTimerTask() {
        if (updateTimerTask != null) {
            updateTimerTask.cancel();
            updateTimerTask = null;
        }
        if (log.isDebugEnabled()) {
            log.debug("Creating new Date Button Timer Task");
        }
        updateTimerTask = new DateTimerTask();
        return updateTimerTask;
    }

    /**
     * Controller clock state shared by all date buttons and guarded by sync, so one remote round
     * trip per minute serves every instance.
     */
    private static transient Object sync = new Object();
    private static transient long lastSyncTime = 0, syncDeltaTime = 0;
    private static transient TimeZone syncTimeZone = null;

    private Calendar getDateForDisplay() {
        // A stopped button shows its stored date; with no factory, the local clock is used.
        if (!running) {
            return date;
        }
        UIFactoryIface factory = this.factory;
        if (factory == null) {
            return Calendar.getInstance();
        }

        //sync time and time zone of the controller every 1 minute
        synchronized (sync) {
            long now = System.currentTimeMillis();
            // A resync is due when more than 60000 ms have passed since the last one; the first
            // call always syncs because lastSyncTime starts at 0.
            if (now - lastSyncTime > 60000) {
                long ctrlTime = 0; 
                try {
                    ctrlTime = factory.getControllerCurrentTimeMillis();
                } catch(RemoteException re) {
                    if (log.isDebugEnabled()) {
                        log.debug("Unable to sync time with controller! " + re.getMessage(), re);
                    }
                    // lastSyncTime is not updated on failure, so the next call tries the
                    // controller again.
                    return Calendar.getInstance();
                }
                // requestTime is minus the round-trip time, so subtracting half of it adds half
                // the trip: a 40 ms call moves ctrlTime forward by 20 ms.
                long requestTime = now - System.currentTimeMillis();
                ctrlTime -= requestTime / 2;
                // The stored offset is later added to the local clock, so the controller is asked
                // only on resync.
                syncDeltaTime = ctrlTime - now;
                lastSyncTime = now;
                try {
                    syncTimeZone = factory.getControllerCurrentTimeZone();
                } catch(RemoteException re) {
                    if (log.isDebugEnabled()) {
                        log.debug("Unable to sync TimeZone with controller! " + re.getMessage(), re);
                    }
                    // A failed time zone request leaves null, which falls back to the local
                    // default below.
                    syncTimeZone = null;
                }
                if (log.isDebugEnabled()) {
                    log.debug("Controller Time and TimeZone are synchronized!" +
                    " syncDeltaTime=" + syncDeltaTime +
                    " syncTimeZone=" + syncTimeZone);
                }
            }
            if (syncTimeZone == null) {
                syncTimeZone = TimeZone.getDefault();
            }
        }

        // The result uses the controller's time zone, so the day boundary follows the controller
        // and not this machine.
        Calendar c = Calendar.getInstance(syncTimeZone);
        c.setTimeInMillis(System.currentTimeMillis() + syncDeltaTime);
        return c;
    }
    
    private class DateTimerTask extends EibTimerTask {
        public void run() {
            Calendar time = getDateForDisplay();
            Calendar last = getDate();
            // Only a change of year or day of year triggers a redraw, so the 5 s or 10 s ticks
            // leave the button alone within one day.
            if (last != null && time.get(Calendar.DAY_OF_YEAR) == last.get(Calendar.DAY_OF_YEAR) && time.get(Calendar.YEAR) == last.get(Calendar.YEAR)) {
                return;
            }
            
            // setDate replaces the stored calendar with this one, so the next tick compares
            // against it.
            setDate(time);
            invalidate();
            repaint();
            last = time;
        }
    }
    
} //class
