package com.welrator.eib;

/**
 * A node of the physical or group tree with an address, unique among its siblings (Area, Line,
 * Device, MainGroup, MidGroup).
 */
public abstract class EibAddrObj extends EibObj {
	private static final long serialVersionUID = 1L;

	protected int addr;

	protected EibAddrObj(String name, String descr, int addr) {
		super(name, descr);
		this.addr = addr;
	}

	public int getAddr() {
		return addr;
	}

	/**
	 * Uniqueness among siblings is checked only when added to a ChildList, not here.
	 */
	public void setAddr(int addr) {
		this.addr = addr;
	}
}
