package com.welrator.cdinnovation.tp;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Static class containing compile-time information about the build, such as
 * version number, build and date. By default
 * used as a command-line application.
 */
public class Version
{
	private static ResourceBundle data = null;

	/**
	 * not instantiable
	 */
	private Version()
	{
	}

	/**
	 * Synchronized so concurrent first calls load the bundle only once; later calls see data as
	 * non-null and return at once.
	 */
	private static synchronized void init()
	{
		if (null == data)
		{
			try
			{
				// The bundle base name is the package path plus "/version", so the properties file
				// must sit beside this class in the same package directory.
				data = ResourceBundle.getBundle(Version.class.getPackage().getName().replace('.', '/') + "/version");
			}
			catch (MissingResourceException mre)
			{
				System.err.println(mre);
				// Fallback bundle so every getter still finds its key; the -1 entries make
				// getVersion() report "N/A" instead of throwing.
				data = new ListResourceBundle()
				{
					protected Object[][] getContents()
					{
						return new Object[][] {
								{ "version.major", "-1" },
								{ "version.minor", "-1" },
								{ "build.number", "-1" },
								{ "build.date", "N/A" },
								{ "build.time", "N/A" } };
					}
				};
			}
		}
	}


	/**
	 * Get major version number, e.g. 1 for version 1.0, or 3 for version 3.5.0.
	 *
	 * @return version number
	 */
	public static int getVersionMajor()
	{
		init();
		// Throws NumberFormatException if the resource holds a non-integer value.
		return Integer.parseInt(data.getString("version.major"));
	}


	/**
	 * Get minor version number, e.g. 0 for version 1.0, or 5
	 * for version 3.5.0.
	 *
	 * @return version number
	 */
	public static int getVersionMinor()
	{
		init();
		return Integer.parseInt(data.getString("version.minor"));
	}


	/**
	 * Get a "human-readable" product version in the form Major * 100 + Minor,
	 * e.g. 300 for version 3.0, or 350 for version 3.5.0.
	 *
	 * @return product version string eg 350 for version 3.5.
	 */
	public static String getVersion()
	{
		int major = getVersionMajor();
		int minor = getVersionMinor();

		// A negative major, as in the fallback bundle, means no version is known.
		if (0 > major)
			return "N/A";

		if (0 > minor)
			minor = 0;

		// Major 3 and minor 5 give 305, not 350; a minor of 100 or more runs into the major's
		// digits.
		return Integer.toString((major * 100 + minor));
	}


	/**
	 * Get build number from the resource file.
	 *
	 * @return build number from resource file
	 */
	public static int getBuildNumber()
	{
		init();
		return Integer.parseInt(data.getString("build.number"));
	}


	/**
	 * Get build date from the resource file.
	 *
	 * @return formatted build date
	 */
	public static String getBuildDate()
	{
		init();
		return data.getString("build.date");
	}


	/**
	 * Get build time from the resource file.
	 *
	 * @return formatted build time
	 */
	public static String getBuildTime()
	{
		init();
		return data.getString("build.time");
	}

	public static void main(String[] args)
	{
		// Only the first argument is examined; an unrecognised flag prints nothing.
		if (args.length > 0)
		{
			if ("-v".equalsIgnoreCase(args[0]) || "--version".equalsIgnoreCase(args[0]))
			{
				System.out.println(Version.getVersion());
			}
			else if ("-d".equalsIgnoreCase(args[0]) || "--date".equalsIgnoreCase(args[0]))
			{
				System.out.println(Version.getBuildDate());
			}
			else if ("-t".equalsIgnoreCase(args[0]) || "--time".equalsIgnoreCase(args[0]))
			{
				System.out.println(Version.getBuildTime());
			}
			else if ("-n".equalsIgnoreCase(args[0]) || "--number".equalsIgnoreCase(args[0]))
			{
				System.out.println(Version.getBuildNumber());
			}
		}
		else
		{
			// Without arguments all values are printed on one line.
			System.out.println("Version " + Version.getVersion() +
			" Build#" + Version.getBuildNumber() +
			" from " + Version.getBuildDate() +
			" " + Version.getBuildTime());
		}
	}
}
