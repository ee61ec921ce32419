package com.welrator.eib.ui.spi;

import com.welrator.eib.ctrl.VarHelper;
import com.welrator.eib.ctrl.VarIntHelper;
import com.welrator.eib.ui.ButMultiState;
import com.welrator.eib.ui.HndState;
import com.welrator.eib.ui.HndUI;
import com.welrator.eib.ui.UIFactoryIface;

import java.util.Properties;

/**
 * Peer of the multi-state button: it has UIFactoryIface.PROP_NUMSTATES states (2 when not given).
 * The state picked goes to multistate.out and is shown on every handle, the button does not
 * change by itself; a state received on multistate.in is shown. States past the last one start
 * again from 0.
 */
public class ButMultiStateImpl extends KeyedComponentImpl implements ButMultiState {
	private static final long serialVersionUID = 1L;

	protected int numStates;

	protected VarIntHelper out = new VarIntHelper(this, 0);
	protected VarIntHelper in = new VarIntHelper(this, 0) {
		protected void onData(long hint, int data) {
			setValue(hint, data);
			// This is the wrapping override, so received states wrap too.
			setState(data);
		}
	};

	public ButMultiStateImpl(Properties initProperties) {
		super(initProperties, "multistate");
		// With no property the count is 2. Values below 1 become 1, so floorMod never divides by
		// zero. Text that is not a number throws from the constructor.
		numStates = Math.max(1, Integer.parseInt(this.initProperties.getProperty(UIFactoryIface.PROP_NUMSTATES, "2").trim()));
	}

	protected VarHelper getOut() {
		return out;
	}

	protected VarHelper getIn() {
		return in;
	}

	public int getNumStates() {
		return numStates;
	}

	public void setState(int state) {
		// floorMod wraps both ways: with 3 states, 3 gives 0, 4 gives 1 and -1 gives 2.
		super.setState(Math.floorMod(state, numStates));
	}

	public void onSetState(HndUI hnd, int state) {
		setState(state);
		// Writes the wrapped state, not the raw one picked.
		out.setValue(getState());
	}

	public void addHndState(HndState hnd) {
		addHnd(hnd);
	}

	public Class getComponentClass() {
		return ButMultiState.class;
	}
}
