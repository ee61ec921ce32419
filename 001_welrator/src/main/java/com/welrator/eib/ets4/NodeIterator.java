/*
 * Walks the descendants of the parent node lazily, depth first in document order, and yields only
 * those that the subclass's matchNode accepts. The first hasNext or next call runs init, which
 * finds the first match. Each later next call computes the following match ahead of time. The
 * parent itself is never returned.
 */
package com.welrator.eib.ets4;

import java.util.Iterator;

import org.w3c.dom.Node;

public abstract class NodeIterator implements Iterator<Node> {
	protected Node parent;
	protected Node next=null;
	
	protected boolean initialized=false;
	protected int deep=0;
	
	public NodeIterator(Node parent) {
		this.parent=parent;
		this.next=null;
		this.initialized=false;
	}
	protected void init() {
		if (!initialized) {
			initialized=true;
			next=getNextFiltered(parent);
		}
	}
	@Override
	public boolean hasNext() {
		if (!initialized) init();
		return next != null;
	}

	@Override
	public Node next() {
		if (!initialized) init();
		Node result=next;
		// Looks ahead one match, so that hasNext can answer without moving the walk.
		if (next!=null) next=getNextFiltered(next);
		return result;
	}
	@Override
	public void remove() {
		throw new UnsupportedOperationException("remove() is not supported by this iterator!");
	}
	
	/**
	 * The counter deep tracks the current depth below the parent, and the walk stops once it falls
	 * back to 0. For a parent P with children A (holding B) and C, the steps run P to A, A to B, B
	 * climbs to A and then to C, and C climbs to P and returns null.
	 */
	protected Node getNext(Node cur) {
		if (cur==null) return null;
		Node res;
		// perform deeper search
		res=cur.getFirstChild();
		if (res != null) {
			deep++;
			return res;
		}
		if (deep==0) return null;
		res=cur.getNextSibling();
		if (res != null) return res;
		
		// climb up until an ancestor with a next sibling is found
		do {
			res=cur.getParentNode();
			deep--;
			if (deep==0) return null;
			cur=res;
			res=res.getNextSibling();
			if (res != null) return res;
		} while (true);
	}
	
	protected Node getNextFiltered(Node cur) {
		Node res;
		while (true) {
			res=getNext(cur);
			if (res==null) return null;
			if (matchNode(res)) return res;
			cur=res;
		}
	}

	public abstract boolean matchNode(Node n);
}
