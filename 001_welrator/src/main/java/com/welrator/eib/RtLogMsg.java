package com.welrator.eib;

/**
 * One runtime log message, stamped with the time it was made.
 */
public class RtLogMsg {
	public int level;
	/** the source: an RtLogSrc or any object named by toString() */
	public Object src;
	public Object data;
	public String message;
	public long time;

	public RtLogMsg(int level, Object src, Object data, String message) {
		this.level = level;
		this.src = src;
		this.data = data;
		// A null message becomes "", so format and csv can call indexOf on it.
		this.message = message != null ? message : "";
		// Stamped when made, so the log shows when the message was made, not when it was written.
		this.time = System.currentTimeMillis();
	}

	public String getSrcName() {
		return src instanceof RtLogSrc ? ((RtLogSrc) src).getRtLogSrcName() : String.valueOf(src);
	}
}
