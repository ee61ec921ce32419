/*
 * Merges one in-memory project into another. It checks that devices and groups the target lacks
 * are added and registered, that a device already at the same address is kept, and that a
 * namespace from the source ends up owned by the target.
 */
package com.welrator.eib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Iterator;

import org.junit.Test;

import com.welrator.eibbus.data.EibTypeDef;

public class MergeTest {

	@Test
	public void addsWhatTheProjectLacksAndKeepsWhatItHas() throws Exception {
		Project dst = new Project("dst");
		Line dstLine = line(dst, "Mine");
		Project src = new Project("src");
		line(src, "Theirs").addDevice(new Device("New", "", 2));
		MainGroup main = new MainGroup("Lights", "", 1);
		src.addGroup(main);
		MidGroup mid = new MidGroup("Kitchen", "", 1);
		main.addMidGroup(mid);
		mid.addSubGroup(new SubGroup("Light", "", 1, EibTypeDef.Helper.get(1001)));
		Namespace ns = new Namespace("ns", "");
		src.addNamespace(ns);
		ns.addVariable(new Variable("v", ""));

		Merge.mergeProject(src, dst);

		Iterator<Device> devices = dstLine.getDevices();
		assertEquals("Mine", devices.next().getName());
		Device added = devices.next();
		assertEquals("New", added.getName());
		assertSame(added, dst.get(added.getId()));
		SubGroup light = dst.getGroups().next().groups().next().groups().next();
		// Group 1/1/1 packs as 0x800 + 0x100 + 1 = 0x901.
		assertEquals(0x901, light.getGroupAddress());
		assertEquals(1001, light.getEibType().getRawType());
		assertSame(dst, dst.getNamespace("ns").getVariable("v").getProject());
	}

	/** area 1, line 1, device 1 of the given name */
	private static Line line(Project p, String device) throws Exception {
		Area area = new Area("Area", "", 1);
		p.addArea(area);
		Line line = new Line("Line", "", 1);
		area.addLine(line);
		line.addDevice(new Device(device, "", 1));
		return line;
	}
}
