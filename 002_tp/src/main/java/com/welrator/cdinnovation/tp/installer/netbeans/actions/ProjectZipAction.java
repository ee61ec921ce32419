/*
 * Builds a zip archive of the NetBeans main project in the project's dist folder, and also offers
 * a standalone unzip helper. The menu action calls zipProject, which wraps the work in a
 * ZipProjectProgressRunnable that either runs inline or starts as a progress dialog. Its process
 * method optionally saves the project, collects the project's external resources, writes each one
 * through addNewZipEntry, and then appends a generated content.app descriptor. getZippedProject is
 * a separate path with no progress dialog that zips the data files of the project's top-level
 * subfolders. Both paths write to dist/<project directory name>.zip and overwrite an existing
 * archive.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.actions;

import com.welrator.cdinnovation.tp.commands.CommandInvoker;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.TPDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.dialogs.ProgressRunnable;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.resources.ExtResources;

import java.awt.Frame;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.windows.WindowManager;

/**
 * Zips the resources of the main project into an archive in its dist folder.
 */
public final class ProjectZipAction extends LookupSensitiveAction {

    private static final Logger log = Logger.getLogger(ProjectRunAction.class);
    
    /**
     * Extracts every entry of the archive below destinationDir, creating directories as needed and
     * copying file data in 1024-byte chunks. Any entry whose canonical path does not start with
     * the canonical destination plus a separator is logged and skipped; for example, "../x"
     * resolves outside the destination. On an IOException the stack trace is printed and the
     * method returns, and files already extracted stay on disk.
     */
    public static void unzipFile(String zipfileName, String destinationDir) {
            try {
                    ZipFile zipFile = new ZipFile(zipfileName);
                    // The trailing separator keeps the prefix check from accepting sibling
                    // directories: destination /tmp/out would otherwise also match /tmp/outside/x.
                    String destinationPath = new File(destinationDir).getCanonicalPath() + File.separator;
                    Enumeration entries = zipFile.entries();
                    while (entries.hasMoreElements()) {
                            ZipEntry entry = (ZipEntry) entries.nextElement();
                            File fileToExtract = new File(destinationDir + "/" + entry.getName());
                            // entries must not escape the destination directory
                            if (!fileToExtract.getCanonicalPath().startsWith(destinationPath)) {
                                    log.warn("Skipping entry outside destination: " + entry.getName());
                                    continue;
                            }
                            if (entry.isDirectory()) {
                                    log.debug("Extracting directory: " + entry.getName());
                                    fileToExtract.mkdirs();
                                    continue;
                            }
                            // Creates missing parent folders for file entries whose directory
                            // entries are absent from the archive or come after them.
                            if (fileToExtract.getParentFile() != null) {
                                    fileToExtract.getParentFile().mkdirs();
                            }

                            log.debug("Extracting file: " + entry.getName());
                            InputStream in = zipFile.getInputStream(entry);
                            OutputStream out = new BufferedOutputStream(new FileOutputStream(fileToExtract));
                            byte[] buffer = new byte[1024];
                            int len;
                            // read returns -1 only at end of stream, so a zero-length read just
                            // writes nothing and the loop continues.
                            while((len = in.read(buffer)) >= 0) {
                                    out.write(buffer, 0, len);
                            }

                            in.close();
                            out.close();
                    }
                    zipFile.close();
            } catch (IOException ioe) {
                    System.err.println("Unhandled exception:");
                    ioe.printStackTrace();
                    return;
            }

    }
    
    
    /**
     * Constructor
     */
    public ProjectZipAction() {
        // Loads the zip icon and the localized display name stored under CTL_TPZip, then delegates
        // to the two-argument constructor.
        this(new ImageIcon(Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/zip.gif")), NbBundle.getMessage(ProjectZipAction.class, "CTL_TPZip"));
    }
    /**
     * Constructor
     */
    public ProjectZipAction(Icon icon,java.lang.String name) {
        // Registers DataObject as the context type for the lookup-sensitive base action;
        // enablement itself is decided in refresh.
        super(icon, null,new Class[]{org.openide.loaders.DataObject.class});
        setDisplayName(name);
    }

    protected void actionPerformed(Lookup context) {
        log.info("actionPerformed()");
        // Passing ask=true lets the user choose whether to save first, and wait=false starts the
        // progress runnable and returns at once without the archive file.
        zipProject(true,false,WindowManager.getDefault().getMainWindow());
    }

    /**
     * Set only when process finishes successfully; a failed or cancelled run leaves the previous
     * value unchanged.
     */
    private static File zipProjectResult;
    
    
    
    /**
     * Performs the zip work under a progress dialog: the first constructor opens its own dialog
     * over a frame, and the second runs nested inside an existing ProgressRunnable.
     */
    public static class ZipProjectProgressRunnable extends ProgressRunnable {

        boolean ask;
        TPProject prj;

        public ZipProjectProgressRunnable(TPProject prj, boolean ask, Frame parent) {
            super("Zip Project", parent);
            this.ask = ask;
            this.prj = prj;
        }
        public ZipProjectProgressRunnable(TPProject prj, boolean ask, ProgressRunnable parent) {
            super(parent);
            this.ask = ask;
            this.prj = prj;
        }
        
        /**
         * Returns the archive File on success, or null when the archive cannot be created, the
         * user cancels, or closing the stream fails.
         */
        public Object process() {

            boolean save = false;
            
            if (ask) {
                setOkButton("Yes", true);
                setCancelButton("No", true);
                
                progress("Would you like to save the project first?",0);
                // A result of 1 means the OK button ("Yes") was pressed; any other result skips
                // saving.
                if (waitForButton() == 1) {
                    save = true;
                }
            }
            else {
                save = true;
            }

            // Disables both buttons while the work runs; they are re-enabled only when user input
            // is needed.
            setOkButton("Ok", false);
            setCancelButton("Cancel", false);

            // Saves the project settings and all open page and MDS editors, so the archive holds
            // the current content instead of the last saved files.
            if (save) {
                progress("Saving...",0);
                prj.saveEibProject();
                prj.saveAllOpenedTPDataObjects();
                prj.saveAllOpenedMDSDataObjects();
            }
            
            progress("Analyzing the project...");
            
            
            ExtResources prjResources = prj.collectExtResources();
            // size is the denominator of the progress percentage; the loop body runs only when
            // size is at least 1, so the later division never sees zero.
            int size = prjResources.getResources().size();
            
            
            progress("Compressing (0/"+size+") ...");
            
            FileObject distArchive;
            ZipOutputStream zip;
            FileObject fo = prj.getProjectDirectory();
            try {
                FileObject distDir = fo.getFileObject("dist");
                if (distDir == null) {
                    distDir = fo.createFolder("dist");
                }

                // The archive is named after the project directory: directory "MyPrj" gives
                // dist/MyPrj.zip. An existing file is reused and truncated by the
                // FileOutputStream.
                distArchive = distDir.getFileObject(fo.getName(), "zip");
                if (distArchive == null) {
                    distArchive = distDir.createData(fo.getName(), "zip");
                }
                zip = new ZipOutputStream(new FileOutputStream(FileUtil.toFile(distArchive)));
            } catch (IOException e) {
                log.error("Error In Project Files ", e);
                error("Unable to create Archive: "+e.getMessage());
                setOkButton("Ok", true);
                waitForButton();
                return null;
            }

            Iterator<ExtResources.ExtResource> iter = prjResources.getResources().iterator();
            int index = 0;
            
            long totalSize = 0;
            long compressedSize = 0;
            StringBuilder pagesList = new StringBuilder();
            StringBuilder ctrlsList = new StringBuilder();
            while(iter.hasNext()) {
                ExtResources.ExtResource res = iter.next();
                index++;
                // ExtResources.PAGE resources ending in .tp are listed as pages and those ending in .mds as
                // controls, each list separated by ';'. For example, "a.tp" and "b.tp" give
                // "a.tp;b.tp".
                if (res.type == ExtResources.PAGE) {
                    // Names are compared in lower case, so "Main.TP" also counts as a page.
                    String extTp = "." +"tp".toLowerCase();
                    String extMds = "." +"mds".toLowerCase();
                    if (res.fileName.toLowerCase().endsWith(extTp)) {
                        if (pagesList.length() > 0) {
                            pagesList.append(';');
                        }
                        pagesList.append(res.fileName);
                    }
                    else if (res.fileName.toLowerCase().endsWith(extMds)) {
                        if (ctrlsList.length() > 0) {
                            ctrlsList.append(';');
                        }
                        ctrlsList.append(res.fileName);
                    }
                }
                // Resource names are resolved relative to the project directory and reused as
                // entry names, so the archive mirrors the project layout.
                FileObject cfo = fo.getFileObject(res.fileName);
                if (cfo == null) {
                    error("FileObject "+res.fileName+" cannot be found!");
                }
                else {
                    File file = FileUtil.toFile(cfo);
                    // Integer percentage: resource 3 of 4 gives 3*100/4 = 75.
                    progress("Compressing ("+index+"/"+size+") ...", index*100/size);
                    if (!file.canRead()) {
                        error("File "+file.getAbsolutePath()+" cannot be read!");
                    }
                    else {
                        ZipEntry zipEntry = addNewZipEntry(zip,file,res.fileName);
                        if (zipEntry != null) {
                            
                            totalSize+=zipEntry.getSize();
                            compressedSize+=zipEntry.getCompressedSize();
                            // On success the loop skips the Continue/Cancel prompt below and moves
                            // on to the next resource.
                            continue;
                        }
                        else {
                            error("File "+res.fileName+" cannot be read/zompressed!");
                        }
                    }
                }
                // let the user decide whether to skip the failed resource or abort
                setOkButton("Continue", true);
                setCancelButton("Cancel", true);
                // Continue skips only the failed resource and disables the buttons again. Cancel
                // closes the stream, deletes the partial archive and returns null.
                if (waitForButton() == 1) {
                    setOkButton("Ok", false);
                    setCancelButton("Cancel", false);
                }
                else {
                    try {
                        zip.close();
                        distArchive.delete();
                    }
                    catch(Exception e) {}
                    return null;
                }
            }
            // Builds a descriptor of KEY="value" lines, for example PAGES="a.tp;b.tp" followed by
            // START_PAGE and the project name, UUID, version, date, width and height.
            StringBuilder content = new StringBuilder();
            
            content.append("PAGES=\"");
            content.append(pagesList.toString());
            content.append("\"\n");
            
            content.append("CTRLS=\"");
            content.append(ctrlsList.toString());
            content.append("\"\n");
            
            content.append("START_PAGE=\"");
            content.append(prj.getStartPage());
            content.append("\"\n");

            content.append("PROJECT_NAME=\"");
            content.append(prj.getEibProject().getName());
            content.append("\"\n");
            
            content.append("PROJECT_UUID=\"");
            content.append(prj.getEibProject().getProjectUUID());
            content.append("\"\n");
            
            content.append("PROJECT_VER=\"");
            content.append(prj.getEibProject().getVersion());
            content.append("\"\n");

            content.append("PROJECT_DATE=\"");
            content.append(prj.getEibProject().getVersionDate());
            content.append("\"\n");
            
            content.append("WIDTH=\"" + prj.getWidth());
            content.append("\"\n");
            content.append("HEIGHT=\"" + prj.getHeight());
            content.append("\"\n");
                        
            
            // The descriptor is added last, after all resources, and uses the current time as its
            // entry time. getBytes uses the platform default charset.
            ZipEntry zipEntry = addNewZipEntry(zip,new ByteArrayInputStream(content.toString().getBytes()),"content.app",System.currentTimeMillis());
            if (zipEntry != null) {
                totalSize+=zipEntry.getSize();
                compressedSize+=zipEntry.getCompressedSize();
            }
            
            // The sizes were filled into each entry when its entry was closed; these totals only
            // go to standard output.
            System.out.println("Total Uncompressed ZIP="+totalSize);
            System.out.println("Total Compressed ZIP  ="+compressedSize);
            
            try {
                if (zip != null) {
                    zip.close();
                }
                if (distArchive != null) {
                    // Stores the result in the static field as well, so a run started without
                    // waiting still leaves its archive there.
                    zipProjectResult = FileUtil.toFile(distArchive);
                    return zipProjectResult;
                }
            } catch (IOException e) {
                log.error("Error ", e);
            }
            return null;
        }
    }

    /**
     * When wait is true, process runs on the calling thread and its File is returned; otherwise
     * the runnable is started and null is returned immediately. A main project that is not a
     * TPProject, or no main project, also gives null.
     */
    public static File zipProject(boolean ask,boolean wait,Frame parent) {
        // A main project that is not a TPProject is treated as if no project were found.
        Project mainPrj = OpenProjects.getDefault().getMainProject();
        TPProject prj = mainPrj instanceof TPProject ? (TPProject) mainPrj : null;
        if (null != prj) {
            ProgressRunnable r = new ZipProjectProgressRunnable(prj,ask,parent);
            if (wait) {
                return (File)r.process();
            }
            else {
                r.start();
                return null;
            }
        }
        else {
            return null;
        }
    }
    /**
     * Always runs synchronously, nested under the caller's progress dialog, and returns the
     * archive File or null.
     */
    public static File zipProject(boolean ask,ProgressRunnable parent) {
        TPProject prj = (TPProject) OpenProjects.getDefault().getMainProject();
        if (null != prj) {
            ProgressRunnable r = new ZipProjectProgressRunnable(prj,ask,parent);
            return (File)r.process();
        }
        else {
            return null;
        }
    }
   
    /**
     * Zips the project without a progress dialog. It asks through a confirmation dialog whether to
     * save, then adds the files directly inside each immediate subfolder of the project, except
     * dist and CVS, under entry names "folder/name.ext".
     */
    public static File getZippedProject(boolean ask) {

        TPProject prj = (TPProject) OpenProjects.getDefault().getMainProject();

        if (null != prj) {

            boolean save = false;

            if (!ask) {
                save = true;
            }
            else {
                NotifyDescriptor.Confirmation desc =
                        new NotifyDescriptor.Confirmation("Would you like to save the project ?",
                        "Project is modified",NotifyDescriptor.OK_CANCEL_OPTION);
                            
                // Only OK triggers a save; Cancel or closing the dialog leaves save false, which
                // also turns off the per-file canvas saves below.
                if (DialogDisplayer.getDefault().notify(desc) == NotifyDescriptor.OK_OPTION) {
                    save = true;
                }
            }

            if (save) {
                prj.saveEibProject();
            }

            FileObject distArchive;
            ZipOutputStream zip;
            FileObject fo = prj.getProjectDirectory();
            ExtResources prjResources = prj.collectExtResources();
            System.out.println(prjResources.toString());
            
            try {
                FileObject distDir = fo.getFileObject("dist");
                if (distDir == null) {
                    distDir = fo.createFolder("dist");
                }

                distArchive = distDir.getFileObject(fo.getName(), "zip");
                if (distArchive == null) {
                    distArchive = distDir.createData(fo.getName(), "zip");
                }
                zip = new ZipOutputStream(new FileOutputStream(FileUtil.toFile(distArchive)));
            } catch (IOException e) {
                log.error("Error In Project Files ", e);
                return null;
            }



            // getFolders(false) and getData(false) are not recursive: files in the project root
            // and in deeper subfolders are not added.
            Enumeration folders = fo.getFolders(false);
            while (folders.hasMoreElements()) {
                FileObject dirObject = (FileObject) folders.nextElement();
                if (
                    !dirObject.getName().equals("dist") &&
                    !dirObject.getName().equals("CVS")
                    ) {
                    Enumeration files = dirObject.getData(false);
                    while (files.hasMoreElements()) {
                        FileObject fileObject = (FileObject) files.nextElement();

                        // When saving, each modified page or MDS file that is not a template is
                        // saved from its canvas before it is zipped, so the archive gets the
                        // edited content.
                        if ((fileObject.getExt().equals("tp") ||
                            fileObject.getExt().equals("mds")) && save) {
                            try {
                                // Any exception from the lookup, the cast or the save is logged,
                                // and the file is still added with its on-disk content.
                                TPDataObject dataObject = (TPDataObject)org.openide.loaders.DataObject.find(fileObject);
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
                        // The entry returned here is not checked, so a file that cannot be added
                        // appears only in the log.
                        addNewZipEntry(zip, FileUtil.toFile(fileObject), dirObject.getName() + "/" + fileObject.getNameExt());
                    }
                }
            }

            try {
                if (zip != null) {
                    zip.close();
                }
            } catch (IOException e) {
                log.error("Error ", e);
            }
            if (distArchive != null) {
                return FileUtil.toFile(distArchive);
            }
        }
        return null;
    }

    /**
     * Writes the whole stream as one new entry in 2048-byte chunks and returns the entry, or null
     * if any exception occurs. closeEntry runs in finally even after a failure, so the next
     * putNextEntry starts a fresh entry. The input stream is left open for the caller to close.
     */
    protected static ZipEntry addNewZipEntry(ZipOutputStream zipOutputStream, InputStream inputStream, String zipEntryName,long time) {
        int bytesRead;
        byte[] buffer = new byte[2048];
        ZipEntry entry = null;
        try {
            entry = new ZipEntry(zipEntryName);
            entry.setTime(time);
            zipOutputStream.putNextEntry(entry);
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                zipOutputStream.write(buffer, 0, bytesRead);
            }
        }
        catch(Exception e) {
            log.error("Error Adding",e);
            entry = null;
        } finally {
            try {
                if (zipOutputStream != null) {
                    zipOutputStream.closeEntry();
                }
            } catch (IOException e) {
                log.error("Error Finalizing", e);
            }
        }
        return entry;
    }

    /**
     * Uses the file's last-modified time as the entry time, always closes the FileInputStream it
     * opens, and returns null when the file cannot be opened.
     */
    protected static ZipEntry addNewZipEntry(ZipOutputStream zipOutputStream, File inputFile,String zipEntryName) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(inputFile);
            return addNewZipEntry(zipOutputStream, fileInputStream,zipEntryName, inputFile.lastModified());
        }
        catch(Exception e) {
            log.error("Error Adding ", e);
            return null;
        }
        finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                log.error("Error Finalizing", e);
            }
        }
    }

    /**
     * Returns false, so the action is not marked as asynchronous.
     */
    protected boolean asynchronous() {
        return false;
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Enables the action whenever any main project is open, even one that is not a TPProject;
     * zipProject then returns null for such a project.
     */
    protected void refresh(Lookup context) {
        Project prj = OpenProjects.getDefault().getMainProject();
        setEnabled(prj != null);
    }

}
