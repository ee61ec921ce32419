package com.welrator.eibbus;

/**
 * Version of the EIB bus part of the library, built together with com.welrator.eib.
 */
public class Version {
	private Version() {
	}

	public static int getVersionMajor() {
		return com.welrator.eib.Version.getVersionMajor();
	}

	public static int getVersionMinor() {
		return com.welrator.eib.Version.getVersionMinor();
	}

	public static int getBuildNumber() {
		return com.welrator.eib.Version.getBuildNumber();
	}

	public static String getBuildDate() {
		return com.welrator.eib.Version.getBuildDate();
	}

	public static String getBuildTime() {
		return com.welrator.eib.Version.getBuildTime();
	}
}
