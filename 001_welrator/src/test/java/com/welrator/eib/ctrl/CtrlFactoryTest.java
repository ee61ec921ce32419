/*
 * Builds a three-input AND gate through CtrlFactory and checks that its output follows its inputs
 * and that lowering the input count drops an input.
 */
package com.welrator.eib.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welrator.eib.VDevice;

import java.util.HashMap;

import org.junit.Test;

public class CtrlFactoryTest {
	@Test
	public void andGateOutputFromInputs() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(CtrlGate.INPUTS, 3);
		VDevice dev = CtrlFactory.getDeviceDescription("Digital", "AND").newVDevice(params);
		// true, 1 and "true" all count as a true input, and out stays false until the third one
		// arrives.
		dev.getIODef("in1").deliver(0, true);
		dev.getIODef("in2").deliver(0, 1);
		assertEquals(false, dev.getIODef("out").getValue());
		dev.getIODef("in3").deliver(0, "true");
		assertEquals(true, dev.getIODef("out").getValue());
		// Setting the INPUTS definition to 2 removes in3 from the device.
		dev.getIODef(CtrlGate.INPUTS).setVariable(2);
		assertNull(dev.getIODef("in3"));
	}
}
