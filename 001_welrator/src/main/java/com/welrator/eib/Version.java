/*
 * Reads the version numbers from the com.welrator.eib.version resource bundle and formats the
 * last-modified time of this class's own file as the build date and time; each getter looks its
 * value up again on every call.
 */
package com.welrator.eib;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Version of the library: number from version.properties beside this class, build date and time
 * from the time this class was compiled.
 */
public class Version {
	private Version() {
	}

	private static String get(String key) {
		try {
			return ResourceBundle.getBundle("com.welrator.eib.version").getString(key);
		} catch (MissingResourceException e) {
			// A missing bundle or key makes the int getters return -1 instead of throwing.
			return "-1";
		}
	}

	private static String built(String format) {
		try {
			URL url = Version.class.getResource("Version.class");
			// A null URL falls to the RuntimeException branch and gives "N/A"; an unknown
			// modification time (0) formats as the epoch.
			return new SimpleDateFormat(format).format(new Date(url.openConnection().getLastModified()));
		} catch (IOException | RuntimeException e) {
			return "N/A";
		}
	}

	public static int getVersionMajor() {
		return Integer.parseInt(get("version.major"));
	}

	public static int getVersionMinor() {
		return Integer.parseInt(get("version.minor"));
	}

	public static int getBuildNumber() {
		return Integer.parseInt(get("build.number"));
	}

	public static String getBuildDate() {
		return built("yyyy-MM-dd");
	}

	public static String getBuildTime() {
		return built("HH:mm:ss");
	}
}
