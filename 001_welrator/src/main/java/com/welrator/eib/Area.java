package com.welrator.eib;

import java.util.Iterator;

/**
 * An area of the physical topology (first part of a physical address area.line.device): holds
 * lines with unique addresses. The project holds the areas.
 */
public class Area extends EibAddrObj {
	private static final long serialVersionUID = 1L;

	protected ChildList<Line> lines = new ChildList<Line>(this);

	public Area(String name, String descr, int addr) {
		super(name, descr, addr);
	}

	/**
	 * The project that holds this area.
	 */
	public Project getParent() {
		return getProject();
	}

	public Iterator<Line> lines() {
		return lines.iterator();
	}

	public void addLine(Line line) throws EibDuplicateAddressException {
		// A duplicate address throws before the parent is set, so the line stays unchanged.
		lines.add(line, EibAddrObj::getAddr, "Line");
		line.area = this;
	}

	public void removeLine(Line line) {
		if (lines.remove(line)) {
			// The parent is cleared only if the line was in this area.
			line.area = null;
		}
	}
}
