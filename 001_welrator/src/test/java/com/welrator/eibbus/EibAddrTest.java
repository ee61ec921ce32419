/*
 * Checks parsing and printing of physical and group addresses, including the two-level group
 * address mode.
 */
package com.welrator.eibbus;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class EibAddrTest {
	@After
	public void resetMode() {
		// The mode is static, so it is reset after each test.
		EibAddr.setGA2Mode(false);
	}

	@Test
	public void physicalAddress() {
		EibAddr a = EibAddr.parseEibAddr("1.2.3");
		assertEquals(0x1203, a.getAddr());
		assertEquals("1.2.3", a.toString());
	}

	@Test
	public void groupAddressThreeLevel() {
		EibAddr a = EibAddr.parseEibAddr("3/2/1");
		// (3 << 11) | (2 << 8) | 1 = 6144 + 512 + 1 = 6657.
		assertEquals((3 << 11) | (2 << 8) | 1, a.getAddr());
		assertEquals("3/2/1", EibAddr.toShortString(a.getAddr()));
	}

	@Test
	public void groupAddressTwoLevel() {
		EibAddr.setGA2Mode(true);
		EibAddr a = EibAddr.parseEibAddr("3/513");
		assertEquals((3 << 11) | 513, a.getAddr());
		assertEquals("3/513", a.toString());
		// In two-level mode 3/2/1 prints as 3/513, since (2 << 8) | 1 = 513.
		assertEquals("3/513", EibAddr.toShortString(EibAddr.parseEibAddr("3/2/1").getAddr()));
	}

	@Test(expected = IllegalArgumentException.class)
	public void areaOutOfRange() {
		// Area 16 doesn't fit in four bits and is rejected.
		EibAddr.parseEibAddr("16.0.1");
	}
}
