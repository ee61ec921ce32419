package com.welrator.eibbus;

import java.io.Serializable;

/**
 * A 16 bit EIB/KNX address: a physical address area.line.device (4/4/8 bits) or a group address,
 * written main/middle/sub (5/3/8 bits) or, in 2-level mode, main/sub (5/11 bits). The group mode
 * is one setting for the whole program; it changes how group addresses are written, not their
 * value.
 */
public class EibAddr implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * One setting shared by all instances.
	 */
	private static boolean ga2Mode = false;

	protected int addr;
	protected boolean group;

	public EibAddr(int addr, boolean group) {
		this.addr = addr;
		this.group = group;
	}

	public static boolean getGA2Mode() {
		return ga2Mode;
	}

	public static void setGA2Mode(boolean mode) {
		ga2Mode = mode;
	}

	/**
	 * Parses "a.l.d" (physical), "m/m/s" or "m/s" (group, either form in any mode).
	 * @throws IllegalArgumentException when the text is not an address
	 */
	public static EibAddr parseEibAddr(String text) {
		// Null is read as "", which has one part and is rejected.
		String s = text == null ? "" : text.trim();
		boolean group = s.indexOf('/') >= 0;
		// Limit -1 keeps empty parts, so "1/2/" has three parts and fails instead of passing as
		// the 2-level "1/2".
		String[] p = s.split(group ? "/" : "\\.", -1);
		int[] bits = group ? (p.length == 2 ? new int[] {5, 11} : new int[] {5, 3, 8}) : new int[] {4, 4, 8};
		if (p.length != bits.length) {
			throw new IllegalArgumentException("Invalid EIB address: " + text);
		}
		int addr = 0;
		for (int i = 0; i < p.length; i++) {
			int v;
			try {
				v = Integer.parseInt(p[i]);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Invalid EIB address: " + text);
			}
			if (v < 0 || v >= 1 << bits[i]) {
				throw new IllegalArgumentException("Invalid EIB address: " + text);
			}
			// Both forms give one value: "1/2/3" is (1<<3|2)<<8|3 = 2563, and "1/515" is 1<<11|515
			// = 2563.
			addr = (addr << bits[i]) | v;
		}
		return new EibAddr(addr, group);
	}

	/**
	 * Writes a group address in the current group mode.
	 */
	public static String toShortString(int groupAddr) {
		int main = (groupAddr >> 11) & 0x1f;
		if (ga2Mode) {
			// 2563 is written 1/515 here and 1/2/3 below.
			return main + "/" + (groupAddr & 0x7ff);
		}
		return main + "/" + ((groupAddr >> 8) & 0x7) + "/" + (groupAddr & 0xff);
	}

	public int getAddr() {
		return addr;
	}

	public String toString() {
		if (group) {
			return toShortString(addr);
		}
		// 0x1105 is written 1.1.5.
		return ((addr >> 12) & 0xf) + "." + ((addr >> 8) & 0xf) + "." + (addr & 0xff);
	}
}
