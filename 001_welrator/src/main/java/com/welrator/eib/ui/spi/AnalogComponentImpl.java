package com.welrator.eib.ui.spi;

import com.welrator.eib.ctrl.VarDoubleHelper;
import com.welrator.eib.ctrl.VarHelper;
import com.welrator.eib.ui.HndAnalog;
import com.welrator.eib.ui.HndUI;

import java.util.Properties;

/**
 * Base of the analog peers: the value is a percent (0..100), written on key.out by the button
 * and shown on every handle; a percent received on key.in is shown on the handles.
 */
public abstract class AnalogComponentImpl extends KeyedComponentImpl {
	private static final long serialVersionUID = 1L;

	protected VarDoubleHelper out = new VarDoubleHelper(this, 0);
	/**
	 * A received percent is kept and shown but not written to out, so it is not sent again.
	 */
	protected VarDoubleHelper in = new VarDoubleHelper(this, 0) {
		protected void onData(long hint, double data) {
			setValue(hint, data);
			setAnalog(data);
		}
	};

	protected AnalogComponentImpl(Properties initProperties, String key) {
		super(initProperties, key);
	}

	protected VarHelper getOut() {
		return out;
	}

	protected VarHelper getIn() {
		return in;
	}

	/**
	 * The value picked on a button, in percent: shown on every handle and written on key.out.
	 */
	public void onAnalog(HndUI hnd, double value) {
		setAnalog(value);
		// Sends the value as kept by setAnalog, read back through getAnalog, not the raw argument.
		out.setValue(getAnalog());
	}

	public void addHndAnalog(HndAnalog hnd) {
		addHnd(hnd);
	}
}
