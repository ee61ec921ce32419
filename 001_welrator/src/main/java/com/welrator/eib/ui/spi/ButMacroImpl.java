package com.welrator.eib.ui.spi;

import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.Load;
import com.welrator.eib.ObjId;
import com.welrator.eib.ctrl.Macro;
import com.welrator.eib.ui.ButMacro;
import com.welrator.eib.ui.Hnd2State;
import com.welrator.eib.ui.HndUI;

import java.util.Properties;

/**
 * Peer of the macro button, on a Macro (its loads, sent through their load defs): a click runs
 * the macro, a long click stops it, an ultra long click puts it in edit mode. The state shown is
 * 1 while the macro is edited, 0 otherwise.
 */
public class ButMacroImpl extends UIComponentImpl implements ButMacro {
	private static final long serialVersionUID = 1L;

	/**
	 * The macro holds the loads; this peer only forwards to it.
	 */
	protected Macro macro = new Macro(this);

	public ButMacroImpl(Properties initProperties) {
		super(initProperties);
	}

	/**
	 * No IOs: the loads reach their load defs through the project.
	 */
	protected void populateIoDefs(EibVirtualDevice.IODefs defs) {
	}

	public void onClick(HndUI hnd) {
		startMacro(hnd);
	}

	public void onLongClick(HndUI hnd) {
		stopMacro(hnd);
	}

	public void onUltraLongClick(HndUI hnd) {
		// An ultra long click enters edit mode and keeps the loads (clean is false).
		startEditMacro(hnd, false);
	}

	public void addHndState(Hnd2State hnd) {
		addHnd(hnd);
	}

	public void startMacro(HndUI hnd) {
		macro.start();
	}

	public void startEditMacro(HndUI hnd, boolean clean) {
		startEditMacro(clean);
	}

	public void stopMacro(HndUI hnd) {
		stopMacro();
	}

	/**
	 * Synchronized with stopMacro, so the macro stop and the shown state stay paired.
	 */
	public synchronized void startEditMacro(boolean clean) {
		// A running macro is stopped before editing.
		macro.stop();
		if (clean) {
			for (Load load : macro.getLoads()) {
				macro.delLoad(load.getLoadDefId());
			}
		}
		// State 1 is shown for the whole edit.
		setState(1);
	}

	public synchronized void stopMacro() {
		macro.stop();
		// Stopping also ends edit mode: the shown state goes back to 0.
		setState(0);
	}

	public Load addLoad(ObjId loadDefId) {
		return macro.addLoad(loadDefId);
	}

	public Load getLoad(ObjId loadDefId) {
		return macro.getLoad(loadDefId);
	}

	public boolean delLoad(ObjId loadDefId) {
		return macro.delLoad(loadDefId);
	}

	public Load modifyLoad(Load load) {
		return macro.modifyLoad(load);
	}

	public void sendTestLoad(ObjId loadDefId, Number value) {
		macro.sendTestLoad(loadDefId, value);
	}

	public String getDevTypeName() {
		return str("macro.name");
	}

	public String getDevTypeShortName() {
		return str("macro.sname");
	}

	public Class getComponentClass() {
		return ButMacro.class;
	}
}
