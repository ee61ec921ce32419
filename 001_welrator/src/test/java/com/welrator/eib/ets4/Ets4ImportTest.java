/*
 * Imports the house.knxproj resource and checks the topology, group addresses and debug log it
 * produces. loadInstallation must succeed before createEibProject builds the Project.
 */
package com.welrator.eib.ets4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.util.Iterator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

import com.welrator.eib.Area;
import com.welrator.eib.Device;
import com.welrator.eib.Line;
import com.welrator.eib.Project;
import com.welrator.eib.SubGroup;

public class Ets4ImportTest {

	@Test
	public void loadsTopologyAndGroupAddressesOfAnInstallation() throws Exception {
		Ets4Import imp = new Ets4Import(new File(getClass().getResource("house.knxproj").toURI()));
		// Index 1 reports false and index 0 loads.
		assertFalse(imp.loadInstallation(1));
		assertTrue(imp.loadInstallation(0));
		Project p = imp.createEibProject();
		Area area = p.getAreas().next();
		Line line = area.lines().next();
		Iterator<Device> devices = line.getDevices();
		Device actuator = devices.next();
		assertEquals("Ground floor", area.getName());
		assertEquals(1, line.getAddr());
		assertEquals("Switch actuator", actuator.getName());
		assertEquals(2, devices.next().getAddr());
		// The project finds the device by its id and returns the same instance.
		assertSame(actuator, p.get(actuator.getId()));

		// The path runs from the main group to its middle group and then to that group's sub
		// groups, and the second sub group is the dimmer.
		Iterator<SubGroup> subs = p.getGroups().next().groups().next().groups();
		subs.next();
		SubGroup dimmer = subs.next();
		assertEquals("Kitchen dimmer", dimmer.getName());
		// In three-level form 2306 is 1/1/2: (1 << 11) | (1 << 8) | 2 = 2048 + 256 + 2, which
		// matches the log line checked in the second test.
		assertEquals(2306, dimmer.getGroupAddress());
		assertEquals(5001, dimmer.getEibType().getRawType());
	}

	@Test
	public void logsTheDevicesAndGroupsItAdds() throws Exception {
		StringWriter out = new StringWriter();
		Logger log = Logger.getLogger(Ets4Import.class);
		WriterAppender appender = new WriterAppender(new SimpleLayout(), out);
		log.addAppender(appender);
		// DEBUG is needed for the "Adding" lines. The finally block removes the appender and sets
		// the level back to null, so the logger inherits its level again and other tests are not
		// affected.
		log.setLevel(Level.DEBUG);
		try {
			new Ets4Import(new File(getClass().getResource("house.knxproj").toURI())).loadInstallation(0);
		} finally {
			log.removeAppender(appender);
			log.setLevel(null);
		}
		assertTrue(out.toString().contains("Adding device 1.1.1 Switch actuator"));
		assertTrue(out.toString().contains("Adding group 1/1/2 Kitchen dimmer"));
	}
}
