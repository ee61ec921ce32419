package com.welrator.eib;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import com.welrator.eibbus.data.EibTypeDef;

/**
 * Import of a project from an ETS2/3 project database (eib.db). The database is served by its
 * database engine, the executable the user chose: getSybaseConnection starts it on the database
 * file and connects to it. loadProjects lists the projects of the database; loadProject reads the
 * topology (areas, lines, devices) and the group addresses (main, middle and sub groups) of one.
 * <p>
 * The engine listens on the port of the system property {@value #PORT_PROPERTY} (default 2638),
 * and the connection uses the JDBC URL of the system property {@value #URL_PROPERTY} (default
 * {@value #URL_DEFAULT}), where {port} is that port and {db} the database file's name without
 * its extension.
 */
public class SybaseImport {
	private static final Logger log = Logger.getLogger(SybaseImport.class);

	public static final String PORT_PROPERTY = "tp.etsdb.port";
	public static final String URL_PROPERTY = "tp.etsdb.url";
	public static final String URL_DEFAULT = "jdbc:h2:tcp://127.0.0.1:{port}/{db}";
	private static final String USER = "dba";
	private static final String PASSWORD = "sql";
	/** How long the engine is given to start serving, in ms. */
	private static final long START_WAIT = 15000;

	/**
	 * Starts the engine on the database file and connects to it.
	 * @return the connection, or null when the engine cannot be started or does not answer
	 */
	public static Connection getSybaseConnection(String engineExe, String dbFile) {
		String port = System.getProperty(PORT_PROPERTY, "2638");
		String db = new File(dbFile).getName();
		// "eib.db" gives "eib"; the first dot counts, so "a.b.db" gives "a". A name starting with
		// a dot is kept whole.
		if (db.indexOf('.') > 0) {
			db = db.substring(0, db.indexOf('.'));
		}
		// With port 2638 and eib.db, {port} becomes 2638 and {db} becomes eib.
		String url = System.getProperty(URL_PROPERTY, URL_DEFAULT).replace("{port}", port).replace("{db}", db);
		Process engine;
		try {
			// Output is discarded, since a pipe nobody reads could fill and stall the engine.
			engine = new ProcessBuilder(engineExe, "-x", "tcpip(port=" + port + ")", dbFile)
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		} catch (IOException e) {
			log.error("Unable to start the database engine " + engineExe, e);
			return null;
		}
		long end = System.currentTimeMillis() + START_WAIT;
		while (true) {
			// an engine already serving the port makes the new one end at once
			boolean running = engine.isAlive();
			try {
				return DriverManager.getConnection(url, USER, PASSWORD);
			} catch (SQLException e) {
				// running is read before the attempt, so when the new engine has ended because
				// another serves the port, one connection to that other is still tried. Otherwise
				// it retries until the deadline.
				if (!running || System.currentTimeMillis() > end) {
					log.error("No connection to " + url, e);
					// On success the engine is left running, and no handle to the process is kept.
					engine.destroy();
					return null;
				}
			}
			try {
				// 200 ms between attempts, about 75 within START_WAIT.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				// The interrupt flag is restored for the caller.
				Thread.currentThread().interrupt();
				engine.destroy();
				return null;
			}
		}
	}

	/**
	 * The projects of the database, by their names.
	 */
	public Projects loadProjects(Connection conn) throws SQLException {
		Projects projects = new Projects();
		// Projects come in project_id order.
		try (PreparedStatement ps = conn.prepareStatement("SELECT project_name FROM project ORDER BY project_id");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				// Only the name is read; loadProject finds the project again by it.
				projects.addProject(new Project(rs.getString(1)));
			}
		}
		return projects;
	}

	/**
	 * Reads into the project the topology and group addresses of the database's project of the
	 * same name.
	 * @throws SQLException also when the database has no project of that name
	 */
	public void loadProject(Connection conn, Project project) throws SQLException, EibDuplicateAddressException {
		int id;
		try (PreparedStatement ps = conn.prepareStatement("SELECT project_id FROM project WHERE project_name = ?")) {
			ps.setString(1, project.getName());
			try (ResultSet rs = ps.executeQuery()) {
				// With several projects of that name, the first row returned is used.
				if (!rs.next()) {
					throw new SQLException("No project " + project.getName() + " in the database");
				}
				id = rs.getInt(1);
			}
		}
		// Each statement serves all parents: rows() sets its parameter per parent and reads all
		// its rows before the next, so no statement has two open result sets.
		try (PreparedStatement areas = conn.prepareStatement(
						"SELECT area_id, area_name, area_description, area_address FROM area WHERE project_id = ? ORDER BY area_address");
				PreparedStatement lines = conn.prepareStatement(
						"SELECT line_id, line_name, line_description, line_address FROM line WHERE area_id = ? ORDER BY line_address");
				PreparedStatement devices = conn.prepareStatement(
						"SELECT device_name, device_description, device_address FROM device WHERE line_id = ? ORDER BY device_address");
				PreparedStatement mains = conn.prepareStatement("SELECT main_group_id, main_group_name, main_group_description, "
						+ "main_group_address FROM main_group WHERE project_id = ? ORDER BY main_group_address");
				PreparedStatement mids = conn.prepareStatement("SELECT middle_group_id, middle_group_name, middle_group_description, "
						+ "middle_group_address FROM middle_group WHERE main_group_id = ? ORDER BY middle_group_address");
				PreparedStatement subs = conn.prepareStatement("SELECT sub_group_name, sub_group_description, sub_group_address, "
						+ "sub_group_eib_type FROM sub_group WHERE middle_group_id = ? ORDER BY sub_group_address")) {
			// Topology is read first, then the group addresses. A duplicate address stops the
			// import, and what was added so far stays in the project.
			rows(areas, id, ra -> {
				Area area = new Area(ra.getString(2), ra.getString(3), ra.getInt(4));
				project.addArea(area);
				rows(lines, ra.getInt(1), rl -> {
					Line line = new Line(rl.getString(2), rl.getString(3), rl.getInt(4));
					area.addLine(line);
					rows(devices, rl.getInt(1), rd -> line.addDevice(new Device(rd.getString(1), rd.getString(2), rd.getInt(3))));
				});
			});
			rows(mains, id, rm -> {
				MainGroup main = new MainGroup(rm.getString(2), rm.getString(3), rm.getInt(4));
				project.addGroup(main);
				rows(mids, rm.getInt(1), rmid -> {
					MidGroup mid = new MidGroup(rmid.getString(2), rmid.getString(3), rmid.getInt(4));
					main.addMidGroup(mid);
					rows(subs, rmid.getInt(1), rs -> mid.addSubGroup(
							new SubGroup(rs.getString(1), rs.getString(2), rs.getInt(3), EibTypeDef.Helper.get(rs.getInt(4)))));
				});
			});
		}
	}

	private interface Row {
		void read(ResultSet rs) throws SQLException, EibDuplicateAddressException;
	}

	/**
	 * Runs the query with the id as its parameter and reads each row.
	 */
	private static void rows(PreparedStatement ps, int id, Row row) throws SQLException, EibDuplicateAddressException {
		// Parameter 1 is always the parent's id.
		ps.setInt(1, id);
		try (ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				row.read(rs);
			}
		}
	}
}
