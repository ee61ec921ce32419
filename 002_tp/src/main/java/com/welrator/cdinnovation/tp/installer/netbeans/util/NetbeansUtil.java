/*
 * Static helpers for the editor running inside NetBeans: log4j console setup, id-keyed lists of
 * canvas properties, image lookup, standard dialogs, lookup of opened top components, reflective
 * property access on canvas elements with undo recording, property sheet refresh, zip extraction,
 * file copy and repainting. A property edit runs through setDataValue, which reads old values with
 * getDataValue, calls the setters, repaints through forceRepaint, refreshes the sheet through
 * updatePropertySheet (which uses getProject and getDisplayNameFor), then records a SetProperty
 * command with the canvas's CommandInvoker. The only state held here is the logger; everything
 * else is read from NetBeans registries, OpenProjects and ChangeManager at call time.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util;

import com.welrator.cdinnovation.tp.buttons.LogicElement;
import com.welrator.cdinnovation.tp.commands.CommandInvoker;
import com.welrator.cdinnovation.tp.commands.SetProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.UndoRedoManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.TPDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.SheetGenerator;
import com.welrator.cdinnovation.tp.installer.netbeans.windows.PropertyTopComponent;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.object.GroupObject;
import com.welrator.eib.ObjId;
import com.welrator.eib.Project;

import java.awt.Frame;
import java.awt.Image;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.netbeans.core.windows.view.ui.NbSheet;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Utilities;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Netbeans utility methods
 * Includes methods for undo/redo support in NetBeans environment
 */
public final class NetbeansUtil {
    private final static Logger log = Logger.getLogger(NetbeansUtil.class);

    /**
     * Configures the root logger only when it has no appender yet, so repeated calls or an
     * existing log4j configuration leave it unchanged; it then prints WARN and above to the
     * console with elapsed time, thread, level, category and context.
     */
    public static void initConsoleLogger(){
        if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
            Logger.getRootLogger().addAppender(new ConsoleAppender(new PatternLayout("%-4r [%t] %-5p %c %x - %m%n")));
            Logger.getRootLogger().setLevel(Level.WARN);
        }
    }

    /**
     * Appends value unless an entry with the same non-null id is already present; a value whose id
     * is null never matches and is always appended. Every list entry must be a
     * CanvasElementProperty, or the cast fails.
     */
    public static void addToSet(ArrayList list, CanvasElementProperty value) {
        for (int i = 0; i < list.size(); i++) {
            CanvasElementProperty canvasElementProperty = (CanvasElementProperty) list.get(i);
            if (canvasElementProperty.getId() != null && canvasElementProperty.getId().equals(value.getId())) {
                return;
            }
        }

        list.add(value);
    }//addToSet()

    /**
     * Applies the same duplicate check, then inserts after the first entry whose id equals id, or
     * at the end if none does; for ids [a, b, c], id b and a new value d, the list becomes [a, b,
     * d, c]. id is dereferenced for each entry, so it must be non-null when the list is not empty.
     */
    public static void addAfterToSet(ArrayList list, String id, CanvasElementProperty value) {
        for (int i = 0; i < list.size(); i++) {
            CanvasElementProperty canvasElementProperty = (CanvasElementProperty) list.get(i);
            if (canvasElementProperty.getId() != null && canvasElementProperty.getId().equals(value.getId())) {
                return;
            }
        }
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            CanvasElementProperty canvasElementProperty = (CanvasElementProperty) list.get(i);
            if (id.equals(canvasElementProperty.getId())) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            list.add(index + 1, value);
        } else {
            list.add(value);
        }
    }//addAfterToSet

    /**
     * Drains the iterator in order, leaving it exhausted; an empty iterator yields an empty array.
     */
    public static Object[] array(Iterator it) {
        ArrayList result = new ArrayList();
        while (it.hasNext()) {
            Object o = it.next();
            result.add(o);
        }
        return result.toArray(new Object[result.size()]);
    }//array()

    /**
     * Tries three sources in turn: an id starting with ".." is resolved against the directory of
     * the parentID file, otherwise the system class loader resource, otherwise NetBeans
     * Utilities.loadImage. For "../img/a.png" with parent "/p/s/x.tp" the path is
     * "/p/s/../img/a.png". A ".." path that does not exist returns null without trying the other
     * sources, while a ".." id with a null parent goes on to the class loader.
     */
    public static Image loadImage(String imageID, String parentID) {
        if (log.isInfoEnabled()) {
            log.info("Loading iid <" + imageID + "> pid <" + parentID + "> !!!");
        }

        Image result = null;
        if (imageID.startsWith("..") && parentID != null) {
            File resultName = new File((new File(parentID)).getParentFile().getAbsolutePath() + "/" + imageID);
            if (resultName.exists()) {
                result = (new ImageIcon(resultName.getAbsolutePath())).getImage();
            }
        } else if (ClassLoader.getSystemClassLoader().getResource(imageID) != null) {
            result = (new ImageIcon(ClassLoader.getSystemClassLoader().getResource(imageID))).getImage();
        } else {
            result = Utilities.loadImage(imageID);
        }

        if (result == null && log.isDebugEnabled()) {
            log.debug("Image not found !!!");
        }
        return result;
    }//loadImage()

    public static void showInformationDialog(Object message) {
        NotifyDescriptor d = new NotifyDescriptor.Message(message, NotifyDescriptor.INFORMATION_MESSAGE);
        DialogDisplayer.getDefault().notify(d);
    }

    /**
     * Returns true only for Yes; No or closing the dialog returns false.
     */
    public static boolean showConfirmationDialog(String message, String title) {
        NotifyDescriptor d = new NotifyDescriptor.Confirmation(message, title, NotifyDescriptor.YES_NO_OPTION, NotifyDescriptor.QUESTION_MESSAGE);
        return (DialogDisplayer.getDefault().notify(d) == NotifyDescriptor.YES_OPTION);
    }

    /**
     * Returns the entered text on OK and null otherwise, so callers can tell a cancel from empty
     * input.
     */
    public static String showInputDialog(String message, String title) {
        NotifyDescriptor.InputLine desc = new NotifyDescriptor.InputLine(message, title);
        if (DialogDisplayer.getDefault().notify(desc) == NotifyDescriptor.OK_OPTION) {
            return desc.getInputText();
        } else {
            return null;
        }
    }

    /**
     * Same as the two-argument form, but the input line starts with text filled in.
     */
    public static String showInputDialog(String message, String title, String text) {
        NotifyDescriptor.InputLine desc = new NotifyDescriptor.InputLine(message, title);
        desc.setInputText(text);
        if (DialogDisplayer.getDefault().notify(desc) == NotifyDescriptor.OK_OPTION) {
            return desc.getInputText();
        } else {
            return null;
        }
    }

    public static void dumpTopComponents() {
        for (Iterator itr = TopComponent.getRegistry().getOpened().iterator(); itr.hasNext();) {
            TopComponent tc = (TopComponent) itr.next();
            log.debug(" " + tc.getDisplayName() + " " + tc.getPersistenceType() + " " + tc.getClass());
        }
    }

    /**
     * Matches the exact class name, so subclasses do not match, unlike getTopComponent(Class);
     * returns the first match in registry order, or null.
     */
    public static TopComponent getTopComponent(String componentName) {
        for (Iterator itr = TopComponent.getRegistry().getOpened().iterator(); itr.hasNext();) {
            TopComponent tc = (TopComponent) itr.next();
            if ((tc.getClass().getName().equals(componentName))) {
                return tc;
            }
        }
        return null;
    }

    /**
     * Acts only on the activated component; an editor's UndoRedo is cast to UndoRedoManager, so
     * editors must supply that type.
     */
    public static void updateUndoRedoManager() {
        TopComponent tc = TopComponent.getRegistry().getActivated();
        if ((tc != null) && (tc instanceof EditorTopComponent)) {
            EditorTopComponent editor = (EditorTopComponent) tc;
            UndoRedoManager manager = (UndoRedoManager) editor.getUndoRedo();
            manager.stateChanged();
        }
    }

    /**
     * Updates every opened editor whose canvas equals the given one, so several windows showing
     * one canvas all refresh their undo/redo state.
     */
    public static void updateUndoRedoManager(ObjectCanvas canvas) {
        for (Iterator itr = TopComponent.getRegistry().getOpened().iterator(); itr.hasNext();) {
            TopComponent tc = (TopComponent) itr.next();
            if ((tc != null) && (tc instanceof EditorTopComponent)) {
                EditorTopComponent editor = (EditorTopComponent) tc;
                if (editor.getTPEditor().getObjectCanvas().equals(canvas)) {
                    UndoRedoManager manager = (UndoRedoManager) editor.getUndoRedo();
                    manager.stateChanged();
                }
            }
        }
    }

    public static void dockPropertiesSheet() {
        setMode("explorer", NbSheet.class);
    }

    /**
     * Does nothing when no component of that class is open; findMode is used unchecked, so the
     * mode name must exist.
     */
    public static void setMode(String mode, Class topComponent) {
        TopComponent tc = getTopComponent(topComponent);
        if (tc != null) {
            Mode m = WindowManager.getDefault().findMode(mode);
            m.dockInto(tc);
        }
    }

    /**
     * Uses isInstance, so a subclass instance matches; the first one found is returned.
     */
    public static TopComponent getTopComponent(Class componentClass) {
        for (Iterator itr = TopComponent.getRegistry().getOpened().iterator(); itr.hasNext();) {
            TopComponent tc = (TopComponent) itr.next();
            if (componentClass.isInstance(tc)) {
                return tc;
            }
        }
        return null;
    }

    /**
     * getMethod needs the declared parameter type exactly, so an int setter needs int.class, not
     * Integer.class; any failure is only logged and a null instance is ignored.
     */
    public static void setDataValue(Object instance, String method, Class type, Object value) {
        if (instance != null) {
            try {
                Method m = instance.getClass().getMethod("set" + method, new Class[]{type});
                m.invoke(instance, new Object[]{value});
            } catch (Exception e) {
                log.error("Error Setting Value ", e);
            }
        }
    }//setDataValue

    /**
     * Does nothing unless the canvas, elements and newValues are non-null and non-empty. A single
     * new value goes to every element, otherwise newValues[i] goes to elements[i]: elements [a, b]
     * with [5] set both to 5, with [5, 7] set a=5 and b=7, so a longer array needs an entry per
     * element.
     */
    public static void setDataValue(ObjectCanvas instance, String method, Object[] newValues, Class type, boolean undoable, Object[] elements) {
        if (instance != null && elements != null && elements.length != 0 && newValues != null && newValues.length != 0) {
            Object[] oldValues = new Object[elements.length];

            // Old values must be read before any setter runs so the recorded command holds the
            // values from before the change.
            if (undoable) {
                for (int i = 0; i < elements.length; i++) {
                    oldValues[i] = getDataValue(elements[i], method);
                }
            }

            for (int i = 0; i < elements.length; i++) {
                // Reflection errors are logged per element and the loop goes on, so one element
                // lacking the setter does not stop the others.
                try {
                    Method m = elements[i].getClass().getMethod("set" + method, new Class[]{type});
                    //instance is object canvas, we must set value from instance to each elements.
                    if (newValues.length != 1) {
                        m.invoke(elements[i], new Object[]{newValues[i]});
                    } else {
                        m.invoke(elements[i], new Object[]{newValues[0]});
                    }
                } catch (NoSuchMethodException e) {
                    log.error("No Such Property ", e);
                } catch (IllegalAccessException e) {
                    log.error("Illegal Access ", e);
                } catch (InvocationTargetException e) {
                    log.error("Invocation Target ", e);
                }

                // Runs even when the setter failed.
                forceRepaint(elements[i]);

                //position and dim setter need parent repainted too!!.
                if (elements[i] instanceof BasicRectangleCanvasObject) {
                    BasicRectangleCanvasObject rect = (BasicRectangleCanvasObject) elements[i];
                    if (rect.getParent() != null) {
                        forceRepaint(rect.getParent());
                    }
                }
            }
            // The canvas is repainted once after all elements, besides each element and rectangle
            // parent.
            instance.invalidate();
            instance.repaint();

            // Refreshes the sheet contents without opening or activating it.
            updatePropertySheet(false);

            // The command gets the new and old values per element and is recorded only after the
            // values are already applied; each canvas has its own CommandInvoker.
            if (undoable) {
                SetProperty spc = new SetProperty(instance, method, newValues, oldValues, type, elements);
                CommandInvoker ci = CommandInvoker.getInstance(instance);

                ci.storeCommand(spc);
            }
        }
    }//setDataValue()

    /**
     * True only when a public no-argument get method exists; instance must be non-null.
     */
    public static boolean hasGetMethod(Object instance, String method) {
        boolean result = false;
        try {
            instance.getClass().getMethod("get" + method, new Class[]{});
            result = true;
        } catch (NoSuchMethodException e) {
        }
        return result;
    }

    /**
     * Returns null for a null instance, a missing or failing getter, or a getter that returned
     * null; callers cannot tell these apart.
     */
    public static Object getDataValue(Object instance, String method) {
        Object result = null;
        if (instance != null) {
            try {
                Method m = instance.getClass().getMethod("get" + method, new Class[]{});
                result = m.invoke(instance, new Object[]{});
            } catch (NoSuchMethodException e) {
                log.error("Error getting method", e);
            } catch (IllegalAccessException e) {
                log.error("Illegal Access ", e);
            } catch (InvocationTargetException e) {
                log.error("Invocation Target ", e);
            }
        }
        return result;
    }

    /**
     * Works on any type that has public no-argument invalidate and repaint; if invalidate is
     * missing, repaint is not tried, and every failure, a null element included, is only logged.
     */
    public static void forceRepaint(Object element) {
        try {
            Method invalidateMethod = element.getClass().getMethod("invalidate", new Class[]{});
            invalidateMethod.invoke(element, new Object[]{});

            Method repaintMethod = element.getClass().getMethod("repaint", new Class[]{});
            repaintMethod.invoke(element, new Object[]{});
        } catch (Exception e) {
            log.error("Error Forcing Update ", e);
        }
    }

    /**
     * Fills the project, EIB and graphic sections from the last used editor's document, or clears
     * all three when there is none. With show true the sheet is opened if needed and activated;
     * nothing happens when no sheet exists.
     */
    public static void updatePropertySheet(boolean show) {
        PropertyTopComponent sheet = PropertyTopComponent.getDefault();

        if (sheet != null) {
            EditorTopComponent editor = ChangeManager.getDefault().getLastUsed();
            if ((editor != null) && (editor.getTPEditor() != null) && (editor.getTPEditor().getTP() != null)) {
                TPDataObject tpdata = editor.getTPEditor().getTP();

                sheet.setProjectProperties(SheetGenerator.getProjectProperties(tpdata), tpdata.getName());
                sheet.setEIBProperties(SheetGenerator.getEIBProperties(tpdata), getProject(tpdata), tpdata.getName());
                sheet.setGraphicProperties(SheetGenerator.getGraphicalProperties(tpdata), getDisplayNameFor(tpdata));
            } else {
                sheet.setProjectProperties(null, "");
                sheet.setEIBProperties(null, null, "");
                sheet.setGraphicProperties(null, "");
            }

            if (show) {
                if (!sheet.isOpened()) {
                    sheet.open();
                }
                sheet.requestActive();
            }
        }
    }//updatePropertySheet()

    /** The open TP project whose EIB model is the given one, or null. */
    public static TPProject getTPProject(Project eibProject) {
        // Compares by identity, so only the same EIB project instance matches, not an equal copy.
        org.netbeans.api.project.Project[] opened =
                org.netbeans.api.project.ui.OpenProjects.getDefault().getOpenProjects();
        for (int i = 0; i < opened.length; i++) {
            if (opened[i] instanceof TPProject && ((TPProject) opened[i]).getEibProject() == eibProject) {
                return (TPProject) opened[i];
            }
        }
        return null;
    }

    /**
     * tpdata and its canvas must be non-null; the result is also null when the canvas has no TP
     * project.
     */
    public static Project getProject(TPDataObject tpdata) {
        LinkedList elements = tpdata.getCanvas().getSelectedElements();
        // A project is only given for exactly one selected element; it is the canvas's own
        // project.
        if (elements.size() == 1) {
            TPProject prj = tpdata.getCanvas().getTPProject();
            return prj != null ? prj.getEibProject() : null;
        } else {
            return null;
        }
    }

    /**
     * Labels the selection for the graphic section: none gives "Background", one rectangle its
     * display name, one group "Group", any other single element "<Unknown>", several "Multiple
     * Objects"; a null data object logs an error and gives "<Empty>".
     */
    public static String getDisplayNameFor(TPDataObject dataObject) {
        if (dataObject == null) {
            log.error("Data Object is " + dataObject);
            return "<Empty>";
        }

        LinkedList elements = dataObject.getCanvas().getSelectedElements();
        if (elements.size() == 0) {
            return "Background";
        } else {
            if (elements.size() == 1) {
                if (elements.getFirst() instanceof BasicRectangleCanvasObject) {
                    return ((BasicRectangleCanvasObject) elements.getFirst()).getDisplayName();
                } else if (elements.getFirst() instanceof GroupObject)
                    return "Group";
                else
                    return "<Unknown>";
            } else {
                return "Multiple Objects";
            }
        }
    }//getDisplayNameFor

    /**
     * Frame.getFrames includes every frame the application created, not only visible ones.
     */
    public static void repainAllFrames() {
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            Frame frame = frames[i];
            frame.invalidate();
            frame.repaint();
        }
    }

    /**
     * Extracts each file entry below rootDir, overwriting existing files, and returns the written
     * paths in entry order. Directory entries are skipped, so empty directories are not created;
     * on an IOException the error is logged and the paths written so far are returned.
     */
    public static String[] unzip(String fileName, String rootDir) {
        ArrayList fileNames = new ArrayList();

        try {
            ZipFile zipFile = new ZipFile(fileName);
            Enumeration entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();

                if (!entry.isDirectory()) {
                    File f = new File(rootDir + "/" + entry.getName());
                    //Skip entries that would be written outside the target directory
                    if (!f.getCanonicalPath().startsWith(new File(rootDir).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    // Creates the missing directories for nested entries such as "a/b/c.png".
                    if (!f.getParentFile().exists()) {
                        f.getParentFile().mkdirs();
                    }
                    // copyInputStream closes both streams, so nothing stays open per entry after a
                    // normal copy.
                    copyInputStream(zipFile.getInputStream(entry),
                            new BufferedOutputStream(new FileOutputStream(f)));
                    fileNames.add(f.getPath());
                }
            }
            zipFile.close();
        } catch (IOException ioe) {
            log.error("Error Unzipping ", ioe);
        }
        return (String[]) fileNames.toArray(new String[fileNames.size()]);
    }//unzip

    /**
     * Copies in 2048-byte chunks until read returns -1; a zero-length read writes nothing and the
     * loop continues. Both streams are closed afterwards.
     */
    private static void copyInputStream(InputStream in, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[2048];
        int len;

        while ((len = in.read(buffer)) >= 0) {
            out.write(buffer, 0, len);
        }

        in.close();
        out.close();
    }//copyInputStream

    /**
     * Overwrites dst; the loop stops at the first read returning 0 or -1.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }//copy

    /**
     * Does nothing for a null id. Only editors showing an MDSDataObject are searched, and within
     * them only LogicElement objects from getObjects whose peer device id equals peerId are
     * invalidated and repainted.
     */
    public static void refreshOpenedCanvases(ObjId peerId) {
        if (peerId == null) return;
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
                        if (peerId.equals(logic.getPeerDeviceID())) {//found.
                            logic.invalidate();
                            logic.repaint();
                        }
                    }
                }
            }
        }
    }
}//NetbeansUtil
