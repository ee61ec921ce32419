/*
 * Checks that NodeIterator walks an element's subtree depth first and yields only the nodes its
 * matchNode accepts.
 */
package com.welrator.eib.ets4;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NodeIteratorTest {

	@Test
	public void walksTheSubtreeInPreOrderAndYieldsOnlyMatches() throws Exception {
		String xml = "<r><Topology><Area Id='A1'><Line Id='L1'/><x><Area Id='A2'/></x></Area><Area Id='A3'/></Topology>"
				+ "<Area Id='outside'/></r>";
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		// The XML has no whitespace between tags, so the first child of the root is the Topology
		// element.
		Node topology = doc.getDocumentElement().getFirstChild();
		NodeIterator it = new NodeIterator(topology) {
			public boolean matchNode(Node n) {
				return "Area".equals(n.getNodeName());
			}
		};
		List<String> ids = new ArrayList<String>();
		while (it.hasNext()) ids.add(((Element) it.next()).getAttribute("Id"));
		// A2 is found under the non-matching x. "outside" sits beside Topology, not under it, so
		// it is skipped.
		assertEquals("[A1, A2, A3]", ids.toString());
	}
}
