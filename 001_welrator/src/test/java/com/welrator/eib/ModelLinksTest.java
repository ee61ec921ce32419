/*
 * Covers model rules that need no running project: duplicate line addresses, how group addresses
 * are composed, type checks on links between variables, and the boolean, linear, lookup-table and
 * multi converters. A small Objects project hands out ids and resolves them, so links can look up
 * their ends without a full Project.
 */
package com.welrator.eib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welrator.eibbus.EibAddr;

import org.junit.Test;

public class ModelLinksTest {
	/** A project holding objects by id and routing through no links. */
	static class Objects extends ValueFlowTest.Router {
		java.util.Map<ObjId, EibObj> objs = new java.util.HashMap<ObjId, EibObj>();

		public void register(EibObj obj) {
			// Ids come from the map size plus one, so the first registered object gets 1 and the
			// second 2. The inherited unregister does nothing, so the size never shrinks and ids
			// stay distinct.
			obj.setId(new ObjId(objs.size() + 1));
			objs.put(obj.getId(), obj);
		}

		public EibObj get(ObjId id) {
			return objs.get(id);
		}
	}

	@Test
	public void duplicateAddressRefusedAndGroupAddress() throws Exception {
		Area area = new Area("a", "", 1);
		area.addLine(new Line("l1", "", 2));
		try {
			// A second line with address 2 in the same area must throw
			// EibDuplicateAddressException.
			area.addLine(new Line("l2", "", 2));
			throw new AssertionError("duplicate accepted");
		} catch (EibDuplicateAddressException expected) {
		}
		MainGroup main = new MainGroup("m", "", 1);
		MidGroup mid = new MidGroup("mid", "", 2);
		main.addMidGroup(mid);
		SubGroup sg = new SubGroup("s", "", 3);
		mid.addSubGroup(sg);
		assertEquals("1/2/3", sg.getEibAddr().toString());
		SubGroup sg2 = new SubGroup("s2", "", 515);
		main.addSubGroup(sg2);
		// A subgroup added directly under a main group uses the two-level form 1/515; 515 is 2 *
		// 256 + 3, the same low bits as 1/2/3.
		assertEquals(EibAddr.parseEibAddr("1/515").getAddr(), sg2.getGroupAddress());
	}

	@Test
	public void incompatibleLinkRefused() throws Exception {
		Objects p = new Objects();
		Variable text = new Variable("t", ""), flag = new Variable("f", "");
		text.setType(VarDef.STRING);
		flag.setType(VarDef.BOOL);
		p.register(text);
		p.register(flag);
		VLink link = new VLink(text.getId(), "", flag.getId(), "");
		link.setProject(p);
		try {
			// A string source feeding a boolean variable is refused, while the reverse direction
			// below passes check.
			link.check();
			throw new AssertionError("incompatible link accepted");
		} catch (EibNotCompatibleLinkException expected) {
		}
		link = new VLink(flag.getId(), "", text.getId(), "");
		link.setProject(p);
		link.check();
	}

	@Test
	public void convBoolean() {
		ConvBoolean c = new ConvBoolean();
		c.setValue(50);
		assertEquals(true, c.convertData(50));
		// The set value is a threshold: 50 and above give true and 49.9 gives false. Invert flips
		// the result, and non-numeric input is invalid.
		assertEquals(false, c.convertData(49.9));
		c.setInvert(true);
		assertEquals(false, c.convertData(80));
		assertFalse(c.isDataValid("abc"));
	}

	@Test
	public void convLinear() {
		ConvLinear c = new ConvLinear();
		c.setSrcMax(100);
		c.setDstMax(255);
		// Scales by dstMax / srcMax: 50 * 255 / 100 = 127.5. With no mode set, 200 gives 510
		// unchecked; mode 1 rejects it and mode 2 clamps it to 255.
		assertEquals(127.5, (Double) c.convertData(50), 1e-9);
		assertEquals(510.0, (Double) c.convertData(200), 1e-9);
		c.setMode(1);
		assertFalse(c.isDataValid(200));
		c.setMode(2);
		assertEquals(255.0, (Double) c.convertData(200), 1e-9);
	}

	@Test
	public void convLUT() {
		ConvLUT c = new ConvLUT();
		c.addCase(10, "1");
		c.addCase(0, null);
		c.addCase(20, "2");
		// Cases are kept sorted by their lower bound, so the case from 10 sits at index 1 and ends
		// where the next one, from 20, begins.
		assertEquals(20.0, c.getCases()[1].getTo(), 0);
		assertFalse(c.isDataValid(-1));
		// 5 falls in the case from 0, which maps to null; 19.9 falls in the case from 10; 1000
		// falls in the last case, open upwards; -1 matches no case.
		assertNull(c.convertData(5));
		assertEquals(1.0, c.convertData(19.9));
		assertEquals(2.0, c.convertData(1000));
	}

	@Test
	public void convMultiThroughLink() {
		VLink link = new VLink(new ObjId(1), "", new ObjId(2), "");
		ConvMulti m = new ConvMulti();
		link.setConverter(m);
		// With no type set, the converter passes the value through unchanged.
		assertEquals("x", link.convert("x"));
		m.setConvType(1);
		((ConvBoolean) m.getConverter()).setValue(1);
		// Type 1 holds a boolean converter: 3 is at or above the threshold 1, and a string it
		// cannot convert yields null.
		assertEquals(true, link.convert(3));
		assertNull(link.convert("x"));
		m.setConvType(2);
		m.setConvType(1);
		// Switching to type 2 and back keeps the boolean converter's threshold of 1.
		assertEquals(1.0, ((ConvBoolean) m.getConverter()).getValue(), 0);
	}
}
