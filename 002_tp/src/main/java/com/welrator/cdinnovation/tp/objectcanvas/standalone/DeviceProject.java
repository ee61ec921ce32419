package com.welrator.cdinnovation.tp.objectcanvas.standalone;

import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.XStreamCanvasSeriliazable;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.awt.ObjectCanvasFrameAWT;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.eib.DeviceProjectFactoryIface;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.eib.ScheduledLoad;
import com.welrator.cdinnovation.tp.sound.TpSound;
import com.welrator.eib.LoadDef;
import com.welrator.eib.LoadDefIface;
import com.welrator.eib.ObjId;
import com.welrator.eib.Project;
import com.welrator.eib.RtLog;
import com.welrator.eib.RtLogFileRotate;
import com.welrator.eib.RtLogFileRotateDate;
import com.welrator.eib.Schedule;
import com.welrator.eib.TimeAbs;
import com.welrator.eib.VDevice;
import com.welrator.eib.ctrl.MacroCommand;
import com.welrator.eib.ui.UIFactoryIface;
import com.welrator.eibbus.EibAddr;
import com.welrator.embed.gui.Setup;
import com.welrator.splash.Splash;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Holds the touch panel project
 * 
 */
public class DeviceProject implements DeviceProjectFactoryIface {
	
	private static final Logger log = Logger.getLogger(DeviceProject.class);

	/** Directory used for persistent storage */
    public static final String	PERSISTENT_STORAGE_DIR		= "/tpinstaller/work";
    
    /** Persistent storage file name prefix */
    public static final String	PERSISTENT_STORAGE_FILEPREFIX	= "pstorage";
    
    /** Prefix for persistent storage file */
    public static final String	PERSISTENT_STORAGE_PREFIX	= PERSISTENT_STORAGE_DIR + '/' + PERSISTENT_STORAGE_FILEPREFIX;
    
    /** Persistent storage key for the TimeZone */
    public static final String TIMEZONE_PS_KEY		= "timezone";
    
    /** Persistent storage key for the Longitude Degrees */
    public static final String LONGITUDE_DEG_PS_KEY	= "longitude_deg";
    
    /** Persistent storage key for the Latitude Degrees */
    public static final String LATITUDE_DEG_PS_KEY	= "latitude_deg";
    
    /** Persistent storage key for the Longitude Origin */
    public static final String LONGITUDE_ORI_PS_KEY	= "longitude_ori";
    
    /** Persistent storage key for the Latitude Origin */
    public static final String LATITUDE_ORI_PS_KEY	= "latitude_ori";

    /** Persistent storage key for the current password */
    public static final String PASSWORD_PS_KEY		= "password";
    
    /** Persistent storage key for the password validity interval (the time the password is valid after successful authentication) */
    public static final String PASSWORD_VALIDITY_INTERVAL_PS_KEY = "password_validity_interval";
    
    /** Persistent storage key for the scheduled loads */
    public static final String SCHEDULED_LOADS_PS_KEY	= "scheduled_loads";
    
    /** Persistent storage key for the volume */
    public static final String VOLUME_PS_KEY		= "volume";
    
    /** Default password */
    public static final String PASSWORD_DEFAULT		= "1111";
    
    /**
     * Default password validity interval in milliseconds<br> 
     * After successful authentication the password is valid for 10000 milliseconds (=10 s)*/
    public static final Long PASSWORD_VALIDITY_INTERVAL_DEFAULT = new Long(1000*10);

    /** The project TP page names */
	protected String[] tpPageNames = new String[0];

	/** The project TP pages */
	protected XStreamCanvasSeriliazable[] pages = new XStreamCanvasSeriliazable[0];

	/** The unzipped project files */
	protected String[] projectUnzippedFiles = new String[0];
	
	/** The width in pixels of the screen */
	protected int width;

	/** The height in pixels of the screen */
	protected int height;
	
	/** The project start page */
	protected String startPage = "";

    /** The project load definitions */
	protected LoadDefIface[] loadDefs = new LoadDefIface[0];
	
	/** The device project */
	protected Project project;
	
	public Project getEibProject() {
		return project;
	}
	
	public UIFactoryIface getUIFactory() {
		return project;
	}
	
	/**
	 * Get the number of pages the project holds
	 * @return the number of pages of the current project
	 */
	public int getPagesCount() {
		return pages.length;
	}
	
	/**
	 * Get the pages
	 */
	public XStreamCanvasSeriliazable[] getPages() {
		return pages;
	}

	/**
	 * Get the project TP page at the specified index
	 * @param index the page index
	 * @return the page at the specified index or null if index is not in bounds
	 */
	public XStreamCanvasSeriliazable getPage(int index) {
		// A -1 from getPageIndex ends up here, so an unknown name is logged as fatal and null is
		// returned.
		if (index >= 0 && index < pages.length) {
			return pages[index];
		}
		log.fatal("Page index out of bounds! index=" + index + ", pages.length=" + pages.length);
		return null;
	}
	
	/**
	 * Get the first page with the that ends like page name this we search with an ending and not full
	 * name because we don't always know the directory this page is hosted
	 * @param page the page name or partial name of the page
	 */
	public XStreamCanvasSeriliazable getPage(String page) {
		return getPage(getPageIndex(page));
	}

	/**
	 * Get the project TP page names 
	 */
	public String[] getPageNames() {
		return tpPageNames;
	}

	/**
	 * Get the project TP page names 
	 * @param index the page index
	 * @return the page name at the specified index or null if page at index does'not exist
	 */
	public String getPageName(int index) {
		if (index >= 0 && index < pages.length) {
			return tpPageNames[index];
		}
		return null;
	}
	
	/**
	 * Get the pages index from name search
	 * @param page
	 * @return the page index or -1 if not found
	 */
	public int getPageIndex(String page) {
		if (page == null) {
			return -1;
		}
		// Page names may hold either separator, so the suffix is tried both with '/' and with '\'.
		// For example, "sub/main.tp" also matches "...\sub\main.tp".
		String pager = page.replaceAll("/", "\\\\");
		for (int i=0; i<tpPageNames.length; i++) {
			// The first suffix match in run order wins, so the start page, at index 0, is
			// preferred on ties.
			if (tpPageNames[i].endsWith(page) || tpPageNames[i].endsWith(pager)) {
				return i;
			}			
		}
		return -1;
	}
	

	/**
	 * Get the width in pixels of the screen
	 */
	public int getWidth() {
		return width;
	}
	
	/**
	 * Get the height in pixels of the screen
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Get the start page initialized from project configuration
	 */
	public String getStartPage() {
		return startPage;
	}
	

	/**
	 * Closes the project and deletes the unzipped project files
	 */
	public void closeProject() {
		
		log.debug("CloseProject");
			        
        for (int i=0; i<projectUnzippedFiles.length; i++) {        	
        	String projectUnzippedFile = projectUnzippedFiles[i];
            // Each unzipped path is deleted one by one, and a failed delete is only logged.
            boolean deleted = new File(projectUnzippedFile).delete();
    		log.debug("File " + projectUnzippedFile + " deleted " + deleted);        	        	
        }
		
		// Fields are reset to empty arrays rather than null, so the getters stay usable after
		// closing. Only project becomes null.
		pages = new XStreamCanvasSeriliazable[0];
		tpPageNames = new String[0];
		projectUnzippedFiles = new String[0];
		loadDefs = new LoadDefIface[0];
		project = null;
	}

	/**
	 * Load a project from zip file
	 * @param fileName
	 */
	@SuppressWarnings("unchecked")
	public void loadProject(String fileName, String persistentStorageFileName) {

		log.debug("LoadProject");
		
        File f = new File(fileName);
        if (! f.exists()) {
            return;
        }
        
        LinkedList fileRunOrder = new LinkedList();
		StringBuffer tpFilenames = null;
        
        // This is the zip name without its extension; "demo.zip" unpacks into
        // <java.io.tmpdir>/demo. The name must contain a '.', otherwise substring(0, -1) throws.
        String projectName = f.getName().substring(0, f.getName().lastIndexOf("."));
        String projectDir = System.getProperty("java.io.tmpdir") + "/" + projectName;       
        
		log.debug("project will be unzipped in dir=" + projectDir);
        
        Splash.progress("Extracting project ...");

        projectUnzippedFiles = Utils.unzip(fileName, projectDir);
        
        for (int i=0; i<projectUnzippedFiles.length; i++) {
        	String projectUnzippedFile = projectUnzippedFiles[i];
        	if (projectUnzippedFile.endsWith(".tp")) {
                fileRunOrder.add(projectUnzippedFile);
        		String nextTPPageFilename = "";
        		// The page name is the path after the last "<projectName>/" or "<projectName>\". A
        		// match at position 0 is not taken. If neither separator matches, the name stays
        		// empty.
        		if (projectUnzippedFile.lastIndexOf(projectName + "/") > 0) {
            		nextTPPageFilename = projectUnzippedFile.substring(projectUnzippedFile.lastIndexOf(projectName + "/") + (projectName + "/").length());
        		} else
        		if (projectUnzippedFile.lastIndexOf(projectName + "\\") > 0) {
            		nextTPPageFilename = projectUnzippedFile.substring(projectUnzippedFile.lastIndexOf(projectName + "\\") + (projectName + "\\").length());
        		} 
        		
        		// Page names are joined with ';', for example "main.tp;sub/b.tp".
        		if (tpFilenames == null) {
        			tpFilenames = new StringBuffer(nextTPPageFilename);
        		} else {
        			tpFilenames.append(";");
        			tpFilenames.append(nextTPPageFilename);
        		}
        	}	
        }
		try {
			BufferedWriter fileOut = new BufferedWriter(new FileWriter(projectDir + "/" + "tpFilenames.app"));
			fileOut.write(tpFilenames.toString());
			fileOut.flush();
			fileOut.close();
		} catch (Exception e) {			
			log.error("Error writing project tp file names", e);
		}
        
        Properties props = new Properties();
        try {
			props.load(new FileInputStream(projectDir + "/" + "tpproject" + "/"   + "project.properties"));
		} catch (IOException e) {
			log.error("Error loading properties", e);
		}
        	// A start page moves to the front only when its full path matches an unzipped .tp
        	// file. startPage then always holds the full path of the first page. If the name does
        	// not match, the first .tp in unzip order is used instead. A null, empty or "Setup
        	// Page" value is left exactly as it was read.
        	startPage = props.getProperty("nbtp.start_page");
        	if (startPage != null && startPage.length() != 0 && !startPage.equals("Setup Page")) {
	        	// remove returns true only for an exact path string match, so the start page must
	        	// be given relative to the project directory.
	        	if (fileRunOrder.remove(projectDir + "/" + startPage)) {
	        		fileRunOrder.addFirst(projectDir + "/" + startPage);
	        	}
	        	startPage = (String) fileRunOrder.getFirst();
        	}
        	String width = props.getProperty("nbtp.width");
        	if (width != null && width.length() != 0) {        		
        		// A non-numeric value throws NumberFormatException, and no catch in this method
        		// handles it.
        		this.width = Integer.parseInt(width);
        	}
        	String height = props.getProperty("nbtp.height");
        	if (height != null && height.length() != 0) {        		
        		this.height = Integer.parseInt(height);
        	}
        	        
        // Both arrays are sized for every .tp file, but count only advances after a page loads
        // without an exception. A page that deserializes to null is still counted and kept.
        pages = new XStreamCanvasSeriliazable[fileRunOrder.size()];
        tpPageNames = new String[fileRunOrder.size()];
        int count = 0;
        for (int i=0; i< fileRunOrder.size(); i++) {
        	String s = (String) fileRunOrder.get(i);
			// The percentage is (i+1)*100/(n+1), which leaves the last share for controller
			// start-up. With n=3 pages it reports 25, 50 and 75.
			Splash.progress("Loading page " + (i + 1) + "/" + fileRunOrder.size() + " ...", ((i + 1.0) * 100 / (fileRunOrder.size() + 1)));
        		
            if (log.isDebugEnabled()) {
    			log.debug("Loading page[" + (count) + "]=" + s);        	
            }    	            	    
    		try {
    			pages[count] = ObjectCanvas.getSeriliazableFromXML(s);
    			tpPageNames[count] = s;
                if (pages[count] == null) {
        			log.error("!!!! page[" + count + "]=null !!!!");
                }
    			count++;
    		} catch (IOException | RuntimeException e) {
    			log.error("Error deserializing ", e);
    		}
        }
        // Both arrays are trimmed to the same count so that index i names the same page in each.
        // getPageName relies on this.
        pages = java.util.Arrays.copyOf(pages, count);
        tpPageNames = java.util.Arrays.copyOf(tpPageNames, count);

        String projectFileName = projectDir + "/" + "tpproject" + "/"   + "project.eib";
		try {
			Splash.progress("Loading and starting Controller ...");
			// Everything from here on is inside a catch of Throwable. A failing controller leaves
			// the pages loaded, with project null or not started.
			project = Project.loadProject(projectFileName, persistentStorageFileName);
			
	        // The real-time logger is attached only when ObjectCanvasFrameAWT.UNDECORATED is set.
	        // LOGGER_TYPE chooses date-based rotation (the default), plain rotation or NONE.
	        if (ObjectCanvasFrameAWT.UNDECORATED) {
	        	String loggerType = Setup.getString(Setup.getConfigData(), "LOGGER_TYPE", "ROTATE-DATE");
	        	if (loggerType.equalsIgnoreCase("ROTATE-DATE")) {
			    	String dirStr = Setup.getString(Setup.getConfigData(), "LOGGER_DIR", "/tmp/rtlog/");
					File dir = new File(dirStr);
					// The result of mkdirs is not checked. isDirectory below decides whether
					// logging is enabled.
					if (!dir.exists()) {
						dir.mkdirs();
					}
					if (dir.isDirectory()) {
						RtLogFileRotateDate log = new RtLogFileRotateDate(
				    		dirStr,
				    		Setup.getString(Setup.getConfigData(), "LOGGER_PREFIX", "RtLog-"),
				    		Setup.getString(Setup.getConfigData(), "LOGGER_SUFFIX", ".csv"),
				    		Setup.getInteger(Setup.getConfigData(), "LOGGER_MAXROTATES", 8),
				    		Setup.getLong(Setup.getConfigData(), "LOGGER_MAXFILESIZE", 4 * 1024 * 1024));
						// Rotate-on-clear is on unless LOGGER_ROTATEONCLEAR is 0 or less.
						// Rotate-on-start is off unless LOGGER_ROTATEONSTART is above 0.
						if ( Setup.getInteger(Setup.getConfigData(), "LOGGER_ROTATEONCLEAR", 1)>0 ) {
							log.setRotateOnClear(true);
						}
						if ( Setup.getInteger(Setup.getConfigData(),"LOGGER_ROTATEONSTART", 0)>0 ) {
					    	log.setRotateOnStart(true);
						}			    	
						project.attachRtLogger(log);
					} else {
						log.error("RtLogger output directory '" + dirStr + "' not exists and cannot be created! Disable external logging!");
					}
	        	} else
	        	if (loggerType.equalsIgnoreCase("ROTATE")) {
			    	String dirStr = Setup.getString(Setup.getConfigData(), "LOGGER_DIR", "/tmp/rtlog/");
					File dir = new File(dirStr);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					if (dir.isDirectory()) {
						RtLogFileRotate log = new RtLogFileRotate(
				    		dirStr,
				    		Setup.getString(Setup.getConfigData(), "LOGGER_PREFIX", "RtLog-"),
				    		Setup.getString(Setup.getConfigData(), "LOGGER_SUFFIX", ".csv"),
				    		Setup.getInteger(Setup.getConfigData(), "LOGGER_MAXROTATES", 8),
				    		Setup.getLong(Setup.getConfigData(), "LOGGER_MAXFILESIZE", 4 * 1024 * 1024));
						if ( Setup.getInteger(Setup.getConfigData(), "LOGGER_ROTATEONCLEAR", 1)>0 ) {
							log.setRotateOnClear(true);
						}
						if ( Setup.getInteger(Setup.getConfigData(),"LOGGER_ROTATEONSTART", 0)>0 ) {
					    	log.setRotateOnStart(true);
						}			    	
						project.attachRtLogger(log);
					} else {
						log.error("RtLogger output directory '" + dirStr + "' not exists and cannot be created! Disable external logging!");
					}
	        	} else
	        	if (loggerType.equalsIgnoreCase("NONE")) {
	        		//nothing to do...
	        	} else {
	        		log.error("Unknown RtLogger type '" + loggerType + "' is defined in config file! ");
	        	}
	        }
			
			
			if (project != null) {
		        ArrayList ldWrappers = new ArrayList();
		        // A null iterator is treated as having no load defs. Load defs without a consumer
		        // are left out of loadDefs.
		        for (Iterator iter=project.getLoadDefs(); iter!=null && iter.hasNext(); ) {
		        	LoadDef ld = (LoadDef) iter.next();
		        	if (ld == null) {
		        		continue;
		        	}
		        	if (ld.getConsumer() == null) {
		        		log.info("Skip invalid load def: " + ld.getName());
		        		continue;
		        	}
		        	ldWrappers.add(new com.welrator.eib.LoadDefWrapper(ld));
		        }
		        loadDefs = (LoadDefIface[]) ldWrappers.toArray(new LoadDefIface[ldWrappers.size()]);
			} else {				
		        loadDefs = new LoadDefIface[0];	        
			}
				        		
			// Old scheduled loads are converted before the project starts, so the controller
			// starts with the new schedules already present.
			convertScheduledLoads();
			
	        if (ObjectCanvasFrameAWT.UNDECORATED) {
	    		log.debug("Starting project '" + project.getName() + "'...");
				project.start(true);
	    		log.debug("Project Started!");
	    		
	    		//export the RmiDeviceProjectFactory in the project's RMI registry
	    		log.debug("Binding the RmiDeviceProject interface...");
	    		Registry registry = project.getRmiRegistry();
	    		if (registry != null) {
	    			try { 
	    				// Port 0 lets the RMI runtime pick the port. rebind replaces any earlier
	    				// "RmiDeviceProject" binding.
	    				registry.rebind("RmiDeviceProject", java.rmi.server.UnicastRemoteObject.exportObject(getRmiDeviceProjectFactory(), 0));
	    	    		log.debug("Binding the RmiDeviceProject interface... Done!");
	    			} catch (RemoteException ex) {
	    				log.error("Unable to bind/export remote RmiDeviceProject interface: " + ex.getMessage(), ex);
	    			}
	    		} else {
	    			log.error("RMI Registry is NULL!!! Unable to bind the RmiDeviceProject interface");
	    		}	    		
	        } else {
	        	log.debug("Run (Demo) Mode Eib Project will not be started!!!");
	        }
		} catch (Throwable e) {
			log.fatal("Error loading eib project! " + e.getMessage(), e);
		}
	}
	
	public void attachRtLogger(RtLog logger) {
		if (project != null) {
			project.attachRtLogger(logger);
		}
	}
	
	public void detachRtLogger(RtLog logger) {
		if (project != null) {
			project.detachRtLogger(logger);
		}	
	}
	
	public String getEibProjectName() {
		if (project != null) {
			return project.getName();
		}
		// The literal string "NULL" is returned when no project is loaded, never null.
		return "NULL";
	}
	
	public boolean isRunning() {
		if (project != null) {
			return project.isRunning();
		}
		return false;
	}
	
	public boolean start(boolean autoReconnect) {
		if (project != null) {
			return project.start(autoReconnect);
		}
		return false;
	}
	
	public boolean stop() {
		if (project != null) {
			return project.stop();
		}
		return false;
	}	
	
	public void storageFlush(long delayMillis) {
		if (project != null) {
			project.storageFlush(delayMillis);
		}	
	}
	
	public EibAddr getEibLocalAddress() {
		if (project != null) {
			return project.getEibLocalAddress();
		}
		return null;
	}
	
	public void setEibLocalAddress(EibAddr addr) {
		if (project != null) {
			project.setEibLocalAddress(addr);
		}
	}
	
	public boolean getEibNetServerEnabled() {
		if (project != null) {
			return project.getEibNetServerEnabled();
		}
		return false;
	}
	
	public void setEibNetServerEnabled(boolean enabled) {
		if (project != null) {
			project.setEibNetServerEnabled(enabled);
		}
	}
	
	/**
	 * Get the current panel password
	 * @return current panel password
	 */
	public String getCurrentPassword() {
	    String result = PASSWORD_DEFAULT;
	    // The stored password is used only while the project is running. Otherwise the default is
	    // returned.
	    if (project != null && project.isRunning() && project.storageGet(PASSWORD_PS_KEY) != null) {
	    	result = project.storageGet(PASSWORD_PS_KEY).toString();
	    }
	    return result;
	}
	
	/**
	 * Set the project password in persistent storage
	 * @param password
	 */
	public void setCurrentPassword(String password) {
		// A loaded project is required; project is dereferenced without a null check. The value is
		// flushed to storage at once.
		project.storageSet(PASSWORD_PS_KEY, password);
		try {
			project.storageFlush();
		} catch (IOException e) {
	    	log.error("Error saving the persistent storage! Exception:" + e.getMessage());
	    }
	}
	
	/**
	 * Get the password validity interval (the time the password is valid after successful authentication)
	 * @return password validity interval in milliseconds 
	 */
	public Long getPasswordValidityInterval() {
		Long validInterval = PASSWORD_VALIDITY_INTERVAL_DEFAULT;
		if (project != null && project.isRunning() && project.storageGet(PASSWORD_VALIDITY_INTERVAL_PS_KEY) != null) {
			// The stored value must be a Long, or this cast throws ClassCastException.
			validInterval = (Long) project.storageGet(PASSWORD_VALIDITY_INTERVAL_PS_KEY);
		}
		return validInterval;
	}
	
	/**
	 * Set password validity interval in milliseconds<br>
	 * The password interval is the time the password is valid after successful authentication
	 * @param millis Password validity interval in milliseconds
	 */
	public void setPasswordValidityInterval(long millis) {
		// A loaded project is required here too, and the value is flushed at once.
		project.storageSet(PASSWORD_VALIDITY_INTERVAL_PS_KEY, new Long(millis));
		try {
			project.storageFlush();
		} catch (IOException e) {
	    	log.error("Error saving the persistent storage! Exception:" + e.getMessage());
	    }
	}
	
	/**
	 * Get the current volume from Persistent Storage or from TpSound if volume not found
	 */
	public Double getVolume() {
		// TpSound supplies the value whenever no stored volume is available or the project is not
		// running.
		Double volume = new Double(TpSound.getVolume());
		if (project != null && project.isRunning() && project.storageGet(VOLUME_PS_KEY) != null) {
			// The stored value must be a Double for this cast.
			volume = (Double) project.storageGet(VOLUME_PS_KEY);
		}
		return volume;
	}
	
	/**
	 * Set the volume in persistent storage
	 * @param volume volume
	 */
	public void setVolume(double volume) { 
		// A loaded project is required, and the value is flushed at once.
		project.storageSet(VOLUME_PS_KEY, new Double(volume));
		try {
			project.storageFlush();
		} catch (IOException e) {
	    	log.error("Error saving the persistent storage! Exception:" + e.getMessage());
	    }
	}
	
	public double getLongPushDelay() {
		if (project != null) {
			return project.getLongPushDelay();
		}
		// This fixed default is used only when no project is loaded.
		return 0.5;
	}
	
	public void setLongPushDelay(double delay) {
		if (project != null) {
			project.setLongPushDelay(delay);
		}		
	}
	
	public double getUltraLongPushDelay() {
		if (project != null) {
			return project.getUltraLongPushDelay();
		}
		// This fixed default is used only when no project is loaded.
		return 2.5;
	}
	
	public void setUltraLongPushDelay(double delay) {
		if (project != null) {
			project.setUltraLongPushDelay(delay);
		}		
	}
	
	/**
	 * Get the project LoadDefs
	 */
	public LoadDefIface[] getLoadDefs() {
		return loadDefs;
	}
	
	
	/**
	 * Get the macro buttons from the current project (macrobuts are MacroCommands)
	 */
	public MacroCommand[] getMacroButs() {
		ArrayList result = new ArrayList();
		// Each component is looked up again by its id, and only those that resolve to a
		// MacroCommand are kept. A project must be loaded.
		for (Iterator uiComponents =  project.getUIComponents(); uiComponents.hasNext();) {
			VDevice o = (VDevice) uiComponents.next();
			if (project.getUIComponent(o.getId()) instanceof MacroCommand) {
				result.add(project.getUIComponent(o.getId()));
			}
		}
		return (MacroCommand[]) result.toArray(new MacroCommand[result.size()]);
	}
	
	public MacroCommand[] getMacroCommands() {
		return project.getMacroCommands();
	}
	
	public MacroCommand getMacroCommand(ObjId id) {
		return project.getMacroCommand(id);
	}
	
	/** 
	 * Get the longitude from the project, or from the configuration when no project is loaded
	 * @return project longitude or configured/default value if no project is loaded
	 */
	public Double getLongitude() {
		if (project != null) {
			return project.getLongitude();
		}
		
		// The config is read only when no project is loaded. An absent key falls back to the fixed
		// value below.
		Double result = Setup.getDouble(Setup.getCurrentConfigData(), "LOCALE_LONGTITUDE");
		if (result == null) {
			result = 23.3;
		}
		return result;
	}
	
	/**
	 * Get the latitude from the project, or from the configuration when no project is loaded
	 * @return project latitude or configured/default value if no project is loaded
	 */
	public Double getLatitude() {
		if (project != null) {
			return project.getLatitude();
		}

		// The config is read only when no project is loaded. An absent key falls back to the fixed
		// value below.
		Double result = Setup.getDouble(Setup.getCurrentConfigData(), "LOCALE_LATITUDE");
		if (result == null) {
			result = 42.7;
		}
		return result;
	}

	/**
	 * Get the panel current time in milliseconds as a long value
	 */
	public long getControllerCurrentTimeMillis() {
		if (project != null) {
			return project.getControllerCurrentTimeMillis();
		}
		// Without a project, the local JVM clock stands in for the controller clock.
		return System.currentTimeMillis();
	}
	
	/**
	 * Get the panel current TimeZone
	 */
	public TimeZone getControllerCurrentTimeZone() {
		if (project != null) {
			return project.getControllerCurrentTimeZone();
		}
		return TimeZone.getDefault();
	}
	
	/**
	 * Converts scheduled loads stored in the old format into schedules of the load defs
	 * and removes the old entries from the persistent storage
	 */
	protected void convertScheduledLoads() {
		//Check project
		if (project == null) {
			return;
		}
		
		//Get old schedules
		Set oldScheduledLoads = (Set)project.storageGet(SCHEDULED_LOADS_PS_KEY);
		// A null or empty set means there is nothing to convert, and the storage is left
		// untouched.
		if (oldScheduledLoads == null || oldScheduledLoads.isEmpty()) {
			return;
		}
		
		//Convert old schedules to new format
		Calendar cal = Calendar.getInstance(getControllerCurrentTimeZone());
		ScheduledLoad old;		
		
		//For each old scheduled load create a new schedule if none exists yet
		for (Iterator iter = oldScheduledLoads.iterator(); iter.hasNext();) {
			old = (ScheduledLoad) iter.next();
			if (old.getLoadDef() == null) {
				continue;
			}
			//Check loadDefId
			ObjId loadDefId = old.getLoadDef().getId();
			if (loadDefId == null) {
				continue;
			}
			//Check Eib LoadDef
			LoadDef loadDef = project.getLoadDef(loadDefId);
			// Loads whose EIB load def is gone or has no consumer are skipped. This matches the
			// filter used for loadDefs.
			if (loadDef == null || loadDef.getConsumer() == null) {
				continue;
			}
			//Check load index
			if (old.getLoadIndex() < 1) {
				continue;
			}
			//Check if schedule exists
			if (loadDef.getSchedule(Schedule.genKey(loadDefId, old.getType() & 0xF, old.getLoadIndex() - 1)) != null) {
				continue;
			}
			//Create new Schedule
			Schedule newSchedule = new Schedule(loadDefId, old.getType() & 0xF, old.getLoadIndex() - 1);
			//Convert weekdays
			int wd = old.getWeekdays();
			// Old weekday bits move up four places: bit 0x01 becomes 0x10 and bit 0x40 becomes
			// 0x400. For example, wd=0x05 gives newWd=0x50. Old bits above 0x40 are dropped.
			int newWd = 0;
			if ((wd & 1) != 0) newWd |= 0x10;  
			if ((wd & 2) != 0) newWd |= 0x20;  
			if ((wd & 4) != 0) newWd |= 0x40;  
			if ((wd & 8) != 0) newWd |= 0x80;  
			if ((wd & 0x10) != 0) newWd |= 0x100;  
			if ((wd & 0x20) != 0) newWd |= 0x200;  
			if ((wd & 0x40) != 0) newWd |= 0x400;  
			newSchedule.setWeekdays(newWd);
			//Convert relatedToSrSs
			switch (old.getTimeRelatedToSrSs()) {
			case ScheduledLoad.SR_BEFORE:
				newSchedule.setRelatedToSrSs(Schedule.BEFORE_SUNRISE);
				break;
			case ScheduledLoad.SR_AFTER:
				newSchedule.setRelatedToSrSs(Schedule.AFTER_SUNRISE);
				break;
			case ScheduledLoad.SS_BEFORE:
				newSchedule.setRelatedToSrSs(Schedule.BEFORE_SUNSET);
				break;
			case ScheduledLoad.SS_AFTER:
				newSchedule.setRelatedToSrSs(Schedule.AFTER_SUNSET);
				break;
			default:
				newSchedule.setRelatedToSrSs(0); //no related to sr,ss
				break;
			}
			//Convert start date
			cal.setTime(old.getStartingDateAndTime());
			newSchedule.setTimeAbs(new TimeAbs(cal));
			//Convert enabled
			newSchedule.setEnabled(old.getEnabled());
			//Convert value
			newSchedule.setValue(old.getValue());
			//Put to project
			loadDef.setSchedule(newSchedule);
		}
		//Delete old schedules from storage
		project.storageSet(SCHEDULED_LOADS_PS_KEY, null);
		try {
			project.storageFlush();
		} catch (IOException e) {
	    	log.error("Error saving the persistent storage! Exception: " + e.getMessage());
	    }
	}
	
	/**
	 * Get all schedules for the specified LoadDef id
	 * @param loadDefId
	 * @return the array of schedules
	 */
	public Schedule[] getSchedules(ObjId loadDefId) {
		if (project != null && loadDefId != null) {
			return project.getSchedules(loadDefId);
		}
		return new Schedule[0];
	}
	
	/**
	 * Get the schedule of the specified LoadDef with the specified type and index
	 * @param loadDefId
	 * @param type
	 * @param index
	 * @return the schedule
	 */
	public Schedule getSchedule(ObjId loadDefId, int type, int index) {
		if (project != null && loadDefId != null) {
			LoadDef loadDef = project.getLoadDef(loadDefId);
			// A schedule key is built only when the load def exists in the project.
			if (loadDef == null) {
				return null;
			}
			return loadDef.getSchedule(Schedule.genKey(loadDefId, type, index));
		}
		return null;
	}
	
	/**
	 * Delete the schedule of the specified LoadDef with the specified type and index
	 * @param loadDefId
	 * @param type
	 * @param index
	 */
	public void delSchedule(ObjId loadDefId, int type, int index) {
		if (project != null && loadDefId != null) {
			project.delSchedule(loadDefId, type, index);
		}		
	}
	
	/**
	 * Put a new schedule
	 * @param schedule
	 */ 
	public void setSchedule(Schedule schedule) {
		// A schedule without a load def id is ignored.
		if (project != null && schedule != null && schedule.getLoadDefId() != null) {
			project.setSchedule(schedule);
		}		
	}	
	  
	//lazily created factory exported through RMI
    private transient RmiDeviceProjectFactory rmiDeviceProjectFactory = null;
    
    /**
     * Synchronized, so concurrent callers share one factory instance per DeviceProject.
     */
    private synchronized RmiDeviceProjectFactory getRmiDeviceProjectFactory() {
    	if (this.rmiDeviceProjectFactory == null) {
    		this.rmiDeviceProjectFactory = new RmiDeviceProjectFactory(this);
    	} 
    	return this.rmiDeviceProjectFactory;
    }		
    
}
