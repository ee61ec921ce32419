/*
 * Provides one editor palette entry for a touch-panel button whose template is an XStream XML
 * file, located through the bundle key formed from id plus "PaletteElement". The Runnable from
 * getAction installs an ElementCreatorUITool on the last-used editor's canvas, unless that editor
 * holds an MDSDataObject. The tool's factory deserializes the template, registers a matching UI
 * component in the project's EIB project, copies the template's images from the relative "palette"
 * directory next to the canvas file, and prepares the element for the canvas. The name,
 * description, icons and tooltip come from the same bundle, keyed by id plus a fixed suffix.
 * getSubTypes reads the template once and caches its palette Type in the type field.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.palette.button;

import com.thoughtworks.xstream.XStream;
import com.welrator.cdinnovation.tp.buttons.AnalogAlphaNumericButton;
import com.welrator.cdinnovation.tp.buttons.BarIncDecButton;
import com.welrator.cdinnovation.tp.buttons.DimmerBarIncDecHorizontalButton;
import com.welrator.cdinnovation.tp.buttons.DimmerBarIncDecVerticalButton;
import com.welrator.cdinnovation.tp.buttons.MultiStateButton;
import com.welrator.cdinnovation.tp.buttons.PageFlipButton;
import com.welrator.cdinnovation.tp.buttons.VideoStreamButton;
import com.welrator.cdinnovation.tp.canvasobjects.BarHorizontalCanvasObject;
import com.welrator.cdinnovation.tp.canvasobjects.BarVerticalCanvasObject;
import com.welrator.cdinnovation.tp.canvasobjects.NorthCenterSouthArea;
import com.welrator.cdinnovation.tp.canvasobjects.WestCenterEastArea;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.palette.PaletteItem;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElementFactory;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.object.ImageButtonCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.Utils;
import com.welrator.cdinnovation.tp.objectcanvas.tool.ElementCreatorUITool;
import com.welrator.eib.ui.HndState;
import com.welrator.eib.ui.UIComponent;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;
import org.openide.ErrorManager;

public class ButtonPaletteItem extends PaletteItem {

    private static final Logger log = Logger.getLogger(ButtonPaletteItem.class);
    /**
     * Prefix for every bundle key this item looks up, for example id + "PaletteName" or id +
     * "PaletteElement".
     */
    protected String id;
    /**
     * Cached palette type of the template, set by getSubTypes; it stays null while loading keeps
     * failing, so each call retries.
     */
    protected Type type;

    public ButtonPaletteItem(String id) {
        this.id = id;
    }

    /**
     * Building the runnable has no side effects; the canvas changes only when it runs, and its
     * factory deserializes a new element from the template file each time getElement is called.
     */
    public Runnable getAction(final Type type) {
        return new Runnable() {

            public void run() {
                EditorTopComponent tp = ChangeManager.getDefault().getLastUsed();
                // Does nothing when no editor has been used yet or when the last one holds an
                // MDSDataObject.
                if (tp != null && !(tp.getTPEditor().getTP() instanceof MDSDataObject)) {
                    final ObjectCanvas oc = tp.getTPEditor().getObjectCanvas();
                    oc.setUITool(new ElementCreatorUITool(oc, new CanvasElementFactory() {

                        public CanvasElement getElement() {

                            CanvasElement element = null;

                            try {
                                TPProject prj = oc.getTPProject();
                                // The project is flagged as changed before the template is read,
                                // so the flag stays set even if creation fails below.
                                prj.setEibProjectChanged(true);

                                XStream xstream = ObjectCanvas.createCanvasXStream();
                                // The bundle value is used directly as a file path; a relative
                                // path resolves against the process working directory.
                                FileReader fileReader = new FileReader(org.openide.util.NbBundle.getMessage(ButtonPaletteItem.class, ButtonPaletteItem.this.getID() + "PaletteElement"));
                                element = (CanvasElement) xstream.fromXML(fileReader);

                                UIComponent comp;
                                if (element instanceof MultiStateButton) {
                                    int numStates = ((MultiStateButton) element).getNumberStates();
                                    // A template count of exactly 10 means the user is asked how
                                    // many states to use; any other count is kept as it is. For
                                    // example, input "15" gives 10, "2" gives 3, "abc" gives 3,
                                    // and cancelling (null) leaves 10.
                                    if (numStates == 10) {
                                        String result = NetbeansUtil.showInputDialog("Number of States for the Multi State Button",
                                                "Enter a number greater or equal than 3 (Default) and less than 10");
                                        if (result != null) {
                                            try {
                                                numStates = Integer.parseInt(result);
                                                if (numStates > 10) {
                                                    NetbeansUtil.showInformationDialog("Value exceed the max number of states! \nA button with 10 states will be created");
                                                    numStates = 10;
                                                } else if (numStates < 3) {
                                                    NetbeansUtil.showInformationDialog("Value is less than the min number of states! \nA button with 3 states will be created");
                                                    numStates = 3;
                                                }
                                            } catch (Exception e) {
                                                NetbeansUtil.showInformationDialog("Invalid Value\nA button with 3 states will be created");
                                                numStates = 3;
                                            }
                                        }
                                    }
                                    ((MultiStateButton) element).reduceNumberOfStates(numStates);
                                    // The chosen count is passed as a string property so the peer
                                    // UI component is created with the same number of states as
                                    // the reduced canvas element.
                                    Properties p = new Properties();
                                    p.put("NumStates", "" + numStates);
                                    comp = prj.getEibProject().newUIComponent(element.getPeerClass(), p);
                                } else {
                                    // Elements other than multi-state buttons get a peer component
                                    // created from their peer class alone.
                                    comp = prj.getEibProject().newUIComponent(element.getPeerClass());
                                }
                                fileReader.close();


                                // Only rectangle-based elements get this canvas setup; any other
                                // deserialized element is returned as it was read.
                                if (element instanceof BasicRectangleCanvasObject) {
                                    BasicRectangleCanvasObject rect = ((BasicRectangleCanvasObject) element);
                                    rect.setCanvas(oc);

                                    try {
                                        // If the remote call fails, the error is logged and setup
                                        // goes on with the peer ID unset.
                                        rect.setPeerID(comp.getVirtualPeerId());
                                    } catch (RemoteException ex) {
                                        log.error("Rmi Error: " + ex.getMessage(), ex);
                                    }
                                    rect.initTransientFields();
                                    // Copies every image the element references from palette/ into
                                    // the directory of the canvas file, so the page finds them
                                    // beside it.
                                    transferAllImages(new BasicRectangleCanvasObject[]{rect}, oc);
                                    rect.setStandalone(false);
                                    rect.setDynamicText(null);
                                    rect.setFactory(prj.getEibProject());
                                    rect.initControlPoints(false);
                                    // Images are then looked up relative to the current canvas
                                    // file.
                                    rect.setImageParentID(oc.getFileName());
                                    // Elements that hold a state start in state 0; a remote
                                    // failure here is only logged.
                                    if (rect instanceof HndState) {
                                        try {
                                            ((HndState) rect).setState(0);
                                        } catch (RemoteException ex) {
                                            log.error("Rmi Error: " + ex.getMessage(), ex);
                                        }
                                    }

                                    rect.setSelected(false, false);
                                    // Adopts the canvas's current button-type display setting.
                                    rect.setShowType(oc.getShowButtonType());
                                    rect.updateInsets();
                                    if (rect instanceof PageFlipButton) {
                                        ((PageFlipButton) rect).setEnabled(true);
                                    }
                                    if (rect instanceof BarVerticalCanvasObject || rect instanceof BarHorizontalCanvasObject) {
                                        // Passing the element's own bounds back through setBounds
                                        // runs the setter's logic again without changing the
                                        // rectangle.
                                        rect.setBounds(rect.getBounds());
                                    }
                                    // Area index 1 is cast to the bar object; its insets are
                                    // refreshed, and its current value is passed back through the
                                    // setter. The same steps follow for the horizontal dimmer and
                                    // for BarIncDecButton, which is cast to a vertical bar.
                                    if (rect instanceof DimmerBarIncDecVerticalButton) {
                                        ((DimmerBarIncDecVerticalButton) rect).getAreas()[1].updateInsets();
                                        ((BarVerticalCanvasObject) ((DimmerBarIncDecVerticalButton) rect).getAreas()[1]).
                                                setCurrentValue(((BarVerticalCanvasObject) ((DimmerBarIncDecVerticalButton) rect).getAreas()[1]).getCurrentValue());
                                    }
                                    if (rect instanceof DimmerBarIncDecHorizontalButton) {
                                        ((DimmerBarIncDecHorizontalButton) rect).getAreas()[1].updateInsets();
                                        ((BarHorizontalCanvasObject) ((DimmerBarIncDecHorizontalButton) rect).getAreas()[1]).
                                                setCurrentValue(((BarHorizontalCanvasObject) ((DimmerBarIncDecHorizontalButton) rect).getAreas()[1]).getCurrentValue());
                                    }
                                    if (rect instanceof BarIncDecButton) {
                                        ((BarIncDecButton) rect).getAreas()[1].updateInsets();
                                        ((BarVerticalCanvasObject) ((BarIncDecButton) rect).getAreas()[1]).
                                                setCurrentValue(((BarVerticalCanvasObject) ((BarIncDecButton) rect).getAreas()[1]).getCurrentValue());
                                    }
                                    rect.invalidate();
                                }
                            } catch (Exception e) {
                                ErrorManager.getDefault().annotate(e, ErrorManager.UNKNOWN, "Cannot create instance", null, null, null);
                                org.openide.ErrorManager.getDefault().notify(org.openide.ErrorManager.INFORMATIONAL, e);
                            }

                            return element;
                        }
                    }));
                }
            }
        };
    }

    protected String getID() {
        return this.id;
    }

    /**
     * Sends each area to the copier for its kind. The isAssignableFrom test matches only objects
     * whose class is exactly BasicRectangleCanvasObject, so subclasses fall through to the
     * instanceof checks in the order given. Containers recurse into their sub-areas, and
     * subclasses that match no branch copy nothing.
     */
    protected void transferAllImages(BasicRectangleCanvasObject[] areas, ObjectCanvas canvas) {
        for (int i = 0; i < areas.length; i++) {
            BasicRectangleCanvasObject area = areas[i];
            if (area.getClass().isAssignableFrom(BasicRectangleCanvasObject.class)) {
                transferAllImagesBR(area, canvas);
            } else if (area instanceof ImageButtonCanvasObject) {
                transferAllImagesIB((ImageButtonCanvasObject) area, canvas);
            } else if (area instanceof BarVerticalCanvasObject) {
                transferAllImagesBR(area, canvas);
            } else if (area instanceof BarHorizontalCanvasObject) {
                transferAllImagesBR(area, canvas);
            } else if (area instanceof AnalogAlphaNumericButton) {
                transferAllImagesBR(area, canvas);
            } else if (area instanceof VideoStreamButton) {
                transferAllImagesBR(area, canvas);
            } else if (area instanceof NorthCenterSouthArea) {
                transferAllImagesNCS((NorthCenterSouthArea) area, canvas);
            } else if (area instanceof WestCenterEastArea) {
                transferAllImagesWCS((WestCenterEastArea) area, canvas);
            }
        }
    }

    /**
     * Copies every background image and then every icon image from palette/<id> to <canvas
     * dir>/<id>, keeping the same name. Null or empty IDs are skipped, and an IOException is
     * printed so the remaining images are still tried.
     */
    protected void transferAllImagesIB(ImageButtonCanvasObject ib, ObjectCanvas canvas) {
        String[] images = ib.getButtonBackgroundIDAll();
        File f = new java.io.File(canvas.getFileName());
        String resultName = f.getParentFile().getAbsolutePath() + "/";
        for (int i = 0; i < images.length; i++) {
            String image = images[i];
            try {
                if (image != null && image.length() != 0) {
                    Utils.copy(new java.io.File("palette/" + image), new java.io.File(resultName + image));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        images = ib.getButtonIconIDAll();
        for (int i = 0; i < images.length; i++) {
            String image = images[i];
            try {
                if (image != null && image.length() != 0) {
                    Utils.copy(new java.io.File("palette/" + image), new java.io.File(resultName + image));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the element's main image and, for vertical or horizontal bars, also the handle
     * control point's image. For a canvas file /work/p/page.tp and image ID knob.png,
     * palette/knob.png is copied to /work/p/knob.png. An empty or null ID copies nothing.
     */
    protected void transferAllImagesBR(BasicRectangleCanvasObject rect, ObjectCanvas canvas) {
        File f = new java.io.File(canvas.getFileName());
        String resultName = f.getParentFile().getAbsolutePath() + "/" + rect.getImageID();
        try {
            if (rect.getImageID() != null && rect.getImageID().length() != 0) {
                Utils.copy(new java.io.File("palette/" + rect.getImageID()), new java.io.File(resultName));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (rect instanceof BarVerticalCanvasObject) {
            BarVerticalCanvasObject analog = (BarVerticalCanvasObject) rect;
            resultName = f.getParentFile().getAbsolutePath() + "/" + analog.getHandleCtrlPoint().getImageID();

            try {
                if (analog.getHandleCtrlPoint().getImageID() != null && analog.getHandleCtrlPoint().getImageID().length() != 0) {
                    Utils.copy(new java.io.File("palette/" + analog.getHandleCtrlPoint().getImageID()), new java.io.File(resultName));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (rect instanceof BarHorizontalCanvasObject) {
            BarHorizontalCanvasObject analog = (BarHorizontalCanvasObject) rect;
            resultName = f.getParentFile().getAbsolutePath() + "/" + analog.getHandleCtrlPoint().getImageID();

            try {
                if (analog.getHandleCtrlPoint().getImageID() != null && analog.getHandleCtrlPoint().getImageID().length() != 0) {
                    Utils.copy(new java.io.File("palette/" + analog.getHandleCtrlPoint().getImageID()), new java.io.File(resultName));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Recurses through transferAllImages so each nested area gets the copier for its own kind.
     */
    protected void transferAllImagesNCS(NorthCenterSouthArea ncs, ObjectCanvas canvas) {
        transferAllImages(ncs.getAreas(), canvas);
    }

    /**
     * Recurses in the same way through the west, center and east areas.
     */
    protected void transferAllImagesWCS(WestCenterEastArea wcs, ObjectCanvas canvas) {
        transferAllImages(wcs.getAreas(), canvas);
    }

    /**
     * Every button item reports the basic touch-panel type, whatever its template holds.
     */
    public Type getBaseType() {
        return PaletteItem.BASIC_TP;
    }

    public String getDescription() {
        return org.openide.util.NbBundle.getMessage(ButtonPaletteItem.class, getID() + "PaletteDescription");
    }

    /**
     * The big and small icons are both loaded from the same bundle path.
     */
    public javax.swing.ImageIcon getIconBig() {
        return new ImageIcon(org.openide.util.NbBundle.getMessage(ButtonPaletteItem.class, getID() + "PaletteIcon"));
    }

    public javax.swing.ImageIcon getIconSmall() {
        return new ImageIcon(org.openide.util.NbBundle.getMessage(ButtonPaletteItem.class, getID() + "PaletteIcon"));
    }

    public String getName() {
        return org.openide.util.NbBundle.getMessage(ButtonPaletteItem.class, getID() + "PaletteName");
    }

    public Type[] getSubTypes() {
        // The template is deserialized only to find its type. Exceptions are swallowed, so a
        // failed load returns a one-element array holding null.
        if (type == null) {
            try {
                XStream xstream = ObjectCanvas.createCanvasXStream();
                FileReader fileReader = new FileReader(org.openide.util.NbBundle.getMessage(ButtonPaletteItem.class, getID() + "PaletteElement"));
                CanvasElement element = (CanvasElement) xstream.fromXML(fileReader);
                type = PaletteItem.getType(element);
            } catch (Exception _ignore) {
            }
        }
        return new Type[]{type};
    }

    public String getToolTipText() {
        // With ADD_TO_PALETTE set, the tooltip also shows the id, the template path and the icon
        // path.
        if (ObjectCanvas.ADD_TO_PALETTE) {
            return org.openide.util.NbBundle.getMessage(ButtonPaletteItem.class, getID() + "PaletteToolTip") + " ID=" + getID() +
                    " TPP=" + org.openide.util.NbBundle.getMessage(ButtonPaletteItem.class, getID() + "PaletteElement") +
                    " IMG=" + org.openide.util.NbBundle.getMessage(ButtonPaletteItem.class, getID() + "PaletteIcon");
        } else {
            return org.openide.util.NbBundle.getMessage(ButtonPaletteItem.class, getID() + "PaletteToolTip");
        }
    }
}
