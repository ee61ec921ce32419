package com.welrator.vantage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a Vantage design file (.dc). Each object is an element with a VID attribute and the child
 * elements Name, Parent (VID of the area, keypad or category it is in; 0 or none at the top) and,
 * for loads, LoadType, anywhere in the file:
 * <pre>
 * &lt;Area VID="1"&gt;&lt;Name&gt;House&lt;/Name&gt;&lt;/Area&gt;
 * &lt;Keypad VID="3"&gt;&lt;Name&gt;Door&lt;/Name&gt;&lt;Parent&gt;1&lt;/Parent&gt;&lt;/Keypad&gt;
 * &lt;Button VID="4"&gt;...&lt;Parent&gt;3&lt;/Parent&gt;&lt;/Button&gt;
 * &lt;Load VID="5"&gt;...&lt;LoadType&gt;Incandescent&lt;/LoadType&gt;&lt;/Load&gt;
 * &lt;Category VID="10"&gt;...&lt;/Category&gt;  &lt;Task VID="11"&gt;...&lt;Parent&gt;10&lt;/Parent&gt;&lt;/Task&gt;
 * </pre>
 * A load whose type names a relay or a blind is a VanRelayBlind. Objects of other kinds are skipped.
 */
public class VanXmlParser {

	public static VanDef parseVantageDef(File file) throws IOException, FileNotFoundException, XmlPullParserException {
		Map<Integer, VanObj> byVid = new HashMap<Integer, VanObj>();
		// Insertion order keeps file order. Parents are resolved only after the whole file is
		// read, because a parent may come later.
		Map<VanObj, Integer> parents = new LinkedHashMap<VanObj, Integer>();
		Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
		try {
			XmlPullParser p = new MXParser();
			p.setInput(in);
			String type = null;
			int vid = 0;
			int depth = 0;
			Map<String, String> fields = new HashMap<String, String>();
			for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
				// While an object is open, a nested element with a VID does not start a new
				// object.
				if (ev == XmlPullParser.START_TAG && type == null && p.getAttributeValue(null, "VID") != null) {
					type = p.getName();
					vid = number(p.getAttributeValue(null, "VID"), p);
					depth = p.getDepth();
					fields.clear();
				} else if (ev == XmlPullParser.START_TAG && type != null && p.getDepth() == depth + 1) {
					fields.put(p.getName(), p.nextText().trim());
				} else if (ev == XmlPullParser.END_TAG && type != null && p.getDepth() == depth) {
					VanObj obj = create(type, vid, fields);
					if (obj != null) {
						byVid.put(vid, obj);
						// A missing Parent element means the top level (0).
						parents.put(obj, fields.containsKey("Parent") ? number(fields.get("Parent"), p) : 0);
					}
					type = null;
				}
			}
		} finally {
			in.close();
		}
		String name = file.getName();
		// The file name up to its first dot: "House.dc" gives "House". A name starting with a dot
		// is kept whole.
		VanDef def = new VanDef(name.indexOf('.') > 0 ? name.substring(0, name.indexOf('.')) : name, "");
		for (Map.Entry<VanObj, Integer> e : parents.entrySet()) {
			// An unknown parent VID, such as 0, gives null, so the object sits at the top.
			def.add(e.getKey(), byVid.get(e.getValue()));
		}
		return def;
	}

	private static VanObj create(String type, int vid, Map<String, String> fields) {
		String name = fields.get("Name");
		String loadType = fields.get("LoadType");
		if ("Area".equals(type)) {
			return new VanArea(vid, name);
		} else if ("Keypad".equals(type)) {
			return new VanKeypad(vid, name);
		} else if ("Button".equals(type)) {
			return new VanButton(vid, name);
		} else if ("Load".equals(type) && loadType != null && (loadType.contains("Relay") || loadType.contains("Blind"))) {
			return new VanRelayBlind(vid, name, loadType);
		} else if ("Load".equals(type)) {
			return new VanLoadBase(vid, name, loadType);
		} else if ("Category".equals(type)) {
			return new VanCat(vid, name);
		} else if ("Task".equals(type)) {
			return new VanTask(vid, name);
		}
		return null;
	}

	private static int number(String s, XmlPullParser p) throws XmlPullParserException {
		try {
			// Surrounding spaces are allowed. Any other text fails the whole parse.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			throw new XmlPullParserException("Not a VID: " + s, p, e);
		}
	}
}
