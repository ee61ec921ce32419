/*
 * Reads a Modbus device definition into a ModbusDef in one forward pass of a pull parser, keeping
 * only two pieces of state: whether the root was seen, and which exports element is open. Each
 * start tag is handled by its name. A config tag creates the ConfigParams and adds it to the
 * sections, and each param tag appends to it. An exports tag opens a new section, and each io tag
 * appends to that section. node fills the attributes shared by every DefNode and links the node
 * back to the def, so its depends expression can later look up parameter values.
 */
package com.welrator.modbus.def;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a Modbus device definition:
 * <pre>
 * &lt;modbus name="..." desc="..."&gt;
 *   &lt;config desc="..."&gt;
 *     &lt;param name="phases" desc="..." value="3"/&gt;
 *   &lt;/config&gt;
 *   &lt;exports name="..." desc="..." depends="phases == 3"&gt;
 *     &lt;io name="..." desc="..." access="r|w|rw" type="bool|int|float|string" depends="..."/&gt;
 *   &lt;/exports&gt;
 * &lt;/modbus&gt;
 * </pre>
 * Other elements and attributes are skipped. Each param, exports and io needs a name.
 */
public class ModbusXmlParser {

	public static ModbusDef parseModbusDef(File file) throws XmlPullParserException, FileNotFoundException, IOException {
		try (InputStream in = new FileInputStream(file)) {
			XmlPullParser p = new MXParser();
			// A null encoding leaves the parser to find the encoding itself.
			p.setInput(in, null);
			ModbusDef def = new ModbusDef();
			// The open exports section; io tags are only kept while one is open.
			Exports exports = null;
			boolean root = false;
			for (int ev = p.next(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
				// This is checked before non-start events are skipped, so an io tag after the
				// exports element closes is dropped.
				if (ev == XmlPullParser.END_TAG && p.getName().equals("exports")) {
					exports = null;
				}
				if (ev != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = p.getName();
				// The first start tag must be modbus; anything else makes the whole file fail.
				if (!root) {
					if (!tag.equals("modbus")) {
						throw new XmlPullParserException("Not a Modbus device definition: <" + tag + ">", p, null);
					}
					root = true;
					def.name = p.getAttributeValue(null, "name");
					def.desc = p.getAttributeValue(null, "desc");
				} else if (tag.equals("config")) {
					def.configParams = new ConfigParams();
					def.configParams.desc = p.getAttributeValue(null, "desc");
					def.sections.add(def.configParams);
				} else if (tag.equals("param") && def.configParams != null) {
					Param param = node(new Param(), def, p);
					param.value = p.getAttributeValue(null, "value");
					def.configParams.params.add(param);
				} else if (tag.equals("exports")) {
					exports = node(new Exports(), def, p);
					def.sections.add(exports);
				} else if (tag.equals("io") && exports != null) {
					ModbusIO io = node(new ModbusIO(), def, p);
					io.access = p.getAttributeValue(null, "access");
					io.type = p.getAttributeValue(null, "type");
					exports.ios.add(io);
				}
			}
			// Reached when the document had no start tag at all.
			if (!root) {
				throw new XmlPullParserException("Empty Modbus device definition");
			}
			return def;
		}
	}

	private static <T extends DefNode> T node(T node, ModbusDef def, XmlPullParser p) throws XmlPullParserException {
		node.def = def;
		node.name = p.getAttributeValue(null, "name");
		node.desc = p.getAttributeValue(null, "desc");
		node.depends = p.getAttributeValue(null, "depends");
		// A missing or empty name fails the whole parse, and the message names the tag.
		if (node.name == null || node.name.length() == 0) {
			throw new XmlPullParserException("<" + p.getName() + "> without a name", p, null);
		}
		return node;
	}
}
