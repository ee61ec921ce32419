/*
 * Time peer: the hour, minute and second picked on the button are put on the controller's clock by
 * onCalendar. The result is shown on the time handles and written to time.out. A value arriving on
 * time.in is stored in the helper and shown on every time handle.
 */
package com.welrator.eib.ui.spi;

import com.welrator.eib.ctrl.VarTimeHelper;
import com.welrator.eib.ui.ButTime;
import com.welrator.eib.ui.HndTime;
import com.welrator.eib.ui.HndUI;

import java.util.Calendar;
import java.util.Properties;

/**
 * Peer of the time button: the time of day picked (on the controller's clock) goes to time.out.
 */
public class ButTimeImpl extends CalendarComponentImpl implements ButTime {
	private static final long serialVersionUID = 1L;

	/**
	 * Only these fields are copied from the button's Calendar, so the year, month, day and zone
	 * stay those of the controller's clock.
	 */
	private static final int[] FIELDS = {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

	public ButTimeImpl(Properties initProperties) {
		super(initProperties, "time");
		out = new VarTimeHelper(this, null);
		in = new VarTimeHelper(this, null) {
			protected void onData(long hint, Calendar data) {
				setValue(hint, data);
				setTime(data);
			}
		};
	}

	protected void keep(Calendar value) {
		setTime(value);
	}

	public void onTime(HndUI hnd, Calendar time) {
		onCalendar(time, FIELDS);
	}

	public void addHndTime(HndTime hnd) {
		addHnd(hnd);
	}

	public Class getComponentClass() {
		return ButTime.class;
	}
}
