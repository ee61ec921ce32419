/*
 * Parses the house.dc Vantage design into a VanDef and checks its tree of areas, loads and tasks
 * and its IODefs. It also checks that reimport moves a new design into an existing VanDef.
 */
package com.welrator.vantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Iterator;

import org.junit.Test;

import com.welrator.eib.ObjId;

public class VanXmlParserTest {

	private static VanDef parse() throws Exception {
		return VanXmlParser.parseVantageDef(new File(VanXmlParserTest.class.getResource("house.dc").toURI()));
	}

	@Test
	public void readsTheDesignTreeAndItsIODefs() throws Exception {
		VanDef def = parse();
		// A null parent gives the top-level areas.
		VanArea floor = def.getAreas(null).next();
		assertEquals("Ground floor", floor.getName());
		VanArea kitchen = def.getAreas(floor).next();
		assertFalse("unknown kinds are skipped", def.getLoads(floor).hasNext());
		VanArea keypad = def.getAreas(kitchen).next();
		assertTrue(keypad instanceof VanKeypad);
		VanLoadBase button = def.getLoads(keypad).next();
		assertTrue(button instanceof VanButton);
		Iterator<VanLoadBase> loads = def.getLoads(kitchen);
		assertEquals("Incandescent", loads.next().getLoadType());
		assertTrue(loads.next() instanceof VanRelayBlind);
		VanTask task = def.getTasks(def.getCategories(null).next()).next();
		assertEquals("All off", task.getName());

		// The button's first IODef only produces and belongs to the VanDef, which also finds it by
		// the "4.press" key.
		VanIODef press = button.getIODefs()[0];
		assertTrue(press.isProducer() && !press.isConsumer());
		assertSame(def, press.getVirtualDevice());
		assertSame(press, def.getIODef("4.press"));
		assertSame(task.getIODefs()[0], def.getIODef("11.state"));
	}

	@Test
	public void reimportKeepsTheVantageAndTakesTheNewDesign() throws Exception {
		VanDef orig = new VanDef("Mine", "");
		orig.setId(new ObjId(42));
		orig.add(new VanArea(99, "Old"), null);
		// orig's IODefs are built before reimport, so the lookup of 5.level below checks the
		// IODefs of the new design.
		orig.getIODefs();
		VanUtils.reimport(orig, parse());
		// orig keeps its id and name, while its areas are replaced.
		assertEquals(new ObjId(42), orig.getId());
		assertEquals("Mine", orig.getName());
		assertEquals("Ground floor", orig.getAreas(null).next().getName());
		// An IODef from the new design now belongs to orig.
		assertSame(orig, orig.getIODef("5.level").getVirtualDevice());
	}
}
