/*
 * Writes log lines into a temporary folder and checks file rotation. The size-based logger keeps
 * the current file plus numbered older files up to its limit, and the date-based one starts
 * timestamped files and prunes old ones.
 */
package com.welrator.eib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RtLogFileRotateTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void rotatesAtSizeLimitAndKeepsMaxRotates() throws Exception {
		File dir = tmp.getRoot();
		// Allows up to 2 rotated files beside the current one, each at most 200 bytes.
		RtLogFileRotate log = new RtLogFileRotate(dir.getPath(), "RtLog-", ".csv", 2, 200);
		for (int i = 0; i < 20; i++) {
			log.rtLog(RtLog.LEVEL_INFO, new RtLogSrcHelper("src"), "message number " + i);
		}
		File cur = new File(dir, "RtLog-.csv");
		// Twenty messages overflow 200 bytes several times, so .1 and .2 exist and no .3 is kept.
		assertTrue(cur.length() > 0 && cur.length() <= 200);
		assertTrue(new File(dir, "RtLog-.1.csv").length() <= 200);
		assertTrue(new File(dir, "RtLog-.2.csv").exists());
		assertFalse(new File(dir, "RtLog-.3.csv").exists());
		String last = new String(Files.readAllBytes(cur.toPath()), "UTF-8");
		// Fields are separated by semicolons; the field between the source and the message is
		// empty here.
		assertTrue(last, last.trim().endsWith("INFO;src;;message number 19"));

		log.setRotateOnClear(true);
		// With rotate on clear set, a clear control leaves no current file behind.
		log.rtLogCtrl(RtLog.CTRL_CLEAR, null);
		assertFalse(cur.exists());
	}

	@Test
	public void dateLogStartsNewFileAtLimitAndPrunes() throws Exception {
		File dir = tmp.getRoot();
		RtLogFileRotateDate log = new RtLogFileRotateDate(dir.getPath(), "RtLog-", ".csv", 1, 100);
		for (int i = 0; i < 10; i++) {
			log.rtLog(RtLog.LEVEL_ERROR, "src", "message number " + i);
		}
		String[] files = dir.list();
		// Ten messages into 100-byte files, with a keep count of 1, must leave exactly two files.
		assertEquals(2, files.length);
		for (String f : files) {
			// Each name carries a timestamp, optionally followed by a dash and a number.
			assertTrue(f, f.matches("RtLog-\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d(-\\d+)?\\.csv"));
			assertTrue(new File(dir, f).length() <= 100);
		}
	}
}
