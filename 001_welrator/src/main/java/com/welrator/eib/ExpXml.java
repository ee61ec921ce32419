/*
 * Writes an object to a UTF-8 XML file and reads one back with XStream; save and load each build a
 * new instance through xstream(), so both use the same permissions and element aliases.
 */
package com.welrator.eib;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.Xpp3Driver;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Collection;

/**
 * Reads and writes the exported protocol files (.xsproto, .xmqtt): XStream XML in UTF-8. Only
 * library types, strings, primitives and collections are read back.
 */
class ExpXml {
	private static XStream xstream() {
		XStream x = new XStream(new Xpp3Driver());
		// NONE first clears every permission, so only the types allowed after it can be read back;
		// adding NONE after the others would remove them.
		x.addPermission(NoTypePermission.NONE);
		x.addPermission(NullPermission.NULL);
		x.addPermission(PrimitiveTypePermission.PRIMITIVES);
		x.addPermission(ArrayTypePermission.ARRAYS);
		x.allowTypeHierarchy(Collection.class);
		x.allowTypes(new Class[]{String.class});
		// Classes in any package under com.welrator are allowed as well, which the aliased
		// exported classes of this package need.
		x.allowTypesByWildcard(new String[]{"com.welrator.**"});
		// The aliases set the element names in the files; a renamed alias no longer matches the
		// elements of files already written.
		x.alias("serialProtocol", SerialCommExp.class);
		x.alias("receiver", SerialCommExpReceiver.class);
		x.alias("transmitter", SerialCommExpTransmitter.class);
		x.alias("mqttClient", MqttCliExp.class);
		return x;
	}

	static void save(Object exp, String fileName) throws FileNotFoundException, IOException {
		try (Writer w = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8")) {
			xstream().toXML(exp, w);
		}
	}

	static Object load(String fileName) throws FileNotFoundException, IOException {
		try (Reader r = new InputStreamReader(new FileInputStream(fileName), "UTF-8")) {
			return xstream().fromXML(r);
		} catch (RuntimeException e) {
			throw new IOException("Not a valid file: " + fileName + ": " + e.getMessage(), e);
		}
	}
}
