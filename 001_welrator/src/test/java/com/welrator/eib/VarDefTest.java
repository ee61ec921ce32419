/*
 * Checks how VarDef converts loose input values into its types, and how a def built from numeric
 * arguments clamps values to its range.
 */
package com.welrator.eib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class VarDefTest {
	@Test
	public void generalTypes() {
		// "2.6" parses as a number and rounds to 3, while a non-numeric string gives null instead
		// of throwing.
		assertEquals(3, VarDef.INT.convert("2.6"));
		assertNull(VarDef.INT.convert("abc"));
		assertEquals(Boolean.TRUE, VarDef.BOOL.convert("on"));
		assertEquals(Boolean.FALSE, VarDef.BOOL.convert(0));
		assertEquals(1.0, VarDef.FLOAT.convert(true));
		assertEquals("5", VarDef.STRING.convert(5));
	}

	@Test
	public void eibTypeRange() {
		VarDef percent = new VarDef(7, 5, 1);
		assertEquals(Integer.class, percent.getNativeJavaType());
		// convertToNativeJavaType only changes the Java type, so 150 passes unchanged; convert
		// also clamps, giving 100 and 0.
		assertEquals(150, percent.convertToNativeJavaType(150));
		assertEquals(100, percent.convert(150));
		assertEquals(0, percent.convert(-3));
	}
}
