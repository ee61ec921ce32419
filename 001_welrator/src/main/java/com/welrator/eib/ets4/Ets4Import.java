package com.welrator.eib.ets4;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import com.welrator.eib.Area;
import com.welrator.eib.Device;
import com.welrator.eib.EibDuplicateAddressException;
import com.welrator.eib.Line;
import com.welrator.eib.MainGroup;
import com.welrator.eib.MidGroup;
import com.welrator.eib.Project;
import com.welrator.eib.SubGroup;
import com.welrator.eibbus.EibAddr;
import com.welrator.eibbus.data.EibTypeDef;

/**
 * Import of an ETS4 project archive (.knxproj): a zip whose project folder P-xxxx holds the
 * project data in 0.xml. loadInstallation reads one installation of it: its topology (areas,
 * lines, devices, each with the address of its level) and its group addresses (the outer group
 * ranges as main groups, the inner ones as middle groups, with the group addresses in them).
 * createEibProject returns what was read as a project.
 */
public class Ets4Import {
	private static final Logger log = Logger.getLogger(Ets4Import.class);

	protected String name;
	protected Document doc;
	protected Project project;

	/**
	 * Reads the project data of the archive.
	 * @throws IOException when the file is no ETS4 project archive
	 */
	public Ets4Import(File file) throws IOException {
		// The project name is the file name without the .knxproj ending, e.g. home.knxproj gives
		// home.
		name = file.getName().replaceFirst("\\.knxproj$", "");
		ZipFile zip = new ZipFile(file);
		try {
			// Stops at the first entry that matches.
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements() && doc == null;) {
				ZipEntry entry = e.nextElement();
				// The whole name must match, so only a 0.xml directly inside a top-level P- folder
				// counts.
				if (entry.getName().matches("P-[^/]+/0\\.xml")) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					// External entities and external DTDs are not loaded while parsing.
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					factory.setXIncludeAware(false);
					doc = factory.newDocumentBuilder().parse(zip.getInputStream(entry));
				}
			}
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException("Invalid ETS4 project data in " + file + ": " + e.getMessage(), e);
		} finally {
			// Closed also when parsing fails.
			zip.close();
		}
		if (doc == null) {
			throw new IOException("No ETS4 project data (P-xxxx/0.xml) in " + file);
		}
	}

	/**
	 * Reads the installation of the given index (0 the first).
	 * @return false when there is no such installation or its addresses are not unique
	 */
	public boolean loadInstallation(int index) {
		// Reset first, so after a failed load createEibProject returns null.
		project = null;
		Iterator<Node> it = elements(doc, "Installation");
		for (int i = 0; i < index && it.hasNext(); i++) {
			it.next();
		}
		if (!it.hasNext()) {
			log.error("No installation " + index + " in the ETS4 project " + name);
			return false;
		}
		Node installation = it.next();
		log.debug("Loading the ETS4 installation " + index + " of " + name);
		// Filled separately and kept only when the whole installation was read.
		Project loaded = new Project(name);
		try {
			for (Iterator<Node> a = elements(installation, "Area"); a.hasNext();) {
				Element ae = (Element) a.next();
				// An Address attribute that is absent reads as 0.
				Area area = new Area(ae.getAttribute("Name"), ae.getAttribute("Description"), number(ae, "Address"));
				loaded.addArea(area);
				for (Iterator<Node> l = elements(ae, "Line"); l.hasNext();) {
					Element le = (Element) l.next();
					Line line = new Line(le.getAttribute("Name"), le.getAttribute("Description"), number(le, "Address"));
					area.addLine(line);
					for (Iterator<Node> d = elements(le, "DeviceInstance"); d.hasNext();) {
						Element de = (Element) d.next();
						Device device = new Device(de.getAttribute("Name"), de.getAttribute("Description"), number(de, "Address"));
						line.addDevice(device);
						log.debug("Adding device " + area.getAddr() + "." + line.getAddr() + "." + device.getAddr() + " " + device);
					}
				}
			}
			// ranges come before the ranges and addresses in them
			Map<Node, Object> ranges = new HashMap<Node, Object>();
			for (Iterator<Node> r = elements(installation, "GroupRange"); r.hasNext();) {
				Element re = (Element) r.next();
				int start = number(re, "RangeStart");
				// The range of the parent element; null for a range not inside another range.
				Object outer = ranges.get(re.getParentNode());
				if (outer instanceof MainGroup) {
					// A range inside a main group range becomes a middle group; any other range
					// becomes a main group. Group address bits: main 11-15, middle 8-10, so
					// RangeStart 2304 gives 1/1.
					MidGroup mid = new MidGroup(re.getAttribute("Name"), re.getAttribute("Description"), (start >> 8) & 0x7);
					((MainGroup) outer).addMidGroup(mid);
					log.debug("Adding group " + (start >> 11) + "/" + mid.getAddr() + " " + mid);
					ranges.put(re, mid);
				} else {
					// RangeStart 2304 gives main group 2304 >> 11 = 1.
					MainGroup main = new MainGroup(re.getAttribute("Name"), re.getAttribute("Description"), start >> 11);
					loaded.addGroup(main);
					log.debug("Adding group " + main.getAddr() + " " + main);
					ranges.put(re, main);
				}
			}
			for (Iterator<Node> g = elements(installation, "GroupAddress"); g.hasNext();) {
				Element ge = (Element) g.next();
				// An address whose parent is no known range is skipped.
				Object range = ranges.get(ge.getParentNode());
				int addr = number(ge, "Address");
				EibTypeDef type = eibType(ge.getAttribute("DatapointType"));
				// In a middle group the sub number is the low 8 bits (2305 gives 1/1/1); directly
				// in a main group it is the low 11 bits (2305 gives 1/257).
				if (range instanceof MidGroup) {
					((MidGroup) range).addSubGroup(new SubGroup(ge.getAttribute("Name"), ge.getAttribute("Description"), addr & 0xff, type));
				} else if (range instanceof MainGroup) {
					((MainGroup) range).addSubGroup(new SubGroup(ge.getAttribute("Name"), ge.getAttribute("Description"), addr & 0x7ff, type));
				}
				if (range != null) {
					log.debug("Adding group " + EibAddr.toShortString(addr) + " " + ge.getAttribute("Name"));
				}
			}
		} catch (EibDuplicateAddressException e) {
			// A single duplicate address rejects the whole installation, and project stays null.
			log.error("Unable to load the ETS4 installation " + index + ": " + e.getMessage());
			return false;
		}
		project = loaded;
		return true;
	}

	/**
	 * The project holding the topology and group addresses of the installation last loaded (null
	 * when none was loaded).
	 */
	public Project createEibProject() {
		return project;
	}

	private static Iterator<Node> elements(Node parent, final String tag) {
		return new NodeIterator(parent) {
			public boolean matchNode(Node n) {
				return n.getNodeType() == Node.ELEMENT_NODE && tag.equals(n.getNodeName());
			}
		};
	}

	private static int number(Element e, String attr) {
		String s = e.getAttribute(attr);
		// An absent or empty attribute gives 0; text that is not a number throws
		// NumberFormatException.
		return s.length() > 0 ? Integer.parseInt(s) : 0;
	}

	/**
	 * The type of "DPST-5-1" (5.001) or "DPT-1" (1.xxx), the first of several; null when none or unknown.
	 */
	private static EibTypeDef eibType(String dpt) {
		// Types are separated by spaces and only the first is used: "DPST-5-1 DPST-5-3" is read as
		// DPST-5-1.
		String[] p = dpt.trim().split("\\s+")[0].split("-");
		// An empty string or one with another prefix gives null.
		if (p.length < 2 || !(p[0].equals("DPT") || p[0].equals("DPST"))) {
			return null;
		}
		try {
			// Main number times 1000 plus sub number: DPST-5-1 gives 5001 and DPT-1 gives 1000.
			return EibTypeDef.Helper.get(Integer.parseInt(p[1]) * 1000 + (p.length > 2 ? Integer.parseInt(p[2]) : 0));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
