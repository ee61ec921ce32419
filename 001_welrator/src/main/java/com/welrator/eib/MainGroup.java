package com.welrator.eib;

import java.util.Iterator;

/**
 * A main group of group addresses (main/mid/sub, or main/sub in 2-level mode): holds its mid
 * groups and, in 2-level mode, its sub groups directly, each with a unique address. The project
 * holds the main groups.
 */
public class MainGroup extends EibAddrObj {
	private static final long serialVersionUID = 1L;

	/**
	 * Both lists hold children of this group. Mid groups are used in 3-level mode, and sub groups
	 * held directly in 2-level mode.
	 */
	protected ChildList<MidGroup> midGroups = new ChildList<MidGroup>(this);
	protected ChildList<SubGroup> subGroups = new ChildList<SubGroup>(this);

	public MainGroup(String name, String descr, int addr) {
		super(name, descr, addr);
	}

	/**
	 * The project that holds this group.
	 */
	public Project getParent() {
		return getProject();
	}

	/**
	 * The mid groups (3-level mode).
	 */
	public Iterator<MidGroup> groups() {
		return midGroups.iterator();
	}

	public void addMidGroup(MidGroup group) throws EibDuplicateAddressException {
		// The back-reference is set only after the add succeeded, so a group rejected for its
		// address keeps its former parent.
		midGroups.add(group, EibAddrObj::getAddr, "Mid group");
		group.mainGroup = this;
	}

	public void removeMidGroup(MidGroup group) {
		// The back-reference is cleared only for a group that was in this list.
		if (midGroups.remove(group)) {
			group.mainGroup = null;
		}
	}

	/**
	 * The sub groups held directly (2-level mode, address main/sub).
	 */
	public Iterator<SubGroup> subGroups() {
		return subGroups.iterator();
	}

	public void addSubGroup(SubGroup group) throws EibDuplicateAddressException {
		subGroups.add(group, SubGroup::getAddr, "Sub group");
		// A sub group held here has mainGroup set. Sub groups of a mid group get midGroup instead.
		group.mainGroup = this;
	}

	public void removeSubGroup(SubGroup group) {
		if (subGroups.remove(group)) {
			group.mainGroup = null;
		}
	}
}
