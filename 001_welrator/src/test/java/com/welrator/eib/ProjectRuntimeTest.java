/*
 * Runs projects for real. A variable feeds a group address through a linear converter, the group
 * feeds a SCALE virtual device from CtrlFactory, and that device writes a second variable. A
 * LoopbackBus on a local port plays the bus, and values are written first from the variable side,
 * then from a second socket on the bus. The other test checks that a cycle of links between two
 * variables ends and that a link from an unknown id is refused.
 */
package com.welrator.eib;

import static org.junit.Assert.assertEquals;

import com.welrator.eib.ctrl.CtrlFactory;
import com.welrator.eib.ctrl.CtrlScale;
import com.welrator.eibbus.EibBusLink;
import com.welrator.stubs.bus.LoopbackBus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;

import org.junit.Test;

public class ProjectRuntimeTest {
	/**
	 * Polls up to 50 times at 50 ms, about 2.5 s, for a value written on another thread. It then
	 * returns whatever is there, so a failed assertion shows the last value.
	 */
	private static Object await(Variable v, Object expected) throws InterruptedException {
		for (int i = 0; i < 50 && !expected.equals(v.getIODef("").getValue()); i++) {
			Thread.sleep(50);
		}
		return v.getIODef("").getValue();
	}

	@Test
	public void valueFlowsThroughConverterToConsumerAndBusAndBack() throws Exception {
		// The second socket on the bus port reads what the project sends and writes telegrams
		// back.
		try (LoopbackBus bus = new LoopbackBus(0); Socket other = new Socket(InetAddress.getLoopbackAddress(), bus.getPort())) {
			// The property is set before start so the project's bus link uses the loopback port.
			// It is cleared in the finally block so later tests do not inherit it.
			System.setProperty(EibBusLink.BUS_PROPERTY, "127.0.0.1:" + bus.getPort());
			Project p = new Project("p");
			Namespace ns = new Namespace("ns", "");
			Variable in = new Variable("in", ""), out = new Variable("out", "");
			in.setType(VarDef.INT);
			out.setType(VarDef.INT);
			ns.addVariable(in);
			ns.addVariable(out);
			p.addNamespace(ns);
			MainGroup main = new MainGroup("m", "", 1);
			MidGroup mid = new MidGroup("mid", "", 2);
			SubGroup g = new SubGroup("g", "", 3);
			main.addMidGroup(mid);
			mid.addSubGroup(g);
			p.addGroup(main);
			VLink toGroup = new VLink(in.getId(), "", g.getId(), "");
			ConvLinear lin = new ConvLinear();
			lin.setDstMax(10); // x * 10
			toGroup.setConverter(lin);
			p.addVLink(toGroup);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put(CtrlScale.FACTOR, 2.0);
			VDevice scale = CtrlFactory.getDeviceDescription("Analog", "SCALE").newVDevice(params); // 2x + 0
			p.addVDevice(scale);
			p.addVLink(new VLink(g.getId(), "", scale.getId(), "in"));
			p.addVLink(new VLink(scale.getId(), "out", out.getId(), ""));
			try {
				// A second link between the same producer and consumer ends is refused with
				// EibBusyLinkException.
				p.addVLink(new VLink(g.getId(), "", scale.getId(), "in"));
				throw new AssertionError("second link between the same ends accepted");
			} catch (EibBusyLinkException expected) {
			}

			p.start(false);
			try {
				BufferedReader fromBus = new BufferedReader(new InputStreamReader(other.getInputStream(), "UTF-8"));
				in.getIODef("").write(0, 4);
				// 4 goes through the linear converter to 40.0 on the group, and SCALE doubles that
				// to 80. The test reads it with no wait, so the value must arrive within the write
				// call.
				assertEquals(80, out.getIODef("").getValue());
				// The bus receives one line holding the sender address, the group address and the
				// converted value 40.0.
				assertEquals("T " + p.getEibLocalAddress().getAddr() + " " + g.getGroupAddress() + " 40.0", fromBus.readLine());

				OutputStream o = other.getOutputStream();
				// A telegram from the bus sets the group to the text 7, which SCALE turns into 14
				// on another thread; hence the polling.
				o.write(("T 4353 " + g.getGroupAddress() + " 7\n").getBytes("UTF-8"));
				o.flush();
				assertEquals(14, await(out, 14));
				assertEquals("7", g.getIODef("").getValue());
			} finally {
				p.stop();
				System.clearProperty(EibBusLink.BUS_PROPERTY);
			}
		}
	}

	@Test
	public void cycleOfLinksIsStoppedAndBadLinksRefused() throws Exception {
		Project p = new Project("p");
		Namespace ns = new Namespace("ns", "");
		Variable a = new Variable("a", ""), b = new Variable("b", "");
		ns.addVariable(a);
		ns.addVariable(b);
		p.addNamespace(ns);
		p.addVLink(new VLink(a.getId(), "", b.getId(), ""));
		p.addVLink(new VLink(b.getId(), "", a.getId(), ""));
		try {
			// Id 999 is not registered, so the link has no producer and is refused.
			p.addVLink(new VLink(new ObjId(999), "", a.getId(), ""));
			throw new AssertionError("link from nowhere accepted");
		} catch (EibInvalidLinkException expected) {
		}
		p.start(false);
		try {
			// With links from a to b and from b to a, the write reaches b and must stop rather
			// than bounce back and forth.
			a.getIODef("").write(0, "x");
			assertEquals("x", b.getIODef("").getValue());
		} finally {
			p.stop();
		}
	}
}
