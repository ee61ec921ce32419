/*
 * Writes a zip with two normal entries and one named ../evil.tp, then unpacks it with Utils.unzip
 * into a Demo folder under the temporary root. The test checks that only the two normal entries
 * are returned, as dir/entry paths in zip order, and that they are written. It also checks that
 * the escaping entry creates nothing beside the target folder.
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsUnzipTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void returnsDirSlashEntryPathsAndSkipsEntriesEscapingTheDir() throws Exception {
        File zip = tmp.newFile("Demo.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[] { "tpproject/project.properties", "../evil.tp", "pages/Start.tp" }) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        String dir = tmp.getRoot() + "/Demo";

        String[] paths = Utils.unzip(zip.getPath(), dir);

        assertArrayEquals(new String[] { dir + "/tpproject/project.properties", dir + "/pages/Start.tp" }, paths);
        assertTrue(new File(dir, "pages/Start.tp").isFile());
        assertFalse(new File(tmp.getRoot(), "evil.tp").exists());
    }
}
