package com.welrator.eib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.ToIntFunction;

/**
 * The children of a node of the physical or group tree (the lines of an area, the sub groups of
 * a mid group...), each with an address unique among them. A child added while the owner belongs
 * to a project joins it (setProject, register) and leaves it when removed. The owner keeps the
 * parent reference of the child itself.
 */
class ChildList<T extends EibObj> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final EibObj owner;
	private final List<T> items = new ArrayList<T>();

	ChildList(EibObj owner) {
		this.owner = owner;
	}

	/**
	 * @param addr reads the address of a child
	 * @throws EibDuplicateAddressException when a child already has the address of this one
	 */
	void add(T child, ToIntFunction<T> addr, String what) throws EibDuplicateAddressException {
		// Duplicate check is a linear scan over the siblings by the given address function.
		int a = addr.applyAsInt(child);
		for (T c : items) {
			if (addr.applyAsInt(c) == a) {
				throw new EibDuplicateAddressException(what + " address " + a + " already exists in " + owner.getDisplayName());
			}
		}
		// The child is stored before it joins the project. Without a project it joins none here.
		items.add(child);
		ProjectIface project = owner.getProjectIface();
		if (project != null) {
			child.setProject(project);
			project.register(child);
		}
	}

	boolean remove(T child) {
		if (!items.remove(child)) {
			return false;
		}
		ProjectIface project = owner.getProjectIface();
		if (project != null) {
			// Only the project's registry forgets the child; the child keeps its own project
			// reference.
			project.unregister(child);
		}
		return true;
	}

	/**
	 * Walks a copy, so the children may be removed meanwhile; remove() removes the last child
	 * returned from this list.
	 */
	Iterator<T> iterator() {
		// The copy lets callers remove children, here or elsewhere, while iterating.
		final Iterator<T> it = new ArrayList<T>(items).iterator();
		return new Iterator<T>() {
			private T last;

			public boolean hasNext() {
				return it.hasNext();
			}

			public T next() {
				return last = it.next();
			}

			public void remove() {
				// Before the first next(), last is null and nothing is removed.
				ChildList.this.remove(last);
			}
		};
	}
}
