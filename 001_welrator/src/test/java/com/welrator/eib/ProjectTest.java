package com.welrator.eib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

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
}
