package com.welrator.cdinnovation.tp.objectcanvas.standalone.applet;

import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.XStreamCanvasSeriliazable;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.eib.DeviceProjectFactoryIface;
import com.welrator.eib.Project;
import com.welrator.eib.ui.UIFactoryIface;
import com.welrator.embed.gui.Setup;
import com.welrator.embed.gui.SetupIface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The project of the applet, read from the project folder the panel serves (the folder
 * DeviceProject unzips the project into): the page list tpFilenames.app, the
 * pages, tpproject/project.properties and tpproject/project.eib. The EIB project runs here, with the
 * bus of the setting tp.eib.bus, and serves the pages' peers; the panel's schedules and macros come
 * from the DeviceProject it binds in the RMI registry of its host (port tp.rmi.port).
 */
public class AppletProject
{
	private static final Logger log = Logger.getLogger(AppletProject.class);

	protected String[] pageNames = new String[0];
	protected XStreamCanvasSeriliazable[] pages = new XStreamCanvasSeriliazable[0];
	protected int width = 800;
	protected int height = 600;
	protected Project project;
	protected DeviceProjectFactoryIface deviceProjectFactory;

	/**
	 * @param baseUrl the URL of the project folder, ending with '/'
	 */
	public void loadProject(String baseUrl) throws IOException
	{
		Properties props = new Properties();
		// A missing properties file throws before anything is loaded; the previous pages stay.
		props.load(new java.io.ByteArrayInputStream(read(baseUrl + "tpproject/project.properties")));
		// Values are trimmed; a non-number throws NumberFormatException out of loadProject.
		width = Integer.parseInt(props.getProperty("nbtp.width", "" + width).trim());
		height = Integer.parseInt(props.getProperty("nbtp.height", "" + height).trim());
		String startPage = props.getProperty("nbtp.start_page", "");
		// tpFilenames.app holds page paths relative to baseUrl, separated by ';'.
		String names = new String(read(baseUrl + "tpFilenames.app"), StandardCharsets.UTF_8).trim();
		List<String> nameList = new ArrayList<String>();
		List<XStreamCanvasSeriliazable> pageList = new ArrayList<XStreamCanvasSeriliazable>();
		for (String name : names.split(";"))
		{
			try
			{
				// the start page goes first, as DeviceProject orders them
				int at = name.trim().equals(startPage) ? 0 : pageList.size();
				// The page is loaded before its name is added, so a failing page leaves both lists
				// unchanged and they stay parallel.
				pageList.add(at, ObjectCanvas.getSeriliazableFromXML(new URL(urlEncode(baseUrl + name.trim()))));
				nameList.add(at, name.trim());
			}
			catch (IOException | RuntimeException e)
			{
				// A bad page is skipped and the rest load, so indexes shift past it.
				log.error("Error loading page " + name + ": " + e.getMessage(), e);
			}
		}
		pageNames = nameList.toArray(new String[nameList.size()]);
		pages = pageList.toArray(new XStreamCanvasSeriliazable[pageList.size()]);

		// Project.loadProject takes a file path, so the remote project.eib is copied to a temp
		// file first.
		File eib = File.createTempFile("applet-project", ".eib");
		eib.deleteOnExit();
		try (InputStream in = new URL(urlEncode(baseUrl + "tpproject/project.eib")).openStream())
		{
			Files.copy(in, eib.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		project = Project.loadProject(eib.getPath());
		project.start(true);

		try
		{
			String host = new URL(baseUrl).getHost();
			// The port comes from the system property Project.RMI_PORT_PROPERTY, else 1099, the
			// RMI registry default.
			deviceProjectFactory = (DeviceProjectFactoryIface) LocateRegistry.getRegistry(host,
					Integer.getInteger(Project.RMI_PORT_PROPERTY, 1099)).lookup(DeviceProjectFactoryIface.RMI_REGISTERED_NAME);
		}
		catch (Exception e)
		{
			// Not rethrown: the project runs without the panel and deviceProjectFactory stays
			// null.
			log.error("No panel project in the RMI registry of " + baseUrl + ": " + e.getMessage());
		}
	}

	private static byte[] read(String url) throws IOException
	{
		try (InputStream in = new URL(urlEncode(url)).openStream())
		{
			return in.readAllBytes();
		}
	}

	/** stops the EIB project */
	public void closeProject()
	{
		// Safe to call before loadProject; nothing is started then.
		if (project != null)
		{
			project.stop();
		}
	}

	/** the panel's project over RMI (schedules, macros), null when the panel cannot be reached */
	public DeviceProjectFactoryIface getDeviceProjectFactory()
	{
		return deviceProjectFactory;
	}

	/** the setup of this machine */
	public SetupIface getSetupIface()
	{
		return Setup.getInstance();
	}

	/**
	 * The EIB project is the UI factory; null until loadProject.
	 */
	public UIFactoryIface getUIFactory()
	{
		return project;
	}

	public int getPagesCount()
	{
		return pages.length;
	}

	public XStreamCanvasSeriliazable getPage(int index)
	{
		// Out of range gives null rather than throwing.
		return index >= 0 && index < pages.length ? pages[index] : null;
	}

	public String getPageName(int index)
	{
		return index >= 0 && index < pageNames.length ? pageNames[index] : null;
	}

	/** the first page whose name ends with the given one, in either kind of path; -1 if none */
	public int getPageIndex(String page)
	{
		if (page == null)
		{
			return -1;
		}
		// The first match in page order wins, so "1.tp" matches both "Page_1.tp" and "Page_11.tp".
		for (int i = 0; i < pageNames.length; i++)
		{
			// The name is tried as given and with '\\' turned into '/'.
			if (pageNames[i].endsWith(page) || pageNames[i].endsWith(page.replace('\\', '/')))
			{
				return i;
			}
		}
		return -1;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	/**
	 * Quotes what a URL path may not hold (spaces, non-ASCII letters); the URL is otherwise kept as
	 * it is. A string that is no URL is returned unchanged.
	 */
	public static String urlEncode(String url)
	{
		try
		{
			URL u = new URL(url);
			return new URI(u.getProtocol(), u.getAuthority(), u.getPath(), u.getQuery(), u.getRef()).toASCIIString();
		}
		catch (Exception e)
		{
			// A malformed URL or URI syntax error returns the input unchanged.
			return url;
		}
	}
}
