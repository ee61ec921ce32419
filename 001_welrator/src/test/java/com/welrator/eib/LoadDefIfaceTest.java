/*
 * Checks the stepping and formatting helpers of LoadDefIface against small anonymous definitions
 * with a fixed type, limits and step.
 */
package com.welrator.eib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoadDefIfaceTest {
	/**
	 * Builds a definition whose getters return the given values; id and name are fixed because no
	 * assertion depends on them.
	 */
	private static LoadDefIface def(final int type, final int min, final int max, final double step) {
		return new LoadDefIface() {
			public ObjId getId() { return new ObjId(1); }
			public String getName() { return "l"; }
			public int getType() { return type; }
			public Number getMin() { return min; }
			public Number getMax() { return max; }
			public Number getStep() { return step; }
		};
	}

	@Test
	public void valueUpDownStepsWithinLimits() {
		LoadDefIface dimmer = def(3, 0, 100, 10.0);
		// A step adds or subtracts the step and clamps to the limits: 50 + 10 is 60, 95 + 10 is
		// cut to 100, and 5 - 10 is raised to 0.
		assertEquals(Integer.valueOf(60), LoadDefIface.Helper.valueUp(50, dimmer));
		assertEquals(Integer.valueOf(100), LoadDefIface.Helper.valueUp(95, dimmer));
		assertEquals(Integer.valueOf(0), LoadDefIface.Helper.valueDown(5, dimmer));
		assertEquals(Integer.valueOf(0), LoadDefIface.Helper.valueUp(null, dimmer)); // no value yet: the min
		LoadDefIface temp = def(4, 5, 35, 0.5);
		// With type 4 and a half step the result is a Double: 20 gives 20.5, and 34.8 + 0.5 = 35.3
		// is clamped to 35.0.
		assertEquals(Double.valueOf(20.5), LoadDefIface.Helper.valueUp(20, temp));
		assertEquals(Double.valueOf(35), LoadDefIface.Helper.valueUp(34.8, temp));
		LoadDefIface onOff = def(1, 0, 1, 1.0);
		assertEquals(Integer.valueOf(1), LoadDefIface.Helper.valueUp(1, onOff));
		assertEquals(Integer.valueOf(0), LoadDefIface.Helper.valueDown(1, onOff));
		assertEquals("ON", LoadDefIface.Helper.toString(1, 1));
		assertEquals("20.5\u00b0C", LoadDefIface.Helper.toString(20.5, 4));
	}
}
