/*
 * Tests how values move between virtual devices and variables through a project's route call. Dev
 * has one producer and one consumer IODef built on VarStringHelper. Router is a minimal
 * ProjectIface that sends each produced value to one chosen consumer and counts the calls;
 * ModelLinksTest extends it. The tests cover delivery to a linked consumer, writing with no
 * project, dropping equal data on variables, and the rules for variable names.
 */
package com.welrator.eib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrator.eib.EibVirtualDevice.IODef;
import com.welrator.eib.ctrl.VarStringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class ValueFlowTest {
	static class Dev extends EibVirtualDevice {
		/**
		 * Each delivered value as hint:data, in arrival order.
		 */
		List<String> got = new ArrayList<String>();
		VarStringHelper out = new VarStringHelper(this, "");
		VarStringHelper in = new VarStringHelper(this, "") {
			// Stores the data before recording it, so reads through the IODef also return the new
			// value.
			protected void onData(long hint, String data) {
				setValue(hint, data);
				got.add(hint + ":" + data);
			}
		};

		Dev() {
			super("dev", null);
		}

		protected void populateIoDefs(IODefs defs) {
			defs.addIODef(new IODef("out", "out", null, null, IODef.PRODUCER, out.getVarDef(), out));
			defs.addIODef(new IODef("in", "in", null, null, IODef.CONSUMER, in.getVarDef(), in));
		}
	}

	/** Routes every produced value to one consumer IODef and counts the routes. */
	static class Router implements ProjectIface {
		IODef to;
		int routed;

		/**
		 * Counts every call, even when no consumer is set, so tests can see how many values were
		 * routed.
		 */
		public void route(IODef producer, long hint, Object value) {
			routed++;
			if (to != null) {
				to.deliver(hint, value);
			}
		}

		public void register(EibObj obj) {
		}

		public void unregister(EibObj obj) {
		}

		public EibObj get(ObjId id) {
			return null;
		}

		public Iterator<VLink> getVLinks(ObjId producerId, String producerIODefId, ObjId consumerId, String consumerIODefId) {
			return Collections.emptyIterator();
		}

		public void removeVLink(VLink link) {
		}
	}

	@Test
	public void producerReachesLinkedConsumer() {
		Dev a = new Dev(), b = new Dev();
		Router r = new Router();
		r.to = b.getIODef("in");
		a.setProject(r);
		// Setting the producer's value routes it through r to b's input, with hint 0.
		a.out.setValue("hi");
		assertEquals("[0:hi]", b.got.toString());
		assertEquals("hi", b.in.getValue());
		assertEquals("hi", b.getIODef("in").getValue());
	}

	@Test
	public void withoutProjectWriteOnlyStores() {
		Dev a = new Dev();
		// With no project, setting the value only stores it on the IODef.
		a.out.setValue("x");
		assertEquals("x", a.getIODef("out").getValue());
		assertTrue(a.got.isEmpty());
	}

	@Test
	public void variableForwardsAndDropsEqualData() throws Exception {
		Namespace ns = new Namespace("ns", "");
		Variable v = new Variable("v", "");
		ns.addVariable(v);
		v.setType(VarDef.INT);
		v.setDropEqualData(true);
		Router r = new Router();
		v.setProject(r);
		// The string 4 becomes the int 4, so the second delivery is equal and is dropped, leaving
		// one route.
		v.getIODef("").deliver(7, "4");
		v.getIODef("").deliver(8, 4);
		assertEquals(1, r.routed);
		assertEquals(4, v.getIODef("").getValue());
		// The display name is the namespace name, a dot, then the variable name.
		assertEquals("ns.v", v.getDisplayName());
	}

	@Test
	public void variableNames() throws Exception {
		assertTrue(Variable.isNameValid("_a1"));
		// A leading underscore is allowed; a leading digit, a space or an empty name is not.
		assertFalse(Variable.isNameValid("1a"));
		assertFalse(Variable.isNameValid("a b"));
		assertFalse(Variable.isNameValid(""));
		Namespace ns = new Namespace("ns", "");
		ns.addVariable(new Variable("a", ""));
		try {
			// A second variable with the same name in one namespace throws
			// EibDuplicateNameException.
			ns.addVariable(new Variable("a", ""));
			throw new AssertionError("duplicate accepted");
		} catch (EibDuplicateNameException expected) {
		}
	}
}
