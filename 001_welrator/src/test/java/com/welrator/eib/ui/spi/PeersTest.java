/*
 * Creates UI peers through Project.newUIComponent, links each to a group address both ways, and
 * checks that handle input reaches the group and group values reach the handles. Hnd records what
 * a peer pushes to it. A broken Hnd throws on every push, which shows that one failing handle
 * doesn't stop the others.
 */
package com.welrator.eib.ui.spi;

import static org.junit.Assert.assertEquals;

import com.welrator.eib.MainGroup;
import com.welrator.eib.MidGroup;
import com.welrator.eib.Project;
import com.welrator.eib.SubGroup;
import com.welrator.eib.VLink;
import com.welrator.eib.ui.ButBar;
import com.welrator.eib.ui.ButMultiState;
import com.welrator.eib.ui.ButOnOff;
import com.welrator.eib.ui.Hnd2State;
import com.welrator.eib.ui.HndAnalog;
import com.welrator.eib.ui.UIComponent;
import com.welrator.eib.ui.UIFactoryIface;
import com.welrator.eibbus.data.EibTypeDef;

import java.rmi.RemoteException;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The peers as Project.newUIComponent makes them, linked both ways to a group address.
 */
public class PeersTest {

	/** a button handle; a broken one throws on every call */
	static class Hnd implements Hnd2State, HndAnalog {
		/**
		 * The state is -1 until one is pushed, so a state of 0 shows that a push happened.
		 */
		int state = -1;
		double min, max, value;
		boolean broken;
		Hnd(boolean broken) { this.broken = broken; }
		/**
		 * Every setter calls this before storing, so a broken handle keeps its initial values.
		 */
		void check() throws RemoteException { if (broken) throw new RemoteException("gone"); }
		public void setState(int s) throws RemoteException { check(); state = s; }
		public int getState() { return state; }
		public void setAnalog(double a, double b, double c) throws RemoteException { check(); min = a; max = b; value = c; }
		public void setAnalog(double v) throws RemoteException { check(); value = v; }
		public double getAnalog() { return value; }
		public double getAnalogMin() { return min; }
		public double getAnalogMax() { return max; }
	}

	Project p = new Project("p");

	@Before
	public void start() {
		// Each test gets a started project, which is stopped after the test.
		p.start(false);
	}

	@After
	public void stop() {
		p.stop();
	}

	/** a group address linked from the peer's key.out and to its key.in */
	private SubGroup group(UIComponent peer, String key, int type) throws Exception {
		// The groups are nested and added to the project before the links are made, so the group
		// has an id to link to.
		MainGroup main = new MainGroup("m", "", 1);
		MidGroup mid = new MidGroup("mid", "", 2);
		SubGroup g = new SubGroup("g", "", 3, EibTypeDef.Helper.get(type));
		main.addMidGroup(mid);
		mid.addSubGroup(g);
		p.addGroup(main);
		// The peer's key.out feeds the group and the group feeds back into key.in, so a value the
		// peer sends returns to its handles.
		p.addVLink(new VLink(peer.getVirtualPeerId(), key + ".out", g.getId(), ""));
		p.addVLink(new VLink(g.getId(), "", peer.getVirtualPeerId(), key + ".in"));
		return g;
	}

	@Test
	public void onOffPressSetsItsGroupAndTheStatusReachesEveryHandle() throws Exception {
		ButOnOff peer = (ButOnOff) p.newUIComponent(ButOnOff.class);
		SubGroup g = group(peer, "onoff", 1001);
		Hnd broken = new Hnd(true), hnd = new Hnd(false);
		// The broken handle is added first and is also the one that clicks, yet the working handle
		// must still get each status.
		peer.addHndState(broken);
		peer.addHndState(hnd);
		peer.onClickOn(broken, false);
		assertEquals(Boolean.TRUE, g.getIODef("").getValue());
		assertEquals(1, hnd.state);
		peer.onClickOff(broken, true);
		assertEquals(Boolean.FALSE, g.getIODef("").getValue());
		assertEquals(0, hnd.state);
		// After delHnd the handle gets no more updates, so it keeps 0.
		peer.delHnd(hnd);
		peer.onClickOn(broken, true);
		assertEquals(0, hnd.state);
	}

	@Test
	public void analogPassesPercentBothWays() throws Exception {
		ButBar peer = (ButBar) p.newUIComponent(ButBar.class);
		SubGroup g = group(peer, "bar", 5001);
		Hnd hnd = new Hnd(false);
		peer.addHndAnalog(hnd);
		peer.onAnalog(hnd, 40);
		// Both 40 and 75 are compared within 0.5.
		assertEquals(40, ((Number) g.getIODef("").getValue()).doubleValue(), 0.5);
		g.getIODef("").deliver(0, 75);
		assertEquals(75, hnd.value, 0.5);
		// The handle's range is set with a maximum of 100 along with the value.
		assertEquals(100, hnd.max, 0);
	}

	@Test
	public void multiStateCyclesThroughItsNumberOfStates() throws Exception {
		Properties props = new Properties();
		props.put(UIFactoryIface.PROP_NUMSTATES, "3");
		ButMultiState peer = (ButMultiState) p.newUIComponent(ButMultiState.class, props);
		SubGroup g = group(peer, "multistate", 5010);
		Hnd hnd = new Hnd(false);
		peer.addHndState(hnd);
		for (int s = 1; s <= 3; s++) {
			peer.onSetState(hnd, s);
			// States 1, 2 and 3 come back as 1, 2 and 0, because with three states 3 wraps to 0 on
			// both the handle and the group.
			assertEquals(s % 3, hnd.state);
			assertEquals(s % 3, ((Number) g.getIODef("").getValue()).intValue());
		}
	}
}
