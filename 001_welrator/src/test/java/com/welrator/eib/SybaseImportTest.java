/*
 * Builds a small database with H2 from the etsdb.sql script. It then runs SybaseImport through a
 * connection that getSybaseConnection opens from a helper path and the database file. It checks
 * the list of projects, then the areas, devices and group addresses of the first project once it
 * is loaded.
 */
package com.welrator.eib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The import through the database engine's stand-in (stubs/sybase/dbeng-standin) on a small
 * database made from etsdb.sql.
 */
public class SybaseImportTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void listsTheProjectsAndLoadsOne() throws Exception {
		// The H2 URL names eib, and H2 stores it in eib.mv.db, the file handed to the import.
		File db = new File(tmp.getRoot(), "eib.mv.db");
		try (Connection c = DriverManager.getConnection("jdbc:h2:" + new File(tmp.getRoot(), "eib").getPath(), "dba", "sql");
				PreparedStatement ps = c.prepareStatement("RUNSCRIPT FROM ?")) {
			ps.setString(1, new File(getClass().getResource("etsdb.sql").toURI()).getPath());
			ps.execute();
		}
		// Opening and closing a ServerSocket on port 0 finds a free port, which the property
		// passes on for the connection to use.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty(SybaseImport.PORT_PROPERTY, String.valueOf(s.getLocalPort()));
		}
		SybaseImport imp = new SybaseImport();
		try (Connection conn = SybaseImport.getSybaseConnection("../stubs/sybase/dbeng-standin", db.getPath())) {
			Iterator<Project> projects = imp.loadProjects(conn).getProjects();
			Project house = projects.next();
			// The second listed project is Office; the first is the one loaded below.
			assertEquals("Office", projects.next().getName());
			imp.loadProject(conn, house);

			Iterator<Area> areas = house.getAreas();
			Line line = areas.next().lines().next();
			// The loaded project must hold exactly one area, not also the areas of the other
			// project.
			assertFalse("only the areas of this project", areas.hasNext());
			assertEquals("Kitchen", line.getDevices().next().getDescr());
			SubGroup light = house.getGroups().next().groups().next().groups().next();
			assertEquals("Kitchen light", light.getName());
			// Group 1/1/1 is 0x800 + 0x100 + 1 = 0x901, with raw type 1001.
			assertEquals(0x901, light.getGroupAddress());
			assertEquals(1001, light.getEibType().getRawType());
		}
	}
}
