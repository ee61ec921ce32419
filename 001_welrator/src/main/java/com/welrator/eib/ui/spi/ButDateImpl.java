/*
 * Date button peer: the constructor sets date-valued out and in helpers, a date received on the
 * input is recorded and shown through setDate, and a picked date goes to onCalendar with only the
 * year, month and day fields.
 */
package com.welrator.eib.ui.spi;

import com.welrator.eib.ctrl.VarDateHelper;
import com.welrator.eib.ui.ButDate;
import com.welrator.eib.ui.HndDate;
import com.welrator.eib.ui.HndUI;

import java.util.Calendar;
import java.util.Properties;

/**
 * Peer of the date button: the date picked (on the controller's clock) goes to date.out.
 */
public class ButDateImpl extends CalendarComponentImpl implements ButDate {
	private static final long serialVersionUID = 1L;

	/**
	 * The calendar fields that onDate hands to onCalendar: year, month and day of month, and no
	 * time-of-day fields.
	 */
	private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH};

	public ButDateImpl(Properties initProperties) {
		super(initProperties, "date");
		out = new VarDateHelper(this, null);
		in = new VarDateHelper(this, null) {
			protected void onData(long hint, Calendar data) {
				setValue(hint, data);
				setDate(data);
			}
		};
	}

	protected void keep(Calendar value) {
		setDate(value);
	}

	public void onDate(HndUI hnd, Calendar date) {
		onCalendar(date, FIELDS);
	}

	public void addHndDate(HndDate hnd) {
		addHnd(hnd);
	}

	public Class getComponentClass() {
		return ButDate.class;
	}
}
