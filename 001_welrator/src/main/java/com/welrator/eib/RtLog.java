package com.welrator.eib;

/**
 * Receiver of the runtime log of a project (Project.attachRtLogger): the output window of the
 * installer, rotating CSV files on the panel. Levels: -1 error, -2 warning, -3 info, 1..5 the user
 * levels USR1..USR5; 0 means no logging.
 */
public interface RtLog {
	/**
	 * Error, warning and info are negative so they never clash with the user levels 1..5 or with 0
	 * (no logging).
	 */
	public static final int LEVEL_ERROR = -1;
	public static final int LEVEL_WARN = -2;
	public static final int LEVEL_INFO = -3;

	/** rtLogCtrl command: the project started */
	public static final int CTRL_START = 1;
	/** rtLogCtrl command: the project stopped */
	public static final int CTRL_STOP = 2;
	/** rtLogCtrl command: clear the log */
	public static final int CTRL_CLEAR = 4;

	public void rtLog(int level, Object src, Object data, String message);

	public void rtLog(int level, Object src, String message);

	/**
	 * Control command (CTRL_*) with its data, or null.
	 */
	public void rtLogCtrl(int command, Object data);

	public static class Helper {
		/**
		 * Short name of a log level, as shown in the logs and the property sheets.
		 */
		public static String getLogLevelName(int level) {
			switch (level) {
			case 0:
				return "NONE";
			case LEVEL_ERROR:
				return "ERROR";
			case LEVEL_WARN:
				return "WARN";
			case LEVEL_INFO:
				return "INFO";
			default:
				// Any other level, e.g. 7 or -4, is named UNKN.
				return level >= 1 && level <= 5 ? "USR" + level : "UNKN";
			}
		}
	}
}
