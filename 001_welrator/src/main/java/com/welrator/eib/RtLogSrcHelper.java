package com.welrator.eib;

/**
 * A log source given by its name only.
 */
public class RtLogSrcHelper implements RtLogSrc {
	protected String name;

	public RtLogSrcHelper(String name) {
		this.name = name;
	}

	public String getRtLogSrcName() {
		return name;
	}

	/**
	 * Gives the same name, so the source reads the same where only toString() is used.
	 */
	public String toString() {
		return name;
	}
}
