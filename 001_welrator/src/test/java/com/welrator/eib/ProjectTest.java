package com.welrator.eib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void storageFlushedAndReadBack() throws Exception {
		String eib = new File(tmp.getRoot(), "project.eib").getPath();
		String ps = new File(tmp.getRoot(), "work/pstorage").getPath();
		Project p = new Project("p");
		p.storageSet("password", "1234");
		p.saveProject(eib);

		p = Project.loadProject(eib, ps);
		assertEquals("1234", p.storageGet("password"));
		p.storageSet("password_validity_interval", 5000L);
		p.storageSet("volume", 0.5);
		p.storageSet("password", null);
		p.storageFlush();

		p = Project.loadProject(eib, ps);
		assertEquals(5000L, p.storageGet("password_validity_interval"));
		assertEquals(0.5, p.storageGet("volume"));
		assertNull(p.storageGet("password"));
	}

	@Test
	public void scheduleFiresAtRunTime() throws Exception {
		Project p = new Project("p");
		Namespace ns = new Namespace("ns", "");
		Variable v = new Variable("v", "");
		v.setType(VarDef.INT);
		ns.addVariable(v);
		p.addNamespace(ns);
		LoadDef ld = new LoadDef(v, 100);
		p.addLoadDef(ld);
		p.start(false);
		try {
			Calendar c = Calendar.getInstance(p.getControllerCurrentTimeZone());
			c.add(Calendar.SECOND, 1);
			Schedule s = new Schedule(ld.getId(), Schedule.TYPE_DATE, 0);
			s.setTimeAbs(new TimeAbs(c));
			s.setValue(42);
			p.setSchedule(s);
			for (int i = 0; i < 40 && v.getIODef("").getValue() == null; i++) {
				Thread.sleep(100);
			}
			assertEquals(42, v.getIODef("").getValue());
		} finally {
			p.stop();
		}
	}
}
