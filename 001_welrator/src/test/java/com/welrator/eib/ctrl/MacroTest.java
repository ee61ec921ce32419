/*
 * Runs a Macro over loads that target a group address and INT variables, checking which loads it
 * sends, when it sends them, and that stop halts pending ones. Proj keeps registered objects so
 * the macro can resolve loads by id. valueOf reads what a load's target received through its ""
 * IODef.
 */
package com.welrator.eib.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welrator.eib.EibObj;
import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.Load;
import com.welrator.eib.LoadDef;
import com.welrator.eib.ObjId;
import com.welrator.eib.ProjectIface;
import com.welrator.eib.VarDef;
import com.welrator.eib.SubGroup;
import com.welrator.eib.VLink;
import com.welrator.eib.Variable;
import com.welrator.eibbus.data.EibTypeDef;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

public class MacroTest {
	/** Keeps the load defs by id; routes and links nothing. */
	static class Proj implements ProjectIface {
		Map<ObjId, EibObj> objs = new HashMap<ObjId, EibObj>();

		public void route(EibVirtualDevice.IODef producer, long hint, Object value) {
		}

		public void register(EibObj obj) {
			// Ids count up from 1 by map size, which stays unique only because unregister removes
			// nothing.
			obj.setId(new ObjId(objs.size() + 1));
			objs.put(obj.getId(), obj);
			obj.setProject(this);
		}

		public void unregister(EibObj obj) {
		}

		public EibObj get(ObjId id) {
			return objs.get(id);
		}

		public Iterator<VLink> getVLinks(ObjId producerId, String producerIODefId, ObjId consumerId, String consumerIODefId) {
			return Collections.<VLink> emptyList().iterator();
		}

		public void removeVLink(VLink link) {
		}
	}

	private final Proj proj = new Proj();
	private final EibVirtualDevice peer = new EibVirtualDevice("macro", null) {
		protected void populateIoDefs(IODefs defs) {
		}
	};
	private final Macro macro = new Macro(peer);

	/**
	 * Makes an INT variable and adds a load for it with the given delay in seconds, value and
	 * enabled flag.
	 */
	private Variable load(String name, double delay, Number value, boolean enabled) {
		Variable v = new Variable(name, null);
		v.setType(VarDef.INT);
		add(new LoadDef(v, 100), delay, value, enabled);
		return v;
	}

	private void add(LoadDef def, double delay, Number value, boolean enabled) {
		// Registering first gives the def the id that addLoad takes.
		proj.register(def);
		Load l = macro.addLoad(def.getId());
		l.setValue(value);
		l.setDelay(delay);
		l.setEnabled(enabled);
	}

	private static Object valueOf(EibVirtualDevice v) {
		return v.getIODef("").getValue();
	}

	private static void await(EibVirtualDevice v, long ms) throws InterruptedException {
		// Polls every 5 ms until a value arrives or ms elapse. The caller's assertion decides
		// whether a null is a failure.
		for (long end = System.currentTimeMillis() + ms; valueOf(v) == null && System.currentTimeMillis() < end;)
			Thread.sleep(5);
	}

	@Test
	public void macroSendsEnabledLoadsAfterTheirDelays() throws Exception {
		peer.setProject(proj);
		SubGroup now = new SubGroup("lamp", null, 1, EibTypeDef.Helper.get(1001)); // a switch
		// With delay 0, value 1 on the switch is expected to arrive as Boolean.TRUE.
		add(new LoadDef(now, 1), 0, 1, true);
		Variable later = load("later", 0.4, 50, true), off = load("off", 0, 7, false);
		assertNull(valueOf(now)); // (also builds the IODefs before the timer thread uses them)
		macro.start();
		await(now, 2000);
		assertEquals(Boolean.TRUE, valueOf(now));
		assertNull(valueOf(later)); // 0.4 s not elapsed yet
		// The macro still counts as running while the 0.4 s load is pending, and no longer does
		// once that load has been sent.
		assertTrue(macro.isRunning());
		await(later, 3000);
		assertEquals(50, valueOf(later));
		// The disabled load is never sent.
		assertNull(valueOf(off));
		assertFalse(macro.isRunning());
	}

	@Test
	public void stoppedMacroSendsNoMore() throws Exception {
		peer.setProject(proj);
		Variable later = load("later", 0.2, 50, true);
		assertNull(valueOf(later));
		macro.start();
		// Stopping right after start must cancel the 0.2 s load, and the 400 ms sleep is twice its
		// delay.
		macro.stop();
		Thread.sleep(400);
		assertNull(valueOf(later));
	}
}
