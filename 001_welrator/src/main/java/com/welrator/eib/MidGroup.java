package com.welrator.eib;

import java.util.Iterator;

/**
 * A mid group of a main group (3-level group addresses): holds sub groups with unique
 * addresses.
 */
public class MidGroup extends EibAddrObj {
	private static final long serialVersionUID = 1L;

	protected MainGroup mainGroup;
	/**
	 * Sub groups here are addressed main/mid/sub.
	 */
	protected ChildList<SubGroup> subGroups = new ChildList<SubGroup>(this);

	public MidGroup(String name, String descr, int addr) {
		super(name, descr, addr);
	}

	public MainGroup getMainGroup() {
		return mainGroup;
	}

	public Iterator<SubGroup> groups() {
		return subGroups.iterator();
	}

	public void addSubGroup(SubGroup group) throws EibDuplicateAddressException {
		subGroups.add(group, SubGroup::getAddr, "Sub group");
		// Set only after the add succeeded, so a sub group with a taken address keeps its former
		// mid group.
		group.midGroup = this;
	}

	public void removeSubGroup(SubGroup group) {
		if (subGroups.remove(group)) {
			group.midGroup = null;
		}
	}
}
