/*
 * Recognizes, loads and creates TP projects for the IDE project system. A folder counts as a
 * project when it contains tpproject/project.properties. loadProject walks up from any folder to
 * the nearest such ancestor, and projectFor returns one cached TPProject per directory path.
 * createNewTPProject builds the folder layout from templates in the default file system, writes
 * project.properties, and deletes the files it created if a step fails. The static helpers collect
 * the .tp pages of a project's pages folder as sorted relative names.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.project;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.spi.project.ProjectFactory;
import org.netbeans.spi.project.ProjectState;
import org.openide.ErrorManager;
import org.openide.filesystems.FileLock;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.Repository;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Mutex;

/** Factory for {@link TPProject}s.
 *  Ensures that just one instance of Project is created for one project
 *  directory.
 */
public class TPProjectFactory implements ProjectFactory {

    /**
     * Name of the settings folder inside each project; together with PROJECT_PROPFILE it forms the
     * marker that isProject checks.
     */
    public static final String SETTINGS_DIR = "tpproject";
    public static final String PROJECT_PROPFILE = "project.properties";
    public static final String EIB_PROJECT_FILE = "project.eib";
    public static final String FILE_SEPARATOR = ";";
    private static final Logger log = Logger.getLogger(TPProjectFactory.class);
    /**
     * These are paths relative to the root of the default file system, where the empty page,
     * design and EIB templates are looked up.
     */
    private static final String EMPTY_TP_TEMPLATE = "TP/Empty.tp";
    private static final String EMPTY_MDS_TEMPLATE = "MDS/Empty.mds";
    private static final String EMPTY_EIB_TEMPLATE = "EIB/project.eib";
    /** Creates a new instance of TPProjectFactory */
    public TPProjectFactory() {
    }

    // TPProject cache by project directory path
    private final Map projectCache = new HashMap();    // <K,V<Reference<TPProject>>>

    // utils
    /**
     * Get sorted list of TP page file names of the given project
     *
     */
    @SuppressWarnings("unchecked")
    public static ArrayList getTPFileNamesAsList(Project prj) {
        ArrayList fileNames = new ArrayList();
        if(prj != null) {
            FileObject fo = prj.getProjectDirectory();
            Enumeration folders = fo.getFolders(false);
            while(folders.hasMoreElements())
            {
                FileObject fileObject = (FileObject)folders.nextElement();
                // Only direct children are scanned: the data files of a folder named pages that
                // have the tp extension. Subfolders of pages are not visited.
                if(fileObject.getName().equals("pages")) {
                    Enumeration files = fileObject.getData(false);
                    while(files.hasMoreElements()){
                        FileObject object = (FileObject)files.nextElement();
                        if(object.getExt().equals("tp")){
                            String filePath = FileUtil.toFile(object).getPath();
                            // Separators are normalized so the cut also works on Windows:
                            // C:\work\demo\pages\main.tp becomes C:/work/demo/pages/main.tp, and
                            // the substring from the last "pages/" gives pages/main.tp.
                            filePath = filePath.replace("\\", "/");
                            String pageName = filePath.substring(filePath.lastIndexOf("pages/"));
                            fileNames.add(pageName);
                        }
                    }
                }
            }
        }
        // The sort uses plain String ordering, so pages/Z.tp sorts before pages/a.tp; a null
        // project yields an empty list.
        Collections.sort(fileNames);
        return fileNames;
    }


    /**
     * Get sorted list of TP page file names of the main project
     *
     */
    @SuppressWarnings("unchecked")
    public static ArrayList getTPFileNamesAsListForMainProject() {
        // Runs the same scan as getTPFileNamesAsList, applied to the main project; when there is
        // no main project, the result is an empty list.
        TPProject prj = (TPProject) OpenProjects.getDefault().getMainProject();
        ArrayList fileNames = new ArrayList();
        if(prj != null) {
            FileObject fo = prj.getProjectDirectory();
            Enumeration folders = fo.getFolders(false);
            while(folders.hasMoreElements())
            {
                FileObject fileObject = (FileObject)folders.nextElement();
                if(fileObject.getName().equals("pages")) {
                    Enumeration files = fileObject.getData(false);
                    while(files.hasMoreElements()){
                        FileObject object = (FileObject)files.nextElement();
                        if(object.getExt().equals("tp")){
                            String filePath = FileUtil.toFile(object).getPath();
                            filePath = filePath.replace("\\", "/");
                            String pageName = filePath.substring(filePath.lastIndexOf("pages/"));
                            fileNames.add(pageName);
                        }
                    }
                }
            }
        }
        Collections.sort(fileNames);
        return fileNames;
    }

    public static DataFolder createNewTPProject(final String name, final DataFolder dest, final String templateFileName, final int width, final int height) throws IOException {
        // The whole creation runs under the project manager's write lock. Mutex.Action cannot
        // throw checked exceptions, so run returns either the new folder or the IOException, and
        // the caller rethrows the exception once the action has finished.
        Object result = ProjectManager.mutex().writeAccess(new Mutex.Action() {

            public Object run() {
                // Each folder, data object and file is appended as soon as it exists, so the catch
                // block can delete exactly what was made before a failure.
                List<Object> created = new ArrayList<Object>();
                try {
                    // The project root is named after name inside dest; pages, design, images and
                    // tpproject are created directly under it.
                    DataFolder projectFolder = DataFolder.create(dest, name);
                    created.add(projectFolder);

                    DataFolder pageDir = DataFolder.create(projectFolder, "pages");
                    created.add(pageDir);

                    DataFolder designDir = DataFolder.create(projectFolder, "design");
                    created.add(designDir);

                    DataFolder imagesData = DataFolder.create(projectFolder, "images");
                    created.add(imagesData);

                    DataFolder projectData = DataFolder.create(projectFolder, TPProjectFactory.SETTINGS_DIR);
                    created.add(projectData);

                    // create project.eib from template
                    String eibTemplateName = TPProjectFactory.EMPTY_EIB_TEMPLATE;
                    DataObject eibTemplate;

                    try {
                        // A missing template surfaces as an IOException annotated with the lookup
                        // error, which triggers the rollback below.
                        eibTemplate = DataObject.find(Repository.getDefault().getDefaultFileSystem().getRoot().getFileObject(eibTemplateName));
                    } catch (DataObjectNotFoundException e) {
                        IOException ioe = new IOException("Could not find template " + eibTemplateName);
                        ErrorManager.getDefault().annotate(ioe, e);
                        throw ioe;
                    }
                    DataObject eibs = eibTemplate.createFromTemplate(projectData, "project");
                    created.add(eibs);

                    // create empty TP page from template
                    String pageTemplateName = EMPTY_TP_TEMPLATE;
                    DataObject pageTemplate;

                    try {
                        pageTemplate = DataObject.find(Repository.getDefault().getDefaultFileSystem().getRoot().getFileObject(pageTemplateName));
                    } catch (DataObjectNotFoundException e) {
                        IOException ioe = new IOException("Could not find template " + pageTemplateName);
                        ErrorManager.getDefault().annotate(ioe, e);
                        throw ioe;
                    }
                    // The page and the design file both take templateFileName, one in pages and
                    // one in design.
                    DataObject pages = pageTemplate.createFromTemplate(pageDir, templateFileName);
                    created.add(pages);

                    String designTemplateName = EMPTY_MDS_TEMPLATE;
                    DataObject designTemplate;

                    try {
                        designTemplate = DataObject.find(Repository.getDefault().getDefaultFileSystem().getRoot().getFileObject(designTemplateName));
                    } catch (DataObjectNotFoundException e) {
                        IOException ioe = new IOException("Could not find template " + designTemplateName);
                        ErrorManager.getDefault().annotate(ioe, e);
                        throw ioe;
                    }
                    DataObject design = designTemplate.createFromTemplate(designDir, templateFileName);
                    created.add(design);

                    FileObject fob = projectData.getPrimaryFile();

                    // project.properties
                    FileObject projectProps = fob.createData(PROJECT_PROPFILE);
                    created.add(projectProps);
                    Properties properties = new Properties();

                    // Width and height are stored as decimal strings, so a width of 800 gives
                    // nbtp.width=800; the start page points at the page just created, such as
                    // pages/Main.tp.
                    properties.setProperty("nbtp.version", Integer.toString(1));
                    properties.setProperty("nbtp.height", "" + height);
                        properties.setProperty("nbtp.width", "" + width);
// start dummy page...
                        properties.setProperty("nbtp.start_page", "pages/" + pages.getPrimaryFile().getNameExt());

                    // The file lock is released in finally even when writing fails; the stream is
                    // flushed and closed while the lock is held.
                    FileLock lock = projectProps.lock();
                    try {
                        OutputStream stream = projectProps.getOutputStream(lock);
                        properties.store(stream, "Maestro Designer Project Properties");
                        stream.flush();
                        stream.close();
                    } finally {
                        lock.releaseLock();
                    }


                    // On success, the current main project, if there is one, is closed before the
                    // new folder is returned.
                    Project main = OpenProjects.getDefault().getMainProject();
                    if (main != null)
                      OpenProjects.getDefault().close(new Project[] {main});

                    return projectFolder;
                } catch (IOException ioe) {
                    // Delete all created files...
                    for (Iterator i = created.iterator(); i.hasNext();) {
                        try {
                            Object o = i.next();
                            FileObject fob;

                            if (o instanceof DataObject) {
                                fob = ((DataObject) o).getPrimaryFile();
                            } else {
                                fob = (FileObject) o;
                            }

                            fob.delete();
                        } catch (Exception e) {
                            org.openide.ErrorManager.getDefault().notify(e);
                        }
                    }

                    return ioe;
                }

            }
        });

        // Unwraps the outcome of the write action: an IOException is rethrown, and anything else
        // is the created project folder.
        if (result instanceof IOException) {
            throw (IOException) result;
        }

        return (DataFolder) result;
    }

    /**
     * Any folder holding tpproject/project.properties (written last by createNewTPProject) counts as a project.
     */
    public boolean isProject( FileObject projectDirectory ){
        return projectDirectory.getFileObject( SETTINGS_DIR + "/" + PROJECT_PROPFILE ) != null;
    }


    public Project loadProject(FileObject dir, ProjectState state) throws IOException {
        // Walks up toward the file-system root: for demo/pages the check fails on pages and
        // succeeds on demo. Null is returned when no ancestor qualifies.
        while (dir != null) {
            if (isProject(dir)) {
                return projectFor( dir, state );
            } else {
                dir = dir.getParent();
            }
        }
        return null;
    }


    public void saveProject(Project project) throws IOException, ClassCastException {
        // Nothing is written; the call only logs at fatal level.
        log.fatal( "Save Project should be never called !!!" + project );
    }

    private Project projectFor(FileObject dir, ProjectState state) {
        // Locking the cache makes concurrent loads of one directory share a single TPProject.
        // Entries are weak, so once nothing holds the project the reference clears, and the next
        // load builds a fresh TPProject under the same path key.
        synchronized (projectCache) {
            Reference ref = (Reference) projectCache.get(dir.getPath());
            Project result = null;
            if (ref != null) {
                result = (Project) ref.get();
            }

            if (result == null) {
                 log.info("Creating Project  " + dir + " " + state);
                result = new TPProject(dir, state);
                ref = new WeakReference(result);
                projectCache.put(dir.getPath(), ref);
            }

            return result;
        }
    }
}
