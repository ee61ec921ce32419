package com.welrator.eib.ctrl;

import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.Load;
import com.welrator.eib.ObjId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The loads of a macro, at most one per load def, and their running: start() sends each enabled
 * load that has a value after its delay, on a timer shared by all macros; stop() drops the sends
 * still pending. A macro belongs to a device (the macro button peer, which implements
 * MacroCommand on it) and reaches the load defs through that device's project.
 */
public class Macro implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * One thread for all macros, so the sends of different macros run one after another.
	 */
	private static final EibTimer TIMER = new EibTimer("Macro", true);

	protected EibVirtualDevice owner;
	/**
	 * A LinkedHashMap keeps the add order that getLoads returns.
	 */
	protected Map<ObjId, Load> loads = new LinkedHashMap<ObjId, Load>();
	/** sends of the current run not done yet */
	protected transient List<EibTimerTask> pending;

	public Macro(EibVirtualDevice owner) {
		this.owner = owner;
	}

	public String getDevName() {
		return owner.getDevName();
	}

	/**
	 * See MacroCommand.addLoad.
	 */
	public synchronized Load addLoad(ObjId loadDefId) {
		Load load = loads.get(loadDefId);
		// At most one load per load def; an existing load is returned unchanged.
		if (load == null) {
			load = new Load(loadDefId);
			loads.put(loadDefId, load);
		}
		return attach(load);
	}

	public synchronized Load getLoad(ObjId loadDefId) {
		return attach(loads.get(loadDefId));
	}

	public synchronized boolean delLoad(ObjId loadDefId) {
		return loads.remove(loadDefId) != null;
	}

	/**
	 * See MacroCommand.modifyLoad.
	 */
	public synchronized Load modifyLoad(Load load) {
		Load mine = getLoad(load.getLoadDefId());
		// Only a load the macro already has is changed; the given load is just read.
		if (mine != null)
			mine.set(load);
		return mine;
	}

	/**
	 * The loads, in the order they were added.
	 */
	public synchronized Load[] getLoads() {
		// A new array, but the Load objects in it are the macro's own.
		Load[] all = loads.values().toArray(new Load[loads.size()]);
		for (Load load : all)
			attach(load);
		return all;
	}

	/**
	 * Sets the load def to the value now, whether or not the macro has a load for it.
	 */
	public void sendTestLoad(ObjId loadDefId, Number value) {
		// A fresh load that is not stored, so the macro stays as it was. This method is not
		// synchronized because it touches no macro state.
		Load load = attach(new Load(loadDefId));
		load.setValue(value);
		load.send();
	}

	/**
	 * Runs the macro: each enabled load with a value is sent after its delay. A run still going
	 * is stopped first.
	 */
	public synchronized void start() {
		// Stopping first, so sends from an earlier run never overlap with the new one.
		stop();
		pending = new ArrayList<EibTimerTask>();
		for (final Load load : getLoads()) {
			// Disabled loads and loads without a value are left out; a run with none left is not
			// running.
			if (!load.isEnabled() || load.getValue() == null)
				continue;
			EibTimerTask task = new EibTimerTask() {
				public void run() {
					load.send();
					// A sent load leaves pending, so isRunning turns false after the last send.
					done(this);
				}
			};
			pending.add(task);
			// The delay is in seconds: 1.5 gives 1500 ms, and a negative delay gives 0.
			TIMER.schedule(task, Math.max(0, Math.round(load.getDelay() * 1000.0)));
		}
	}

	/**
	 * Stops the run: the loads not sent yet are not sent.
	 */
	public synchronized void stop() {
		if (pending != null) {
			for (EibTimerTask task : pending)
				task.cancel();
			// null also stands for no run started, e.g. after deserialization, since pending is
			// transient.
			pending = null;
		}
	}

	/**
	 * Whether loads of the current run are still to be sent.
	 */
	public synchronized boolean isRunning() {
		return pending != null && !pending.isEmpty();
	}

	private synchronized void done(EibTimerTask task) {
		// A task of an earlier run may finish after stop() or a new start(); it is then not in the
		// list and nothing changes.
		if (pending != null)
			pending.remove(task);
	}

	/** Loads find their load def through the project, which is not saved with them. */
	private Load attach(Load load) {
		if (load != null)
			load.setProject(owner.getProjectIface());
		return load;
	}
}
