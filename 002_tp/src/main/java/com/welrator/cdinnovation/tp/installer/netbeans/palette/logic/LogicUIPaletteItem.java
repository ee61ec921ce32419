/*
 * Supplies a palette entry for a virtual device that already exists in an EIB project, identified
 * by its ObjId. Running the action arms the last used MDS editor's canvas with an element creator
 * tool. Each factory call builds a LogicElement that refers to that same device instead of
 * creating a new one. It then removes the device's id from the MDS palette. The name and
 * description are read live from the project, so they follow renames of the device.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.palette.logic;

import com.welrator.cdinnovation.tp.buttons.LogicElement;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.palette.PaletteItem;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.windows.MDSPaletteTopComponent;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElementFactory;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.tool.ElementCreatorUITool;
import com.welrator.eib.EibObj;
import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.ObjId;
import com.welrator.eib.Project;

import javax.swing.ImageIcon;

import org.openide.ErrorManager;

public class LogicUIPaletteItem extends PaletteItem {
    private static ImageIcon empty = new ImageIcon("images/logical.png");

    protected String deviceName;
    /**
     * The id of the existing device that the placed element refers to.
     */
    protected ObjId deviceID;
    /**
     * May be null, in which case the name and description fall back to deviceName.
     */
    protected Project project;

    public LogicUIPaletteItem(String deviceName, ObjId deviObjId, Project project) {
        this.deviceName = deviceName;
        this.deviceID = deviObjId;
        this.project = project;
    }

    /**
     * As with the device-type palette entry, nothing happens unless the last used editor is
     * editing an MDSDataObject.
     */
    public Runnable getAction(final Type type) {
        Runnable action = new Runnable() {
            public void run() {
                EditorTopComponent tp = ChangeManager.getDefault().getLastUsed();
                if (tp != null && tp.getTPEditor().getTP() instanceof MDSDataObject) {
                    ObjectCanvas oc = tp.getTPEditor().getObjectCanvas();
                    oc.setUITool(new ElementCreatorUITool(oc, new CanvasElementFactory() {
                        public CanvasElement getElement() {
                            CanvasElement element = null;

                            try {
                                TPProject prj = oc.getTPProject();
                                prj.setEibProjectChanged(true);

                                // No device is created. The element reuses deviceID within the
                                // canvas project's EIB project, with the last flag set to true.
                                element = new LogicElement(deviceName, 0, 0, 100, 50, deviceID, prj.getEibProject(), true, oc);

                                // Removal comes after the element is built, so if the constructor
                                // throws, the entry stays in the palette.
                                MDSPaletteTopComponent.getDefault().removeUIID(deviceID);
                            } catch (Exception e) {
                                ErrorManager.getDefault().annotate(e, ErrorManager.UNKNOWN, "Cannot create instance", null, null, null);
                                ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
                            }

                            // Null when creating the element or removing the entry threw.
                            return element;

                        }
                    }));
                }
            }
        };
        return action;
    }

    public Type getBaseType() {
        return PaletteItem.BASIC_MDS;
    }

    /**
     * Gives "type name : device name" when the project holds an EibVirtualDevice under deviceID. A
     * null project, a missing id or any other object type falls back to the stored deviceName.
     */
    public String getDescription() {
        if (project != null) {
            EibObj obj = project.get(deviceID);
            if (obj != null && obj instanceof EibVirtualDevice) {
                EibVirtualDevice vdev = (EibVirtualDevice) obj;
                return vdev.getDevTypeName() + " : " + vdev.getDevName();
            }
        }

        return deviceName;
    }

    /**
     * Keyed by the stored name, not the ObjId.
     */
    protected String getID() {
        return deviceName;
    }

    public ImageIcon getIconBig() {
        return empty;
    }

    public ImageIcon getIconSmall() {
        return empty;
    }

    /**
     * Built the same way as getDescription, so the name, description and tooltip show the same
     * text.
     */
    public String getName() {
        if (project != null) {
            EibObj obj = project.get(deviceID);
            if (obj != null && obj instanceof EibVirtualDevice) {
                EibVirtualDevice vdev = (EibVirtualDevice) obj;
                return vdev.getDevTypeName() + " : " + vdev.getDevName();
            }
        }

        return deviceName;
    }

    /**
     * Every such item goes only to the MDS UI section.
     */
    public Type[] getSubTypes() {
        return new Type[]{PaletteItem.MDS_UI};

    }

    public String getToolTipText() {
        return getDescription();
    }
}
