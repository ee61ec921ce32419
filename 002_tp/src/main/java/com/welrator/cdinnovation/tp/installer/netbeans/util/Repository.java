/*
 * Keeps a library of reusable canvas elements on disk and in memory, shared through one instance
 * built when the class loads. Each entry lives in the relative "repository" directory under a
 * random number N: N.tps holds the element as XStream XML, N.png its preview, and N_1.png, N_2.png
 * and so on the images it refers to. store writes these files and rewrites the image IDs of a
 * clone to point at the numbered copies, initRepository reads the .tps and .png files back at
 * startup, Element.copyElement pastes an entry into a canvas and copies its images into that
 * project, and remove deletes the files. The numbered images must form an unbroken run from 1,
 * since every reader stops at the first missing number.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.Xpp3Driver;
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
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.windows.TPPaletteTopComponent;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.XStreamFontConverter;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.object.ImageButtonCanvasObject;
import com.welrator.eib.ui.HndState;
import com.welrator.eib.ui.UIComponent;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

public class Repository {

    private static final Logger log = Logger.getLogger(Repository.class.getName());
    /**
     * Built eagerly, so the repository directory is scanned as soon as the class is first used.
     */
    private static final Repository instance = new Repository();
    /**
     * Raw list of Element entries, in load order followed by store order; getAll hands out a
     * snapshot of it.
     */
    private ArrayList elements = new ArrayList();
    private static final String STORE_DIR = "repository";  //NOI18N
    private static final String TPS_FILE_EXT = ".tps";  //NOI18N
    private static final String PNG_FILE_EXT = ".png";  //NOI18N
    private static final String IMAGES_DIR = "images/";  //NOI18N
    /**
     * Running number of the image files written for the element currently being stored; reset to 0
     * per element and raised before each copy, so the first image becomes N_1.png.
     */
    private int storedImagesCount;
    /**
     * Random base name of the element currently being stored, shared with storeAllImages and
     * copyImage to build file names and image IDs.
     */
    private String storeName;
    /**
     * Canvas last passed to store; copyImage reads source images from its project directory.
     */
    private ObjectCanvas canvas;

    private Repository() {
        initRepository();
    }

    /**
     * Loads every .tps file in the repository directory into elements; a missing directory leaves
     * the list empty, and a file that fails to parse or has no matching preview is logged and
     * skipped without stopping the others.
     */
    protected void initRepository() {
        File fDirectory = new File(STORE_DIR);
        XStream xstream = ObjectCanvas.createCanvasXStream();
        // first create elements
        if (fDirectory.exists() && fDirectory.isDirectory()) {
            File[] files = fDirectory.listFiles();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.getName().endsWith(TPS_FILE_EXT)) {
                    try {
                        // add element
                        FileReader fileReader = new FileReader(file);
                        // Uses the canvas XStream setup, then restores transient fields that are
                        // not part of the XML.
                        BasicRectangleCanvasObject element = (BasicRectangleCanvasObject) xstream.fromXML(fileReader);
                        element.initTransientFields();
                        fileReader.close();
                        // Strips the extension, e.g. /work/repository/4711.tps becomes
                        // /work/repository/4711, the base from which the preview and numbered
                        // image names are built.
                        String baseFileName = file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - TPS_FILE_EXT.length());
                        ImageIcon icon = new ImageIcon(ImageIO.read(new File(baseFileName + PNG_FILE_EXT)));
                        log.debug("Loaded element base name : " + baseFileName);
                        // The preview is scaled to 70 by 70 for the palette.
                        elements.add(new Element(element, new ImageIcon(G2DUtil.getScaled2D(icon.getImage(), 70, 70)), baseFileName));
                    } catch (Exception e) {
                        log.error("Invalid Element ", e); //NOI18N
                    }
                }
            }
        }
    }

    /**
     * Returns the single shared repository.
     */
    public static Repository getInstance() {
        return instance;
    }

    /**
     * One repository entry: the stored template element, its scaled preview and the file base name
     * that its .tps, .png and numbered images share.
     */
    public static class Element {

        protected CanvasElement element;
        protected ImageIcon previewImage;
        protected String baseFileName;

        /**
         * Returns a fresh clone set up for the target canvas, then copies N_1.png, N_2.png and so
         * on into the target project's images directory until a number is missing. A zero-length
         * file marks a slot that had no image when stored, so instead of copying it, the clone's
         * image IDs ending in that file name are cleared. Failures while copying single images are
         * logged and the loop moves on.
         */
        public CanvasElement copyElement(ObjectCanvas to) {
            boolean notFound = false;
            int count = 1;
            BasicRectangleCanvasObject element = null;
            try {
                // Points the template at the target canvas before cloning; init sets the canvas on
                // the clone again.
                this.element.setCanvas(to);
                element = (BasicRectangleCanvasObject) this.element.clone(null);
                init(element, to);
            } catch (CloneNotSupportedException e) {
            }
            // Example: with 4711_1.png and 4711_2.png present, counts 1 and 2 are handled, and the
            // loop ends when 4711_3.png is not found.
            while (!notFound) {
                try {
                    File srcImage = new File(baseFileName + "_" + count + PNG_FILE_EXT);  //NOI18N
                    if (!srcImage.exists()) {
                        notFound = true;
                    } else {
                        if (srcImage.length() == 0) {
                            Repository.removeImageID(new BasicRectangleCanvasObject[]{element}, srcImage.getName());
                        } else {
                            NetbeansUtil.copy(srcImage,
                                    new File(to.getProjectDir(), IMAGES_DIR + srcImage.getName()));
                        }
                    }
                } catch (Exception e) {
                    log.error("Error Loading ", e); //NOI18N
                }
                count++;
            }
            return element;
        }

        /**
         * Registers a new EIB UI component for the pasted element and resets its runtime state so
         * it behaves as a new unselected object on the target canvas. The peer class and state
         * count come from the template field, the settings are applied to the clone passed in.
         */
        private void init(BasicRectangleCanvasObject next, ObjectCanvas oc) {
            TPProject prj = oc.getTPProject();
            // A new UI component is added to the EIB project, so the project is flagged as
            // changed.
            prj.setEibProjectChanged(true);

            UIComponent comp;
            // Multi-state buttons need their state count passed as the NumStates property when the
            // component is created.
            if (element instanceof MultiStateButton) {
                Properties p = new Properties();
                p.put("NumStates", "" + ((MultiStateButton) element).getNumberStates());  //NOI18N
                comp = prj.getEibProject().newUIComponent(element.getPeerClass(), p);
            } else {
                comp = prj.getEibProject().newUIComponent(element.getPeerClass());
            }
            next.setCanvas(oc);
            try {
                // Links the clone to the new component's peer ID, so it does not share the
                // template's peer.
                next.setPeerID(comp.getVirtualPeerId());
            } catch (RemoteException ex) {
                log.error("Rmi Error: " + ex.getMessage(), ex);
            }
            next.initTransientFields();
            next.setStandalone(false);
            next.setDynamicText(null);
            next.setFactory(prj.getEibProject());
            next.initControlPoints(false);
            next.setImageParentID(oc.getFileName());
            // Elements that carry a state start at state 0.
            if (next instanceof HndState) {
                try {
                    ((HndState) next).setState(0);
                } catch (RemoteException ex) {
                    log.error("Rmi Error: " + ex.getMessage(), ex);
                }
            }
            next.setSelected(false, false);
            next.setShowType(oc.getShowButtonType());
            next.updateInsets();
            if (next instanceof PageFlipButton) {
                ((PageFlipButton) next).setEnabled(true);
            }
            // Reapplies the current bounds so bar objects recompute their layout on the new
            // canvas.
            if (next instanceof BarVerticalCanvasObject || next instanceof BarHorizontalCanvasObject) {
                next.setBounds(next.getBounds());
            }
            // The bar sits in area 1 of these composite buttons; its insets are refreshed and its
            // current value set to itself so the bar is redrawn for that value.
            if (next instanceof DimmerBarIncDecVerticalButton) {
                ((DimmerBarIncDecVerticalButton) next).getAreas()[1].updateInsets();
                ((BarVerticalCanvasObject) ((DimmerBarIncDecVerticalButton) next).getAreas()[1]).setCurrentValue(((BarVerticalCanvasObject) ((DimmerBarIncDecVerticalButton) next).getAreas()[1]).getCurrentValue());
            }
            if (next instanceof DimmerBarIncDecHorizontalButton) {
                ((DimmerBarIncDecHorizontalButton) next).getAreas()[1].updateInsets();
                ((BarHorizontalCanvasObject) ((DimmerBarIncDecHorizontalButton) next).getAreas()[1]).setCurrentValue(((BarHorizontalCanvasObject) ((DimmerBarIncDecHorizontalButton) next).getAreas()[1]).getCurrentValue());
            }
            if (next instanceof BarIncDecButton) {
                ((BarIncDecButton) next).getAreas()[1].updateInsets();
                ((BarVerticalCanvasObject) ((BarIncDecButton) next).getAreas()[1]).setCurrentValue(((BarVerticalCanvasObject) ((BarIncDecButton) next).getAreas()[1]).getCurrentValue());
            }
            next.invalidate();
        }

        public CanvasElement getElement() {
            return element;
        }

        public ImageIcon getPreviewImage() {
            return previewImage;
        }

        public String getBaseFileName() {
            return baseFileName;
        }

        public Element(CanvasElement element, ImageIcon previewImage, String baseFileName) {
            this.element = element;
            this.previewImage = previewImage;
            this.baseFileName = baseFileName;
        }
    }

    /**
     * Deletes the entry's .tps and preview files, then N_1.png upward until a number is missing,
     * and finally drops the entry from the in-memory list.
     */
    public void remove(Element element) {
        String baseFileName = element.getBaseFileName();
        try {
            log.debug("Removing " + baseFileName + TPS_FILE_EXT);  //NOI18N
            new File(baseFileName + TPS_FILE_EXT).delete();  //NOI18N
        } catch (Exception e) {
            log.error("Remove ", e); //NOI18N
        }
        try {
            log.debug("Removing " + baseFileName + PNG_FILE_EXT); //NOI18N
            new File(baseFileName + PNG_FILE_EXT).delete();  //NOI18N
        } catch (Exception e) {
            log.error("Remove ", e); //NOI18N
        }
        // deleting all rest images
        boolean notFound = false;
        int count = 1;
        while (!notFound) {
            File elementImage = new File(baseFileName + "_" + count + PNG_FILE_EXT);  // NOI18N
            if (elementImage.exists()) {
                log.debug("Removing " + elementImage.getAbsolutePath());  // NOI18N
                elementImage.delete();
            } else {
                notFound = true;
            }
            count++;
        }
        elements.remove(element);
    }

    /**
     * Saves each given element as a new repository entry and refreshes the palette after each one.
     * A failure on one element is logged and the loop continues with the next. Holding the
     * instance lock keeps the shared fields canvas, storeName and storedImagesCount consistent for
     * the whole run.
     */
    public void store(CanvasElement[] elements, ObjectCanvas canvas) {
        synchronized (instance) {
            this.canvas = canvas;

            Random rand = new Random();
            File storeDir = new File(STORE_DIR);
            if (!storeDir.exists()) {
                storeDir.mkdir();
            }
            for (int i = 0; i < elements.length; i++) {
                try {
                    BasicRectangleCanvasObject element = (BasicRectangleCanvasObject) elements[i];
                    File newElementFile;
                    // Draws a name from 0 to 9999 and creates its .tps file.
                    do {
                        storeName = "" + rand.nextInt(10000); // NOI18N
                        newElementFile = new File(storeDir, storeName + TPS_FILE_EXT);
                        newElementFile.createNewFile();
                        log.debug("Storage file " + newElementFile.getName() + " created");
                    } while (!newElementFile.exists() && newElementFile.length() != 0);
                    element.setSelected(false, false);
                    // The preview is rendered from the original element after deselecting it.
                    BufferedImage imageSrc = canvas.getImage(element, canvas.getGraphics());
                    ImageIO.write(imageSrc, "png", new File(storeDir, storeName + PNG_FILE_EXT));
                    log.debug("Preview file " + storeName + PNG_FILE_EXT + " created");
                    // Image IDs are rewritten on a clone, so the element on the canvas keeps its
                    // own image references.
                    element = (BasicRectangleCanvasObject) elements[i].clone(null);
                    storedImagesCount = 0;
                    storeAllImages(new BasicRectangleCanvasObject[]{element});
                    // Writes the clone, with its rewritten image IDs, through an XStream that has
                    // the font converter registered.
                    XStream xstream = new XStream(new Xpp3Driver());
                    xstream.registerConverter(new XStreamFontConverter());
                    FileWriter fileWriter = new FileWriter(newElementFile);
                    xstream.toXML(element, fileWriter);
                    fileWriter.close();
                    // The base name is relative, e.g. repository/4711, which is enough for the
                    // later file operations.
                    this.elements.add(new Element(element, new ImageIcon(G2DUtil.getScaled2D(imageSrc, 70, 70)), storeDir + "/" + storeName));
                    TPPaletteTopComponent.getDefault().updateStored();
                } catch (Exception e) {
                    log.error("Error Storing ", e); //NOI18N
                }
            }
        }
    }

    /**
     * Walks the areas and dispatches by kind: plain rectangles, bars, analog alphanumeric and
     * video stream buttons carry a single image ID, image buttons carry background and icon lists,
     * and north-center-south or west-center-east areas are walked recursively through their
     * sub-areas. Other kinds keep their image IDs unchanged.
     */
    private void storeAllImages(BasicRectangleCanvasObject[] areas) {
        for (int i = 0; i < areas.length; i++) {
            BasicRectangleCanvasObject area = areas[i];
            // isAssignableFrom is true here only when the runtime class is
            // BasicRectangleCanvasObject itself, not a subclass of it.
            if (area.getClass().isAssignableFrom(BasicRectangleCanvasObject.class)
                    || area instanceof BarVerticalCanvasObject
                    || area instanceof BarHorizontalCanvasObject
                    || area instanceof AnalogAlphaNumericButton
                    || area instanceof VideoStreamButton) {
                storeAllImages(area);
            } else if (area instanceof ImageButtonCanvasObject) {
                storeAllImages((ImageButtonCanvasObject) area);
            } else if (area instanceof NorthCenterSouthArea) {
                storeAllImages((NorthCenterSouthArea) area);
            } else if (area instanceof WestCenterEastArea) {
                storeAllImages((WestCenterEastArea) area);
            }
        }
    }

    /**
     * Copies the single image into the next numbered slot and points the image ID at it, e.g. the
     * third image of entry 4711 becomes ../images/4711_3.png.
     */
    private void storeAllImages(BasicRectangleCanvasObject area) {
        String name = area.getImageID();
        // The count is raised even if the copy fails, so the numbering continues past that slot.
        storedImagesCount++;
        try {
            copyImage(name);
            area.setImageID("../" + IMAGES_DIR + storeName + "_" + storedImagesCount + PNG_FILE_EXT);
        }catch (Exception e) {
            log.error("Error Storing ", e); //NOI18N
        }
   }

    /**
     * Copies the named project image into repository/N_k.png for the current slot. With no name or
     * no source file, an empty file is created so the run of numbers has no gap for the loaders
     * and copyElement; copyElement treats such empty files as no image.
     */
    private void copyImage(String name){
        try {
            File src = new File(canvas.getProjectDir() + IMAGES_DIR + "" + name);
            File dst = new File(STORE_DIR, storeName + "_" + storedImagesCount + PNG_FILE_EXT);
            if (name == null || name.length() == 0) {
                dst.createNewFile();
            } else {
                if (src.exists()) {
                    NetbeansUtil.copy(src, dst);
                } else {
                    dst.createNewFile();
                }
            }
        }catch (Exception e){
           log.error("Error Copy ", e); //NOI18N 
        }
    }

    /**
     * Gives every background entry, then every icon entry, its own numbered slot. Example: two
     * backgrounds and one icon in entry 4711 become 4711_1.png, 4711_2.png and 4711_3.png, with
     * IDs rewritten in that order.
     */
    private void storeAllImages(ImageButtonCanvasObject area) {
        try {
            String[] images = area.getButtonBackgroundIDAll();
            for (int i = 0; i < images.length; i++) {
                storedImagesCount++;
                String name = images[i];
                copyImage(name);
                area.setButtonBackgroundID("../" + IMAGES_DIR + storeName + "_" + storedImagesCount + PNG_FILE_EXT, i);
            }
            images = area.getButtonIconIDAll();
            for (int i = 0; i < images.length; i++) {
                storedImagesCount++;
                String name = images[i];
                copyImage(name);
                area.setButtonIconID("../" + IMAGES_DIR + storeName + "_" + storedImagesCount + PNG_FILE_EXT, i);
            }
        } catch (Exception e) {
            log.error("Error Storing ", e); //NOI18N
        }

    }

    /**
     * A north-center-south area holds no image of its own here; its sub-areas are walked.
     */
    private void storeAllImages(NorthCenterSouthArea ncs) {
        storeAllImages(ncs.getAreas());
    }

    private void storeAllImages(WestCenterEastArea wcs) {
        storeAllImages(wcs.getAreas());
    }

    // remove
    private static void removeImageID(BasicRectangleCanvasObject[] areas, String imageID) {
        // Clears every image ID in the tree whose value ends with the given file name, following
        // the same dispatch as storeAllImages. Example: 4711_2.png matches ../images/4711_2.png.
        for (int i = 0; i < areas.length; i++) {
            BasicRectangleCanvasObject area = areas[i];
            if (area.getClass().isAssignableFrom(BasicRectangleCanvasObject.class)
                    || area instanceof BarVerticalCanvasObject
                    || area instanceof BarHorizontalCanvasObject
                    || area instanceof AnalogAlphaNumericButton
                    || area instanceof VideoStreamButton) {
                removeImageID(area, imageID);
            } else if (area instanceof ImageButtonCanvasObject) {
                removeImageID((ImageButtonCanvasObject) area, imageID);
            } else if (area instanceof NorthCenterSouthArea) {
                removeImageID((NorthCenterSouthArea) area, imageID);
            } else if (area instanceof WestCenterEastArea) {
                removeImageID((WestCenterEastArea) area, imageID);
            }
        }
    }

    /**
     * Clears matching background entries and icon entries by index; null entries are skipped.
     */
    private static void removeImageID(ImageButtonCanvasObject area, String imageID) {
        String[] images = area.getButtonBackgroundIDAll();
        for (int i = 0; i < images.length; i++) {
            String name = images[i];
            if (name != null && name.endsWith(imageID)) {
                area.setButtonBackgroundID(null, i);
            }
        }
        images = area.getButtonIconIDAll();
        for (int i = 0; i < images.length; i++) {
            String name = images[i];
            if (name != null && name.endsWith(imageID)) {
                area.setButtonIconID(null, i);
            }
        }
    }

    /**
     * Clears the single image ID when it ends with the given file name.
     */
    private static void removeImageID(BasicRectangleCanvasObject area, String imageID) {
        String name = area.getImageID();
        if (name != null && name.endsWith(imageID)) {
            area.setImageID(null);
        }
    }

    private static void removeImageID(NorthCenterSouthArea ncs, String imageID) {
        removeImageID(ncs.getAreas(), imageID);
    }

    private static void removeImageID(WestCenterEastArea wcs, String imageID) {
        removeImageID(wcs.getAreas(), imageID);
    }

    /**
     * Returns a new array, so callers can iterate while entries are added or removed.
     */
    public Element[] getAll() {
        return (Repository.Element[]) elements.toArray(new Repository.Element[elements.size()]);
    }
}
