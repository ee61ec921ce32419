package com.welrator.eib.ui.spi;

import static org.junit.Assert.assertEquals;

import com.welrator.eib.EibObj;
import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.ObjId;
import com.welrator.eib.ProjectIface;
import com.welrator.eib.VLink;
import com.welrator.eib.ui.ButBar;
import com.welrator.eib.ui.ButMultiState;
import com.welrator.eib.ui.ButOnOff;
import com.welrator.eib.ui.Hnd2State;
import com.welrator.eib.ui.HndAnalog;
import com.welrator.eib.ui.UIFactoryIface;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class PeersTest {

	/** a project that only records what its devices write */
	static class Sent implements ProjectIface {
		Map<String, Object> values = new HashMap<String, Object>();
		public void route(EibVirtualDevice.IODef producer, long hint, Object value) { values.put(producer.getId(), value); }
		public void register(EibObj obj) {}
		public void unregister(EibObj obj) {}
		public EibObj get(ObjId id) { return null; }
		public Iterator<VLink> getVLinks(ObjId p, String pi, ObjId c, String ci) { return null; }
		public void removeVLink(VLink link) {}
	}

	/** a button handle; a broken one throws on every call */
	static class Hnd implements Hnd2State, HndAnalog {
		int state = -1;
		double min, max, value;
		boolean broken;
		Hnd(boolean broken) { this.broken = broken; }
		void check() throws RemoteException { if (broken) throw new RemoteException("gone"); }
		public void setState(int s) throws RemoteException { check(); state = s; }
		public int getState() { return state; }
		public void setAnalog(double a, double b, double c) throws RemoteException { check(); min = a; max = b; value = c; }
		public void setAnalog(double v) throws RemoteException { check(); value = v; }
		public double getAnalog() { return value; }
		public double getAnalogMin() { return min; }
		public double getAnalogMax() { return max; }
	}

	private UIComponentImpl peer(Class iface, Properties props, Sent sent) {
		UIComponentImpl peer = PeerTable.newPeer(iface, props);
		peer.setProject(sent);
		return peer;
	}

	@Test
	public void onOffPressWritesAndEchoesStatusToEveryHandle() throws Exception {
		Sent sent = new Sent();
		ButOnOff peer = (ButOnOff) peer(ButOnOff.class, null, sent);
		Hnd broken = new Hnd(true), hnd = new Hnd(false);
		peer.addHndState(broken);
		peer.addHndState(hnd);
		peer.onClickOn(broken, true);
		assertEquals(Boolean.TRUE, sent.values.get("onoff.out"));
		assertEquals(1, hnd.state);
		((UIComponentImpl) peer).getIODef("onoff.in").deliver(0, false);
		assertEquals(0, hnd.state);
		peer.delHnd(hnd);
		peer.onClickOn(broken, true);
		assertEquals(0, hnd.state);
	}

	@Test
	public void analogPassesPercentBothWays() throws Exception {
		Sent sent = new Sent();
		ButBar peer = (ButBar) peer(ButBar.class, null, sent);
		Hnd hnd = new Hnd(false);
		peer.addHndAnalog(hnd);
		peer.onAnalog(hnd, 40);
		assertEquals(40.0, sent.values.get("bar.out"));
		((UIComponentImpl) peer).getIODef("bar.in").deliver(0, 75);
		assertEquals(75, hnd.value, 0);
		assertEquals(100, hnd.max, 0);
	}

	@Test
	public void multiStateCyclesThroughItsNumberOfStates() throws Exception {
		Sent sent = new Sent();
		Properties props = new Properties();
		props.put(UIFactoryIface.PROP_NUMSTATES, "3");
		ButMultiState peer = (ButMultiState) peer(ButMultiState.class, props, sent);
		Hnd hnd = new Hnd(false);
		peer.addHndState(hnd);
		for (int s = 1; s <= 3; s++) {
			peer.onSetState(hnd, s);
			assertEquals(s % 3, hnd.state);
			assertEquals(s % 3, sent.values.get("multistate.out"));
		}
	}
}
