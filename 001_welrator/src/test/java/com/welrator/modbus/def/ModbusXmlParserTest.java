/*
 * Parses Modbus device definitions from XML and builds a ModbusDev from one. It checks params,
 * sections, IO directions and dependency checks, and that an IO without a name is rejected.
 */
package com.welrator.modbus.def;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrator.eib.ModbusDev;
import com.welrator.eib.VarDef;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParserException;

public class ModbusXmlParserTest {
	/**
	 * Drains an iterator into a list so items can be taken by index.
	 */
	private static List<Object> list(Iterator<?> i) {
		List<Object> l = new ArrayList<Object>();
		while (i.hasNext()) {
			l.add(i.next());
		}
		return l;
	}

	@Test
	public void definitionParsedIntoDevice() throws Exception {
		ModbusDef def = ModbusXmlParser.parseModbusDef(new File(getClass().getResource("meter.xml").toURI()));
		assertEquals("Meter settings", def.getConfigParams().getDesc());
		List<Object> params = list(def.getConfigParams().iterator());
		assertEquals(3, params.size());
		// The third config param fails its dependency check under the file's settings.
		assertFalse(((Param) params.get(2)).checkDependencies());
		List<Object> sections = list(def.iterator());
		// Sections are taken by position: the second passes its dependency check and the third
		// fails it.
		Exports power = (Exports) sections.get(1);
		Exports three = (Exports) sections.get(2);
		assertTrue(power.checkDependencies());
		assertFalse(three.checkDependencies());
		List<Object> ios = list(power.iterator());
		ModbusIO reset = (ModbusIO) ios.get(2);
		// The reset IO only transmits.
		assertTrue(reset.isTransmitter() && !reset.isReceiver());
		assertFalse(((ModbusIO) ios.get(1)).checkDependencies());

		ModbusDev dev = new ModbusDev("meter", def);
		assertEquals("Energy meter", dev.getDescr());
		// The device gives the reset IO a boolean variable.
		assertEquals(VarDef.BOOL, dev.getModbusDevIO(reset).getVariable().getType());
		// The device has four IOs.
		assertEquals(4, list(dev.ios()).size());
	}

	@Test(expected = XmlPullParserException.class)
	public void ioWithoutNameRejected() throws Exception {
		// parseModbusDef takes a File, so the XML is written to a temp file that is removed on
		// exit.
		File f = File.createTempFile("modbus", ".xml");
		f.deleteOnExit();
		try (FileWriter w = new FileWriter(f)) {
			w.write("<modbus><exports name=\"e\"><io desc=\"x\"/></exports></modbus>");
		}
		ModbusXmlParser.parseModbusDef(f);
	}
}
