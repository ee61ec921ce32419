package com.welrator.eib.ui.spi;

import com.welrator.eib.ctrl.VarBooleanHelper;
import com.welrator.eib.ctrl.VarHelper;
import com.welrator.eib.ui.Hnd2State;

import java.util.Properties;

/**
 * Base of the on/off peers: a boolean output (key.out) written by the button events and a boolean
 * status input (key.in) shown as state 0/1 on the handles.
 */
public abstract class SwitchComponentImpl extends KeyedComponentImpl {
	private static final long serialVersionUID = 1L;

	protected VarBooleanHelper out = new VarBooleanHelper(this, false);
	protected VarBooleanHelper in = new VarBooleanHelper(this, false) {
		// The status is kept in the helper, then shown as state 1 (true) or 0 (false); it is not
		// written on key.out.
		protected void onData(long hint, boolean data) {
			setValue(hint, data);
			setState(data ? 1 : 0);
		}
	};

	protected SwitchComponentImpl(Properties initProperties, String key) {
		super(initProperties, key);
	}

	protected VarHelper getOut() {
		return out;
	}

	protected VarHelper getIn() {
		return in;
	}

	/**
	 * Sets the state of the peer and of every handle when the button asks for it.
	 */
	protected void own(boolean own, int state) {
		// Without own, the state is left to the status coming back on key.in.
		if (own) {
			setState(state);
		}
	}

	public void addHndState(Hnd2State hnd) {
		addHnd(hnd);
	}
}
