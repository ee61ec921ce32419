/*
 * Exports a project's group addresses to an XML driver file and checks each entry's address, name
 * and type text.
 */
package com.welrator.eib;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.welrator.eib.rtiexport.RtiExport;
import com.welrator.eibbus.data.EibTypeDef;

public class RtiExportTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void listsEachGroupAddressWithItsType() throws Exception {
		Project p = new Project("House");
		MainGroup main = new MainGroup("Lights", "", 1);
		p.addGroup(main);
		MidGroup mid = new MidGroup("Kitchen", "", 2);
		main.addMidGroup(mid);
		mid.addSubGroup(new SubGroup("Light & fan", "", 3, EibTypeDef.Helper.get(1001)));
		// 0x7ff under main 1 is a two-level subgroup. The export writes it in three-level form,
		// 1/7/255, since 0x7ff = 7 * 256 + 255.
		main.addSubGroup(new SubGroup("All", "", 0x7ff));
		File f = new File(tmp.getRoot(), "house.rtidriver");

		assertTrue(new RtiExport().export(p, f));
		String xml = new String(Files.readAllBytes(f.toPath()), "UTF-8");
		// The ampersand in the name must be escaped, and raw type 1001 is written as 1.001.
		assertTrue(xml, xml.contains("<GroupAddress address=\"1/2/3\" name=\"Light &amp; fan\" type=\"1.001\"/>"));
		// A subgroup built without a type gets an empty type attribute.
		assertTrue(xml, xml.contains("<GroupAddress address=\"1/7/255\" name=\"All\" type=\"\"/>"));
	}
}
