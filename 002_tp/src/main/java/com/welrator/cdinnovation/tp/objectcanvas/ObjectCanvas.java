/*
 * Swing component that edits one page of canvas elements. It keeps them in a single ordered list,
 * paints them in that order over a fill color, an optional background image and a grid, and writes
 * or reads the page as UTF-8 XML through XStream. Mouse events are converted from the zoomed view
 * to page coordinates and handed to the current CanvasUITool. Keystrokes and a right-click popup
 * menu route to the editing methods here: copy, paste, delete, move, group, z-order, undo and
 * redo. Each element's rendering is cached and redrawn only after invalidate, so changes to an
 * element's look call invalidate before repaint. Plain rectangles (elements whose getClass() is
 * BasicRectangleCanvasObject or a supertype of it, never a subclass) form a background band at the
 * head of the list and are skipped by hit tests and select-all unless the background layer is
 * being edited.
 */
package com.welrator.cdinnovation.tp.objectcanvas;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.Xpp3Driver;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.welrator.cdinnovation.tp.buttons.AnalogAlphaNumericButton;
import com.welrator.cdinnovation.tp.buttons.LogicElement;
import com.welrator.cdinnovation.tp.buttons.PageFlipButton;
import com.welrator.cdinnovation.tp.buttons.VideoStreamButton;
import com.welrator.cdinnovation.tp.canvasobjects.BarHorizontalCanvasObject;
import com.welrator.cdinnovation.tp.canvasobjects.BarVerticalCanvasObject;
import com.welrator.cdinnovation.tp.canvasobjects.NorthCenterSouthArea;
import com.welrator.cdinnovation.tp.canvasobjects.WestCenterEastArea;
import com.welrator.cdinnovation.tp.commands.CommandInvoker;
import com.welrator.cdinnovation.tp.commands.Group;
import com.welrator.cdinnovation.tp.commands.MoveRelative;
import com.welrator.cdinnovation.tp.commands.Ungroup;
import com.welrator.cdinnovation.tp.installer.netbeans.palette.button.ButtonRepository;
import com.welrator.cdinnovation.tp.installer.netbeans.project.ObjIdPagesReferenceHolder;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementReflectionProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.ImageProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.PropertyGroups;
import com.welrator.cdinnovation.tp.installer.netbeans.property.TagIntegerProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.MouseEventModifiers;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.Repository;
import com.welrator.cdinnovation.tp.installer.netbeans.windows.MDSPaletteTopComponent;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.object.GroupObject;
import com.welrator.cdinnovation.tp.objectcanvas.object.ImageButtonCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.tool.CanvasUITool;
import com.welrator.cdinnovation.tp.objectcanvas.tool.ElementCreatorUITool;
import com.welrator.cdinnovation.tp.objectcanvas.tool.HandUITool;
import com.welrator.cdinnovation.tp.resources.Bundle;
import com.welrator.cdinnovation.tp.resources.ExtResources;
import com.welrator.eib.ObjId;
import com.welrator.eib.ui.HndState;
import com.welrator.eib.ui.UIFactoryIface;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;

import org.apache.log4j.Logger;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.util.NbBundle;

/**
 * Implements Scrollable so a surrounding JScrollPane asks it for scroll steps and whether to
 * stretch to the viewport. getWidth and getHeight are overridden to report the page size, so a
 * caller expecting the Swing component size gets the unscaled page size instead.
 */
public class ObjectCanvas extends JComponent implements Scrollable, PropertyProvider, BaseCanvas {
    
    /**
     * Read only in initPopupMenu, so it must be true before a writable TP canvas is constructed
     * for that canvas to show the Add to Button Palette item. Changing it later leaves existing
     * menus as they are.
     */
    public static transient boolean ADD_TO_PALETTE = false;
    private static final Logger log = Logger.getLogger(ObjectCanvas.class);
    /**
     * Static clipboard shared by every canvas in the JVM, so copying on one page and pasting on
     * another works. It holds references to the copied elements, not clones. pasteFromClipboard
     * clones them at paste time, so edits made after copying still show up in the pasted copies.
     */
    private static transient LinkedList COPY_SELECTION;
    /**
     * Background image as loaded by setImageFileName; null while no image name is set.
     */
    protected transient Image image;
    protected boolean fullSizeImage;
    protected boolean keepRatio;
    protected boolean fillWidth;
    protected boolean fillHeight;
    protected int imageHorizontalAlignment;
    protected int imageVerticalAlignment;
    /**
     * When set, each BasicRectangleCanvasObject on the page is told to show its type. add and
     * setSerializable apply it to new and loaded elements, and setShowButtonType applies it to
     * those already present.
     */
    protected boolean showButtonType;
    /**
     * Image name relative to the page file. setImageFileName resolves it against fileName, so
     * fileName has to be set first.
     */
    protected String imageFileName;
    /**
     * Set to true by add, remove, paste, reordering, grouping, undo, redo and mouse drags. Within
     * this class only the constructor sets it back to false.
     */
    protected boolean modified;
    /**
     * Paint order, bottom to top: index 0 is painted first and hit-tested last. add keeps plain
     * rectangles at the head of the list as the background band and appends every other element
     * after them.
     */
    protected LinkedList objects;
    /**
     * Tool that receives the mouse presses, releases, drags and moves, already converted to page
     * coordinates. It is replaced only through setUITool, so the outgoing tool gets outOfUse.
     */
    protected CanvasUITool uiTool;
    /**
     * Grid spacing in page pixels. recreateGrid rebuilds gridPoints whenever either value changes
     * through its setter.
     */
    protected int gridWidth = 50;
    protected int gridHeight = 50;
    protected Color lineColor = Color.gray;
    protected Color backgroundColor = Color.white;
    protected boolean showGridLines;
    protected boolean editBackgroundLayer;
    protected boolean snapToGrid;
    /**
     * Page size in page pixels, independent of scaleFactor; getWidth and getHeight return these
     * values.
     */
    protected int width = 800;
    protected int height = 600;
    /**
     * Path of the page file. It locates the background and element images, is the base for
     * getProjectDir and getRelativeFileName, and is updated by saveCanvas after a successful
     * write.
     */
    protected String fileName;
    /**
     * Property sheet entries, built lazily by getProperties and reused afterwards.
     */
    protected transient ArrayList properties;
    /**
     * Grid intersections indexed [row][column]: row i holds y = i * gridHeight and column j holds
     * x = j * gridWidth. findNearestGridPoint reads only column 0 for rows and the chosen row for
     * columns, which relies on this regular layout.
     */
    protected transient Point[][] gridPoints;
    /**
     * Copy of image scaled to the bounds computed in paintBackgroundImage. It is set to null
     * whenever the image or its full-size flag changes, so the next paint rescales.
     */
    protected transient Image scaledImage;
    /**
     * End points of the dashed preview line, in page coordinates. The line is set by
     * showVolatileLine and painted last in paint until hideVolatileLine clears the flag.
     */
    private int vlx1 = 0;
    private int vly1 = 0;
    private int vlx2 = 0;
    private int vly2 = 0;
    private boolean volatileLineVisible = false;
    /**
     * Corners and arc size of the dashed preview rounded rectangle. The corners may come in any
     * order because paint normalizes them with min and abs.
     */
    private int vrrx1 = 0;
    private int vrry1 = 0;
    private int vrrx2 = 0;
    private int vrry2 = 0;
    private int vrras = 0;
    private boolean volatileRoundRectVisible = false;
    // ==========================================================================
    // Popup menu
    // ==========================================================================
    private JPopupMenu popup;
    /**
     * Every item is created even when it is not added to the menu, because mouseReleased enables
     * and disables all of them and needs them to be non-null.
     */
    private JMenuItem addToPalettePopupItem;
    private JMenuItem storePopupItem;
    private JMenuItem cutPopupItem;
    private JMenuItem copyPopupItem;
    private JMenuItem pastePopupItem;
    private JMenuItem bringToFrontPopupItem;
    private JMenuItem sendToBackPopupItem;
    private JMenuItem removePopupItem;
    private JMenuItem groupPopupItem;
    private JMenuItem ungroupPopupItem;
    private JMenuItem gotoRefPagePopupItem;

    /**
     * true for a TP canvas, false for an HPL canvas
     */
    private boolean tpCanvas = true;

    /**
     * Project used when pasting, since clones are made against its EIB project, and by the Go To
     * page items. It must be set through setTPProject before those run.
     */
    private transient TPProject tpProject = null;

    protected transient CanvasElement lastSelectedElement;

    /**
     * Fixed at construction. When false, the canvas gets no mouse-motion listener, accepts only
     * the hand tool, builds a reduced popup menu and ignores editing keys. Elements added or
     * loaded are also flagged as not belonging to the main project.
     */
    protected transient boolean isWritable;

    /** Zoom of the view only: painting, preferred size and mouse positions; the page keeps its size. */
    protected transient double scaleFactor = 1.0;

    public double getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Changes only the view. revalidate picks up the new preferred size for the scroll bars and
     * repaint redraws at the new zoom; element coordinates stay as they are.
     */
    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
        revalidate();
        repaint();
    }

    /** The event at page coordinates, for the tools and the tool tips. */
    protected MouseEvent toPage(MouseEvent e) {
        // Divides x and y by the zoom and truncates. Screen coordinates, click count, popup flag
        // and button are copied unchanged. At zoom 2 a press at component (301, 101) becomes page
        // (150, 50). At zoom 1 the same event object is returned, not a copy. Both modifier sets
        // are OR-ed into the rebuilt event.
        return scaleFactor == 1.0 ? e : new MouseEvent(e.getComponent(), e.getID(), e.getWhen(), e.getModifiers() | e.getModifiersEx(),
                (int) (e.getX() / scaleFactor), (int) (e.getY() / scaleFactor), e.getXOnScreen(), e.getYOnScreen(),
                e.getClickCount(), e.isPopupTrigger(), e.getButton());
    }

    public boolean isWritable() {
        return isWritable;
    }

    /**
     * @param width
     * @param height
     * @param tpCanvas - value for creating TP or HPL
     * @param isWritable - false if the canvas is not editable, otherwise true
     */
    public ObjectCanvas(int width, int height, boolean tpCanvas, boolean isWritable) {
        // Order matters: width, height, isWritable and tpCanvas are stored before initPopupMenu,
        // which reads the two flags to choose its items, and before recreateGrid, which sizes the
        // grid from width and height.
        super();

        this.width = width;
        this.height = height;
        this.isWritable = isWritable;

        setModified(false);

        // Starts empty; loadCanvas or setSerializable fill it from a page file.
        objects = new LinkedList();

        this.tpCanvas = tpCanvas;


        // The press/release listener is installed on every canvas, so read-only pages still get
        // selection and the popup menu. Drags and moves are only listened to on writable canvases.
        addMouseListener(new ObjectCanvasMouseListener());

        if (isWritable) {
            addMouseMotionListener(new ObjectCanvasMouseMotionListener());
        }

        // Starts with the hand tool; with no previous tool, setUITool has nothing to retire.
        setUITool(new HandUITool(this));

        // Registration is needed because getToolTipText is overridden per mouse position; without
        // it Swing never asks this component for tips.
        ToolTipManager.sharedInstance().registerComponent(this);

        ClipboardAdapter clipboardAdapter = new ClipboardAdapter();

        // WHEN_IN_FOCUSED_WINDOW bindings fire whenever the canvas's window is focused, not only
        // when the canvas itself has focus. Ctrl+Insert and Shift+Insert are alternate copy and
        // paste keys.
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);
        KeyStroke copyIns = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_INSERT, java.awt.event.InputEvent.CTRL_MASK, false);
        KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, false);
        KeyStroke pasteIns = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_INSERT, java.awt.event.InputEvent.SHIFT_MASK, false);
        KeyStroke group = KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK, false);
        KeyStroke ungroup = KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK, false);
        // Copy, paste, group and ungroup keys are bound only on a TP canvas; elsewhere these keys
        // do nothing here.
        if (tpCanvas) {
            registerKeyboardAction(clipboardAdapter, ClipboardAdapter.COPY, copy, JComponent.WHEN_IN_FOCUSED_WINDOW);
            registerKeyboardAction(clipboardAdapter, ClipboardAdapter.COPY, copyIns, JComponent.WHEN_IN_FOCUSED_WINDOW);
            registerKeyboardAction(clipboardAdapter, ClipboardAdapter.PASTE, paste, JComponent.WHEN_IN_FOCUSED_WINDOW);
            registerKeyboardAction(clipboardAdapter, ClipboardAdapter.PASTE, pasteIns, JComponent.WHEN_IN_FOCUSED_WINDOW);
            registerKeyboardAction(clipboardAdapter, ClipboardAdapter.GROUP, group, JComponent.WHEN_IN_FOCUSED_WINDOW);
            registerKeyboardAction(clipboardAdapter, ClipboardAdapter.UNGROUP, ungroup, JComponent.WHEN_IN_FOCUSED_WINDOW);
        }

        // Delete, the arrows, the page keys, undo, redo, store and select-all are bound on every
        // canvas. ClipboardAdapter checks isWritable itself for the commands that edit.
        KeyStroke del = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_DELETE, 0, false);
        registerKeyboardAction(clipboardAdapter, ClipboardAdapter.DELETE, del, JComponent.WHEN_IN_FOCUSED_WINDOW);

        KeyStroke up = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false);
        registerKeyboardAction(clipboardAdapter, ClipboardAdapter.UP, up, JComponent.WHEN_IN_FOCUSED_WINDOW);

        KeyStroke down = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false);
        registerKeyboardAction(clipboardAdapter, ClipboardAdapter.DOWN, down, JComponent.WHEN_IN_FOCUSED_WINDOW);

        KeyStroke left = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, false);
        registerKeyboardAction(clipboardAdapter, ClipboardAdapter.LEFT, left, JComponent.WHEN_IN_FOCUSED_WINDOW);

        KeyStroke right = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, false);
        registerKeyboardAction(clipboardAdapter, ClipboardAdapter.RIGHT, right, JComponent.WHEN_IN_FOCUSED_WINDOW);

        KeyStroke pgup = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0, false);
        registerKeyboardAction(clipboardAdapter, ClipboardAdapter.PAGE_UP, pgup, JComponent.WHEN_IN_FOCUSED_WINDOW);

        KeyStroke pgdown = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0, false);
        registerKeyboardAction(clipboardAdapter, ClipboardAdapter.PAGE_DOWN, pgdown, JComponent.WHEN_IN_FOCUSED_WINDOW);

        KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        registerKeyboardAction(clipboardAdapter, ClipboardAdapter.ESC, esc, JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Undo is Alt+Backspace and redo is Ctrl+Y.
        KeyStroke undo = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, InputEvent.ALT_MASK, false);
        registerKeyboardAction(clipboardAdapter, ClipboardAdapter.UNDO, undo, JComponent.WHEN_IN_FOCUSED_WINDOW);

        KeyStroke redo = KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK, false);
        registerKeyboardAction(clipboardAdapter, ClipboardAdapter.REDO, redo, JComponent.WHEN_IN_FOCUSED_WINDOW);

        KeyStroke store = KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK, false);
        registerKeyboardAction(clipboardAdapter, ClipboardAdapter.STORE, store, JComponent.WHEN_IN_FOCUSED_WINDOW);

        KeyStroke selectAll = KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK, false);
        registerKeyboardAction(clipboardAdapter, ClipboardAdapter.SELECT_ALL, selectAll, JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Popup menu
        initPopupMenu();

        // Builds gridPoints for the initial size, so snapping works before any grid setter is
        // called.
        recreateGrid();
    }

    /**
     * On a read-only canvas any tool other than a HandUITool is dropped silently and the current
     * tool stays active. Otherwise the old tool gets outOfUse before the new one gets inUse, so
     * each tool can clear its state before the next starts.
     */
    public void setUITool(CanvasUITool uiTool) {
        if (!isWritable) {
            if (!(uiTool instanceof HandUITool)) {// only allow handtool UI
                return;
            }
        }

        if (this.uiTool != null) {
            this.uiTool.outOfUse();
        }

        this.uiTool = uiTool;
        this.uiTool.inUse();
        repaint();
    }

    @Override
    public void repaint() {
        super.repaint();
    }

    /**
     * Builds the right-click menu once. Which items are shown depends on tpCanvas, isWritable and
     * ADD_TO_PALETTE at this moment; which are enabled is decided on each right click in
     * mouseReleased. Item texts come from the resource Bundle, except the palette, group, ungroup
     * and page-jump items.
     */
    private void initPopupMenu() {
        popup = new JPopupMenu();
        addToPalettePopupItem = new JMenuItem("Add to Button Palette");
        addToPalettePopupItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Only the first selected element in paint order goes to the palette.
                if (getSelectedElements().size() != 0) {
                    ButtonRepository.store((CanvasElement) getSelectedElements().getFirst(), ObjectCanvas.this);
                }
            }
        });
        if (tpCanvas && isWritable && ADD_TO_PALETTE) {
            popup.add(addToPalettePopupItem);
            popup.addSeparator();
        }

        storePopupItem = new JMenuItem(NbBundle.getMessage(Bundle.class, "TP_OS"));
        storePopupItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // All selected elements go to the repository as one array, in paint order.
                Repository.getInstance().store(                        (CanvasElement[]) getSelectedElements().toArray(new CanvasElement[getSelectedElements().size()]),                        ObjectCanvas.this);
            }
        });
        if (tpCanvas && isWritable) {
            popup.add(storePopupItem);
        }

        cutPopupItem = new JMenuItem(NbBundle.getMessage(Bundle.class, "TP_OCUT"));
        cutPopupItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                cutSelectedElements();
            }
        });
        if (tpCanvas && isWritable) {
            popup.add(cutPopupItem);
        }

        copyPopupItem = new JMenuItem(NbBundle.getMessage(Bundle.class, "TP_OC"));
        copyPopupItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                copySelectedElements();
            }
        });
        if (tpCanvas) {
            popup.add(copyPopupItem);
        }

        pastePopupItem = new JMenuItem(NbBundle.getMessage(Bundle.class, "TP_OP"));
        pastePopupItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                pasteFromClipboard();
            }
        });
        if (tpCanvas && isWritable) {
            popup.add(pastePopupItem);
        }

        if (tpCanvas && isWritable) {
            popup.add(new JSeparator());
        }

        bringToFrontPopupItem = new JMenuItem(NbBundle.getMessage(Bundle.class, "TP_OBF"));
        bringToFrontPopupItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                moveToFront(getSelectedElements());
            }
        });
        if (tpCanvas && isWritable) {
            popup.add(bringToFrontPopupItem);
        }

        sendToBackPopupItem = new JMenuItem(NbBundle.getMessage(Bundle.class, "TP_OSB"));
        sendToBackPopupItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                moveToBack(getSelectedElements());
            }
        });
        if (tpCanvas && isWritable) {
            popup.add(sendToBackPopupItem);
        }

        if (tpCanvas && isWritable) {
            popup.add(new JSeparator());
        }

        removePopupItem = new JMenuItem(NbBundle.getMessage(Bundle.class, "TP_OR"));
        removePopupItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // true makes the user confirm first; cutSelectedElements passes false to skip the
                // dialog.
                removeAllSelectedElements(true);
            }
        });
        // Remove is the one editing item also shown on a non-TP canvas, as long as the canvas is
        // writable.
        if (isWritable) {
            popup.add(removePopupItem);
        }

        if (tpCanvas && isWritable) {
            popup.add(new JSeparator());
        }

        groupPopupItem = new JMenuItem("Group");
        groupPopupItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                groupSelected(getSelectedElements(), true);
            }
        });
        if (tpCanvas && isWritable) {
            popup.add(groupPopupItem);
        }

        ungroupPopupItem = new JMenuItem("UnGroup");
        ungroupPopupItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                ungroupSelected(getSelectedElements(), true);
            }
        });
        if (tpCanvas && isWritable) {
            popup.add(ungroupPopupItem);
        }

        // A TP canvas jumps from a rectangle's peer ID to the MDS page that uses it. Other
        // canvases jump from a LogicElement's peer device ID to the TP page. Both look up the
        // project's reference holder first and open nothing when it has no page of the needed
        // kind.
        if (tpCanvas) {
            gotoRefPagePopupItem = new JMenuItem("Go To Ctrl. Page");
            gotoRefPagePopupItem.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    LinkedList selElements = getSelectedElements();
                    if (selElements != null && selElements.isEmpty() == false) {
                        // in case there are more than one selected, obtain the first one
                        CanvasElement element = (CanvasElement) selElements.iterator().next();
                        // Any other element type is ignored silently.
                        if (element instanceof BasicRectangleCanvasObject) {
                            BasicRectangleCanvasObject area = (BasicRectangleCanvasObject) element;
                            ObjId peerId = area.getPeerID();
                            ObjIdPagesReferenceHolder refHolder = tpProject.getEibObjIdTPObjectCanvasFileNameReference(peerId);
                            if (refHolder != null && refHolder.getMDSPageNamesIterator().hasNext()) {// first MDS page goes !
                                tpProject.openMDSPageForPeerId(peerId);
                            }
                        }
                    }
                }
            });
        } else {
            gotoRefPagePopupItem = new JMenuItem("Go To UI Page");
            gotoRefPagePopupItem.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    LinkedList selElements = getSelectedElements();
                    if (selElements != null && selElements.isEmpty() == false) {
                        CanvasElement element = (CanvasElement) selElements.iterator().next();
                        if (element instanceof LogicElement) {
                            LogicElement logic = (LogicElement) element;
                            ObjId peerId = logic.getPeerDeviceID();
                            ObjIdPagesReferenceHolder refHolder = tpProject.getEibObjIdTPObjectCanvasFileNameReference(peerId);
                            if (refHolder != null && refHolder.getTPPageNamesIterator().hasNext()) {// first TP page goes !
                                tpProject.openTPPageForPeerId(peerId);
                            }
                        }
                    }
                }
            });
        }
        // Added on every canvas, read-only or not, since jumping to another page does not change
        // this one.
        popup.add(gotoRefPagePopupItem);

    }

    /**
     * The clipboard gets a new list of the selected elements, so later selection changes do not
     * alter it, but the elements themselves are still the ones on the page.
     */
    public void copySelectedElements() {
        LinkedList selElements = getSelectedElements();

        // get selected elements and put them into temporary clipboard.
        COPY_SELECTION = new LinkedList(selElements);
        repaint();

    }

    /**
     * Each clipboard element is cloned against the current project's EIB project, moved 5 px right
     * and down, added through add (which places it in the right band) and selected; the previous
     * selection is cleared first. Any exception, such as a missing tpProject, is logged and stops
     * the paste at that element; elements already pasted stay on the page.
     */
    public void pasteFromClipboard() {
        try {
            if (COPY_SELECTION != null && (COPY_SELECTION.size() != 0)) {
                deselectAllElements();

                Iterator it = COPY_SELECTION.listIterator();
                while (it.hasNext()) {
                    CanvasElement ce = (CanvasElement) it.next();

                    // add and setSerializable set this flag from isWritable, so an element that
                    // came from a read-only canvas has its image files copied next to this page
                    // before it is cloned.
                    if (ce.isMainProjectObject() == false) {// if the element is not main project object
                        copyImages(ce);
                    }

                    CanvasElement pastedElement = (CanvasElement) ce.clone(tpProject.getEibProject());
                    pastedElement.setCanvas(this);

                    // add 5,5 to each pasted object in order to avoid overlapping
                    if (pastedElement instanceof Moveable) {
                        ((Moveable) pastedElement).move(5, 5);
                    }

                    add(pastedElement);
                    pastedElement.setSelected(true, true);
                } // while

                // set eib project as modified
                TPProject main = (TPProject) OpenProjects.getDefault().getMainProject();
                if (main != null) {
                    main.setEibProjectChanged(true);
                }

                // set command invoker state to modified
                CommandInvoker ci = CommandInvoker.getInstance(this);
                if (ci != null) {
                    ci.setModified(true);
                }

                // set the changed flag to true
                setModified(true);

            } // if
        } catch (Exception ex) {
            log.error("Error during paste ", ex);
        }

    }

    /**
     * copies all images used in this object (if it has any)
     * @param area the element (area)
     */
    public void copyImages(CanvasElement area) {
        // Branch order matters. Plain rectangles and the bar, analog and video types share the
        // single-image copy as BasicRectangleCanvasObject. Image buttons copy all their background
        // and icon images, and the two three-part areas recurse into their sub-areas. Any other
        // element type copies nothing.
        if (area.getClass().isAssignableFrom(BasicRectangleCanvasObject.class)
                || area instanceof BarVerticalCanvasObject
                || area instanceof BarHorizontalCanvasObject
                || area instanceof AnalogAlphaNumericButton
                || area instanceof VideoStreamButton) {
            copyImages((BasicRectangleCanvasObject) area);
        } else if (area instanceof ImageButtonCanvasObject) {
            copyImages((ImageButtonCanvasObject) area);
        } else if (area instanceof NorthCenterSouthArea) {
            copyImages((NorthCenterSouthArea) area);
        } else if (area instanceof WestCenterEastArea) {
            copyImages((WestCenterEastArea) area);
        }
    }

    /**
     * Source is the folder of the element's imageParentID, the page it was added to; target is the
     * folder of this page's file, with the same image name. Example: parent /a/p1/pages/main.xml,
     * image bg.png and this page /b/p2/pages/x.xml copy /a/p1/pages/bg.png to /b/p2/pages/bg.png.
     * Nothing happens when any name is null or the source is missing; copy errors are logged.
     */
    private void copyImages(BasicRectangleCanvasObject area) {
        // copy the image id to the destination project file
        String imageID = area.getImageID();

        // the parent ID of the image of the source project
        String parentID = area.getImageParentID();

        if (imageID != null && parentID != null && fileName != null) {
            File src = new File(new File(parentID).getParentFile().getAbsolutePath() + "/" + imageID);
            File dst = new File(new File(fileName).getParentFile().getAbsolutePath() + "/" + imageID);

            // copy the image (if exists)
            if (src.exists()) {
                try {
                    NetbeansUtil.copy(src, dst);
                } catch (IOException e) {
                    log.error("Error during copy !!! ", e);
                }
            }
        }
    }

    /**
     * Same copy rule as for a plain rectangle, applied to each background image ID and then to
     * each icon ID. Null entries are skipped one by one, so a button with only some states set
     * still copies the others.
     */
    private void copyImages(ImageButtonCanvasObject area) {
        // copy the image id to the destination project file
        String[] images = area.getButtonBackgroundIDAll();
        String imageID;
        // the parent ID of the image of the source project
        String parentID = area.getImageParentID();

        for (int i = 0; i < images.length; i++) {
            imageID = images[i];
            if (imageID != null && parentID != null && fileName != null) {
                File src = new File(new File(parentID).getParentFile().getAbsolutePath() + "/" + imageID);
                File dst = new File(new File(fileName).getParentFile().getAbsolutePath() + "/" + imageID);

                // copy the image (if exists)
                if (src.exists()) {
                    try {
                        NetbeansUtil.copy(src, dst);
                    } catch (IOException e) {
                        log.error("Error during copy !!! ", e);
                    }
                }
            }
        }
        images = area.getButtonIconIDAll();
        for (int i = 0; i < images.length; i++) {
            imageID = images[i];
            if (imageID != null && parentID != null && fileName != null) {
                File src = new File(new File(parentID).getParentFile().getAbsolutePath() + "/" + imageID);
                File dst = new File(new File(fileName).getParentFile().getAbsolutePath() + "/" + imageID);

                // copy the image (if exists)
                if (src.exists()) {
                    try {
                        NetbeansUtil.copy(src, dst);
                    } catch (IOException e) {
                        log.error("Error during copy !!! ", e);
                    }
                }
            }
        }
    }

    /**
     * Each sub-area goes back through the public dispatcher, so it is copied according to its own
     * type.
     */
    private void copyImages(WestCenterEastArea area) {
        BasicRectangleCanvasObject[] areas = area.getAreas();
        for (int i = 0; i < areas.length; i++) {
            CanvasElement basicRectangleCanvasObject = areas[i];
            copyImages(basicRectangleCanvasObject);
        }
    }

    private void copyImages(NorthCenterSouthArea area) {
        BasicRectangleCanvasObject[] areas = area.getAreas();
        for (int i = 0; i < areas.length; i++) {
            CanvasElement basicRectangleCanvasObject = areas[i];
            copyImages(basicRectangleCanvasObject);
        }
    }

    /**
     * Clears the flag on every element, background rectangles included. It invalidates nothing and
     * does not repaint.
     */
    public void deselectAllElements() {
        ListIterator i = objects.listIterator();

        while (i.hasNext()) {
            CanvasElement element = (CanvasElement) i.next();
            element.setSelected(false, false);
        }
    }

    /**
     * Plain rectangles are left out unless the background layer is being edited. Each element that
     * gets selected is invalidated, so its cached image is redrawn with the selection look.
     */
    public void selectAllElements() {
        ListIterator i = objects.listIterator();

        while (i.hasNext()) {
            CanvasElement canvasElement = (CanvasElement) i.next();
            if (canvasElement != null && canvasElement.getClass().isAssignableFrom(BasicRectangleCanvasObject.class) && !getEditBackgroundLayer()) {
                continue;
            }
            canvasElement.setSelected(true, true);
            canvasElement.invalidate();
        }
        invalidate();
    }

    /**
     * For a Linkable, replaces the selection with the element plus each Linker whose linked
     * objects contain it. Any other element leaves the selection unchanged.
     */
    public void selectLinkedObjects(CanvasElement element) {
        ListIterator linkers;
        CanvasElement linker;

        if (element instanceof Linkable) {
            deselectAllElements();

            linkers = objects.listIterator();
            while (linkers.hasNext()) {
                linker = (CanvasElement) linkers.next();
                if (linker instanceof Linker) {
                    Linker l = (Linker) linker;

                    if (l.getLinkedObjects().contains(element)) {
                        ((CanvasElement) l).setSelected(true, true);
                    }
                }
            }
            element.setSelected(true, true);
        }
    }

    /**
     * select the object with the given object ID
     * @param peerId
     */
    public void selectElement(ObjId peerId) {
        // A null ID selects nothing. Matches are added to the current selection, which is not
        // cleared first. Several elements with the same ID are all selected, background rectangles
        // included.
        if (peerId == null) {
            return;
        }

        ListIterator iter = objects.listIterator();
        CanvasElement element;
        BasicRectangleCanvasObject rect;
        LogicElement logic;
        while (iter.hasNext()) {
            element = (CanvasElement) iter.next();
            if (element instanceof BasicRectangleCanvasObject) {
                rect = (BasicRectangleCanvasObject) element;
                if (peerId.equals(rect.getPeerID())) {
                    rect.setSelected(true, true);
                }
            }
            if (element instanceof LogicElement) {
                logic = (LogicElement) element;
                if (peerId.equals(logic.getPeerDeviceID())) {
                    logic.setSelected(true, true);
                }
            }
        }

    }

    /**
     * A plain rectangle goes into the background band: before the first element that is not one,
     * or at index 0 when the list is empty or holds only plain rectangles. With [R1, R2, B, L],
     * adding R3 gives [R1, R2, R3, B, L]; with [R1, R2] it gives [R3, R1, R2]. Every other element
     * is appended, so it paints on top.
     */
    public void add(CanvasElement element) {
        if (element instanceof BasicRectangleCanvasObject && element.getClass().isAssignableFrom(BasicRectangleCanvasObject.class)) { // have to insert the element at the first position, but after the other BasicRectangleCanvasObject
            boolean added = false;
            for (int i = 0; i < objects.size(); i++) {
                CanvasElement canvasElement = (CanvasElement) objects.get(i);
                if (!(canvasElement instanceof BasicRectangleCanvasObject) || !canvasElement.getClass().isAssignableFrom(BasicRectangleCanvasObject.class)) {
                    objects.add(i, element);
                    added = true;
                    break;
                }
            }
            if (!added) {
                objects.addFirst(element);
            }
        } else {
            objects.addLast(element);
        }

        // Every addition marks the undo history modified, even though no command is stored here.
        CommandInvoker ci = CommandInvoker.getInstance(this);
        if (ci != null) {
            ci.setModified(true);
        }

        // Each rectangle, subclass or not, is registered with the MDS palette by its peer ID. It
        // also records this page's file as the base for its image names, which copyImages later
        // reads back.
        if (element instanceof BasicRectangleCanvasObject) { // set showtype if DeviceObject
            BasicRectangleCanvasObject button = (BasicRectangleCanvasObject) element;
            MDSPaletteTopComponent.getDefault().addUIID(button.getPeerID());
            button.setShowType(showButtonType);
            button.setImageParentID(fileName); // the ID of the image which belongs to this button is the filename
        }

        // Elements added to a read-only canvas are flagged as not belonging to the main project;
        // pasteFromClipboard uses this to copy their images across.
        element.setMainProjectObject(this.isWritable);

        // Drops any cached rendering, so the first paint draws the element fresh.
        element.invalidate();

        element.setCanvas(this);

        setModified(true);

        revalidate();
        repaint();

    }

    /**
     * Forces every element to re-render on the next paint, because paintElement reuses an
     * element's cached image while the element is valid.
     */
    public void invalidateAllObjects() {
        if (objects != null) {
            Iterator iter = objects.iterator();

            while (iter.hasNext()) {
                CanvasElement ce = (CanvasElement) iter.next();
                ce.invalidate();
            }
        }

        invalidate();
    }

    /**
     * Selected plain rectangles go to the top of the background band and everything else to the
     * end of the list, each group keeping its relative order. Example: [R1, R2, A, B] with R1 and
     * A selected leaves [R2, B]; R1 is inserted where the band ends, before B, and A is appended,
     * giving [R2, R1, B, A]. Assumes the plain rectangles form a leading run, as add builds it.
     */
    public void moveToFront(LinkedList elements) {
        LinkedList basic = new LinkedList();
        LinkedList other = new LinkedList();
        LinkedList newOrder = new LinkedList();

        // first, remove all selected elements from objects (temporarily)
        for (int i = 0; i < elements.size(); i++) {
            Object o = elements.get(i);
            // Removed first, so the loop below sees only the elements that stay.
            objects.remove(o);
        }

        // divide the objects in elements of class BasicRectangleCanvasObject and others (LogicConnectors and LogicElements)
        for (int i = 0; i < elements.size(); i++) {
            Object o = elements.get(i);
            if (o.getClass().isAssignableFrom(BasicRectangleCanvasObject.class)) {
                basic.addLast(o);
            } else {
                other.addLast(o);
            }
        }

        // if objects is empty just add the elements to the new order
        if (objects.size() == 0) {
            // Only basic is added here; other is appended after the loop, as in every case.
            newOrder.addAll(basic);
        }

        // now create the new order list
        // the basic objects are placed after the last remaining basic object
        for (int i = 0; i < objects.size(); i++) {
            // The branches insert basic at the band boundary: before the first element when the
            // list starts with a non-rectangle, after the last element when the list ends with a
            // rectangle, or before the first non-rectangle that follows a rectangle.
            Object o = objects.get(i);
            if (i == 0 && !o.getClass().isAssignableFrom(BasicRectangleCanvasObject.class)) {
                newOrder.addAll(basic);
                newOrder.add(o);
            } else if (i == objects.size() - 1 && o.getClass().isAssignableFrom(BasicRectangleCanvasObject.class)) {
                newOrder.add(o);
                newOrder.addAll(basic);
            } else if (i == 0 || (o.getClass().isAssignableFrom(BasicRectangleCanvasObject.class)) || !objects.get(i - 1).getClass().isAssignableFrom(BasicRectangleCanvasObject.class)) {
                newOrder.add(o);
            } else {
                newOrder.addAll(basic);
                newOrder.add(o);
            }
        }

        newOrder.addAll(other);

        objects.clear();
        objects.addAll(newOrder);

        setModified(true);
        repaint();

    }

    /**
     * Selected plain rectangles go to index 0, behind all other rectangles. Other selected
     * elements go just in front of the band, behind every remaining foreground element. Both
     * groups are collected with addFirst, so their order is reversed. Example: [R1, R2, A, B] with
     * R2 and B selected leaves [R1, A]; R2 goes first and B between R1 and A, giving [R2, R1, B,
     * A].
     */
    public void moveToBack(LinkedList elements) {
        LinkedList basic = new LinkedList();
        LinkedList other = new LinkedList();
        LinkedList newOrder = new LinkedList();

        // first, remove all selected elements from objects (temporarily)
        for (int i = 0; i < elements.size(); i++) {
            Object o = elements.get(i);
            objects.remove(o);
        }

        // divide the objects in elements of class BasicRectangleCanvasObject and others (LogicConnectors and LogicElements)
        for (int i = 0; i < elements.size(); i++) {
            Object o = elements.get(i);
            if (o.getClass().isAssignableFrom(BasicRectangleCanvasObject.class)) {
                basic.addFirst(o);
            } else {
                other.addFirst(o);
            }
        }

        // if objects is empty just add the elements to the new order
        if (objects.size() == 0) {
            newOrder.addAll(basic);
            newOrder.addAll(other);
        } else {
            newOrder.addAll(basic);
        }

        // now create the new order list
        // the other objects are placed before the first remaining non-basic object
        for (int i = 0; i < objects.size(); i++) {
            Object o = objects.get(i);
            if (i == 0 && !o.getClass().isAssignableFrom(BasicRectangleCanvasObject.class)) {
                newOrder.addAll(other);
                newOrder.add(o);
            } else if (i == objects.size() - 1 && o.getClass().isAssignableFrom(BasicRectangleCanvasObject.class)) {
                newOrder.add(o);
                newOrder.addAll(other);
            } else if (i == 0 || (o.getClass().isAssignableFrom(BasicRectangleCanvasObject.class)) || !objects.get(i - 1).getClass().isAssignableFrom(BasicRectangleCanvasObject.class)) {
                newOrder.add(o);
            } else {
                newOrder.addAll(other);
                newOrder.add(o);
            }
        }

        objects.clear();
        objects.addAll(newOrder);

        setModified(true);
        repaint();

    }

    /**
     * ok starts at 0, which equals JOptionPane.YES_OPTION, so without asking the removal goes
     * ahead. With asking, only an explicit Yes removes; No or closing the dialog keeps everything.
     * The property sheet is refreshed in every case, even when nothing was selected.
     */
    public void removeAllSelectedElements(boolean ask) {
        LinkedList selElements = getSelectedElements();
        if (selElements.isEmpty() == false) {
            int ok = 0;

            if (ask) {
                ok = JOptionPane.showConfirmDialog(null, NbBundle.getMessage(Bundle.class, "TP_ODQ"), NbBundle.getMessage(Bundle.class, "TP_ODC"), JOptionPane.YES_NO_OPTION);
            }
            if (ok == JOptionPane.YES_OPTION) {

                // getSelectedElements returned a separate list, so removing from objects while
                // walking it does not disturb this iteration.
                Iterator it = selElements.listIterator();
                while (it.hasNext()) {
                    remove((CanvasElement) it.next());
                }
            }
        }
        NetbeansUtil.updatePropertySheet(false);
    }

    /**
     * Full removal, unlike removeElement: the palette registration, the connectors of a
     * LogicElement and the element's own onDestroy are handled, and the page is marked modified.
     */
    public void remove(CanvasElement element) {
        objects.remove(element);

        CommandInvoker ci = CommandInvoker.getInstance(this);
        if (ci != null) {
            ci.setModified(true);
        }

        if (element instanceof BasicRectangleCanvasObject) {
            BasicRectangleCanvasObject rect = (BasicRectangleCanvasObject) element;
            MDSPaletteTopComponent.getDefault().removeUIID(rect.getPeerID());
        }

        // if deleting a uiobject, first remove all connections to it !!
        if (element instanceof LogicElement) {
            CanvasElement loConn;
            LogicElement.LogicIODef linkSrc, linkDst;
            for (int i = 0; i < objects.size(); i++) {
                loConn = (CanvasElement) objects.get(i);

                if (loConn instanceof LogicConnector) {
                    linkSrc = ((LogicConnector) loConn).getSrc();
                    linkDst = ((LogicConnector) loConn).getDst();
                    // A connector is removed by index and destroyed when its source or destination
                    // container is the element being removed. Resetting i restarts the scan at 0
                    // because the list has shifted.
                    if (linkSrc.getContainer().equals(element) || linkDst.getContainer().equals(element)) {
                        // remove this
                        objects.remove(i);
                        loConn.onDestroy();
                        i = -1; // make sure we find all of them !
                    }
                }
            }
        }

        // Runs after the connectors are gone, so the element is destroyed last.
        element.onDestroy();

        setModified(true);
        repaint();
    }

    /**
     * Members of selected groups are unpacked into the new group, so a selected group G of a and b
     * grouped with c gives one group of a, b and c, and G is dropped. Each member is deselected
     * and taken out of objects; the new group goes in through add and is selected. Returns null
     * and changes nothing when the selection is empty.
     */
    public GroupObject groupSelected(LinkedList selected, boolean undoable) {
        LinkedList toAdd = new LinkedList();
        Iterator iterator = selected.iterator();
        while (iterator.hasNext()) {
            CanvasElement canvasElement = (CanvasElement) iterator.next();
            if (canvasElement instanceof GroupObject) {
                GroupObject group = (GroupObject) canvasElement;
                CanvasElement[] elements = group.getElements();
                for (int i = 0; i < elements.length; i++) {
                    CanvasElement element = elements[i];
                    element.setSelected(false, false);
                    toAdd.add(element);
                }
                objects.remove(group);
            } else {
                // Clearing the user object drops the element's cached image, so it is rendered
                // fresh the next time it is painted.
                canvasElement.putUserObject(null);
                canvasElement.setSelected(false, false);
                toAdd.add(canvasElement);
                objects.remove(canvasElement);
            }
        }
        if (toAdd.size() > 0) {
            GroupObject group = new GroupObject("Group",                    (CanvasElement[]) toAdd.toArray(new CanvasElement[toAdd.size()]));
            add(group);
            group.setSelected(true, true);
            if (undoable) {
                // The command receives the new group and the selection list it was given. Callers
                // pass false to group without adding a history entry.
                Group groupCom = new Group(group, selected, this);
                CommandInvoker.getInstance(this).storeCommand(groupCom);
            }
            setModified(true);
            revalidate();
            repaint();
            return group;
        }
        return null;
    }

    /**
     * The command is stored before the groups are taken apart, with the selection as given. Each
     * member is re-added through add, so plain rectangles return to the background band and others
     * go to the end, and is selected; the group itself is removed. Selected elements that are not
     * groups stay as they are.
     */
    public void ungroupSelected(LinkedList selected, boolean undoable) {
        if (undoable) {
            Ungroup ungroupCom = new Ungroup(selected, this);
            CommandInvoker.getInstance(this).storeCommand(ungroupCom);
        }
        Iterator iterator = selected.iterator();
        while (iterator.hasNext()) {
            CanvasElement canvasElement = (CanvasElement) iterator.next();
            if (canvasElement instanceof GroupObject) {
                GroupObject group = (GroupObject) canvasElement;
                CanvasElement[] elements = group.getElements();
                for (int i = 0; i < elements.length; i++) {
                    CanvasElement element = elements[i];
                    add(element);
                    element.setSelected(true, true);
                }
                objects.remove(group);
            }
        }
        setModified(true);
        revalidate();
        repaint();
    }

    /**
     * Builds a new list on each call, in paint order. Changing the list does not touch the page,
     * but the elements in it are the page's own.
     */
    public LinkedList getSelectedElements() {
        LinkedList result = new LinkedList();
        Iterator it;

        it = objects.listIterator();
        while (it.hasNext()) {
            CanvasElement element = (CanvasElement) it.next();
            if ((element != null) && (element.getSelected() == true)) {
                result.add(element);
            }
        }

        return result;
    }

    /**
     * All Linker elements in paint order, selected or not.
     */
    public LinkedList getObjectLinks() {
        LinkedList result = new LinkedList();
        Iterator it;

        it = objects.listIterator();
        while (it.hasNext()) {
            CanvasElement element = (CanvasElement) it.next();
            if ((element != null) && (element instanceof Linker)) {
                result.add(element);
            }
        }

        return result;
    }

    /**
     * Removes every entry equal to element with no clean-up: no onDestroy, no connector removal,
     * no modified flag. A null element removes nothing.
     */
    public void removeElement(Object element) {
        Iterator it;

        it = objects.listIterator();
        while (it.hasNext()) {
            CanvasElement next = (CanvasElement) it.next();
            if ((next != null) && (element != null) && (next.equals(element))) {
                it.remove();
            }
        }
    }

    /**
     * recreate the grid
     */
    private void recreateGrid() {
        // height / gridHeight is integer division before Math.ceil: a 600 x 800 page with a 50
        // grid gives 13 rows and 17 columns, points up to (800, 600), and a height of 620 still
        // gives 13 rows ending at y = 600. A grid size of 0 throws ArithmeticException here.
        gridPoints = new Point[(int) Math.ceil(height / gridHeight) + 1][(int) Math.ceil(width / gridWidth) + 1];
        Point[] gridPoint;
        for (int i = 0; i < gridPoints.length; i++) {
            gridPoint = gridPoints[i];
            int y = i * gridHeight;
            for (int j = 0; j < gridPoint.length; j++) {
                gridPoint[j] = new Point(j * gridWidth, y);
            }
        }

        // Revalidates and repaints because setWidth and setHeight also come through here and
        // change the preferred size.
        revalidate();
        repaint();
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Does not repaint; the new color shows at the next paint.
     */
    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean getFillHeight() {
        return fillHeight;
    }

    public void setFillHeight(boolean fillHeight) {
        this.fillHeight = fillHeight;
    }

    public boolean getFillWidth() {
        return fillWidth;
    }

    public void setFillWidth(boolean fillWidth) {
        this.fillWidth = fillWidth;
    }

    public boolean getFullSizeImage() {
        return fullSizeImage;
    }

    /**
     * Drops the scaled copy because the image bounds depend on this flag.
     */
    public void setFullSizeImage(boolean fullSizeImage) {
        this.fullSizeImage = fullSizeImage;
        scaledImage = null;
        invalidate();
        repaint();
    }

    public int getGridHeight() {
        return gridHeight;
    }

    public int getGridWidth() {
        return gridWidth;
    }

    /**
     * Returns the page height, unscaled, not the component's laid-out height. fillBackground and
     * drawGridLines draw in page coordinates after paint scales the Graphics, so they need this
     * value.
     */
    @Override
    public int getHeight() {
        return height;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public int getImageHorizontalAlignment() {
        return imageHorizontalAlignment;
    }

    public void setImageHorizontalAlignment(int imageHorizontalAlignment) {
        this.imageHorizontalAlignment = imageHorizontalAlignment;
    }

    public int getImageVerticalAlignment() {
        return imageVerticalAlignment;
    }

    public void setImageVerticalAlignment(int imageVerticalAlignment) {
        this.imageVerticalAlignment = imageVerticalAlignment;
    }

    public boolean getKeepRatio() {
        return keepRatio;
    }

    public void setKeepRatio(boolean keepRatio) {
        this.keepRatio = keepRatio;
    }

    public Color getLineColor() {
        return lineColor;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    /**
     * Returns the live list; changing it changes the page directly, bypassing add and remove.
     */
    public LinkedList getObjects() {
        return objects;
    }

    public CanvasElement getLastSelectedElement() {
        return lastSelectedElement;
    }

    protected void setLastSelectedElement(CanvasElement element) {
        lastSelectedElement = element;
    }

    /**
     * The list is built on first use and cached; it is rebuilt only when null or empty. Each
     * accessor string names a get/set pair of this class, such as SnapToGrid for getSnapToGrid and
     * setSnapToGrid, so renaming an accessor means changing the string. A TP canvas adds the
     * button, snap, background-layer, fill and image entries; every canvas gets the page size and
     * grid entries.
     */
    public ArrayList getProperties() {
        if ((properties == null) || (properties.size() == 0)) {
            properties = new ArrayList();

            // if tp canvas, add some additional properties
            if (isTpCanvas()) {
                properties.add(new CanvasElementReflectionProperty("o1", boolean.class, "Show Button ID", "Show Button ID", "ShowButtonType", true, false, new Object[]{this}, this, PropertyGroups.GENERAL));
                properties.add(new CanvasElementReflectionProperty("o2", boolean.class, "Snap to Grid", "Snap to Grid", "SnapToGrid", true, false, new Object[]{this}, this, PropertyGroups.GENERAL));
                properties.add(new CanvasElementReflectionProperty("o17", boolean.class, "Edit Background Layer", "Edit Background Layer", "EditBackgroundLayer", true, false, new Object[]{this}, this, PropertyGroups.GENERAL));
            }

            properties.add(new CanvasElementReflectionProperty("o3", int.class, "Width", "Width", "Width", true, false, new Object[]{this}, this, PropertyGroups.POSITION));
            properties.add(new CanvasElementReflectionProperty("o4", int.class, "Height", "Height", "Height", true, false, new Object[]{this}, this, PropertyGroups.POSITION));

            if (isTpCanvas()) {
                properties.add(new CanvasElementReflectionProperty("o5", Color.class, "Fill Color", "Fill Color", "BackgroundColor", true, false, new Object[]{this}, this, PropertyGroups.BACKGROUND));
                properties.add(new ImageProperty("o6", "Image", "Image", true, "ImageFileName", false, new Object[]{this}, this, PropertyGroups.BACKGROUND, 3));
                properties.add(new TagIntegerProperty("o7", "Image Alignment (V)", "Image Alignment (V)", true, new String[]{"Top", "Center", "Bottom"}, "ImageVerticalAlignment", false, new Object[]{this}, this, PropertyGroups.BACKGROUND));
                properties.add(new TagIntegerProperty("o8", "Image Alignment (H)", "Image Alignment (H)", true, new String[]{"Left", "Center", "Right"}, "ImageHorizontalAlignment", false, new Object[]{this}, this, PropertyGroups.BACKGROUND));
            }

            properties.add(new CanvasElementReflectionProperty("o13", int.class, "Width", "Width", "GridWidth", true, false, new Object[]{this}, this, PropertyGroups.GRID));
            properties.add(new CanvasElementReflectionProperty("o14", int.class, "Height", "Height", "GridHeight", true, false, new Object[]{this}, this, PropertyGroups.GRID));
            properties.add(new CanvasElementReflectionProperty("o15", Color.class, "Grid Color", "Grid Color", "LineColor", true, false, new Object[]{this}, this, PropertyGroups.GRID));
            properties.add(new CanvasElementReflectionProperty("o16", boolean.class, "Show Grid", "Show Grid", "ShowGridLines", true, false, new Object[]{this}, this, PropertyGroups.GRID));
        }

        return properties;
    }

    public boolean getShowButtonType() {
        return showButtonType;
    }

    public boolean getEditBackgroundLayer() {
        return editBackgroundLayer;
    }

    /**
     * While true, plain rectangles can be hit, selected and changed. The flag is read at each hit
     * test, so nothing needs refreshing here.
     */
    public void setEditBackgroundLayer(boolean flag) {
        editBackgroundLayer = flag;
    }

    public boolean getShowGridLines() {
        return showGridLines;
    }

    public void setShowGridLines(boolean showGridLines) {
        this.showGridLines = showGridLines;
    }

    public boolean getSnapToGrid() {
        return snapToGrid;
    }

    @Override
    public int getWidth() {
        return width;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isTpCanvas() {
        return tpCanvas;
    }

    // ==========================================================================
    // Interface Scrollable
    // ==========================================================================
    /** the canvas is scrollable in X and Y direction. The port size is as big as the elements
     */
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    /**
     * One tenth of the visible extent per arrow step: a view 600 px high scrolls 60 px. An unknown
     * orientation throws.
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        switch (orientation) {
            case SwingConstants.HORIZONTAL:
                return visibleRect.width / 10;
            case SwingConstants.VERTICAL:
                return visibleRect.height / 10;
            default:
                throw new IllegalArgumentException("Invalid orientation: "                + orientation);
        }
    }

    /**
     * One full visible width or height per block step.
     */
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        switch (orientation) {
            case SwingConstants.HORIZONTAL:
                return visibleRect.width;
            case SwingConstants.VERTICAL:
                return visibleRect.height;
            default:
                throw new IllegalArgumentException("Invalid orientation: "                + orientation);
        }
    }

    /**
     * Stretches to the viewport only when the viewport is wider than the page at the current zoom,
     * so a small page fills the view and a large one scrolls.
     */
    public boolean getScrollableTracksViewportWidth() {
        if (getParent() instanceof JViewport) {
            return (((JViewport) getParent()).getWidth() > getPreferredSize().width);
        }

        return false;
    }

    public boolean getScrollableTracksViewportHeight() {
        if (getParent() instanceof JViewport) {
            return (((JViewport) getParent()).getHeight() > getPreferredSize().height);
        }

        return false;
    }

    /**
     * Requires a non-empty clipboard and a TP canvas. It does not check isWritable; the paste key
     * handler and the menu setup do that.
     */
    public boolean canPaste() {
        return (((COPY_SELECTION != null) && (COPY_SELECTION.size() != 0)) && tpCanvas);
    }

    /**
     * Copies first, then removes without the dialog. The removed elements stay referenced by the
     * clipboard, so they can still be pasted.
     */
    public void cutSelectedElements() {
        copySelectedElements();// get clipboard and remove elements
        removeAllSelectedElements(false);
    }

    /**
     * Walks in paint order, bottom first, and returns the first Changeable with a touched change
     * point; a LogicElement also counts when one of its hand points is touched. Plain rectangles
     * are skipped unless the background layer is being edited. Returns null when nothing is
     * touched.
     */
    public Changeable getChangeableAt(int x, int y) {
        ListIterator i = objects.listIterator();
        CanvasElement element;
        // check if we did hit a change point
        while (i.hasNext()) {
            element = (CanvasElement) i.next();
            if (element != null && element.getClass().isAssignableFrom(BasicRectangleCanvasObject.class) && !getEditBackgroundLayer()) {
                continue;
            }
            if (element != null) {
                if (element instanceof Changeable) {
                    Changeable obj = (Changeable) element;

                    // check special case - Logic-Element
                    if (obj instanceof LogicElement) {
                        LogicElement logic = (LogicElement) obj;
                        ControlPoint cp = logic.getHandpointTouched(x, y);
                        if (cp != null) {
                            return obj;
                        }
                    }

                    // normal case
                    if (obj.whatChangepointTouched(x, y) != null) {
                        return obj;
                    }
                }
            }
        }

        return null;
    }

    /** get all linkables which have at least one corner within the rectangle
     */
    public Object[] getContainedLinkables(Rectangle r) {
        ListIterator i = objects.listIterator();
        CanvasElement element;
        Vector containeds = new Vector();
        while (i.hasNext()) {
            element = (CanvasElement) i.next();
            if (element instanceof Linkable) {
                Linkable l = (Linkable) element;
                // One corner inside r is enough here, whereas getContainedMovable needs all four.
                // Rectangle.contains excludes the right and bottom edges, so a corner lying
                // exactly on either of them does not count.
                if (r.contains(l.getX(), l.getY()) == true
                        || r.contains(l.getX() + l.getWidth(), l.getY()) == true
                        || r.contains(l.getX(), l.getY() + l.getHeight()) == true
                        || r.contains(l.getX() + l.getWidth(), l.getY() + l.getHeight()) == true) {
                    containeds.add(l);
                }
            }
        }

        return containeds.toArray();
    }

    /**
     * Returns the Moveable elements with all four corners inside r, in paint order; plain
     * rectangles count only while the background layer is being edited. Because contains excludes
     * r's right and bottom edges, an element flush with those edges is not included.
     */
    public Object[] getContainedMovable(Rectangle r) {
        ListIterator i = objects.listIterator();
        CanvasElement element;
        Vector containeds = new Vector();
        while (i.hasNext()) {
            element = (CanvasElement) i.next();

            if (element != null && element.getClass().isAssignableFrom(BasicRectangleCanvasObject.class) && !getEditBackgroundLayer()) {
                continue;
            }

            if (element instanceof Moveable && isMovableContained(r, (Moveable) element)) {
                    containeds.add(element);
            }
        }
        return containeds.toArray();
    }

    /**
     * A null rectangle or element counts as not contained.
     */
    private boolean isMovableContained(Rectangle r, Moveable element) {

        if (r != null && element != null) {
            return (r.contains(element.getX(), element.getY()) == true
                    && r.contains(element.getX() + element.getWidth(), element.getY()) == true
                    && r.contains(element.getX(), element.getY() + element.getHeight()) == true
                    && r.contains(element.getX() + element.getWidth(), element.getY() + element.getHeight()) == true);
        }
        return false;
    }

    /**
     * Returns the first Linkable in paint order, bottom first, whose hand point is at (x, y), or
     * null.
     */
    public Linkable getLinkableAt(int x, int y) {
        ListIterator i = objects.listIterator();
        CanvasElement element;
        // check if we did hit a handpoint
        while (i.hasNext()) {
            element = (CanvasElement) i.next();
            if (element instanceof Linkable) {
                Linkable obj = (Linkable) element;
                if (obj.isHandpointTouched(x, y) == true) {
                    return obj;
                }
            }
        }

        return null;
    }

    /**
     * this method is used for scrollable items in scrollpane
     */
    @Override
    public Dimension getPreferredSize() {
        // Page size times the zoom, rounded: 800 x 600 at 1.5 becomes 1200 x 900.
        return new Dimension((int) Math.round(width * scaleFactor), (int) Math.round(height * scaleFactor));
    }

    /**
     * Two folders up from the page file plus a slash: /a/p1/pages/main.xml gives /a/p1/. Needs
     * fileName to be set.
     */
    public String getProjectDir() {
        return (new File(getFileName())).getParentFile().getParentFile().getPath() + "/";
    }

    /**
     * Page folder and file name only: /a/p1/pages/main.xml gives pages/main.xml, joined with a
     * forward slash.
     */
    public String getRelativeFileName() {
        StringBuilder sb = new StringBuilder();
        File f = new File(getFileName());
        sb.append(f.getParentFile().getName());
        sb.append("/");
        sb.append(f.getName());
        return sb.toString();
    }

    /**
     * Get a XStream serializable
     */
    public XStreamCanvasSeriliazable getSerializable() {
        // Passes the same fields in the same order as saveCanvas writes them, so the result can be
        // handed to setSerializable.
        return new XStreamCanvasSeriliazable(objects, backgroundColor, lineColor, gridWidth, gridHeight, snapToGrid, showGridLines, editBackgroundLayer, width, height, fullSizeImage, keepRatio, fillWidth, fillHeight, imageFileName, imageHorizontalAlignment, imageVerticalAlignment, showButtonType);
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        // Swing passes component coordinates; they are converted to page coordinates before the
        // hit test.
        e = toPage(e);
        // get element at this point
        CanvasElement element = findElementAt(e.getX(), e.getY());
        if (element != null) {
            if (element.getToolTipText() == null) {
                return null;
            }
            // Wrapping in html makes Swing render markup in the element's text; an element without
            // text shows no tip.
            return "<html><body>" + element.getToolTipText() + "</body></html>";
        }
        return null;
    }

    public CanvasElement findElementAt(int x, int y) {
        // get element at this point
        // when elements overlap, the elements which has been added at last is taken
        ListIterator i = objects.listIterator(objects.size()); // last to first !!!
        CanvasElement element;
        CanvasElement elementFound = null;
        int touchDistance, smallestDistance = -1;
        while (i.hasPrevious()) {
            element = (CanvasElement) i.previous();
            // Plain rectangles are skipped unless the background layer is edited, so a point on
            // one only finds an element that is not a plain rectangle.
            if (element != null && element.getClass().isAssignableFrom(BasicRectangleCanvasObject.class) && !getEditBackgroundLayer()) {
                continue;
            }
            if (element != null) {
                if (element instanceof Touchable) {
                    Touchable obj = (Touchable) element;
                    // A negative distance means not touched. The first hit from the top is
                    // returned at once; distances are not compared between elements.
                    touchDistance = obj.isTouched(x, y);
                    if (touchDistance >= 0) {
                        // take the first occurence (last added) to avoid problems with overlapping elements
                        return (CanvasElement) obj;
                    } // if
                } // if
            } // if
        } // while

        return elementFound;
    }

    /**
     * Each Changeable is also invalidated, so its cached image is rendered again; this method does
     * not repaint.
     */
    public void hideChangepoints() { // forward order
        ListIterator i = objects.listIterator();
        CanvasElement element;
        while (i.hasNext()) {
            element = (CanvasElement) i.next();
            if (element instanceof Changeable) {
                Changeable obj = (Changeable) element;
                obj.showChangepoints(false);
                ((CanvasElement) obj).invalidate();
            }
        }
    }

    public void hideHandpoints() { // forward order
        ListIterator i = objects.listIterator();
        CanvasElement element;
        while (i.hasNext()) {
            element = (CanvasElement) i.next();
            if (element instanceof Linkable) {
                Linkable obj = (Linkable) element;
                obj.showHandpoint(false);
                ((CanvasElement) obj).invalidate();
            }
        }

    }

    /**
     * Only clears the flag; the line disappears at the next repaint, which this method does not
     * trigger.
     */
    public void hideVolatileLine() {
        volatileLineVisible = false;
    }

    public void hideVolatileRoundRect() {
        volatileRoundRectVisible = false;
    }

    /**
     * fileName is stored before the elements are restored, because setSerializable passes it to
     * each rectangle as its image base and setImageFileName loads the background relative to it.
     * Loaded elements are appended to whatever the canvas already holds.
     */
    public void loadCanvas(String fileName, UIFactoryIface factory) throws FileNotFoundException, IOException, ClassNotFoundException {
        log.debug("Loading Canvas " + fileName);
        this.fileName = fileName;
        XStreamCanvasSeriliazable ser = getSeriliazableFromXML(fileName);
        setSerializable(ser, factory);
    }

    public ExtResources collectExtResources(ExtResources res) {
        Iterator iter;

        String relativeFileName = getRelativeFileName();

        // The canvas file and its background image are registered as resources; PAGE and IMAGE are
        // the resource kinds ExtResources expects. Each element then adds its own resources to the
        // same collection.
        res.addResource(relativeFileName, ExtResources.PAGE);
        res.addResource(imageFileName, ExtResources.IMAGE);


        iter = objects.iterator();
        while (iter.hasNext()) {
            // Each element may return a different collection, so the returned value replaces res
            // every time.
            res = ((CanvasElement) iter.next()).collectExtResources(res);
        }


        return res;
    }

    /**
     * Both getSeriliazableFromXML overloads build their XStream here. saveCanvas creates its own
     * instance without permissions, which only govern reading.
     */
    public static XStream createCanvasXStream() {
        // Deserialization whitelist. NoTypePermission.NONE first rejects every type, then only
        // null, primitives, arrays, collections, maps, strings and classes under com.welrator
        // and java.awt may be created. A canvas file naming any other class fails to load. The
        // font converter must be registered here and in saveCanvas so both sides use the same
        // format.
        XStream xstream = new XStream(new Xpp3Driver());
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.addPermission(ArrayTypePermission.ARRAYS);
        xstream.allowTypeHierarchy(Collection.class);
        xstream.allowTypeHierarchy(Map.class);
        xstream.allowTypeHierarchy(Map.Entry.class);
        xstream.allowTypes(new Class[]{String.class});
        xstream.allowTypesByWildcard(new String[]{"com.welrator.**", "java.awt.**"});
        xstream.registerConverter(new XStreamFontConverter());
        return xstream;
    }

    /**
     * Reads the file as UTF-8, as saveCanvas writes it. A class outside the whitelist makes
     * fromXML throw an XStream exception, and a document whose root is another type fails at the
     * cast.
     */
    public static XStreamCanvasSeriliazable getSeriliazableFromXML(String filename) throws FileNotFoundException, IOException {
        XStream xstream = createCanvasXStream();

        InputStream in = new FileInputStream(filename);
        InputStreamReader fileReader = new InputStreamReader(in, "UTF-8");

        XStreamCanvasSeriliazable serializable = (XStreamCanvasSeriliazable) xstream.fromXML(fileReader);
        fileReader.close();
        return serializable;
    }

    /**
     * Same as the file overload, with the XML read from a URL stream.
     */
    public static XStreamCanvasSeriliazable getSeriliazableFromXML(URL url) throws FileNotFoundException, IOException {
        XStream xstream = createCanvasXStream();

        InputStreamReader fileReader = new InputStreamReader(url.openStream(), "UTF-8");

        XStreamCanvasSeriliazable serializable = (XStreamCanvasSeriliazable) xstream.fromXML(fileReader);
        fileReader.close();
        return serializable;

    }

    /**
     * Copies all page settings first, then prepares each element for this canvas and appends it to
     * objects directly rather than through add. The band order stored in the file is kept, no
     * palette registration happens, the modified flag is untouched and nothing already in the list
     * is removed. recreateGrid runs last because width, height and grid size may all have changed.
     */
    public void setSerializable(XStreamCanvasSeriliazable serializable, UIFactoryIface factory) {
        // The old background is dropped first; setImageFileName below loads the new one relative
        // to fileName.
        image = null;
        backgroundColor = serializable.getBackgroundColor();
        lineColor = serializable.getLineColor();
        gridWidth = serializable.getGridWidth();
        gridHeight = serializable.getGridHeight();
        snapToGrid = serializable.isSnapToGrid();
        editBackgroundLayer = serializable.isEditBackgroudLayer();
        showGridLines = serializable.isShowGridLines();
        width = serializable.getWidth();
        height = serializable.getHeight();
        fullSizeImage = serializable.isFullSizeImage();
        keepRatio = serializable.isKeepRation();
        fillWidth = serializable.isFillWidth();
        fillHeight = serializable.isFillHeight();
        imageHorizontalAlignment = serializable.getImageHorizontalAlignment();
        imageVerticalAlignment = serializable.getImageVerticalAlignment();
        showButtonType = serializable.isShowButtonType();

        setImageFileName(serializable.getImageFileName());


        CanvasElement next;
        Iterator it = serializable.getCanvasElements().iterator();

        while (it.hasNext()) {
            next = (CanvasElement) it.next();

            next.setMainProjectObject(isWritable);

            next.setCanvas(this);

            // Rectangles get their transient state rebuilt after XML loading: fields, control
            // points, factory and image base are set, the dynamic text is cleared, HndState
            // elements are reset to state 0 and the element starts unselected with the page's
            // button-type setting.
            if (next instanceof BasicRectangleCanvasObject) {
                ((BasicRectangleCanvasObject) next).initTransientFields();
                ((BasicRectangleCanvasObject) next).setStandalone(false);
                ((BasicRectangleCanvasObject) next).setDynamicText(null);
                ((BasicRectangleCanvasObject) next).setFactory(factory);
                ((BasicRectangleCanvasObject) next).initControlPoints(false);
                // since the imagefileName is relative, set the parent id to know where to search for its image
                ((BasicRectangleCanvasObject) next).setImageParentID(fileName);
                // An RMI failure is only logged; loading goes on with the next step.
                if (next instanceof HndState) {
                    try {
                        ((HndState) next).setState(0);
                    } catch (RemoteException ex) {
                        log.error("Rmi Error: " + ex.getMessage(), ex);
                    }
                }
                next.setSelected(false, false);

                ((BasicRectangleCanvasObject) next).setShowType(showButtonType);
            }
            // if the element is a page FLip button, set it to be enabled.
            if (next instanceof PageFlipButton) {
                ((PageFlipButton) next).setEnabled(true);
            }
            // Groups recompute their bounds and control points, show their border and prepare
            // their members with the same factory, page file and button-type setting as top-level
            // rectangles.
            if (next instanceof GroupObject) {
                ((GroupObject) next).initElementDimensions();
                ((GroupObject) next).initControlPoints(false);
                next.setSelected(false, false);
                ((GroupObject) next).setBorderVisible(true);
                ((GroupObject) next).initGroupElements(factory, fileName, showButtonType, false);
            }
            // Bars are given their own bounds back, so setBounds runs again on the loaded values.
            if (next instanceof BarVerticalCanvasObject) {
                ((BarVerticalCanvasObject) next).setBounds(((BarVerticalCanvasObject) next).getBounds());
            }
            if (next instanceof BarHorizontalCanvasObject) {
                ((BarHorizontalCanvasObject) next).setBounds(((BarHorizontalCanvasObject) next).getBounds());
            }

            // handpoints must be updated in order to have changes after loading !
            if (next instanceof LogicElement) {
                ((LogicElement) next).updateHandPoints();
            }
            // Every loaded element starts invalid, so it is rendered fresh on the first paint.
            next.invalidate();
            objects.add(next);
        }
        recreateGrid();
        revalidate();
        repaint();
    }

    /**
     * Null or empty removes the background image; otherwise NetbeansUtil loads it relative to the
     * current fileName. The scaled copy is dropped either way so the next paint rescales. It does
     * not repaint.
     */
    public void setImageFileName(String imageFileName) {
        log.info("setImageFileName " + imageFileName);
        this.imageFileName = imageFileName;
        scaledImage = null;

        if (imageFileName == null || imageFileName.length() == 0) {
            image = null;
        } else {
            image = NetbeansUtil.loadImage(imageFileName, getFileName());
        }

        invalidate();
    }

    /**
     * All or nothing: if any selected Moveable refuses the offset through canMove, nothing moves.
     * Otherwise each Moveable moves, the view scrolls toward the leftmost moved element and one
     * undo command with the reverse offset is stored. Selected elements that are not Moveable are
     * left out of both the move and the command.
     */
    public void moveSelectedElements(int dx, int dy) {
        LinkedList selElements = getSelectedElements();
        if (selElements.isEmpty() == false) {
            boolean canMove = true;

            // check if we can move all of them
            for (int i = 0; i < selElements.size(); i++) {
                CanvasElement canvasElement = (CanvasElement) selElements.get(i);

                if (canvasElement instanceof Moveable) {
                    Moveable moveable = (Moveable) canvasElement;
                    if (!moveable.canMove(dx, dy)) {
                        canMove = false;
                        break;
                    }
                }
            }

            if (canMove) {
                // move all elements
                int leftMostY = Integer.MAX_VALUE;
                int leftMostX = Integer.MAX_VALUE;

                // Tracks the element with the smallest x after the move, ties keeping the earlier
                // one, together with its y: elements ending at (40, 90) and (30, 200) give (30,
                // 200).
                for (int i = 0; i < selElements.size(); i++) {
                    CanvasElement canvasElement;
                    Moveable moveable;
                    canvasElement = (CanvasElement) selElements.get(i);
                    if (canvasElement instanceof Moveable) {
                        moveable = (Moveable) canvasElement;
                        moveable.move(dx, dy);
                        if (moveable.getX() < leftMostX) {
                            leftMostY = moveable.getY();
                            leftMostX = moveable.getX();
                        }
                        canvasElement.invalidate();
                    }

                }
                // A 10 x 10 rectangle at that element, shifted by the current view position, is
                // handed to the viewport to scroll to.
                if (getParent() instanceof JViewport) {
                    JViewport viewport = (JViewport) getParent();
                    viewport.scrollRectToVisible(new Rectangle(leftMostX - (int) viewport.getViewRect().getX(),                            leftMostY - (int) viewport.getViewRect().getY(),                            10,                            10));
                }
                // The command holds the reverse offset; CommandInvoker uses it to step back. Only
                // the Moveable entries, the ones moved above, go into it.
                selElements.removeIf(element -> !(element instanceof Moveable));
                MoveRelative spc = new MoveRelative(this, (Moveable[]) selElements.toArray(new Moveable[selElements.size()]), -dx, -dy);
                CommandInvoker.getInstance(this).setCurrentCommand(spc);
                CommandInvoker.getInstance(this).storeCommand(spc);
            }
        }
    }

    /**
     * Scaling first puts everything drawn below in page coordinates. Layers from bottom to top:
     * fill, background image, grid, elements, then the dashed preview line and rounded rectangle.
     */
    @Override
    public void paint(Graphics g) {
        ((Graphics2D) g).setRenderingHints(G2DUtil.getQualityRenderingHints());
        ((Graphics2D) g).scale(scaleFactor, scaleFactor);

        fillBackground(g);

        paintBackgroundImage(g);

        drawGridLines(g, showGridLines);

        paintObjects(g);

        if (volatileLineVisible) {
            // A 1 px stroke with a 2-on, 2-off dash pattern.
            Stroke s = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, new float[]{2.0f}, 0.0f);

            g.setColor(Color.gray);
            ((Graphics2D) g).setStroke(s);
            g.drawLine(vlx1, vly1, vlx2, vly2);
        }
        if (volatileRoundRectVisible) {
            Stroke s = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, new float[]{2.0f}, 0.0f);
            g.setColor(Color.gray);
            ((Graphics2D) g).setStroke(s);
            // min and abs normalize the corners, so a drag in any direction works: corners (100,
            // 80) and (40, 20) give a box at (40, 20) of 60 x 60.
            g.drawRoundRect(java.lang.Math.min(vrrx1, vrrx2), java.lang.Math.min(vrry1, vrry2), java.lang.Math.abs(vrrx1 - vrrx2), java.lang.Math.abs(vrry1 - vrry2), vrras, vrras);
        }
    }

    /**
     * Fills the whole page in page coordinates, since getWidth and getHeight return the page size.
     */
    public void fillBackground(Graphics g) {
        g.setColor(backgroundColor);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    /**
     * The target bounds come from G2DUtil for the page size and alignment. An image already at its
     * target size is drawn directly; otherwise one scaled copy is made and cached in scaledImage,
     * and later paints reuse it until setImageFileName or setFullSizeImage drops it.
     */
    private void paintBackgroundImage(Graphics g) {
        if (image != null) {
            final Rectangle r = G2DUtil.getImageBounds(image.getWidth(null), image.getHeight(null), imageVerticalAlignment, imageHorizontalAlignment, fullSizeImage, false, false, false, 0, 0, width, height);
            if (scaledImage == null) {
                if ((r.width == image.getWidth(this)) && (r.height == image.getHeight(this))) {
                    g.drawImage(image, r.x, r.y, this);
                } else {
                    scaledImage = G2DUtil.getScaled(true, image, r.width, r.height);
                    g.drawImage(scaledImage, r.x, r.y, this);
                }
            } else {
                g.drawImage(scaledImage, r.x, r.y, this);
            }
        }
    }

    /**
     * The page border is always drawn, one pixel in so it fits: on an 800 x 600 page it spans 0 to
     * 799 and 0 to 599. Grid lines start at 0 and stop before the page edge, so a 50 px grid on a
     * 600 px height gives 12 horizontal lines at 0 to 550. A grid size of 0 or less draws no lines
     * at all.
     */
    public void drawGridLines(Graphics g, boolean drawLines) {
        g.setColor(lineColor);
        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        if (drawLines) {
            g.setColor(lineColor);
            for (int idx = 0; gridHeight > 0 && idx < getHeight(); idx += gridHeight) {
                g.drawLine(0, idx, getWidth(), idx);
            }

            for (int idx = 0; gridWidth > 0 && idx < getWidth(); idx += gridWidth) {
                g.drawLine(idx, 0, idx, getHeight());
            }
        }
    }

    /** paint the Objects. Paint order is the opposite of findElementAt
     */
    public void paintObjects(Graphics g) {
        CanvasElement element;
        ListIterator i;

        // First pass: every non-linker element in list order, so later elements cover earlier
        // ones.
        i = objects.listIterator();
        while (i.hasNext()) {
            element = (CanvasElement) i.next();
            if (element instanceof Linker == false) {
                paintElement(element, g);
            }
        }

        // now paint the linkers (linkers are ALWAYS the on top, to view the lines) !!!!
        i = objects.listIterator();
        while (i.hasNext()) {
            element = (CanvasElement) i.next();
            if (element instanceof Linker && element.getSelected() == false) {
                paintLinkerElement(element, g);
            }
        }
        // Selected linkers are drawn after unselected ones, so a selected connection stays visible
        // where lines cross.
        i = objects.listIterator();
        while (i.hasNext()) {
            element = (CanvasElement) i.next();
            if (element instanceof Linker && element.getSelected() == true) {
                paintLinkerElement(element, g);
            }
        }
        // paint the changpoints
        i = objects.listIterator();
        // Change points go on top of everything. The Graphics is moved to each element's origin
        // and moved back afterwards, so the next element starts again from page coordinates.
        while (i.hasNext()) {
            element = (CanvasElement) i.next();
            g.translate(element.getX(), element.getY());
            element.drawChangePoints(g);
            g.translate(-element.getX(), -element.getY());
        }
    }

    /**
     * This method paints the CanvasElement.
     * @param element CanvasElement to be paint.
     * @param g Graphics object where the element will be painted.
     */
    public void paintElement(CanvasElement element, Graphics g) {
        // While an element is valid and has a cached image, that image is drawn at its paint
        // region. Otherwise getImage renders and draws it, and the result is cached and the
        // element marked valid. Anything that changes an element's look has to call invalidate, or
        // the old image keeps being drawn.
        if (element.isValid() && element.retrieveUserObject() != null) { // just render the stored image
            final Rectangle region = element.getPaintRegion();
            g.drawImage(element.retrieveUserObject(), (int) region.getX(), (int) region.getY(), this);
        } else { // must create a buffered image, store it in user data and render it too
            BufferedImage image = getImage(element, g.create());

            if (image != null) {
                element.putUserObject(image);
                element.validate();
            }
        }
    }

    /**
     * This method returns BufferedImage representing the CanvasElement
     * and draws it into newG at the element's paint region.
     * @param element The CanvasElement which has to be represented as BufferedImage.
     * @param newG The Graphics object the image is drawn into
     * @return BufferedImage object holding representation of a CanvasElement.
     */
    public BufferedImage getImage(CanvasElement element, Graphics newG) {
        // Renders the element into an ARGB image the size of its paint region, so uncovered pixels
        // stay transparent, then draws it into newG at the region's position. The element paints
        // relative to the image's top-left corner. The region needs positive width and height, as
        // BufferedImage rejects zero sizes.
        final Rectangle region = element.getPaintRegion();

        BufferedImage image = new BufferedImage((int) (region.getWidth()),
                (int) (region.getHeight()), BufferedImage.TYPE_INT_ARGB);
        Graphics imageG = image.getGraphics();

        element.paint(imageG);
        imageG.dispose();

        newG.drawImage(image, (int) region.getX(), (int) region.getY(), null);

        return image;
    }

    /**
     * Linkers are not cached: each one is painted straight into a Graphics clipped and translated
     * to its paint region, on every paint.
     */
    public void paintLinkerElement(CanvasElement element, Graphics g2) {
        Graphics2D newG;
        final Rectangle region = element.getPaintRegion();

        newG = (Graphics2D) g2.create((int) region.getX(),                (int) region.getY(),                (int) region.getWidth(), (int) region.getHeight());
        element.paint(newG);
    }

    /**
     * Acts only when an invoker exists and has something to redo; the page is then marked modified
     * and repainted.
     */
    public void redo() {
        CommandInvoker invoker = CommandInvoker.getInstance(this);
        if (invoker != null) {
            if (invoker.canRedo()) {
                CommandInvoker.getInstance(this).redoNextCommand();
                setModified(true);
                repaint();
            }
        }
    }

    /**
     * Destroys and drops every element. Unlike remove, it leaves the palette registrations, the
     * undo history and the modified flag untouched.
     */
    public void removeGraphObjects() {
        Iterator iterator = objects.iterator();
        while (iterator.hasNext()) {
            CanvasElement canvasElement = (CanvasElement) iterator.next();
            canvasElement.onDestroy();
        }
        objects.clear();
        repaint();
    }

    /**
     * Linkers are collected first and removed afterwards, since removing from objects while its
     * ListIterator walks it would throw ConcurrentModificationException. The element itself is
     * removed last, also when it is not Linkable; onDestroy is not called for any of them.
     */
    public void removeLinkedObjects(CanvasElement element) {
        ListIterator linkers, rem;
        CanvasElement linker;
        Vector objToRemove = new Vector(10);

        if (element instanceof Linkable) { // Linkable

            linkers = objects.listIterator();
            while (linkers.hasNext()) {
                linker = (CanvasElement) linkers.next();
                if (linker instanceof Linker) { // Linker
                    Linker l = (Linker) linker;

                    if (l.getLinkedObjects().contains(element)) {
                        objToRemove.add(l);
                    }
                }
            }
        }

        rem = objToRemove.listIterator();
        while (rem.hasNext()) {
            objects.remove(rem.next());
        }

        objects.remove(element);
    }

    /**
     * Takes the given list itself as the page's list, without copying, and points each element
     * back at this canvas.
     */
    public void replaceGraphObjects(LinkedList objects) {
        this.objects = objects;

        ListIterator i = objects.listIterator();
        while (i.hasNext()) {
            ((CanvasElement) i.next()).setCanvas(this);
        }

        repaint();
    }

    /** save canvas/contents to disk */
    public void saveCanvas(String filename) throws FileNotFoundException, IOException {
        log.debug("Storing Canvas " + filename);

        // Written as UTF-8 to match the readers. fileName changes only after a successful write,
        // so saving to a new path makes later image lookups and resource paths use that path.
        OutputStream out = new FileOutputStream(filename);
        OutputStreamWriter fileWriter = new OutputStreamWriter(out, "UTF-8");
        // Type permissions only affect reading, so this instance only needs the font converter.
        XStream xstream = new XStream(new Xpp3Driver());
        xstream.registerConverter(new XStreamFontConverter());
        xstream.toXML(new XStreamCanvasSeriliazable(objects, backgroundColor, lineColor, gridWidth, gridHeight, snapToGrid, showGridLines, editBackgroundLayer, width, height, fullSizeImage, keepRatio, fillWidth, fillHeight, imageFileName, imageHorizontalAlignment, imageVerticalAlignment, showButtonType), fileWriter);
        fileWriter.close();
        fileName = filename;
    }

    /**
     * Grid setters rebuild gridPoints at once, so snapping uses the new size immediately.
     */
    public void setGridHeight(int gridHeight) {
        this.gridHeight = gridHeight;
        recreateGrid();
    }

    public void setGridWidth(int gridWidth) {
        this.gridWidth = gridWidth;
        recreateGrid();
    }

    /**
     * Rebuilds the grid for the new page area; no element is moved or clipped here.
     */
    public void setHeight(int height) {
        this.height = height;
        recreateGrid();
    }

    /**
     * @param show true or false
     */
    public void setShowButtonType(boolean show) {
        CanvasElement canvasElement;
        showButtonType = show;

        // Applies the flag to each rectangle on the page and invalidates it, so the cached image
        // shows the change.
        LinkedList objects = getObjects();
        for (int i = 0; i < objects.size(); i++) {
            canvasElement = (CanvasElement) objects.get(i);
            if (canvasElement instanceof BasicRectangleCanvasObject) {
                BasicRectangleCanvasObject rect = (BasicRectangleCanvasObject) canvasElement;
                rect.setShowType(showButtonType);
                rect.invalidate();
            }
        }

        revalidate();
        repaint();
    }

    public void setSnapToGrid(boolean snapToGrid) {
        this.snapToGrid = snapToGrid;
        recreateGrid();
    }

    public void setWidth(int width) {
        this.width = width;
        recreateGrid();
    }

    public TPProject getTPProject() {
        return tpProject;
    }

    public void setTPProject(TPProject project) {
        tpProject = project;
    }

    /** show changepoints for all changeable objects
     */
    public void showChangepoints() { // forward order
        ListIterator i = objects.listIterator();
        CanvasElement element;
        while (i.hasNext()) {
            element = (CanvasElement) i.next();
            if (element instanceof Changeable) {
                Changeable obj = (Changeable) element;
                obj.showChangepoints(true);
                ((CanvasElement) obj).invalidate();
            }
        }
    }

    /**
     * Sets the same flag as setShowGridLines; neither one repaints.
     */
    public void showGridLines(boolean b) {
        showGridLines = b;
    }

    /** show handpoints for all linkable objects
     */
    public void showHandpoints() { // forward order
        ListIterator i = objects.listIterator();
        CanvasElement element;
        while (i.hasNext()) {
            element = (CanvasElement) i.next();
            if (element instanceof Linkable) {
                Linkable obj = (Linkable) element;
                obj.showHandpoint(true);
                ((CanvasElement) obj).invalidate();
            }
        }
    }

    /**
     * Stores the line in page coordinates and repaints; calling it again simply moves the line.
     */
    public void showVolatileLine(int x1, int y1, int x2, int y2) {
        vlx1 = x1;
        vly1 = y1;
        vlx2 = x2;
        vly2 = y2;
        volatileLineVisible = true;
        repaint();
    }

    public void showVolatileRoundRect(int x1, int y1, int x2, int y2, int as) {
        vrrx1 = x1;
        vrry1 = y1;
        vrrx2 = x2;
        vrry2 = y2;
        vrras = as;
        volatileRoundRectVisible = true;
        repaint();
    }

    /**
     * Moves each Moveable so that its corner closest to a grid point lands on that point, keeping
     * its size. Distance is the larger of the x and y gaps, and ties go to upper left, then upper
     * right, lower right, lower left. Example with a 50 grid: a 30 x 30 element at (70, 40) has
     * its upper right corner (100, 40) at distance 10 from (100, 50), the smallest, so it moves to
     * (70, 50).
     */
    public void snapToGrid() {
        Iterator it = objects.listIterator();
        while (it.hasNext()) {
            CanvasElement element = (CanvasElement) it.next();
            if (element instanceof Moveable) {
                Moveable moveable = (Moveable) element;
                //move each object to nearest grid point
                Point nearestULC = findNearestGridPoint(moveable.getX(), moveable.getY());
                Point nearestURC = findNearestGridPoint(moveable.getX() + moveable.getWidth(), moveable.getY());
                Point nearestLRC = findNearestGridPoint(moveable.getX() + moveable.getWidth(), moveable.getY() + moveable.getHeight());

                Point nearestLLC = findNearestGridPoint(moveable.getX(), moveable.getY() + moveable.getHeight());

                int absDistNearestULC = Math.max(Math.abs(nearestULC.x - moveable.getX()), Math.abs(nearestULC.y - moveable.getY()));
                int absDistNearestURC = Math.max(Math.abs(nearestURC.x - moveable.getX() - moveable.getWidth()), Math.abs(nearestURC.y - moveable.getY()));
                int absDistNearestLRC = Math.max(Math.abs(nearestLRC.x - moveable.getX() - moveable.getWidth()), Math.abs(nearestLRC.y - moveable.getY() - moveable.getHeight()));
                int absDistNearestLLC = Math.max(Math.abs(nearestLLC.x - moveable.getX()), Math.abs(nearestLLC.y - moveable.getY() - moveable.getHeight()));

                int minDist = Math.min(Math.min(absDistNearestULC, absDistNearestURC), Math.min(absDistNearestLRC, absDistNearestLLC));

                if (minDist == absDistNearestULC) {
                    // use upper left corner
                    moveable.setX(nearestULC.x);
                    moveable.setY(nearestULC.y);
                } else if (minDist == absDistNearestURC) {
                    // use upper right corner
                    moveable.setX(nearestURC.x - moveable.getWidth());
                    moveable.setY(nearestURC.y);
                } else if (minDist == absDistNearestLRC) {
                    // use lower right corner
                    moveable.setX(nearestLRC.x - moveable.getWidth());
                    moveable.setY(nearestLRC.y - moveable.getHeight());
                } else if (minDist == absDistNearestLLC) {
                    // use lower left corner
                    moveable.setX(nearestLLC.x);
                    moveable.setY(nearestLLC.y - moveable.getHeight());
                }

            }
            // Elements that are not Moveable are invalidated too, and the whole page is repainted
            // afterwards.
            element.invalidate();
        }
        revalidate();
        repaint();
    }

    /**
     * Returns the grid point nearest to (x, y). It looks for the first row at or below y and the
     * first column at or right of x, then compares against the point before each. Ties go to the
     * lower index. Example with a 50 grid: y = 70 finds the row at 100; 70-50 = 20 is more than
     * 100-70 = 30? No, 20 <= 30, so the row at 50 is used. A point beyond the last row or column
     * is first clamped onto it.
     */
    private Point findNearestGridPoint(int x, int y) {
        // Needs at least one grid point; recreateGrid builds at least one row and one column for a
        // non-negative page size.
        Point result = gridPoints[gridPoints.length - 1][gridPoints[0].length - 1];
        x = Math.min(x, result.x);
        y = Math.min(y, result.y);
        for (int i = 1; i < gridPoints.length; i++) {
            Point[] gridPoint = gridPoints[i];
            if (gridPoint[0].y < y) {
                continue;
            } else {
                int currentI = i;
                if ((y - gridPoints[i - 1][0].y) <= (gridPoints[i][0].y - y)) {
                    currentI = i - 1;
                }
                for (int j = 1; j < gridPoint.length; j++) {
                    if (gridPoint[j].x < x) {
                        continue;
                    } else {
                        int currentJ = j;
                        if ((x - gridPoint[j - 1].x) <= (gridPoint[j].x - x)) {
                            currentJ = j - 1;
                        }
                        return gridPoints[currentI][currentJ];
                    }
                }
            }
        }

        // Only reached for a grid with a single row or column; the last grid point is returned.
        return result;
    }

    /** snap a Moveable obj to nearest grid point
     */
    public void snapToGrid(Moveable moveable) {

        // move object to nearest grid point
        Point nearestULC = findNearestGridPoint(moveable.getX(), moveable.getY());
        // Same four-corner rule and tie order as snapToGrid(), applied to one element through
        // moveTo. Only that element is invalidated; nothing is repainted here.
        Point nearestURC = findNearestGridPoint(moveable.getX() + moveable.getWidth(), moveable.getY());
        Point nearestLRC = findNearestGridPoint(moveable.getX() + moveable.getWidth(), moveable.getY() + moveable.getHeight());

        Point nearestLLC = findNearestGridPoint(moveable.getX(), moveable.getY() + moveable.getHeight());

        int absDistNearestULC = Math.max(Math.abs(nearestULC.x - moveable.getX()), Math.abs(nearestULC.y - moveable.getY()));
        int absDistNearestURC = Math.max(Math.abs(nearestURC.x - moveable.getX() - moveable.getWidth()), Math.abs(nearestURC.y - moveable.getY()));
        int absDistNearestLRC = Math.max(Math.abs(nearestLRC.x - moveable.getX() - moveable.getWidth()), Math.abs(nearestLRC.y - moveable.getY() - moveable.getHeight()));
        int absDistNearestLLC = Math.max(Math.abs(nearestLLC.x - moveable.getX()), Math.abs(nearestLLC.y - moveable.getY() - moveable.getHeight()));

        int minDist = Math.min(Math.min(absDistNearestULC, absDistNearestURC), Math.min(absDistNearestLRC, absDistNearestLLC));

        if (minDist == absDistNearestULC) {
            // use upper left corner
            moveable.moveTo(nearestULC.x, nearestULC.y);
        } else if (minDist == absDistNearestURC) {
            // use upper right corner
            moveable.moveTo(nearestURC.x - moveable.getWidth(), nearestURC.y);
        } else if (minDist == absDistNearestLRC) {
            // use lower right corner
            moveable.moveTo(nearestLRC.x - moveable.getWidth(), nearestLRC.y - moveable.getHeight());
        } else if (minDist == absDistNearestLLC) {
            // use lower left corner
            moveable.moveTo(nearestLLC.x, nearestLLC.y - moveable.getHeight());
        }

        ((CanvasElement) moveable).invalidate();
    }

    /**
     * Steps back one command when the history allows it, then marks the page modified, even when
     * the undo returns it to its saved state.
     */
    public void undo() {
        CommandInvoker invoker = CommandInvoker.getInstance(this);
        if (invoker != null) {
            if (invoker.canUndo()) {
                CommandInvoker.getInstance(this).undoLastCommand();
                setModified(true);
                repaint();
            }
        }
    }

    // ==========================================================================
    // Mouse Listener
    // ==========================================================================
    private class ObjectCanvasMouseListener extends MouseAdapter {

        /**
         * Presses go straight to the tool in page coordinates; the popup decision is made only on
         * release.
         */
        @Override
        public void mousePressed(MouseEvent e) {
            if (uiTool != null) {
                uiTool.mousePressed(toPage(e));
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            e = toPage(e);
            MouseEventModifiers m = new MouseEventModifiers(e);

            // A right-button release without modifier keys opens the popup menu, unless the hand
            // tool is in a real right-button drag, in which case the tool gets the release
            // instead.
            if (m.isButton3() && m.noneModifiers()) {
                // make sure to not enter this if we are dragging with the hand tool
                if (uiTool != null && uiTool instanceof HandUITool                        && ((HandUITool) uiTool).isRealDragging() &&                        ((HandUITool) uiTool).isRightMouse()) {
                    uiTool.mouseReleased(e);
                } else {

                    // Generic popup menu
                    CanvasElement focusedElement = findElementAt(e.getX(), e.getY());

                    // if right clicked on an unselected element, select only it. If right clicked on selected element right click should not
                    // affect current elements selection
                    if (focusedElement != null && !focusedElement.getSelected()) {
                        deselectAllElements();
                        focusedElement.setSelected(true, true);
                        repaint();
                    }

                    // display the proper menu items, depending on the number of selected objects
                    if (focusedElement != null) {
                        bringToFrontPopupItem.setEnabled(true);
                        sendToBackPopupItem.setEnabled(true);
                        removePopupItem.setEnabled(true);
                    } else {
                        bringToFrontPopupItem.setEnabled(false);
                        sendToBackPopupItem.setEnabled(false);
                        removePopupItem.setEnabled(false);
                    }

                    // Clipboard, store, palette and page-jump items need a selection. The later
                    // checks for groups and connectors only disable further items.
                    if (getSelectedElements().isEmpty()) {
                        cutPopupItem.setEnabled(false);
                        copyPopupItem.setEnabled(false);
                        storePopupItem.setEnabled(false);
                        addToPalettePopupItem.setEnabled(false);
                        gotoRefPagePopupItem.setEnabled(false);
                    } else {
                        ungroupPopupItem.setEnabled(false);

                        cutPopupItem.setEnabled(true);
                        copyPopupItem.setEnabled(true);
                        storePopupItem.setEnabled(true);
                        addToPalettePopupItem.setEnabled(true);
                        gotoRefPagePopupItem.setEnabled(true);
                    }

                    // if there is a selected GroupObject item, enable UnGroup item
                    // else we can create a GroupObject, if more than two items are selected
                    ungroupPopupItem.setEnabled(false);
                    LinkedList selected = getSelectedElements();
                    Iterator iterator = selected.iterator();
                    while (iterator.hasNext()) {
                        CanvasElement canvasElement = (CanvasElement) iterator.next();
                        // A selected group enables UnGroup and disables store, palette and page
                        // jump, whatever else is selected.
                        if (canvasElement instanceof GroupObject) {
                            ungroupPopupItem.setEnabled(true);
                            storePopupItem.setEnabled(false);
                            addToPalettePopupItem.setEnabled(false);
                            gotoRefPagePopupItem.setEnabled(false);
                        }
                    }

                    if (getSelectedElements().size() >= 2) {// if there are minimum two selected elements, enable the "Group" item
                        groupPopupItem.setEnabled(true);
                    } else {// disbale the "Group" item
                        groupPopupItem.setEnabled(false);
                    }

                    if (canPaste()) {
                        pastePopupItem.setEnabled(true);
                    } else {
                        pastePopupItem.setEnabled(false);
                    }

                    // disable gotoRefPage Item if a LogicConnector was right clicked.
                    if (focusedElement instanceof LogicConnector) {
                        gotoRefPagePopupItem.setEnabled(false);
                    }

                    popup.pack();
                    // e is in page coordinates, so the position is scaled back for the menu: page
                    // (150, 50) at zoom 2 shows at (300, 100).
                    popup.show(e.getComponent(), (int) (e.getX() * scaleFactor), (int) (e.getY() * scaleFactor));
                    // The hand tool does not receive this release; clearState resets it instead.
                    if (uiTool != null && uiTool instanceof HandUITool) {
                        ((HandUITool) uiTool).clearState();
                    } else if (uiTool != null) { // other tools still get the mouse released event
                        uiTool.mouseReleased(e);
                    }
                } // else of (is mouse dragging)
            } // if is button3 (right - click)
            else { // not button3 - relay via mouse released to uiTool
                if (uiTool != null) {
                    uiTool.mouseReleased(e);
                }
            }
        }
    }

    /**
     * Installed only on writable canvases. Each drag marks the page modified, whether or not the
     * tool changed anything.
     */
    private class ObjectCanvasMouseMotionListener extends MouseMotionAdapter {

        @Override
        public void mouseDragged(MouseEvent e) {
            if (uiTool != null) {
                uiTool.mouseDragged(toPage(e));
                setModified(true);
            }
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            if (uiTool != null) {
                uiTool.mouseMoved(toPage(e));

            }
        }
    }

    /** keystroke adapter (clipboard, move, select) for the object canvas */
    public class ClipboardAdapter implements ActionListener {

        /**
         * Action command strings bound in the constructor; actionPerformed compares the incoming
         * command against each of them.
         */
        public static final String STORE = "Store";        public static final String UNDO = "Undo";        public static final String REDO = "Redo";        public static final String ESC = "Esc";        public static final String PAGE_UP = "PageUp";        public static final String PAGE_DOWN = "PageDown";        public static final String UP = "Up";        public static final String DOWN = "Down";        public static final String LEFT = "Left";        public static final String RIGHT = "Right";        public static final String COPY = "Copy";        public static final String PASTE = "Paste";        public static final String DELETE = "Delete";        public static final String GROUP = "Group";        public static final String UNGROUP = "UnGroup";        public static final String SELECT_ALL = "SelectAll";
        /**
         * The arrow keys move by 1 px and Page Up and Page Down by 10 px; there is no 10 px
         * horizontal step.
         */
        public static final int SMALL_MOVE_PIXELS = 1;        public static final int BIG_MOVE_PIXELS = 10;

        /**
         * Copy, Esc and SelectAll run on read-only canvases too; every other command is ignored
         * unless the canvas is writable.
         */
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().compareTo(COPY) == 0) {
                copySelectedElements();
            } else if (e.getActionCommand().compareTo(PASTE) == 0) {
                if (isWritable) {
                    pasteFromClipboard();
                }
            } else if (e.getActionCommand().compareTo(DELETE) == 0) {
                if (isWritable) {
                    removeAllSelectedElements(true);
                }
            } else if (e.getActionCommand().compareTo(UP) == 0) {
                if (isWritable) {
                    moveSelectedElements(0, -SMALL_MOVE_PIXELS);
                    repaint();
                }
            } else if (e.getActionCommand().compareTo(DOWN) == 0) {
                if (isWritable) {
                    moveSelectedElements(0, SMALL_MOVE_PIXELS);
                    repaint();
                }
            } else if (e.getActionCommand().compareTo(LEFT) == 0) {
                if (isWritable) {
                    moveSelectedElements(-SMALL_MOVE_PIXELS, 0);
                    repaint();
                }
            } else if (e.getActionCommand().compareTo(RIGHT) == 0) {
                if (isWritable) {
                    moveSelectedElements(SMALL_MOVE_PIXELS, 0);
                    repaint();
                }
            } else if (e.getActionCommand().compareTo(PAGE_UP) == 0) {
                if (isWritable) {
                    moveSelectedElements(0, -BIG_MOVE_PIXELS);
                    repaint();
                }
            } else if (e.getActionCommand().compareTo(PAGE_DOWN) == 0) {
                if (isWritable) {
                    moveSelectedElements(0, BIG_MOVE_PIXELS);
                    repaint();
                }
            } else if (e.getActionCommand().compareTo(ESC) == 0) {
                // Esc only acts while an ElementCreatorUITool is active. The preview rectangle is
                // hidden, the tool's element is destroyed when it is a LogicElement UI device, and
                // the hand tool takes over. With any other tool Esc does nothing.
                if (uiTool instanceof ElementCreatorUITool) {
                    hideVolatileRoundRect();

                    Moveable element;
                    element = ((ElementCreatorUITool) uiTool).getElement();

                    if (element instanceof LogicElement && ((LogicElement) element).isUIDevice()) {
                        ((LogicElement) element).onDestroy();
                    }

                    setUITool(new HandUITool(ObjectCanvas.this));
                }
            } else if (e.getActionCommand().compareTo(UNDO) == 0) {
                if (isWritable) {
                    undo();
                }
            } else if (e.getActionCommand().compareTo(REDO) == 0) {
                if (isWritable) {
                    redo();
                }
            } else if (e.getActionCommand().compareTo(STORE) == 0) {
                if (isWritable) {
                    Repository.getInstance().store(                            (CanvasElement[]) getSelectedElements().toArray(new CanvasElement[getSelectedElements().size()]),                            ObjectCanvas.this);
                }
            } else if (e.getActionCommand().compareTo(GROUP) == 0) {
                if (isWritable) {
                    groupSelected(getSelectedElements(), true);
                }
            } else if (e.getActionCommand().compareTo(UNGROUP) == 0) {
                if (isWritable) {
                    ungroupSelected(getSelectedElements(), true);
                }
            } else if (e.getActionCommand().compareTo(SELECT_ALL) == 0) {
                // Runs on read-only canvases as well, since it only changes selection flags.
                selectAllElements();
            }
        }
    }
}
