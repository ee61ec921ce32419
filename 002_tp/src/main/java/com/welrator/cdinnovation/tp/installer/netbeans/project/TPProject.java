/*
 * Manages one NetBeans project folder holding touch-panel pages (.tp files under pages), design
 * pages (.mds files under design) and, under tpproject, an EIB project file plus a properties
 * file. Page size, start page and group address mode live in cached Properties that saveProperties
 * writes back to project.properties. Bus, push and logging settings go to the lazily loaded
 * com.welrator.eib.Project, whose edits the eibProjectChanged flag tracks until saveEibProject
 * writes them. A map from EIB object ids to the pages using them is rebuilt on that load and kept
 * current by the add, remove, rename and delete methods.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.project;

import com.welrator.cdinnovation.tp.buttons.LogicElement;
import com.welrator.cdinnovation.tp.buttons.PageFlipButton;
import com.welrator.cdinnovation.tp.commands.CommandInvoker;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.LogicalPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.EibProjectDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.TPDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.view.LogicalView;
import com.welrator.cdinnovation.tp.installer.netbeans.property.ProjectIndexedAbstractProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.ProjectReflectionProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.PropertyGroups;
import com.welrator.cdinnovation.tp.installer.netbeans.property.PropertyValidator;
import com.welrator.cdinnovation.tp.installer.netbeans.property.TagsStringProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.dialogs.ProgressRunnable;
import com.welrator.cdinnovation.tp.installer.netbeans.windows.EIBViewTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.windows.MDSPaletteTopComponent;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.LogicConnector;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.XStreamCanvasSeriliazable;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.DeviceProject;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.eib.ScheduledLoad;
import com.welrator.cdinnovation.tp.resources.ExtResources;
import com.welrator.eib.LoadDef;
import com.welrator.eib.ObjId;
import com.welrator.eib.RtLog;
import com.welrator.eib.Schedule;
import com.welrator.eib.TimeAbs;
import com.welrator.eib.ctrl.MacroCommand;
import com.welrator.eibbus.EibAddr;
import com.welrator.embed.gui.Setup;

import java.awt.Frame;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectInformation;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.spi.project.ProjectState;
import org.netbeans.spi.project.ui.LogicalViewProvider;
import org.openide.ErrorManager;
import org.openide.actions.SaveAllAction;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Lookup;
import org.openide.util.Utilities;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.Lookups;
import org.openide.windows.TopComponent;

/**
 * Project started from NB and extended with the logic of MaestroDesigneria
 */
public class TPProject implements Project {

    // project structure
    public static final String DIST_DIR = "dist";
    /**
     * Top-level folder for the .mds design pages; the scans in this class look only at a direct
     * child folder of the project with this name, never at nested folders.
     */
    public static final String DESIGN_DIR = "design";
    /**
     * Top-level folder for the .tp pages; page names in the reference map, the start page and flip
     * targets are all written relative to the project directory as this folder, a slash and the
     * file name.
     */
    public static final String PAGES_DIR = "pages";
    /**
     * Expands to pages/Empty.tp, a start page value in the same relative form that getStartPage
     * returns and loadObjectCanvas resolves against the project directory.
     */
    public static final String START_PAGE_DEFAULT = PAGES_DIR + "/Empty" + "." + "tp";
    public static final String IMAGES_DIR = "images";
    public static final String WORK_DIR = "work";

    // metadata keys
    public static final String KEY_VERSION = "nbtp.version";
    /**
     * Key of the page width in project.properties; getWidth parses it as an int, and setWidth
     * rewrites it and saves the file at once.
     */
    public static final String KEY_WIDTH = "nbtp.width";
    public static final String KEY_HEIGHT = "nbtp.height";
    /**
     * Key of the start page, stored relative to the project directory such as pages/Main.tp;
     * toBeRenamed rewrites it when that page is renamed and blanks it when the page is deleted.
     */
    public static final String KEY_START_PAGE = "nbtp.start_page";
    /**
     * Key of the group address mode; get2GA returns true only for the text 2, and set2GA writes
     * back only 2 or 3.
     */
    public static final String KEY_GAMODE = "nbtp.gamode";

    // metadata values
    public static final int VALUE_VERSION = 1;

    protected static final Logger log = Logger.getLogger(TPProject.class);

    /**
     * Root folder of the project; every relative path used here, such as tpproject/project.eib or
     * pages/Main.tp, is resolved against it.
     */
    protected final FileObject projectDir;
    /**
     * Created once per project and handed out by every getLookup call, so all lookups share this
     * one view provider instance.
     */
    protected LogicalViewProvider logicalView = new LogicalView(this);
    protected final ProjectState state;

    /** properties cache */
    protected Properties properties;

    /**
     * Property sheet entries built by getProjectProperties; an empty list is treated like null and
     * rebuilt on the next call.
     */
    protected transient ArrayList projectProperties;
    /**
     * Peer device ids of UI-device logic elements found on the design pages, filled when
     * getEibProject first loads the EIB project; null until then, and an id appearing on several
     * design pages is added once per appearance.
     */
    protected transient ArrayList logicObjIds;

    /**
     * NetBeans data object of tpproject/project.eib, distinct from the project field that holds
     * the parsed EIB model; setEibProjectChanged mirrors the changed flag into its modified state.
     */
    private EibProjectDataObject eibProject;

    /**
     * Only looks up the data object for the EIB file; the EIB model itself is loaded later by
     * getEibProject. If the file is missing or its data object is of another type, the failure is
     * logged and eibProject stays null.
     */
    public TPProject(FileObject projectDir, ProjectState state) {
        this.projectDir = projectDir;
        this.state = state;

        try {
            FileObject eibProjectFile = projectDir.getFileObject("tpproject/project.eib");
            eibProject = (EibProjectDataObject) DataObject.find(eibProjectFile);

        }catch(Exception e){
            log.fatal("No Eib Project Found !!!");
        }
    }


    /**
     * Returns null until getEibProject has loaded the EIB project, since that is the only place
     * the list is filled.
     */
    public ArrayList getLogicObjIds() {
        return logicObjIds;
    }

    

    /**
     * Reads the password from the EIB project's persistent storage under the key password, loading
     * the project if needed; a fixed default is returned when the project cannot be loaded or the
     * key is unset.
     */
    public String getPassword() {
        String password = "1111";
        project = getEibProject();
        if (project != null) {
            if (project.storageGet("password") != null) {
                password = project.storageGet("password").toString();
            }
        }

        return password;
    }

    /**
     * Builds the property sheet entries once and caches them, but only while this project is the
     * main project. For any other project the list stays empty, and because an empty list is
     * rebuilt on each call, it fills in the first time the method runs after the project becomes
     * main.
     */
    @SuppressWarnings("unchecked")
    public ArrayList getProjectProperties() {
        if (projectProperties == null || projectProperties.size() == 0) {
            projectProperties = new ArrayList();
            if (this.equals(OpenProjects.getDefault().getMainProject())) {
                // The fifth argument matches an accessor pair of this class, for example Width
                // with getWidth and setWidth, and 2GA further down with get2GA and set2GA.
                projectProperties.add(new ProjectReflectionProperty("prjint1", int.class, "Default Width", "Default Width", "Width", this, false, false, PropertyGroups.GENERAL));
                projectProperties.add(new ProjectReflectionProperty("prjint2", int.class, "Default Height", "Default Height", "Height", this, false, false, PropertyGroups.GENERAL));

                projectProperties.add(new ProjectReflectionProperty("prjtransmitrate", long.class, "EIB Transmission Rate (B/s)", "EIB Transmission Rate (Bytes per second): Implementation of \"Token Bucket\" algorithm allows the device to transmit bursts of EIB telegrams using maximum bus rate , but over the long run the transmition rate is limited to the value of this parameter (Min 1200, Max 9600)", "TransmissionRate", this, true, false, PropertyGroups.GENERAL));
                projectProperties.add(new ProjectReflectionProperty("prjsenddelay", long.class, "EIB Transmission Rate Min Delay (ms)", "EIB Transmission Rate Minimum Delay between EIB Telegrams (ms) (Min 0, Max 100)", "SendDelay", this, true, false, PropertyGroups.GENERAL));

                // Long and ultra long push delays guard each other: setLongPush ignores values
                // above the current ultra long delay and setUltraLongPush ignores values below the
                // current long delay, so raising both needs the ultra long delay set first.
                projectProperties.add(new ProjectReflectionProperty("prjlongpush", double.class, "Long Push Delay (sec)", "Buttons Long Push Delay in seconds", "LongPush", this, true, false, PropertyGroups.GENERAL));
                projectProperties.add(new ProjectReflectionProperty("prjultralongpush", double.class, "Ultra Long Push Delay (sec)", "Buttons Ultra Long Push Delay in seconds", "UltraLongPush", this, true, false, PropertyGroups.GENERAL));
                // Shown in seconds; getPasswordTimeout and setPasswordTimeout convert to and from
                // the milliseconds kept in the EIB storage.
                projectProperties.add(new ProjectReflectionProperty("prjpasstimeout", long.class, "Buttons Password Timeout (sec)", "Buttons Password Timeout Delay in seconds", "PasswordTimeout", this, true, false, PropertyGroups.GENERAL));
                projectProperties.add(new ProjectReflectionProperty("prjpassword", String.class, "Buttons Password", "Buttons Password", "Password", this, true, false, PropertyGroups.GENERAL, new PropertyValidator() {

                    // Returns null to accept the value or an error message to reject it. Only
                    // digits, dots and colons pass, so 12.34:5 is accepted, while an empty string,
                    // 12a or a value that is not a String are rejected.
                    public String validateProperty(Object property, Object value) {
                        if (value instanceof String) {
                            String strVal = (String) value;
                            if (strVal.length() == 0) {
                                return "Password cannot be empty!";
                            }
                            for (int i = 0; i < strVal.length(); i++) {
                                char ch = strVal.charAt(i);
                                if (!Character.isDigit(ch) && ch != '.' && ch != ':') {
                                    return "Invalid Password! Password must contains only digits, dot and semicolon characters!";
                                }
                            }

                            return null;
                        }
                        return "Password must be string!";
                    }
                }));
                projectProperties.add(new TagsStringProperty("prjtags1", "Start Page", "Start Page", true, new String[]{""}, "StartPage", false, new Object[]{this}, null, PropertyGroups.GENERAL));
                projectProperties.add(new ProjectReflectionProperty("prjp2ga", boolean.class, "Use Main-Sub Group Mode", "Use Main-Sub Group Mode", "2GA", this, true, false, PropertyGroups.GENERAL));


                // Adds one enable entry per log level from -3 to 5, skipping 0, which gives eight
                // entries; each passes its level as the index that getValue and setValue use.
                for (int level = -3; level <= 5; ++level) {
                    if (level != 0) {
                        projectProperties.add(new ProjectIndexedAbstractProperty("prjrtlogenable" + level, boolean.class, "Enable Logging " + RtLog.Helper.getLogLevelName(level), "Enable Logging " + RtLog.Helper.getLogLevelName(level), this, level, PropertyGroups.LOGGER) {

                            public Object getValue() {
                                return project.getEnableRtLogLevel(index);
                            }

                            // Only Boolean values are applied; anything else is ignored without
                            // marking the project changed. setEnableRtLogLevel does not set the
                            // changed flag itself, so this setter sets it, which lets the EIB
                            // project be saved.
                            public void setValue(Object object) {
                                if (object instanceof Boolean) {
                                    if (((Boolean) object).booleanValue()) {
                                        project.setEnableRtLogLevel(index, true);
                                    } else {
                                        project.setEnableRtLogLevel(index, false);
                                    }
                                    project.setEibProjectChanged(true);
                                }
                            }
                        });
                    }
                }

                // Same eight levels as above but for alarm flags; canWrite returns false, so these
                // entries are read-only in the sheet, while setValue still applies a Boolean when
                // called directly.
                for (int level = -3; level <= 5; ++level) {
                    if (level != 0) {
                        projectProperties.add(new ProjectIndexedAbstractProperty("prjrtlogalarm" + level, boolean.class, "Enable Alarm for " + RtLog.Helper.getLogLevelName(level), "Enable Logging " + RtLog.Helper.getLogLevelName(level), this, level, PropertyGroups.ALARM) {

                            public boolean canWrite() {
                                return false;
                            }

                            public Object getValue() {
                                return project.getAlarmRtLogLevel(index);
                            }

                            public void setValue(Object object) {
                                if (object instanceof Boolean) {
                                    if (((Boolean) object).booleanValue()) {
                                        project.setAlarmRtLogLevel(index, true);
                                    } else {
                                        project.setAlarmRtLogLevel(index, false);
                                    }
                                    project.setEibProjectChanged(true);
                                }
                            }
                        });
                    }
                }
            }
        }

        return projectProperties;
    }

    /**
     * Acts only when the project becomes main, making the global group address mode follow this
     * project's setting; losing main status leaves the global mode untouched.
     */
    public void onSetMainProject(boolean isMainProject) {
        if (!isMainProject) {
            return;
        }

        EibAddr.setGA2Mode(get2GA());
    }

    /**
     * Parses the stored mode text: 2 gives true, while 3, a missing key (default 3) or text that
     * is not a number all give false.
     */
    public boolean get2GA() {
        try {
            switch (Integer.parseInt(getProperties().getProperty(KEY_GAMODE, "3"))) {
                case 2:
                    return true;
                case 3:
                    return false;
            }
        } catch (NumberFormatException nfe) {
            //ignore
        }

        return false;
    }

    /**
     * Applies the mode globally and refreshes the logical panel only when this is the main
     * project, but always writes project.properties, so the setting also persists for projects
     * that are not main.
     */
    public void set2GA(boolean mode) {
        getProperties().setProperty(KEY_GAMODE, mode ? "2" : "3");

        if (isMain()) {
            EibAddr.setGA2Mode(mode);
            // The panel is refreshed with this project, which is the main project.
            LogicalPanel.getInstance().projectActivated(this);
        }

        saveProperties();
    }

    /**
     * Loads project.properties on first use and returns the same cached object afterwards; setters
     * that touch the field directly depend on this having run first.
     */
    public Properties getProperties() {
        if (properties == null) {
            properties = loadProperties();
        }

        return properties;
    }

    /**
     * A missing properties file yields empty Properties; a read failure is reported through
     * ErrorManager and whatever was read so far is returned.
     */
    private Properties loadProperties() {
        log.info("LoadProperties");

        FileObject fob = this.projectDir.getFileObject("tpproject/project.properties");

        Properties result = new Properties();

        if (fob != null) {
            try {
                result.load(fob.getInputStream());
            } catch (Exception e) {
                ErrorManager.getDefault().notify(e);
            }
        }

        return result;
    }

    /**
     * Falls back to a fixed default when the current setup configuration holds no longitude value.
     */
    public Double getLongitude() {
        Double result = Setup.getDouble(Setup.getCurrentConfigData(), "LOCALE_LONGTITUDE");

        if (result == null) {
            result = new Double(23.3);
        }

        return result;
    }

    /**
     * Falls back to a fixed default when the current setup configuration holds no latitude value.
     */
    public Double getLatitude() {
        Double result = Setup.getDouble(Setup.getCurrentConfigData(), "LOCALE_LATITUDE");

        if (result == null) {
            result = new Double(42.7);
        }

        return result;
    }
    protected com.welrator.eib.Project project = null;
    protected boolean eibProjectChanged = false;
    private transient String prevTimezoneId = null;

    /**
     * Uses the project field directly without loading, so it works only after getEibProject has
     * loaded the EIB project.
     */
    public Iterator getLoadDefs() {
        return project.getLoadDefs();
    }

    public void saveScheduledLoads() {
    }

    public boolean isEibProjectChanged() {
        return eibProjectChanged;
    }

    /**
     * Builds a new fixed lookup on every call, with fresh Info and opened-hook objects each time;
     * calling getProperties here loads project.properties if it has not been loaded yet.
     */
    public Lookup getLookup() {
        return Lookups.fixed(new Object[]{
                    this, // project spec requires a project be in it own lookup
                    state, // also allow that state to be changed
                    getProperties(), // allows its metadata to be customized
                    new Info(),
                    logicalView,
                    new ProjectOpenedHookImpl(this),});
    }

    /**
     * Returns the design folder, creating it only when create is true; a creation failure is
     * reported and null returned, as is a missing folder when create is false.
     */
    public FileObject getDesignFolder(boolean create) {
        FileObject result = this.projectDir.getFileObject(DESIGN_DIR);
        if (result == null && create) {
            try {
                result = this.projectDir.createFolder(DESIGN_DIR);
            } catch (IOException ioe) {
                ErrorManager.getDefault().notify(ioe);
            }
        }
        return result;
    }

    /**
     * Scans the top-level pages folder for .tp files and compares each file's data object with
     * page by equals; files whose data object cannot be found or cast are logged and skipped. The
     * break ends only the file loop, and the folder loop still runs to the end.
     */
    public boolean hasTPDataObject(TPDataObject page) {
        boolean result = false;
        FileObject prjFo = this.getProjectDirectory();
        Enumeration folders = prjFo.getFolders(false);
        while (folders.hasMoreElements()) {
            FileObject dirObject = (FileObject) folders.nextElement();
            if (dirObject.getName().equals("pages")) {
                Enumeration files = dirObject.getData(false);
                while (files.hasMoreElements()) {
                    FileObject fileObject = (FileObject) files.nextElement();
                    if (fileObject.getExt().equals("tp")) {
                        try {
                            TPDataObject dataObject = (TPDataObject) DataObject.find(fileObject);
                            if (dataObject.equals(page)) {
                                result = true;
                                break;
                            }
                        } catch (Exception e) {
                            log.error("Error in hasTPPage!", e);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Same scan as hasTPDataObject, but over .mds files in the top-level design folder.
     */
    public boolean hasMDSDataObject(MDSDataObject page) {
        boolean result = false;
        FileObject prjFo = this.getProjectDirectory();
        Enumeration folders = prjFo.getFolders(false);
        while (folders.hasMoreElements()) {
            FileObject dirObject = (FileObject) folders.nextElement();
            if (dirObject.getName().equals("design")) {
                Enumeration files = dirObject.getData(false);
                while (files.hasMoreElements()) {
                    FileObject fileObject = (FileObject) files.nextElement();
                    if (fileObject.getExt().equals("mds")) {
                        try {
                            MDSDataObject dataObject = (MDSDataObject) DataObject.find(fileObject);
                            if (dataObject.equals(page)) {
                                result = true;
                                break;
                            }
                        } catch (Exception e) {
                            log.error("Error in hasTPPage!", e);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the canvas of the first non-template .tp page in the order the folder lists its
     * files. It uses the canvas of an open editor when there is one, and otherwise loads the page
     * from disk at the project size. Pages that fail to load are logged and the scan moves on;
     * null means no usable page was found.
     */
    public ObjectCanvas getFirstTPObjectCanvas() {

        FileObject prjFo = this.getProjectDirectory();
        Enumeration folders = prjFo.getFolders(false);
        while (folders.hasMoreElements()) {
            FileObject dirObject = (FileObject) folders.nextElement();
            if (dirObject.getName().equals("pages")) {
                Enumeration files = dirObject.getData(false);
                while (files.hasMoreElements()) {
                    FileObject fileObject = (FileObject) files.nextElement();
                    if (fileObject.getExt().equals("tp")) {
                        try {
                            TPDataObject dataObject = (TPDataObject) DataObject.find(fileObject);
                            if (dataObject != null && !dataObject.isTemplate()) {
                                ObjectCanvas oc = dataObject.getCanvas();
                                if (oc == null) {
                                    log.debug("loading TP OC with filename=" + FileUtil.toFile(dataObject.getPrimaryFile()).getPath());
                                    oc = new ObjectCanvas(getWidth(), getHeight(), true, isMain());
                                    oc.loadCanvas(FileUtil.toFile(dataObject.getPrimaryFile()).getPath(), getEibProject());
                                }

                                return oc;
                            }
                        } catch (Exception e) {
                            log.error("Error by loading the project files!", e);
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Reads the delay from the EIB project, loading it if needed, and returns 0 when it cannot be
     * loaded. Getters and setters of this kind store the loaded project back into the project
     * field.
     */
    public double getLongPush() {
        project = getEibProject();
        if (project != null) {
            return project.getLongPushDelay();
        }
        return 0;
    }

    /**
     * Behaves like getDesignFolder, but for the pages folder.
     */
    public FileObject getPagesFolder(boolean create) {
        FileObject result = this.projectDir.getFileObject(PAGES_DIR);
        if (result == null && create) {
            try {
                result = this.projectDir.createFolder(PAGES_DIR);
            } catch (IOException ioe) {
                ErrorManager.getDefault().notify(ioe);
            }
        }
        return result;
    }

    /**
     * The EIB storage keeps the timeout in milliseconds as a Long, and the result is whole
     * seconds, so a stored 90500 gives 90. Without a loaded project or a stored value, the
     * DeviceProject default is used and converted the same way.
     */
    public long getPasswordTimeout() {
        Long validInterval = DeviceProject.PASSWORD_VALIDITY_INTERVAL_DEFAULT;
        project = getEibProject();
        if (project != null) {
            if (project.storageGet("password_validity_interval") != null) {
                validInterval = (Long) project.storageGet("password_validity_interval");
            }
        }
        return validInterval.longValue() / 1000;
    }

    /**
     * Returns null when project.properties holds no start page entry.
     */
    public String getStartPage() {
        return getProperties().getProperty(KEY_START_PAGE);
    }

    /**
     * Returns 1200 when the EIB project cannot be loaded.
     */
    public long getTransmissionRate() {
        project = getEibProject();
        if (project != null) {
            return project.getEibTransmissionRate();
        }
        return 1200;
    }

    public long getSendDelay() {
        project = getEibProject();
        if (project != null) {
            return project.getEibSendDelay();
        }
        return 0;
    }

    public double getUltraLongPush() {
        project = getEibProject();
        if (project != null) {
            return project.getUltraLongPushDelay();
        }
        return 0;
    }

    /**
     * flipToPage is resolved against the project directory, for example pages/Main.tp. The canvas
     * is created at the project size before loading, so after a failure, which is logged and
     * reported, the caller still gets an empty canvas rather than null.
     */
    public ObjectCanvas loadObjectCanvas(String flipToPage) {
        ObjectCanvas oc = new ObjectCanvas(this.getWidth(), this.getHeight(), true, this.isMain());
        try {
            log.info("Load OC from page:" + flipToPage);
            FileObject ocFile = projectDir.getFileObject(flipToPage);
            oc.loadCanvas(FileUtil.toFile(ocFile).getPath(), getEibProject());
        } catch (Exception e) {
            log.error("Error loading OC!", e);
            ErrorManager.getDefault().notify(e);
        }

        return oc;
    }

    /**
     * Removes the load's id from each macro command of the EIB project; a failure on one command
     * is logged and the remaining commands are still processed.
     */
    public void removeAllMacroLoads(LoadDef loadDef) {
        MacroCommand[] macroButs = getMacroButs();
        for (int i = 0; i < macroButs.length; i++) {
            try {
                macroButs[i].delLoad(loadDef.getId());
            } catch (Exception ex) {
                log.error("Rmi Error: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Goes through getEibProject, so the EIB project is loaded on first use.
     */
    public MacroCommand[] getMacroButs() {
        return getEibProject().getMacroCommands();
    }

    /**
     * Writes only when the EIB project has been loaded and marked changed. On success the flag is
     * cleared, which also disables Save All; on an IO failure it is set again so a later save
     * retries.
     */
    public void saveEibProject() {
        if (project != null && eibProjectChanged) {
            try {
                log.info("SaveEibProject:");
                saveScheduledLoads();
                FileObject eibProjectFile = this.projectDir.getFileObject("tpproject/project.eib");
                project.saveProject(FileUtil.toFile(eibProjectFile).getPath());
                setEibProjectChanged(false);
            } catch (IOException ioe) {
                ErrorManager.getDefault().notify(ioe);
                setEibProjectChanged(true);
            }
        }
    }

    /**
     * Writes the properties field directly, so getProperties must have loaded it first; the height
     * is stored as decimal text and the file is saved immediately.
     */
    public void setHeight(int height) {
        properties.remove(KEY_HEIGHT);
        properties.put(KEY_HEIGHT, height + "");
        saveProperties();
    }

    /**
     * Writes to tpproject/project.properties; an IO failure while storing is swallowed, which
     * leaves the in-memory properties as the only copy of the change.
     */
    public void saveProperties() {
        File f = FileUtil.toFile(this.projectDir.getFileObject("tpproject/project.properties"));
        try {
            getProperties().store(new FileOutputStream(f), "Maestro Designer Project Properties");
        } catch (IOException _ignore) {
        }
    }

    /**
     * A value above the current ultra long delay is dropped without notice; with an ultra long
     * delay of 2.0, setting 3.0 changes nothing and the project is not marked changed.
     */
    public void setLongPush(double longPush) {
        project = getEibProject();
        if (project != null) {
            if (longPush <= project.getUltraLongPushDelay()) {
                project.setLongPushDelay(longPush);
                setEibProjectChanged(true);
            }
        }
    }

    /**
     * Writes the password into the EIB project's persistent storage and flushes it at once. A
     * flush failure is only logged, and the project is marked changed either way. Nothing happens
     * when the project cannot be loaded.
     */
    public void setPassword(String password) {
        project = getEibProject();
        if (project != null) {
            project.storageSet("password", password);
            try {
                project.storageFlush();
            } catch (IOException e1) {
                log.error("Error saving the persistent storage! Exception:" + e1.getMessage());
            }
            setEibProjectChanged(true);
        }
    }

    /**
     * Seconds are stored as milliseconds, so 30 becomes 30000; flushing and change marking work as
     * in setPassword.
     */
    public void setPasswordTimeout(long interval) {
        project = getEibProject();
        if (project != null) {
            project.storageSet("password_validity_interval", new Long(interval * 1000));
            try {
                project.storageFlush();
            } catch (IOException e1) {
                log.error("Error saving the persistent storage! Exception:" + e1.getMessage());
            }
            setEibProjectChanged(true);
        }
    }

    /**
     * Passes the rate on as given and marks the project changed; nothing happens when the project
     * cannot be loaded.
     */
    public void setTransmissionRate(long rate) {
        project = getEibProject();
        if (project != null) {
            project.setEibTransmissionRate(rate);
            setEibProjectChanged(true);
        }
    }

    public void setSendDelay(long delay) {
        project = getEibProject();
        if (project != null) {
            project.setEibSendDelay(delay);
            setEibProjectChanged(true);
        }
    }

    /**
     * Mirror of setLongPush: a value below the current long push delay is dropped without notice,
     * so with a long delay of 1.5, setting 1.0 changes nothing.
     */
    public void setUltraLongPush(double longPush) {
        project = getEibProject();
        if (project != null) {
            if (longPush >= project.getLongPushDelay()) {
                project.setUltraLongPushDelay(longPush);
                setEibProjectChanged(true);
            }
        }
    }

    /**
     * Works like setHeight, for the width key.
     */
    public void setWidth(int width) {
        properties.remove(KEY_WIDTH);
        properties.put(KEY_WIDTH, width + "");
        saveProperties();
    }

    /**
     * Does not mark the project changed; the property sheet setter does that after calling this.
     */
    public void setEnableRtLogLevel(int level, boolean enable) {
        project = getEibProject();
        if (project != null) {
            project.setEnableRtLogLevel(level, enable);
        }
    }

    /**
     * Returns true when the EIB project cannot be loaded, whereas getAlarmRtLogLevel returns false
     * in that case.
     */
    public boolean getEnableRtLogLevel(int level) {
        project = getEibProject();
        if (project != null) {
            return project.getEnableRtLogLevel(level);
        }
        return true;
    }

    public void setAlarmRtLogLevel(int level, boolean enable) {
        project = getEibProject();
        if (project != null) {
            project.setAlarmRtLogLevel(level, enable);
        }
    }

    public boolean getAlarmRtLogLevel(int level) {
        project = getEibProject();
        if (project != null) {
            return project.getAlarmRtLogLevel(level);
        }
        return false;
    }

    /**
     * First runs the rename logic with a null new name, which drops the page's references and
     * clears the start page and the flip buttons pointing to it.
     */
    public void toBeDeleted(TPDataObject dataObject) {
        try {
            log.debug("delete " + dataObject.getName());
            // Templates skip all reference and element cleanup, but the project is still marked
            // changed below.
            if (!dataObject.isTemplate()) {
                toBeRenamed(dataObject, null, dataObject.getName());
                // remove its rectangles out of the mds palette TC
                ObjectCanvas oc = dataObject.getCanvas();
                // Element cleanup runs only when no editor holds the page's canvas. The page is
                // then loaded from disk so that its rectangles can be dropped from the design
                // palette and each element can run onDestroy.
                if (oc == null) {
                    log.debug("Loading TP OC with filename=" + FileUtil.toFile(dataObject.getPrimaryFile()).getPath());
                    oc = new ObjectCanvas(getWidth(), getHeight(), true, isMain());
                    oc.setTPProject(this);
                    oc.loadCanvas(FileUtil.toFile(dataObject.getPrimaryFile()).getPath(), this.getEibProject());

                    LinkedList list = oc.getObjects();
                    for (int i = 0; i < list.size(); i++) {
                        CanvasElement canvasElement = (CanvasElement) list.get(i);
                        if (canvasElement instanceof BasicRectangleCanvasObject) {
                            BasicRectangleCanvasObject rect = (BasicRectangleCanvasObject) canvasElement;
                            MDSPaletteTopComponent.getDefault().removeUIID(rect.getPeerID());
                        }
                        canvasElement.onDestroy();

                    }
                }
            }

            // Set even when the page was a template or the element cleanup was skipped, so Save
            // All becomes enabled.
            setEibProjectChanged(true);
        } catch (Exception e) {
            log.error("Error during cleanup ", e);
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException when the width key is missing or is not a
     * whole number; every canvas this class creates takes its size from here and getHeight.
     */
    public int getWidth() {
        return Integer.parseInt(getProperties().getProperty(KEY_WIDTH));
    }

    public int getHeight() {
        return Integer.parseInt(getProperties().getProperty(KEY_HEIGHT));
    }

    /**
     * Migrates schedules kept in the old storage format, a Set of ScheduledLoad under the key
     * scheduled_loads, into Schedule objects attached to their LoadDef. Entries without a load
     * definition, id or consumer, or with a load index below 1, are skipped. After the loop the
     * key is cleared and the storage flushed, so later loads find nothing to convert.
     */
    @SuppressWarnings("unchecked")
    protected void convertScheduledLoads() {
        if (project == null) {
            return;
        }

        Set oldScheduledLoads = (Set) project.storageGet("scheduled_loads");
        if (oldScheduledLoads == null || oldScheduledLoads.isEmpty()) {
            return;
        }

        Schedule newSchedule;
        // One Calendar instance serves every entry; each iteration overwrites its time before
        // reading it.
        Calendar cal = Calendar.getInstance();

        for (Iterator iter = oldScheduledLoads.iterator(); iter.hasNext();) {
            ScheduledLoad old = (ScheduledLoad) iter.next();

            if (old.getLoadDef() == null) {
                continue;
            }
            ObjId loadDefId = old.getLoadDef().getId();
            if (loadDefId == null) {
                continue;
            }

            LoadDef loadDef = project.getLoadDef(loadDefId);

            if (loadDef == null || loadDef.getConsumer() == null || old.getLoadIndex() < 1) {
                continue;
            }

            // add new schedule only if there is no current schedule with same key
            if (loadDef.getSchedule(Schedule.genKey(loadDefId, old.getType() & 0x0f, old.getLoadIndex() - 1)) != null) {
                continue;
            }

            // The old load index is 1-based while the new schedule takes a 0-based one, and only
            // the low four bits of the old type are kept; an old type 0x23 with index 2 becomes
            // type 3 with index 1.
            newSchedule = new Schedule(loadDefId, old.getType() & 0x0f, old.getLoadIndex() - 1);

            // shift the old weekday bits into the new weekday layout
            int wd = old.getWeekdays();
            // Each old bit with value 1 through 64 moves four places up, so they land on 0x10
            // through 0x400; old weekdays 5, which are bits 1 and 4, become 0x10 | 0x40 = 0x50.
            // Bits above 64 are dropped.
            int newWd = 0;
            if ((wd & 1) != 0) {
                newWd |= 0x10;
            }
            if ((wd & 2) != 0) {
                newWd |= 0x20;
            }
            if ((wd & 4) != 0) {
                newWd |= 0x40;
            }
            if ((wd & 8) != 0) {
                newWd |= 0x80;
            }
            if ((wd & 16) != 0) {
                newWd |= 0x100;
            }
            if ((wd & 32) != 0) {
                newWd |= 0x200;
            }
            if ((wd & 64) != 0) {
                newWd |= 0x400;
            }
            newSchedule.setWeekdays(newWd);

            // Old codes 11 to 14 map to BEFORE_SUNRISE, AFTER_SUNRISE, BEFORE_SUNSET and AFTER_SUNSET.
            // Any other code means the time is not tied to sunrise or sunset and maps to 0.
            switch (old.getTimeRelatedToSrSs()) {
                case 11:
                    newSchedule.setRelatedToSrSs(Schedule.BEFORE_SUNRISE);
                    break;
                case 12:
                    newSchedule.setRelatedToSrSs(Schedule.AFTER_SUNRISE);
                    break;
                case 13:
                    newSchedule.setRelatedToSrSs(Schedule.BEFORE_SUNSET);
                    break;
                case 14:
                    newSchedule.setRelatedToSrSs(Schedule.AFTER_SUNSET);
                    break;
                default:
                    newSchedule.setRelatedToSrSs(0);
                    break;
            }

            // The absolute time comes from the old starting date and time; the enabled flag and
            // the value are copied as they are.
            cal.setTime(old.getStartingDateAndTime());
            newSchedule.setTimeAbs(new TimeAbs(cal));
            newSchedule.setEnabled(old.getEnabled());
            newSchedule.setValue(old.getValue());

            loadDef.setSchedule(newSchedule);
        }

        // Because the key is cleared after the loop, entries skipped above are discarded as well
        // and are not kept for a later attempt.
        project.storageSet("scheduled_loads", null);
        try {
            project.storageFlush();
        } catch (IOException e1) {
            log.error("Error saving the persistent storage! Exception: " + e1.getMessage());
        }
    }
    /**
     * Maps each EIB ObjId to an ObjIdPagesReferenceHolder listing the relative names of the TP
     * pages (pages/...) and design pages (design/...) whose elements carry that id. The map object
     * also serves as the lock for multi-step updates of it.
     */
    private HashMap eibObjIdTPObjectCanvasFileNameReferences = new HashMap();

    /**
     * Loads the EIB model once and caches it in project. The reference map is rebuilt first,
     * because the pruning step below deletes each UI component that no TP page references. The
     * field is set before the design pages are scanned, so getAllMDSObjectCanvases, which calls
     * back into this method, gets the loaded model. An IO failure is reported, null is returned,
     * and the next call tries again.
     */
    public com.welrator.eib.Project getEibProject() {
        if (project == null) {
            this.initEibObjIdTPObjectCanvasFileNameReferenceHashMap(false);
            try {
                log.info("LoadEIBProject:");
                FileObject eibProjectFile = this.projectDir.getFileObject("tpproject/project.eib");
                project = com.welrator.eib.Project.loadProject(FileUtil.toFile(eibProjectFile).getPath());
                // convert scheduled loads stored in the old format
                convertScheduledLoads();

                // checking if all UI comps are not deleted from the page
                synchronized (eibObjIdTPObjectCanvasFileNameReferences) {
                    // A UI component counts as used only if its holder lists at least one TP page;
                    // references from design pages alone do not keep it.
                    ObjId[] uiObjIds = project.getUIComponentIds();
                    if (uiObjIds != null && uiObjIds.length > 0) {
                        for (int i = 0; i < uiObjIds.length; i++) {
                            ObjIdPagesReferenceHolder refHolder = getEibObjIdTPObjectCanvasFileNameReference(uiObjIds[i]);
                            if (refHolder == null || !refHolder.getTPPageNamesIterator().hasNext()) {
                                // there is an EIB ui component which has been deleted from the pages
                                // this code deletes the EIB comp ...
                                log.error("!!!! deleting an EIB ui comp which has no UI component inside the project pages ... objId=" + uiObjIds[i]);
                                project.delUIComponent(uiObjIds[i]);
                            }
                        }
                    }
                }

                // Rebuilds logicObjIds from scratch with the peer ids of logic elements that are
                // UI devices on any non-template design page.
                LinkedList mdsList = getAllMDSObjectCanvases();
                logicObjIds = new ArrayList();
                for (int i = 0; i < mdsList.size(); i++) {
                    ObjectCanvas objectCanvas = (ObjectCanvas) mdsList.get(i);
                    LinkedList objects = objectCanvas.getObjects();
                    for (int j = 0; j < objects.size(); j++) {
                        CanvasElement canvasElement = (CanvasElement) objects.get(j);
                        if (canvasElement instanceof LogicElement) {
                            LogicElement logic = (LogicElement) canvasElement;
                            if (logic.getPeerDeviceID() != null && logic.isUIDevice()) {
                                logicObjIds.add(logic.getPeerDeviceID());
                            }
                        }
                    }
                }

            } catch (IOException ioe) {
                ErrorManager.getDefault().notify(ioe);
            }
        }
        return project;
    }

    /**
     * Collects one canvas per non-template .mds file in the top-level design folder. It uses an
     * open editor's canvas when there is one, and otherwise loads the file from disk at the
     * project size with false as the third constructor argument, where TP pages pass true. Files
     * that fail to load are logged and left out.
     */
    public LinkedList getAllMDSObjectCanvases() {
        LinkedList result = new LinkedList();

        FileObject prjFo = this.getProjectDirectory();
        Enumeration folders = prjFo.getFolders(false);
        while (folders.hasMoreElements()) {
            FileObject dirObject = (FileObject) folders.nextElement();
            if (dirObject.getName().equals("design")) {
                Enumeration files = dirObject.getData(false);
                while (files.hasMoreElements()) {
                    FileObject fileObject = (FileObject) files.nextElement();
                    if (fileObject.getExt().equals("mds")) {
                        try {
                            MDSDataObject dataObject = (MDSDataObject) DataObject.find(fileObject);
                            if (dataObject != null && !dataObject.isTemplate()) {
                                ObjectCanvas oc = dataObject.getCanvas();
                                if (oc == null) {
                                    log.debug("loading MDS OC with filename=" + FileUtil.toFile(dataObject.getPrimaryFile()).getPath());
                                    oc = new ObjectCanvas(this.getWidth(), this.getHeight(), false, this.isMain());
                                    oc.loadCanvas(FileUtil.toFile(dataObject.getPrimaryFile()).getPath(), this.getEibProject());
                                }
                                result.add(oc);
                            }
                        } catch (Exception e) {
                            log.error("Error by loading the project files!", e);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * True only when the NetBeans main project equals this instance.
     */
    public boolean isMain() {
        return this.equals(OpenProjects.getDefault().getMainProject());
    }

    public FileObject getProjectDirectory() {
        return projectDir;
    }

    /**
     * The flag is set at once, and the Save All action is switched later on the event thread. The
     * Runnable captures the argument rather than rereading the field, so queued updates apply in
     * call order. The project data object's modified state follows the same value.
     */
    public void setEibProjectChanged(boolean eibProjectChanged) {
        this.eibProjectChanged = eibProjectChanged;
        // this is how we enable/disable the "Save All" menu item in the menu bar
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                SystemAction a = SystemAction.get(
                        SaveAllAction.class);
                a.setEnabled(eibProjectChanged);
            }
        });
        eibProject.setModified(eibProjectChanged);
    }

    /**
     * Does nothing when the old name is null. A null new name means the page is deleted: its
     * references are dropped and the start page and flips to it are cleared.
     */
    public void toBeRenamed(TPDataObject dataObject, String newName, String oldName) {
        if (oldName == null) {
            return;
        }
        try {
            // Renaming page Main to Home turns the reference pages/Main.tp into pages/Home.tp in
            // every holder, and a design page is handled the same way with design/Main.mds. With a
            // null new name only the removal happens.
            log.debug("rename to " + newName + " " + oldName);
            //1.
            // get all Peer IDs from the eibObjIdTPObjectCanvasFileNameReferences map
            // and refactor the old filenames properly
            synchronized (eibObjIdTPObjectCanvasFileNameReferences) {
                if (eibObjIdTPObjectCanvasFileNameReferences != null) {
                    Iterator<ObjIdPagesReferenceHolder> refHolderIter = eibObjIdTPObjectCanvasFileNameReferences.values().iterator();
                    while (refHolderIter.hasNext()) {
                        ObjIdPagesReferenceHolder refHolder = refHolderIter.next();
                        // MDSDataObject is a TPDataObject subtype, so this instanceof check is
                        // what separates design pages from TP pages here and below.
                        if (dataObject instanceof MDSDataObject) {
                            Iterator<String> pageNameIter = refHolder.getMDSPageNamesIterator();
                            while (pageNameIter.hasNext()) {
                                String pageName = pageNameIter.next();
                                if (pageName.equals("design" + "/" + oldName + "." + "mds")) {
                                    // refactor
                                    refHolder.removeMDSPageReference(pageName);
                                    pageName = "design" + "/" + newName + "." + "mds";
                                    if (newName != null) refHolder.addMDSPageReference(pageName);
                                }
                            }
                        } else {
                            Iterator<String> pageNameIter = refHolder.getTPPageNamesIterator();
                            while (pageNameIter.hasNext()) {
                                String pageName = pageNameIter.next();
                                if (pageName.equals("pages" + "/" + oldName + "." + "tp")) {
                                    // refactor
                                    refHolder.removeTPPageReference(pageName);
                                    pageName = "pages" + "/" + newName + "." + "tp";
                                    if (newName != null) refHolder.addTPPageReference(pageName);
                                }
                            }
                        }
                    }
                }
            }

            // if the page is used in flip or is set the start page
            // update all the flip pages related to this page
            // show the project properties !!!
            NetbeansUtil.updatePropertySheet(false);

            // The start page and flip buttons point only at TP pages, so design pages and
            // templates stop after the reference update.
            if (!dataObject.isTemplate() && !(dataObject instanceof MDSDataObject)) {
                //2.
                // get the start page
                // if is set to be the renamed page set start page accordingly
                if (this.getStartPage().equals("pages" + "/" + oldName + "." + "tp")) {
                    // point the start page to the renamed page
                    if (newName != null) {
                        this.setStartPage("pages" + "/" + newName + "." + "tp");
                    } else {
                        this.setStartPage("");
                    }
                    // show the project properties !!!
                    NetbeansUtil.updatePropertySheet(false);
                }

                // 3.
                // get all PageFlips from ALL the TP Pages and point the flips to the renamed page
                LinkedList list = this.getAllTPObjectCanvases();
                // Each canvas is saved right after one of its flip buttons is changed, so a page
                // with several matching buttons is written once per button; pages with no matching
                // buttons are not written.
                for (int i = 0; i < list.size(); i++) {
                    ObjectCanvas objectCanvas = (ObjectCanvas) list.get(i);
                    LinkedList elements = objectCanvas.getObjects();
                    for (int j = 0; j < elements.size(); j++) {
                        CanvasElement canvasElement = (CanvasElement) elements.get(j);
                        if (canvasElement instanceof PageFlipButton) {
                            PageFlipButton pf = (PageFlipButton) canvasElement;
                            if ((pf.getFlipToPage()).equals("pages" + "/" + oldName + "." + "tp")) {
                                if (newName != null) {
                                    pf.setFlipToPage("pages" + "/" + newName + "." + "tp");
                                    objectCanvas.saveCanvas(objectCanvas.getFileName());
                                } else {
                                    pf.setFlipToPage("");
                                    objectCanvas.saveCanvas(objectCanvas.getFileName());
                                }

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure stops the remaining steps but is only logged; the EIB view refresh below
            // still runs.
            log.error("Error during rename ", e);
        }
//		refresh the EibViewTopComponent
        TopComponent eibViewTopComponent = EIBViewTopComponent.getDefault();
        // The view is repainted only when it is open, while the add and remove reference methods
        // only invalidate it.
        if (eibViewTopComponent != null && eibViewTopComponent.isOpened()) {
            eibViewTopComponent.invalidate();
            eibViewTopComponent.repaint();
        }
    }

    /**
     * Writes the properties field directly, relying on getProperties having loaded it, and saves
     * at once; toBeRenamed uses it to retarget or blank the start page.
     */
    public void setStartPage(String startPage) {
        properties.remove(KEY_START_PAGE);
        properties.put(KEY_START_PAGE, startPage + "");
        saveProperties();
    }

    /**
     * Same collection as getAllMDSObjectCanvases, but for .tp files in the pages folder and with
     * true as the third canvas constructor argument.
     */
    public LinkedList getAllTPObjectCanvases() {
        LinkedList result = new LinkedList();

        FileObject prjFo = this.getProjectDirectory();
        Enumeration folders = prjFo.getFolders(false);
        while (folders.hasMoreElements()) {
            FileObject dirObject = (FileObject) folders.nextElement();
            if (dirObject.getName().equals("pages")) {
                Enumeration files = dirObject.getData(false);
                while (files.hasMoreElements()) {
                    FileObject fileObject = (FileObject) files.nextElement();
                    if (fileObject.getExt().equals("tp")) {
                        try {
                            TPDataObject dataObject = (TPDataObject) DataObject.find(fileObject);
                            if (dataObject != null && !dataObject.isTemplate()) {
                                ObjectCanvas oc = dataObject.getCanvas();
                                if (oc == null) {
                                    log.debug("loading TP OC with filename=" + FileUtil.toFile(dataObject.getPrimaryFile()).getPath());
                                    oc = new ObjectCanvas(this.getWidth(), this.getHeight(), true, this.isMain());
                                    oc.loadCanvas(FileUtil.toFile(dataObject.getPrimaryFile()).getPath(), this.getEibProject());
                                }
                                result.add(oc);
                            }
                        } catch (Exception e) {
                            log.error("Error by loading the project files!", e);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Registers each peer id found in one page file. The canvas XML is read into its serializable
     * form without building an ObjectCanvas. Logic connectors are skipped, logic elements give
     * their peer device id, and other elements are asked for a PeerID getter. Ids from design
     * files go to the design side of the holder, and ids from TP files to the pages side.
     * Templates and other extensions are ignored, and a failure is logged for that file only.
     */
    private void _initEibObjIdTPObjectCanvasFileNameReferenceHashMap(FileObject fileObject) {
        try {
            TPDataObject dataObject = null;
            // MDSDataObject extends TPDataObject, which is why both kinds of page fit in the same
            // variable.
            if (fileObject.getExt().equals("tp")) {
                dataObject = (TPDataObject) DataObject.find(fileObject);
            } else if (fileObject.getExt().equals("mds")) {
                dataObject = (MDSDataObject) DataObject.find(fileObject);
            }

            if (dataObject != null && !dataObject.isTemplate()) {
                XStreamCanvasSeriliazable serializable = ObjectCanvas.getSeriliazableFromXML(FileUtil.toFile(dataObject.getPrimaryFile()).getPath());
                Iterator it = serializable.getCanvasElements().iterator();
                while (it.hasNext()) {
                    CanvasElement nextObject = (CanvasElement) it.next();
                    if (nextObject != null) {
                        ObjId peerId = null;
                        if (nextObject instanceof LogicConnector) {
                            // don't process logic connectors since they have no peer ID !!!
                            continue;
                        } else if (nextObject instanceof LogicElement) {
                            peerId = ((LogicElement) nextObject).getPeerDeviceID();
                        }
                        if (peerId == null && NetbeansUtil.hasGetMethod(nextObject, "PeerID")) {
                            peerId = (ObjId) NetbeansUtil.getDataValue(nextObject, "PeerID");
                        }

                        if (peerId != null) {
                            log.debug("adding next EibObjIdTPObjectCanvasFileNameReference: " + "peerID=" + peerId + ", " + "filename:" + FileUtil.toFile(dataObject.getPrimaryFile()).getPath());
                            if (dataObject instanceof MDSDataObject) {
                                this.addEibObjIdCtrlObjectCanvasFileNameReference(peerId, FileUtil.toFile(dataObject.getPrimaryFile()).getPath());
                            } else {
                                this.addEibObjIdUIObjectCanvasFileNameReference(peerId, FileUtil.toFile(dataObject.getPrimaryFile()).getPath());
                            }
                        } else {
                            log.error("! No Peer ID found for Obj peer class: " + nextObject.getPeerClass() + ", " + "Canvas Element: " + nextObject + ", " + "Page: " + FileUtil.toFile(dataObject.getPrimaryFile()).getPath());
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error("Error initializing eibObjIdTPObjectCanvasFileNameReferences!", e);
        }
    }

    /**
     * Clears the reference map and rebuilds it from every file in the top-level pages and design
     * folders. getEibProject uses the direct path below; the progress-bar path runs the same scan
     * inside a ProgressRunnable with a new Frame as parent, holding the map lock for the whole
     * scan.
     */
    protected void initEibObjIdTPObjectCanvasFileNameReferenceHashMap(boolean withProgressBar) {
        log.debug("initEibObjIdTPObjectCanvasFileNameReferenceHashMap !!!!! BEGIN !!!!!");
        if (withProgressBar) {
            java.awt.Frame parent = new java.awt.Frame();
            parent.setBounds(100, 100, 300, 300);
            ProgressRunnable r = new ProgressRunnable("Scanning Project", parent) {

                public Object process() {
                    synchronized (eibObjIdTPObjectCanvasFileNameReferences) {
                        eibObjIdTPObjectCanvasFileNameReferences.clear();
                        setOkButton("OK", false);
                        setCancelButton("Cancel", false);
                        progress("Init...", 0);

                        FileObject prjFo = TPProject.this.getProjectDirectory();
                        Enumeration folders = prjFo.getFolders(false);
                        int pageCounter = 1;
                        // The total counts every direct child of the project directory, files and
                        // folders alike, not only page files; with 5 children the first file
                        // reports 20 percent.
                        int pageCountTotal = prjFo.getChildren().length;
                        while (folders.hasMoreElements()) {
                            FileObject dirObject = (FileObject) folders.nextElement();
                            if (dirObject.getName().equals(PAGES_DIR) || dirObject.getName().equals(TPProject.DESIGN_DIR)) {
                                Enumeration files = dirObject.getData(false);
                                while (files.hasMoreElements()) {
                                    FileObject fileObject = (FileObject) files.nextElement();

                                    int perc = 100 * pageCounter / pageCountTotal;
                                    progress("Processing page: " + fileObject.getName(), perc);

                                    // Yields between files so that other threads get a chance to
                                    // run during the scan.
                                    Thread.yield();
                                    pageCounter++;

                                    _initEibObjIdTPObjectCanvasFileNameReferenceHashMap(fileObject);
                                }
                            }
                        }
                        progress("Done!", 100);

                        log.debug("initEibObjIdTPObjectCanvasFileNameReferenceHashMap !!!!! END !!!!!");
                    }
                    return Boolean.TRUE;
                }
            };

            r.start();
        } else {
            synchronized (eibObjIdTPObjectCanvasFileNameReferences) {
                eibObjIdTPObjectCanvasFileNameReferences.clear();

                FileObject prjFo = this.getProjectDirectory();
                Enumeration folders = prjFo.getFolders(false);
                while (folders.hasMoreElements()) {
                    FileObject dirObject = (FileObject) folders.nextElement();
                    if (dirObject.getName().equals(PAGES_DIR) || dirObject.getName().equals(TPProject.DESIGN_DIR)) {
                        Enumeration files = dirObject.getData(false);
                        while (files.hasMoreElements()) {
                            FileObject fileObject = (FileObject) files.nextElement();
                            _initEibObjIdTPObjectCanvasFileNameReferenceHashMap(fileObject);
                        }
                    }
                }

                log.debug("initEibObjIdTPObjectCanvasFileNameReferenceHashMap !!!!! END !!!!!");
            }
        }
    }

    /*
     * Add to the EIB ObjId <-> TP Page reference map the provided peerID;
     * a new holder is created only if none exists yet for it.
     */
    private void addEibObjIdUIObjectCanvasFileNameReference(ObjId peerID, String filePath) {
        // Nothing is recorded for a null id or path. Backslashes become slashes and the name
        // starts at the last pages/, so a Windows path ending in \pages\Main.tp is recorded as
        // pages/Main.tp; a path without pages/ is logged and ignored.
        if (filePath == null || peerID == null) {
            return;
        }
        String pageName = null;
        filePath = filePath.replace("\\", "/");
        int index = filePath.lastIndexOf(PAGES_DIR + "/");
        if (index > -1) {
            pageName = filePath.substring(index);
            synchronized (eibObjIdTPObjectCanvasFileNameReferences) {
                if (eibObjIdTPObjectCanvasFileNameReferences.containsKey(peerID)) {
                    ObjIdPagesReferenceHolder refHolder = (ObjIdPagesReferenceHolder) eibObjIdTPObjectCanvasFileNameReferences.get(peerID);
                    refHolder.addTPPageReference(pageName);
                } else {
                    ObjIdPagesReferenceHolder refHolder = new ObjIdPagesReferenceHolder(peerID);
                    refHolder.addTPPageReference(pageName);
                    eibObjIdTPObjectCanvasFileNameReferences.put(peerID, refHolder);
                }
            }
        } else {
            log.error("! BUG!!! ObjId <-> pageName refference could not be created! " + "Unable to parse properly the given file path=" + filePath);
        }
    }

    /*
     * Add to the EIB ObjId <-> MDS Page reference map the provided peerID;
     * a new holder is created only if none exists yet for it.
     */
    private void addEibObjIdCtrlObjectCanvasFileNameReference(ObjId peerID, String filePath) {
        // Same as the TP variant, but it keys on the last design/ and records on the design side,
        // so a path ending in /design/Logic.mds becomes design/Logic.mds.
        if (filePath == null || peerID == null) {
            return;
        }

        String pageName = null;
        filePath = filePath.replace("\\", "/");
        int index = filePath.lastIndexOf(TPProject.DESIGN_DIR + "/");
        if (index > -1) {
            pageName = filePath.substring(index);
            synchronized (eibObjIdTPObjectCanvasFileNameReferences) {
                if (eibObjIdTPObjectCanvasFileNameReferences.containsKey(peerID)) {
                    ObjIdPagesReferenceHolder refHolder = (ObjIdPagesReferenceHolder) eibObjIdTPObjectCanvasFileNameReferences.get(peerID);
                    refHolder.addMDSPageReference(pageName);
                } else {
                    ObjIdPagesReferenceHolder refHolder = new ObjIdPagesReferenceHolder(peerID);
                    refHolder.addMDSPageReference(pageName);
                    eibObjIdTPObjectCanvasFileNameReferences.put(peerID, refHolder);
                }
            }
        } else {
            log.error("! BUG!!! ObjId <-> pageName refference could not be created! " + "Unable to parse properly the given file path=" + filePath);
        }
    }

    /**
     * Picks the side from the path: a path containing pages/ becomes a TP reference, otherwise one
     * containing design/ becomes a design reference, with pages/ checked first. The EIB view is
     * invalidated afterwards even when the path could not be parsed.
     */
    public void addEibObjIdTPObjectCanvasFileNameReference(ObjId peerID, String filePath) {
        if (filePath == null || peerID == null) {
            return;
        }

        String pageName = null;
        filePath = filePath.replace("\\", "/");
        if (filePath.lastIndexOf(PAGES_DIR + "/") > -1) {
            int index = filePath.lastIndexOf(PAGES_DIR + "/");
            pageName = filePath.substring(index);
            synchronized (eibObjIdTPObjectCanvasFileNameReferences) {
                if (eibObjIdTPObjectCanvasFileNameReferences.containsKey(peerID)) {
                    ObjIdPagesReferenceHolder refHolder = (ObjIdPagesReferenceHolder) eibObjIdTPObjectCanvasFileNameReferences.get(peerID);
                    refHolder.addTPPageReference(pageName);
                } else {
                    ObjIdPagesReferenceHolder refHolder = new ObjIdPagesReferenceHolder(peerID);
                    refHolder.addTPPageReference(pageName);
                    eibObjIdTPObjectCanvasFileNameReferences.put(peerID, refHolder);
                }
            }
        } else if (filePath.lastIndexOf(TPProject.DESIGN_DIR + "/") > -1) {
            int index = filePath.lastIndexOf(TPProject.DESIGN_DIR + "/");
            pageName = filePath.substring(index);
            synchronized (eibObjIdTPObjectCanvasFileNameReferences) {
                if (eibObjIdTPObjectCanvasFileNameReferences.containsKey(peerID)) {
                    ObjIdPagesReferenceHolder refHolder = (ObjIdPagesReferenceHolder) eibObjIdTPObjectCanvasFileNameReferences.get(peerID);
                    refHolder.addMDSPageReference(pageName);
                } else {
                    ObjIdPagesReferenceHolder refHolder = new ObjIdPagesReferenceHolder(peerID);
                    refHolder.addMDSPageReference(pageName);
                    eibObjIdTPObjectCanvasFileNameReferences.put(peerID, refHolder);
                }
            }
        } else {
            log.error("! BUG!!! ObjId <-> pageName refference could not be created! " + "Unable to parse properly the given file path=" + filePath);
        }

        //propaget changes to EIB View
        TopComponent eibViewTopComponent = EIBViewTopComponent.getDefault();
        if (eibViewTopComponent != null) {
            eibViewTopComponent.invalidate();
        }
    }

    /**
     * Drops a page from the id's holder only when the last used editor's canvas no longer holds
     * any element with that id, so it must run after the element has left that canvas. Elements
     * match as in the scan: logic peer device id first, then a PeerID getter. The holder stays in
     * the map even when empty. Nothing is removed when there is no last used editor or no holder
     * for the id.
     */
    public void removeEibObjIdTPObjectCanvasFileNameReference(ObjId peerID) {
        synchronized (eibObjIdTPObjectCanvasFileNameReferences) {
            ObjIdPagesReferenceHolder refHolder = getEibObjIdTPObjectCanvasFileNameReference(peerID);

            TPProject main = (TPProject) OpenProjects.getDefault().getMainProject();
            EditorTopComponent tp = ChangeManager.getDefault().getLastUsed();
            // check if this is the last reference of this logic/ui comp out there to
            // remove the full page reference ...
            if (tp != null && refHolder != null) {

                TPDataObject dataObject = tp.getTPEditor().getTP();
                int peerIdCounter = 0;
                Iterator it = dataObject.getCanvas().getObjects().iterator();
                while (it.hasNext()) {
                    CanvasElement nextObject = (CanvasElement) it.next();
                    if (nextObject != null) {
                        ObjId nextPeerId = null;
                        if (nextObject instanceof LogicElement) {
                            nextPeerId = ((LogicElement) nextObject).getPeerDeviceID();
                        }

                        if (nextPeerId == null && NetbeansUtil.hasGetMethod(nextObject, "PeerID")) {
                            nextPeerId = (ObjId) NetbeansUtil.getDataValue(nextObject, "PeerID");
                        }

                        if (nextPeerId != null && nextPeerId.equals(peerID)) {
                            peerIdCounter++;
                        }
                    }
                }
                if (peerIdCounter == 0) {
                    // + the peerID is not found into the current page (anymore)
                    if (dataObject instanceof MDSDataObject) {
                        String filePath = FileUtil.toFile(dataObject.getPrimaryFile()).getPath().replace("\\", "/");
                        int index = filePath.lastIndexOf("design/");
                        if (index > -1) {
                            refHolder.removeMDSPageReference(filePath.substring(index));
                        }
                    } else {
                        String filePath = FileUtil.toFile(dataObject.getPrimaryFile()).getPath().replace("\\", "/");
                        int index = filePath.lastIndexOf("pages/");
                        if (index > -1) {
                            refHolder.removeTPPageReference(filePath.substring(index));
                        }
                    }
                }
            }
        }

        //propaget changes to EIB View
        TopComponent eibViewTopComponent = EIBViewTopComponent.getDefault();
        if (eibViewTopComponent != null) {
            eibViewTopComponent.invalidate();
        }
    }

    /**
     * Plain lookup without the map lock; returns null for an id that no page references.
     */
    public ObjIdPagesReferenceHolder getEibObjIdTPObjectCanvasFileNameReference(ObjId peerID) {
        return (ObjIdPagesReferenceHolder) eibObjIdTPObjectCanvasFileNameReferences.get(peerID);
    }

    /**
     * Opens the TP pages which contain the EIB Component(determined by the peerId).
     */
    public void openTPPageForPeerId(ObjId peerID) {
        // Opens every TP page listed for the id, not only the first, and selects the element in
        // each page whose canvas is available after opening. Listed pages that no longer exist as
        // files are skipped, and unknown ids do nothing.
        if (eibObjIdTPObjectCanvasFileNameReferences.containsKey(peerID)) {
            String pageName = null;
            ObjIdPagesReferenceHolder refHolder = (ObjIdPagesReferenceHolder) eibObjIdTPObjectCanvasFileNameReferences.get(peerID);
            if (refHolder == null) {
                return;
            }

            // Locks the holder itself rather than the map while the pages are opened.
            synchronized (refHolder) {
                Iterator iter = refHolder.getTPPageNamesIterator();
                while (iter.hasNext()) {
                    pageName = (String) iter.next();
                    if (pageName != null) {
                        FileObject tpFile = projectDir.getFileObject(pageName);
                        if (tpFile != null) {
                            try {
                                TPDataObject dataObject = (TPDataObject) DataObject.find(tpFile);
                                if (dataObject != null && !dataObject.isTemplate()) {
                                    dataObject.getCookie(OpenCookie.class).open();
                                    ObjectCanvas oc = dataObject.getCanvas();
                                    if (oc != null) {
                                        oc.deselectAllElements();
                                        oc.selectElement(peerID);
                                    }
                                }
                            } catch (DataObjectNotFoundException e) {
                                log.error("unable to find the page which is to be opened!", e);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the MDS pages which contain the EIB Component(determined by the peerId).
     */
    public void openMDSPageForPeerId(ObjId peerID) {
        // Same as openTPPageForPeerId, for the design pages listed in the holder.
        if (eibObjIdTPObjectCanvasFileNameReferences.containsKey(peerID)) {
            String pageName = null;
            ObjIdPagesReferenceHolder refHolder = (ObjIdPagesReferenceHolder) eibObjIdTPObjectCanvasFileNameReferences.get(peerID);
            if (refHolder == null) {
                return;
            }

            synchronized (refHolder) {
                Iterator iter = refHolder.getMDSPageNamesIterator();
                while (iter.hasNext()) {
                    pageName = (String) iter.next();
                    if (pageName != null) {
                        FileObject tpFile = projectDir.getFileObject(pageName);
                        if (tpFile != null) {
                            try {
                                MDSDataObject dataObject = (MDSDataObject) DataObject.find(tpFile);
                                if (dataObject != null && !dataObject.isTemplate()) {
                                    dataObject.getCookie(OpenCookie.class).open();
                                    ObjectCanvas oc = dataObject.getCanvas();
                                    if (oc != null) {
                                        oc.deselectAllElements();
                                        oc.selectElement(peerID);
                                    }
                                }
                            } catch (DataObjectNotFoundException e) {
                                log.error("unable to find the page which is to be opened!", e);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes all the MDS canvas objects found in the TC Logic View and its underlying Pages which have
     * their PeerIDs =  peerId
     */
    public void deleteAllMDSCanvasObjectsForPeerId(ObjId peerId) {
        // Each design canvas, whether taken from an editor or loaded from disk, loses the logic
        // elements with this peer id and is saved after each removal, with save failures ignored.
        // The canvases of open design editors are then cleaned as well but are not saved here.
        if (peerId == null) {
            return;
        }

        LinkedList mdsList = getAllMDSObjectCanvases();
        for (int i = 0; i < mdsList.size(); i++) {
            ObjectCanvas objectCanvas = (ObjectCanvas) mdsList.get(i);
            LinkedList objects = objectCanvas.getObjects();
            for (int j = 0; j < objects.size(); j++) {
                CanvasElement canvasElement = (CanvasElement) objects.get(j);
                if (canvasElement instanceof LogicElement) {
                    LogicElement logic = (LogicElement) canvasElement;
                    if (peerId.equals(logic.getPeerDeviceID())) {
                        // found extra canvas logic element
                        objectCanvas.remove(logic);
                        try {
                            objectCanvas.saveCanvas(objectCanvas.getFileName());
                        } catch (IOException ignore) {
                        }
                    }
                }
            }
        }

        // check also all OC of all opened editors
        ArrayList editors = ChangeManager.getDefault().getOpenedEditors();
        for (Iterator iterator = editors.iterator(); iterator.hasNext();) {
            EditorTopComponent editorTopComponent = (EditorTopComponent) iterator.next();
            if (editorTopComponent.getTPEditor().getTP() instanceof MDSDataObject) {
                ObjectCanvas canvas = editorTopComponent.getTPEditor().getObjectCanvas();

                LinkedList objects = canvas.getObjects();
                for (int j = 0; j < objects.size(); j++) {
                    CanvasElement canvasElement = (CanvasElement) objects.get(j);
                    if (canvasElement instanceof LogicElement) {
                        LogicElement logic = (LogicElement) canvasElement;
                        if (peerId.equals(logic.getPeerDeviceID())) {
                            // found extra canvas logic element
                            canvas.remove(logic);
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves each open editor whose page is modified and not a template, then marks the current
     * command state as stored and clears the modified flag. Because MDSDataObject is a
     * TPDataObject subtype, open design editors pass the instanceof check as well. A failure is
     * logged and the next editor is still processed.
     */
    public void saveAllOpenedTPDataObjects() {
        ArrayList editors = ChangeManager.getDefault().getOpenedEditors();
        for (Iterator iterator = editors.iterator(); iterator.hasNext();) {
            EditorTopComponent editorTopComponent = (EditorTopComponent) iterator.next();
            if (editorTopComponent.getTPEditor().getTP() instanceof TPDataObject) {
                TPDataObject dataObject = editorTopComponent.getTPEditor().getTP();
                try {
                    if (dataObject != null && dataObject.isModified() && !dataObject.isTemplate()) {
                        log.info("save() " + dataObject);
                        ObjectCanvas oc = dataObject.getCanvas();
                        oc.saveCanvas(oc.getFileName());
                        CommandInvoker.getInstance(oc).updateStoreCommand();
                        dataObject.setModified(false);
                    }
                } catch (Exception e) {
                    log.error("Error ", e);
                }
            }
        }
    }

    /**
     * Same save steps, restricted to open design editors.
     */
    public void saveAllOpenedMDSDataObjects() {
        ArrayList editors = ChangeManager.getDefault().getOpenedEditors();
        for (Iterator iterator = editors.iterator(); iterator.hasNext();) {
            EditorTopComponent editorTopComponent = (EditorTopComponent) iterator.next();
            if (editorTopComponent.getTPEditor().getTP() instanceof MDSDataObject) {
                MDSDataObject dataObject = (MDSDataObject) editorTopComponent.getTPEditor().getTP();
                try {
                    if (dataObject != null && dataObject.isModified() && !dataObject.isTemplate()) {
                        log.info("save() " + dataObject);
                        ObjectCanvas oc = dataObject.getCanvas();
                        oc.saveCanvas(oc.getFileName());
                        CommandInvoker.getInstance(oc).updateStoreCommand();
                        dataObject.setModified(false);
                    }
                } catch (Exception e) {
                    log.error("Error ", e);
                }
            }
        }
    }

    /**
     * Always includes the .eib and properties files with the types EIB and CONF, and then adds
     * the resources of every TP and MDS canvas.
     */
    public ExtResources collectExtResources() {
        // Resource paths are relative to the project directory. Each canvas's collectExtResources
        // receives the running collection and its return value replaces it, so the chain holds
        // whether a canvas adds in place or returns a new object.
        ExtResources res = new ExtResources(getProjectDirectory().getPath());
        res.addResource("tpproject/project.eib", ExtResources.EIB);
        res.addResource("tpproject/project.properties", ExtResources.CONF);
        Iterator<ObjectCanvas> iter = getAllTPObjectCanvases().iterator();
        while (iter != null && iter.hasNext()) {
            res = iter.next().collectExtResources(res);
        }
        iter = getAllMDSObjectCanvases().iterator();
        while (iter != null && iter.hasNext()) {
            res = iter.next().collectExtResources(res);
        }

        return res;
    }

    /**
     * Project information for NetBeans: name and display name are both the project folder's name,
     * and no listeners are kept since nothing here changes.
     */
    public final class Info implements ProjectInformation {

        /**
         * Loads the icon image anew on every call rather than caching it.
         */
        public Icon getIcon() {
            return new ImageIcon(Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/project.gif"));
        }

        public String getName() {
            return getProjectDirectory().getName();
        }

        public String getDisplayName() {
            return getName();
        }

        public void addPropertyChangeListener(PropertyChangeListener pcl) {
        //do nothing, won't change
        }

        public void removePropertyChangeListener(PropertyChangeListener pcl) {
        //do nothing, won't change
        }

        public Project getProject() {
            return TPProject.this;
        }
    }
}
