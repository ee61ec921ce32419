package com.welrator.eib.ui.spi;

import com.welrator.eib.ProjectIface;
import com.welrator.eib.ctrl.VarDateHelper;
import com.welrator.eib.ctrl.VarHelper;
import com.welrator.eib.ui.UIFactoryIface;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Base of the date and time peers. The button gives a Calendar of which only some fields count
 * (the date or the time of day); the peer puts them on the controller's clock (the project's
 * controller time and time zone), writes the result on key.out and shows it on every handle.
 * A value received on key.in is shown on the handles.
 */
public abstract class CalendarComponentImpl extends KeyedComponentImpl {
	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(CalendarComponentImpl.class);

	protected VarDateHelper out;
	protected VarDateHelper in;

	protected CalendarComponentImpl(Properties initProperties, String key) {
		super(initProperties, key);
	}

	protected VarHelper getOut() {
		return out;
	}

	protected VarHelper getIn() {
		return in;
	}

	/**
	 * Keeps and shows a value of this peer (setDate or setTime).
	 */
	protected abstract void keep(Calendar value);

	/**
	 * The controller's clock: the project's controller time in its time zone; the local clock
	 * when the project is no UI factory or does not answer.
	 */
	protected Calendar getControllerCalendar() {
		ProjectIface project = getProject();
		if (project instanceof UIFactoryIface) {
			UIFactoryIface factory = (UIFactoryIface) project;
			try {
				// The zone is set before the millis, so the fields read later are the controller's
				// wall clock.
				Calendar cal = Calendar.getInstance(factory.getControllerCurrentTimeZone());
				cal.setTimeInMillis(factory.getControllerCurrentTimeMillis());
				return cal;
			} catch (RemoteException e) {
				log.warn("Controller clock unreachable: " + e.getMessage());
			}
		}
		return Calendar.getInstance();
	}

	/**
	 * Puts the given fields of a value from the UI on the controller's clock, then keeps, shows
	 * and writes the result.
	 */
	protected void onCalendar(Calendar value, int[] fields) {
		// A fresh calendar is used on each call, so fields not listed keep the controller's
		// current values. Picking 14:30:00 on a time button gives today's controller date at
		// 14:30:00.
		Calendar cal = getControllerCalendar();
		for (int field : fields) {
			cal.set(field, value.get(field));
		}
		// The handles show the value before it is written on key.out.
		keep(cal);
		out.setValue(cal);
	}
}
