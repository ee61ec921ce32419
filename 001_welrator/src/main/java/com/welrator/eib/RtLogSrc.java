package com.welrator.eib;

/**
 * A source of runtime log messages that names itself in the log.
 */
public interface RtLogSrc {
	/**
	 * Written in the source column of the log; RtLogMsg uses it in place of toString().
	 */
	public String getRtLogSrcName();
}
