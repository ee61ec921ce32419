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
import com.welrator.eib.ObjId;
import com.welrator.eib.ctrl.EibTimerTask;
import com.welrator.eib.ui.ButTime;
import com.welrator.eib.ui.HndTime;
import com.welrator.eib.ui.UIComponent;
import com.welrator.eib.ui.UIFactoryIface;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * UI Class to display a button showing the time as text and/or as an analog
 * clock. Clicking the button opens a dialog to set the time. The common name
 * of this kind of button is Time Button.
 */
public class TimeButton extends ImageButtonCanvasObject implements HndTime {
	// constants
	/** formatTime constant, show hour and minutes only. Default. */
	protected static final transient int FT_HHMM = 0;
	/** formatTime constant, show hour, minutes and seconds only. */
	protected static final transient int FT_HHMMSS = 1;

	/** formatHour constant, show 24-hour format. Default. */
	protected static final transient int FH_24H = 0;
	/** formatHour constant, show hour, minutes and AM/PM. */
	protected static final transient int FH_AMPM = 1;
	/** formatHour constant, show 12-hour format only. */
	protected static final transient int FH_12H = 2;

	// formats, time to display on the button
	private static final transient SimpleDateFormat DF_HHMM_24H = new SimpleDateFormat(
			"HH:mm");
	/**
	 * The formatters are static, so every TimeButton uses the same instances. Callers set the time
	 * zone right before formatting, because the previous caller may have left a different one.
	 */
	private static final transient SimpleDateFormat DF_HHMMSS_24H = new SimpleDateFormat(
			"HH:mm:ss");
	private static final transient SimpleDateFormat DF_HHMM_AMPM = new SimpleDateFormat(
			"h:mm a");
	private static final transient SimpleDateFormat DF_HHMMSS_AMPM = new SimpleDateFormat(
			"h:mm:ss a");
	private static final transient SimpleDateFormat DF_HHMM_12H = new SimpleDateFormat(
			"h:mm");
	private static final transient SimpleDateFormat DF_HHMMSS_12H = new SimpleDateFormat(
			"h:mm:ss");
	/**
	 * The order must match getFormatter(): all HH:MM variants first, then HH:MM:SS, each as 24H,
	 * AM/PM, 12H, the same order as the formatHour constants.
	 */
	private static final transient SimpleDateFormat[] DF = new SimpleDateFormat[] {
			DF_HHMM_24H, DF_HHMM_AMPM, DF_HHMM_12H, DF_HHMMSS_24H,
			DF_HHMMSS_AMPM, DF_HHMMSS_12H };

	/** Timer task that updates the time button every one second */
	private transient TimeTimerTask updateTimerTask;
	/** Time last time button been pressed, using System.currentTimeMillis() */
	protected transient long lastPressed;
	/** Time this time button have received from the controller */
	protected Calendar date;
	/** indicates if the button must be refreshed automatically */
	protected boolean running;
	/** indicates if the time is displayed as text on the button */
	protected boolean showTimeAsText;
	/** indicates if the clock must be shown on the button */
	protected boolean showClock;
	/** used to select which format time text should be displayed in */
	protected int formatTime;
	/** used to select which hour format should the time text be displayed in */
	protected int formatHour;

	/**
	 * calcRadialLine fills these with a two-point line, which drawPolyline then draws.
	 */
	private int[] m_x = new int[2], m_y = new int[2]; // Coordinates for drawing clock

	/**
	 * Creates Time Button, use setTime() method to set actual time
	 * 
	 */
	public TimeButton(final String s, // button string (text on the button)
			final int x, final int y, // coordinates of the button
			final int width, final int height, // dimensions of the button in
			// px.
			final UIFactoryIface f, // factory of the peer
			final ObjId peerID // ID of the virtual peer (from the controller
	// view)
	) {
		// One state, short push and long push both supported, not a toggle; TYPE_TIME_BUTTON is passed through
		// as the super constructor expects.
		super(s, x, y, width, height, 1, f,
				peerID, true, // supportON flag
				true, // supportOFF flag
				false, // isToggle
				false, // hasTwoStates
				G2DUtil.TYPE_TIME_BUTTON);
		running = true;
		showTimeAsText = true;
		showClock = true;
		formatTime = FT_HHMM;
		formatHour = FH_24H;
		// The button starts with local time, so the label is valid before the controller sends
		// anything.
		date = Calendar.getInstance();
		setCurrentState(0);
		setButtonTextAll(getFormatter().format(date.getTime()));
	}

	public Calendar getTime() {
		return date;
	}

	/**
	 * Overrides ImageButtonCanvasObject.getProperties()
	 */
	public ArrayList getProperties() {
		// The list is built once and cached; a null or empty list triggers a rebuild.
		if (visualProps == null || visualProps.size() == 0) {
			visualProps = new ArrayList();
			visualProps.addAll(super.getProperties());
			for (int i = 0; i < visualProps.size(); i++) {
				CanvasElementProperty canvasElementProperty = (CanvasElementProperty) visualProps
						.get(i);
				// disabling needless properties
				if ("InputType".equals(canvasElementProperty
						.getMethod())) {
					// Removing shifts later entries down, so the scan restarts instead of
					// continuing from the current index.
					visualProps.remove(canvasElementProperty);
					i = 0;
				} else if ("CurrentState".equals(canvasElementProperty
						.getMethod())) {
					visualProps.remove(canvasElementProperty);
					i = 0;
				} else if ("ButtonText".equals(canvasElementProperty
						.getMethod())) {
					visualProps.remove(canvasElementProperty);
					i = 0;
				}
			}

			// input method
			NetbeansUtil.addToSet(visualProps, new TagIntegerProperty(
					"i7", "Input Method", //$NON-NLS-1$ id, name, label
					"Input Method", //$NON-NLS-1$ description (tooltip)
					true, //$NON-NLS-1$ custom property flag
					new String[] { "None", "Short Push", "Long Push" }, //$NON-NLS-1$
					"InputType", //$NON-NLS-1$ setter method name
					false, new Object[] { this }, // array of objects which will
													// get
					// setter method common to all
					// the
					// objects
					(ObjectCanvas) this.canvas, PropertyGroups.GLOBAL) // canvas
			// where to display property editor
			);

			// date
			NetbeansUtil.addToSet(visualProps, new CanvasElementReflectionProperty(
					"d1", String.class, //$NON-NLS-1$ class (type) of the property
					// (double, int, Date, etc)
					"Time", //$NON-NLS-1$ name, label
					"Time (HH:mm:ss)", //$NON-NLS-1$ description (tooltip)
					"DateProperty", //$NON-NLS-1$ setter/getter method name
					true, //$NON-NLS-1$ custom property flag
					false, //$NON-NLS-1$ read-only flag
					new Object[] { this }, // array of objects which will get
					// setter method common to all the
					// objects
					(ObjectCanvas) this.canvas, PropertyGroups.GLOBAL) // canvas
			// where to display property editor
			);
			NetbeansUtil.addToSet(visualProps, new CanvasElementReflectionProperty(
					"d1r", Boolean.class, //$NON-NLS-1$ class (type) of the
					// property (double, int, Date, etc)
					"Auto Running", //$NON-NLS-1$ name, label
					"Check if the date button should update its date utomatically", //$NON-NLS-1$
					// description
					// (tooltip)
					"Running", //$NON-NLS-1$ setter/getter method name
					true, //$NON-NLS-1$ custom property flag
					false, //$NON-NLS-1$ read-only flag
					new Object[] { this }, // array of objects which will get
					// setter method common to all the
					// objects
					(ObjectCanvas) this.canvas, PropertyGroups.GLOBAL) // canvas
			// where to display property editor
			);
			NetbeansUtil.addToSet(visualProps, new CanvasElementReflectionProperty(
					"d1ShC", Boolean.class, //$NON-NLS-1$ class (type) of the
					// property (double, int, Date,
					// etc)
					"Analog Clock", //$NON-NLS-1$ name, label
					"Check if the analog clock should be displayed", //$NON-NLS-1$
					// description
					// (tooltip)
					"ShowClock", //$NON-NLS-1$ setter/getter method name
					true, //$NON-NLS-1$ custom property flag
					false, //$NON-NLS-1$ read-only flag
					new Object[] { this }, // array of objects which will get
					// setter method common to all the
					// objects
					(ObjectCanvas) this.canvas, PropertyGroups.GLOBAL) // canvas
			// where to display property editor
			);
			NetbeansUtil.addToSet(visualProps, new TagIntegerProperty(
					"itf", //$NON-NLS-1$ id
					"Time Format", //$NON-NLS-1$ name, label
					"Time Format", //$NON-NLS-1$ description (tooltip)
					true, //$NON-NLS-1$ custom property flag
					new String[] { "HH:MM", "HH:MM:SS" }, //$NON-NLS-1$ array of
					// options
					"TimeFormat", //$NON-NLS-1$ setter method name
					false, new Object[] { this }, // array of objects which will
													// get
					// setter method common to all
					// the
					// objects
					(ObjectCanvas) this.canvas, PropertyGroups.GLOBAL) // canvas
			// where to display property editor
			);
			NetbeansUtil.addToSet(visualProps, new TagIntegerProperty(
					"ihf", //$NON-NLS-1$ id
					"Hour Format", //$NON-NLS-1$ name, label
					"Hour Format", //$NON-NLS-1$ description (tooltip)
					true, //$NON-NLS-1$ custom property flag
					new String[] { "24H", "AM/PM", "12H" }, //$NON-NLS-1$ array of
					// options
					"HourFormat", //$NON-NLS-1$ setter method name
					false, new Object[] { this }, // array of objects which will
													// get
					// setter method common to all
					// the
					// objects
					(ObjectCanvas) this.canvas, PropertyGroups.GLOBAL) // canvas
			// where to display property editor
			);
		}
		return visualProps;
	}

	/**
	 * Overrides ImageButtonCanvasObject clone()
	 * 
	 */
	public Object clone(UIFactoryIface f) {
		// With no factory there is no peer, and the clone gets a null peer id.
		UIComponent ui = null;
		try {
			ui = (f == null) ? null : f.newUIComponent(ButTime.class);
		} catch (RemoteException e) {
			log.error("Rmi Error: " + e.getMessage(), e); //$NON-NLS-1$
		}

		ObjId peerId = null;
		try {
			peerId = (ui == null) ? null : ui.getVirtualPeerId();
		} catch (RemoteException e) {
			log.error("Rmi Error: " + e.getMessage(), e); //$NON-NLS-1$
		}

		TimeButton theClone = new TimeButton(text, x, y, width, height, f,
				peerId);
		theClone.setCanvas(canvas);
		// duplicateFields below replaces the clone's date with its own Calendar copy, so the clone
		// never shares this button's Calendar.
		theClone.setTime(date);
		theClone.setRunning(running ? Boolean.TRUE : Boolean.FALSE);
		theClone.setShowClock(showClock ? Boolean.TRUE : Boolean.FALSE);
		theClone.setShowTimeAsText(showTimeAsText ? Boolean.TRUE : Boolean.FALSE);
		duplicateFields(theClone);
		return theClone;
	}

	/**
	 * Set current time to display on the button
	 * 
	 * @param date
	 *            time
	 */
	public void setTime(Calendar date) {
		// A null time is ignored and the previous time and label stay.
		if (date == null) {
			return;
		}
		if (log.isDebugEnabled()) {
			log.debug("called by the peer object to update the time. " //$NON-NLS-1$
					+ "OR by the UI object if autoUpdate is set to true!"); //$NON-NLS-1$
		}

		this.date = date;
		SimpleDateFormat f = getFormatter();
		// The label uses the time zone of the given Calendar, for example the controller's zone
		// from getTimeForDisplay().
		f.setTimeZone(date.getTimeZone());
		setButtonTextAll(f.format(date.getTime()));
	}

	public void setRunning(Boolean start) {
		this.running = start;
	}

	public void setShowClock(Boolean show) {
		this.showClock = show;
	}

	public void setShowTimeAsText(Boolean showText) {
		this.showTimeAsText = showText;
	}

	public void setTimeFormat(int mode) {
		if (formatTime == mode) {
			return;
		}
		formatTime = mode;
		// Reformats the current time so the label switches to the new format at once.
		setTime(date);
	}

	public void setHourFormat(int mode) {
		if (formatHour == mode) {
			return;
		}
		formatHour = mode;
		setTime(date);
	}

	public void duplicateFields(BasicRectangleCanvasObject to) {
		super.duplicateFields(to);

		((TimeButton) to).date = Calendar.getInstance();
		((TimeButton) to).date.setTime(this.date.getTime());
		((TimeButton) to).running = this.running;
		((TimeButton) to).showClock = this.showClock;
		((TimeButton) to).showTimeAsText = this.showTimeAsText;
		((TimeButton) to).formatTime = this.formatTime;
		((TimeButton) to).formatHour = this.formatHour;
	}

	public String getDateProperty() {
		if (date == null) {
			return ""; //$NON-NLS-1$
		}
		// The property always uses HH:mm:ss in 24-hour form, whatever display format is chosen, so
		// it can be parsed back by setDateProperty.
		DF_HHMMSS_24H.setTimeZone(date.getTimeZone());
		return DF_HHMMSS_24H.format(date.getTime());
	}

	/**
	 * Gets the peer class associated with this canvas object class.
	 * 
	 * @return Class - the peer class
	 */
	public Class getPeerClass() {
		return ButTime.class;
	}

	public Boolean getRunning() {
		return this.running ? Boolean.TRUE : Boolean.FALSE;
	}

	public Boolean getShowClock() {
		return this.showClock ? Boolean.TRUE : Boolean.FALSE;
	}

	public Boolean getShowTimeAsText() {
		return this.showTimeAsText ? Boolean.TRUE : Boolean.FALSE;
	}

	public int getTimeFormat() {
		return this.formatTime;
	}

	public int getHourFormat() {
		return this.formatHour;
	}

	/**
	 * DF holds three hour formats per time format, so the index is formatTime * 3 + formatHour;
	 * for example HH:MM:SS (1) with AM/PM (1) gives 4, DF_HHMMSS_AMPM. Reordering DF breaks this
	 * mapping. An out-of-range mode falls back to DF[0], 24-hour HH:mm.
	 */
	private SimpleDateFormat getFormatter() {
		int idx = formatTime * 3 + formatHour;
		if (idx < 0 || idx >= DF.length) {
			return DF[0];
		}
		return DF[idx];
	}

	/**
	 * Paint implementation, paint this object (time button) and clock (if
	 * needed)
	 * 
	 * @see java.awt.Component#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g) {
		// Clipping to the button bounds keeps the clock hands and ticks inside the button.
		g.setClip(0, 0, width, height);
		super.paint(g);
		if (showClock) {
			g.setColor(getButtonFontColor());
			drawCardinals(g);
			drawHands(g);
		}
	}

	protected void drawCardinals(Graphics g) {
		double theta = 0;
		// Twelve hour ticks, one every PI/6 radians (30 degrees), each running from 8/9 of the
		// radius out to the full radius.
		for (; theta < 2 * Math.PI; theta += Math.PI / 6) {
			int innerRad = (int) (8.0 / 9 * getClockRadius());
			calcRadialLine(innerRad, getClockRadius(), theta);
			g.drawPolyline(m_x, m_y, 2);
		}
	}

	protected void calcRadialLine(final int startRadius, final int endRadius,
			double theta) {
		// Angle 0 means twelve o'clock: subtracting PI/2 turns the math zero (three o'clock)
		// upward, because screen y grows downward. The line is centred on the button centre.
		theta = theta - Math.PI / 2;
		m_x = new int[2];
		m_y = new int[2];
		m_x[0] = (int) (getWidth() / 2 + startRadius * Math.cos(theta));
		m_y[0] = (int) (getHeight() / 2 + startRadius * Math.sin(theta));
		m_x[1] = (int) (getWidth() / 2 + endRadius * Math.cos(theta));
		m_y[1] = (int) (getHeight() / 2 + endRadius * Math.sin(theta));
	}

	protected int getClockRadius() {
		// Uses 40% of the smaller side less a 5 px margin; for example a 105x85 button gives
		// min(100, 80) * 4 / 10 = 32 px.
		return Math.min(getClockWidth(), getClockHeight()) * 4 / 10;
	}

	protected int getClockWidth() {
		return getWidth() - 5;
	}

	protected int getClockHeight() {
		return getHeight() - 5;
	}

	protected void drawHands(final Graphics g) {
		Calendar cal = getTimeForDisplay();
		if (cal == null) {
			cal = Calendar.getInstance();
		}
		// Calendar.HOUR is 0-11, so h / 12 covers one turn per 12 hours. The minute term moves the
		// hour hand between hours: at 3:30 the angle is PI/2 + PI/12.
		double h = 2 * Math.PI * cal.get(Calendar.HOUR);
		double m = 2 * Math.PI * cal.get(Calendar.MINUTE);
		double s = 2 * Math.PI * cal.get(Calendar.SECOND);
		// The hour hand is 11/18 of the radius with a 3 px stroke. Minute and second hands are 7/9
		// of the radius with 2 px and 1 px strokes.
		int innerRad = (int) (11.0 / 18 * getClockRadius());
		calcRadialLine(0, innerRad, h / 12 + m / 720);
		if (g instanceof Graphics2D) {
			((Graphics2D) g).setStroke(new BasicStroke(3.0F));
		}
		g.drawPolyline(m_x, m_y, 2);
		innerRad = (int) (7.0 / 9 * getClockRadius());
		calcRadialLine(0, innerRad, m / 60 + s / 3600);
		if (g instanceof Graphics2D) {
			((Graphics2D) g).setStroke(new BasicStroke(2.0F));
		}
		g.drawPolyline(m_x, m_y, 2);
		calcRadialLine(0, innerRad, s / 60);
		if (g instanceof Graphics2D) {
			((Graphics2D) g).setStroke(new BasicStroke(1.0F));
		}
		g.drawPolyline(m_x, m_y, 2);
		// Draws an 8 px hub over the point where the hands meet.
		g.fillOval(getWidth() / 2 - 4, getHeight() / 2 - 4, 8, 8);
	}

	/**
	 * Set time. This will ALSO set date.
	 * 
	 * @param time
	 *            time in HH:mm:ss format
	 */
	public void setDateProperty(final String time) {
		try {
			// Parsing only HH:mm:ss also resets the calendar's date part to the date that the
			// parse result carries. A string that cannot be parsed leaves everything unchanged.
			Date inDate = DF_HHMMSS_24H.parse(time);
			if (this.date == null) {
				this.date = Calendar.getInstance();
			}
			this.date.setTime(inDate);
			setTime(this.date);

			// The peer gets a copy, so it never holds this button's Calendar.
			if (uiComponent != null) {
				try {
					((ButTime) uiComponent).onTime(this, (Calendar) this.date
							.clone());
				} catch (RemoteException e) {
					log.error("Rmi Error: " + e.getMessage(), e); //$NON-NLS-1$
				}
			}
		} catch (ParseException e) {
		}
	}

	/**
	 * Processing mouse event. If the input type is none (0), no action will be
	 * made. When pressed, the time button records the current time. When
	 * released, a dialog box asking the user to enter the time appears for a
	 * short push input type (1), or for a long push input type (2) if the
	 * button has been held longer than the long push delay. If the OK button
	 * has been pressed, the new time is sent to the controller.
	 */
	public void setPressed(boolean pressed, int xOffset, int yOffset) {
		// if no input type is selected, no events will be processed
		if (inputType == 0) {
			// Input type 0 also skips super.setPressed, so the button shows no pressed state.
			return;
		} else if (pressed) {
			if (log.isDebugEnabled()) {
				if (factory == null) {
					log.error("TimeButton factory is NULL!!!!"); //$NON-NLS-1$
				} else {
					log.debug("onPress: factory_class " + factory.getClass() //$NON-NLS-1$
							+ " peerID_class " + uiComponent + " ui_class " //$NON-NLS-1$ //$NON-NLS-2$
							+ this.getClass() + " peer_id " + peerID); //$NON-NLS-1$
				}
			}
			// save the time when it been pressed
			lastPressed = System.currentTimeMillis();
		} else // if released
		{
			if (log.isDebugEnabled()) {
				if (factory == null) {
					log.error("TimeButton factory is NULL!!!!"); //$NON-NLS-1$
				} else {
					log.debug("onRelease: factory_class " + factory.getClass() //$NON-NLS-1$
							+ " peerID_class " + uiComponent + " ui_class " //$NON-NLS-1$ //$NON-NLS-2$
							+ this.getClass() + " peer_id " + peerID); //$NON-NLS-1$
				}
			}
			// Input type 2 opens the dialog only if the hold was longer than the long push delay,
			// given in seconds; for example 1.5 becomes 1500 ms. Input type 1 opens it on every
			// release.
			final long mLsec = System.currentTimeMillis() - lastPressed;
			// long push held long enough, or short push
			if ((inputType == 2)
					&& (mLsec > getLongPushDelay() * 1000)
					|| (inputType == 1)) {
				try {
					SetTimeAndDateDialog setTimeAndDateDialog = new SetTimeAndDateDialog(
							new Font("Arial", Font.PLAIN, 12),
							Utils.getTopLevelParent(getCanvas().getParent()),
							"Set Time", //$NON-NLS-1$
							"Time(HH:mm:ss)", false, //$NON-NLS-1$
							true, true, date.getTime());
					// if OK button has been pressed
					if (setTimeAndDateDialog.okPressed()) {
						Calendar newTime = Calendar.getInstance();
						// set the time change
						newTime.setTime(setTimeAndDateDialog.getSelectedDate());

						// notify the controller
						if (uiComponent != null) {
							try {
								((ButTime) uiComponent)
										.onTime(this, newTime);
							} catch (RemoteException e) {
								log.error(
										"Rmi Error: " + e.getMessage(), e); //$NON-NLS-1$
							}
						}
						// Without autoUpdate the label changes only when the controller sends the
						// new time back.
						if (autoUpdate) {
							setTime(newTime);
						}

						// Restarting the timer at once shows the new time without waiting for the
						// next tick.
						if (running) {
							if (updateTimerTask != null) {
								updateTimerTask.cancel();
							}

							if (log.isDebugEnabled()) {
								log.debug("Re-scheduling Time Button Timer Task..."); //$NON-NLS-1$
							}
							ObjectCanvasFrameAWT.getTimer().schedule(
									createTimerTask(), 0, 1000);
						}
					}
					if (log.isDebugEnabled()) {
						log.debug("SetTimeAndDateDialog have just set the date on TimeButton " //$NON-NLS-1$
								+ "Selected Date=" //$NON-NLS-1$
								+ setTimeAndDateDialog.getSelectedDate());
					}
				} catch (ModalDialogShownException e) {
				}
			}
		}
		super.setPressed(pressed, xOffset, yOffset);
	}

	public void onShow() {
		super.onShow();
		if (running) {
			synchronized (this) {
				if (updateTimerTask != null) {
					updateTimerTask.cancel();
				}
			}

			if (log.isDebugEnabled()) {
				log.debug("Re-scheduling Time Button Timer Task..."); //$NON-NLS-1$
			}
			// First tick after 500 ms, then once a second. createTimerTask cancels any earlier
			// task, so each button has at most one running task.
			ObjectCanvasFrameAWT.getTimer().schedule(createTimerTask(), 500, 1000);
		}
	}

	public void onHide() {
		synchronized (this) {
			if (updateTimerTask != null) {
				updateTimerTask.cancel();
			}
		}

		super.onHide();
	}

	public synchronized EibTimerTask createTimerTask() {
		if (updateTimerTask != null) {
			updateTimerTask.cancel();
			updateTimerTask = null;
		}

		if (log.isDebugEnabled()) {
			log.debug("Creating new Time Button Timer Task"); //$NON-NLS-1$
		}
		updateTimerTask = new TimeTimerTask();
		return updateTimerTask;
	}

	/**
	 * These sync fields are static, so all TimeButtons share one controller offset and time zone,
	 * and at most one sync happens per minute in total.
	 */
	private static transient Object sync = new Object();
	private static transient long lastSyncTime = 0L; // synched by Object sync
	// global
	private static transient long syncDeltaTime = 0L; // synched by Object sync
	// global
	private static transient TimeZone syncTimeZone = null; // synched by Object
															// sync global

	private Calendar getTimeForDisplay() {
		// if not running, the time is frozen
		if (!running) {
			// When not running, the stored time is shown as is.
			return date;
		}

		UIFactoryIface uiFactory = factory;

		// if factory is not set, no time updates
		if (uiFactory == null) {
			return Calendar.getInstance();
		}

		Calendar cal = null;
		// synchronize time between user's machine and server machine
		synchronized (sync) {
			// current system time
			final long now = System.currentTimeMillis();
			// sync at most once a minute
			if (now - lastSyncTime > 60000)
			{
				// On failure lastSyncTime is not updated, so the next call tries the controller
				// again.
				long ctrlTime = 0;

				// get time from server
				try {
					ctrlTime = uiFactory.getControllerCurrentTimeMillis();
				} catch (RemoteException e) {
					if (log.isDebugEnabled()) {
						log.debug("Unable to sync time with controller! " //$NON-NLS-1$
								+ e.getMessage(), e);
					}
					// use system's time instead when server's time is not
					// available
					return Calendar.getInstance();
				}
				final long requestTime = now - System.currentTimeMillis();
				ctrlTime -= requestTime / 2;
				// The offset is applied later to the local clock; for example a controller 2000 ms
				// ahead makes every later reading local time + 2000 ms until the next sync.
				syncDeltaTime = ctrlTime - now;
				lastSyncTime = now;

				try {
					syncTimeZone = uiFactory.getControllerCurrentTimeZone();
				} catch (RemoteException ex) {
					if (log.isDebugEnabled()) {
						log.debug(
								"Unable to sync TimeZone with controller! " + ex.getMessage(), ex); //$NON-NLS-1$
					}
					syncTimeZone = null;
				}
				if (log.isDebugEnabled()) {
					log.debug("Controller Time and TimeZone are synchronized! syncDeltaTime=" //$NON-NLS-1$
							+ syncDeltaTime + " syncTimeZone=" + syncTimeZone); //$NON-NLS-1$
				}
			}

			// A missing controller zone falls back to the local default, so Calendar.getInstance
			// always gets a zone.
			if (syncTimeZone == null) {
				// use system's timezone if controller's time zone is not set
				syncTimeZone = TimeZone.getDefault();
			}
		}

		// get the clock set to controller's time and time zone
		cal = Calendar.getInstance(syncTimeZone);
		final long currTime = System.currentTimeMillis();
		cal.setTimeInMillis(currTime + syncDeltaTime);
		return cal;
	}

	private class TimeTimerTask extends EibTimerTask {
		public void run() {
			// get time for display
			Calendar cal = getTimeForDisplay();
			{
				Calendar lastTime = getTime();

				// With seconds or the analog clock shown, the button repaints on every tick.
				// Otherwise it repaints only when the hour or minute changes.
				if ((lastTime == null)
				// it is the small format time which needs seconds to be
						// compared!
						|| (formatTime == FT_HHMMSS)
						|| (showClock)
						|| (cal.get(Calendar.MINUTE) != lastTime
								.get(Calendar.MINUTE))
						|| (cal.get(Calendar.HOUR_OF_DAY) != lastTime
								.get(Calendar.HOUR_OF_DAY))) {
					// update the time on the ui
					setTime(cal);

					// repaint
					TimeButton.this.invalidate();
					TimeButton.this.repaint();
				}
				lastTime = cal;
			}
		}
	}
}
