package com.welrator.eib.rtiexport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;

import com.welrator.eib.MainGroup;
import com.welrator.eib.MidGroup;
import com.welrator.eib.Project;
import com.welrator.eib.SubGroup;
import com.welrator.eibbus.EibAddr;
import com.welrator.eibbus.data.EibType;

/**
 * Export of the group addresses of a project as an RTI KNX driver (.rtidriver): an XML file
 * listing each group address with its address, name and EIB type (main.sub, empty when none):
 * <pre>
 * &lt;RtiDriver name="House" protocol="KNX"&gt;
 *   &lt;GroupAddress address="1/1/1" name="Kitchen light" type="1.001"/&gt;
 * &lt;/RtiDriver&gt;
 * </pre>
 */
public class RtiExport {
	/**
	 * Errors are logged here and reported to the caller only as a false return.
	 */
	private static final Logger log = Logger.getLogger(RtiExport.class);

	/**
	 * @return false when the file cannot be written
	 */
	public boolean export(Project project, File file) {
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				// Closing an XMLStreamWriter does not close the stream under it, so the finally
				// block closes out.
				XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
				xml.writeStartDocument("UTF-8", "1.0");
				xml.writeCharacters("\n");
				xml.writeStartElement("RtiDriver");
				// A null project name becomes the text "null" instead of failing the write.
				xml.writeAttribute("name", String.valueOf(project.getName()));
				xml.writeAttribute("protocol", "KNX");
				// For each main group, the sub groups under its mid groups are written first, then
				// the main group's own sub groups.
				for (Iterator<MainGroup> mains = project.getGroups(); mains.hasNext();) {
					MainGroup main = mains.next();
					for (Iterator<MidGroup> mids = main.groups(); mids.hasNext();) {
						write(xml, mids.next().groups());
					}
					write(xml, main.subGroups());
				}
				xml.writeCharacters("\n");
				xml.writeEndElement();
				xml.writeEndDocument();
				xml.close();
			} finally {
				out.close();
			}
			return true;
		} catch (IOException | XMLStreamException e) {
			log.error("Unable to write the RTI driver " + file, e);
			return false;
		}
	}

	private static void write(XMLStreamWriter xml, Iterator<SubGroup> groups) throws XMLStreamException {
		while (groups.hasNext()) {
			SubGroup group = groups.next();
			EibType type = group.getEibType();
			// The writer adds no line breaks, so each element gets a newline and a two-space
			// indent.
			xml.writeCharacters("\n  ");
			xml.writeEmptyElement("GroupAddress");
			xml.writeAttribute("address", EibAddr.toShortString(group.getGroupAddress()));
			xml.writeAttribute("name", String.valueOf(group.getName()));
			// The raw type is main * 1000 + sub, so 1001 gives "1.001" and 5010 gives "5.010". A
			// negative raw type or no type gives an empty attribute.
			xml.writeAttribute("type", type == null || type.getRawType() < 0 ? ""
					: type.getRawType() / 1000 + "." + String.format("%03d", type.getRawType() % 1000));
		}
	}
}
