/*
 * Shows the open TP project's EIB group tree in a NetBeans tree-table whose columns follow the
 * current selection. One shared instance is created on the first getInstance call. It picks its
 * first root in the constructor and rebuilds the root whenever projectActivated runs, always on
 * the Swing event thread. The panel listens to its own ExplorerManager: each selection change
 * swaps the table's property columns for those of the first selected BasicNode, and the column
 * state manager saves widths when the panel is hidden and restores them at construction. A
 * registry of NodeUpdater objects is reset on each activation, and sub groups and device objects
 * can be dragged out of the table as tagged text.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.view;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.group.DeviceObjectChildren;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.group.MainGroupChildren;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.group.ProjectGroupNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.group.SubGroupChildren;
import com.welrator.cdinnovation.tp.installer.netbeans.project.StateListener;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.eib.DeviceObject;
import com.welrator.eib.Project;
import com.welrator.eib.SubGroup;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.netbeans.api.project.ui.OpenProjects;
import org.openide.ErrorManager;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.view.TreeTableView;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Utilities;

public class LogicalPanel extends JPanel implements ExplorerManager.Provider, PropertyChangeListener, StateListener {
    /**
     * Holds the single panel handed out by getInstance; it is created on the first call and reused
     * after that.
     */
    protected static LogicalPanel instance;
    /**
     * Registry of NodeUpdater objects filled through addNode. It stays null until the first
     * projectActivated runnable runs, and every activation replaces it with a new empty map, so
     * entries never survive a project switch.
     */
    protected HashMap nodes;

    protected final ExplorerManager manager = new ExplorerManager();
    /**
     * Column state is kept per panel class; it restores widths after the view is added in the
     * constructor and saves them whenever the panel is hidden.
     */
    protected final TreeTableViewColumnsStateManager stateManager = TreeTableViewColumnsStateManager.getInstance(LogicalPanel.class);
    protected final TreeTableView listView = new MyTreeTableView();
    protected final Image image = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_main_group.png");
    /**
     * Leaf root shown when no TP project is active; it has no children and uses the main group
     * icon for both its closed and opened states.
     */
    protected final Node empty = new AbstractNode(Children.LEAF) {
        public String getDisplayName() {
            return "Empty";
        }

        public Image getIcon(int i) {
            return image;
        }

        public Image getOpenedIcon(int i) {
            return getIcon(i);
        }

    };
    protected Project currentProject;


    /**
     * Creates the panel lazily on the first call; later calls return the same object.
     */
    public static LogicalPanel getInstance() {
        if (instance == null) {
            instance = new LogicalPanel();
        }

        return instance;
    }


    /**
     * The ExplorerManager listener is registered before the first root is chosen, and that root is
     * set later on the event thread by projectActivated.
     */
    protected LogicalPanel() {
        setLayout(new BorderLayout());

        listView.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        listView.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        listView.setTableAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        add(listView, BorderLayout.CENTER);

        manager.addPropertyChangeListener(this);

        // A project is shown only when exactly one project is open and it is a TPProject; with
        // none, several, or one of another type, the Empty root is used. Example: two open TP
        // projects still give the Empty node.
        if (OpenProjects.getDefault().getOpenProjects().length == 1 && OpenProjects.getDefault().getOpenProjects()[0] instanceof TPProject) {
            projectActivated((TPProject) OpenProjects.getDefault().getOpenProjects()[0]);
        } else {
            projectActivated(null);
        }

        addComponentListener(new ComponentListener() {
            public void componentResized(ComponentEvent e) {
            }

            public void componentMoved(ComponentEvent e) {
            }

            public void componentShown(ComponentEvent e) {
            }

            // Hiding the panel is the only point where column widths are saved, so widths changed
            // while the panel is visible are stored when it is next hidden.
            public void componentHidden(ComponentEvent e) {
                stateManager.save();
            }
        });

        // Sizes are restored only after listView is built and added, so they apply to the live
        // table.
        stateManager.setColumnSizes(listView);
    }

    /**
     * Rebuilds the tree for the given project, where null means no project. The work is deferred
     * with invokeLater so the explorer root and the table columns are only touched on the Swing
     * event thread. Any exception while building the nodes is reported through ErrorManager
     * instead of propagating.
     */
    public void projectActivated(final TPProject project) {
        setCurrentProject(currentProject);

        SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        try {

                            // The registry is replaced before the root changes, so getNode no
                            // longer finds updaters registered for the previous tree.
                            nodes = new HashMap();

                            // A non-null project that differs from the current one gets a fresh
                            // ProjectGroupNode over its EIB project; a non-null project equal to
                            // the current one keeps the existing root.
                            if (project != null && !project.equals(getCurrentProject())) {
                                manager.setRootContext(new ProjectGroupNode(new MainGroupChildren(project.getEibProject()), image,  project.getEibProject()));
                            } else if (project == null) {
                                // With no project, the root becomes the Empty leaf and all
                                // property columns are removed.
                                manager.setRootContext(empty);
                                listView.setProperties(new Node.Property[0]);
                                listView.invalidate();
                            }

                        } catch (Exception ex) {
                            ErrorManager.getDefault().notify(ex);
                        }
                    }
                }
        );
    }

    /**
     * Needs projectActivated to have run on the event thread first, because nodes is null before
     * then; putting a second entry with an equal key replaces the earlier updater.
     */
    public void addNode(Object key, NodeUpdater node) {
        nodes.put(key, node);
    }

    /**
     * Returns null for an unknown key.
     */
    public NodeUpdater getNode(Object key) {
        return (NodeUpdater) nodes.get(key);
    }

    /**
     * Returns a live view of the registry's values, or null before the first activation has run.
     */
    public Collection getAllNodes() {
        if (nodes != null) {
            return nodes.values();
        } else {
            return null;
        }
    }

    protected Project getCurrentProject() {
        return currentProject;
    }


    protected void setCurrentProject(Project currentProject) {
        this.currentProject = currentProject;
    }


    /**
     * Reacts only to selection changes, where the new value is the array of selected nodes. Column
     * changes are deferred to the event thread, and failures are reported through ErrorManager.
     */
    public void propertyChange(final PropertyChangeEvent evt) {
        if (ExplorerManager.PROP_SELECTED_NODES.equals(evt.getPropertyName())) {
            final Node[] node = (Node[]) evt.getNewValue();

            if (node != null) {
                SwingUtilities.invokeLater(
                        new Runnable() {
                            public void run() {
                                try {
                                    // An empty selection leaves the current columns as they are.
                                    if (node.length != 0) {
                                        if (node[0] instanceof BasicNode) {
                                            // The first selected node decides the columns even
                                            // when several are selected. The state manager is
                                            // called on both sides of setProperties so it can
                                            // handle column settings across the change.
                                            Node.Property[] prop = ((BasicNode) node[0]).getColumns();
                                            stateManager.beforeSetProperties(listView, prop);
                                            listView.setProperties(prop);
                                            stateManager.afterSetProperties(listView, prop);
                                        } else {
                                            // Nodes that are not BasicNode have no columns to
                                            // offer, so the table drops back to the tree column
                                            // alone.
                                            listView.setProperties(new Node.Property[0]);
                                            listView.invalidate();
                                        }
                                    }
                                } catch (Exception e) {
                                    ErrorManager.getDefault().notify(e);
                                }
                            }
                        }
                );
            }
        }
    }

    public ExplorerManager getExplorerManager() {
        return manager;
    }

    /**
     * Tree-table that lets sub groups and device objects be dragged out as text; it serves as both
     * the gesture listener and the drag source listener for its own drags.
     */
    private class MyTreeTableView extends TreeTableView implements DragSourceListener, DragGestureListener {
        protected DragSource dragSource = null;

        public MyTreeTableView() {
            dragSource = new DragSource();
            // Only copy gestures on the inner tree table are recognised.
            dragSource.createDefaultDragGestureRecognizer(treeTable, DnDConstants.ACTION_COPY, this);
        }

        public void dragGestureRecognized(DragGestureEvent dge) {
            // A drag starts only when a table row is selected. The payload is a tagged string
            // holding the object's id value; for example, a sub group whose id value is 12 becomes
            // "(subgroup)(12)()". Any other node type starts no drag.
            if (treeTable.getSelectedRow() != -1) {
                // The explorer manager holds the real node; the table's cell is the view's sorted wrapper.
                Node n = manager.getSelectedNodes().length > 0 ? manager.getSelectedNodes()[0] : null;
                if (n instanceof SubGroupChildren.SubGroupNode) {
                    BasicNode basic = (BasicNode) n;
                    SubGroup sub = (SubGroup) basic.getEibReference();
                    StringSelection text = new StringSelection("(subgroup)(" + sub.getId().getValue() + ")()");
                    dragSource.startDrag(dge, DragSource.DefaultCopyDrop, text, this);
                }
                if (n instanceof DeviceObjectChildren.DeviceObjectNode) {
                    BasicNode basic = (BasicNode) n;
                    DeviceObject devObj = (DeviceObject) basic.getEibReference();
                    StringSelection text = new StringSelection("(devobject)(" + devObj.getId().getValue() + ")()");
                    dragSource.startDrag(dge, DragSource.DefaultCopyDrop, text, this);
                }
            }
        }

        /**
         * The drag source callbacks are empty, so nothing happens during or after a drop.
         */
        public void dragEnter(DragSourceDragEvent dsde) {
        }

        public void dragOver(DragSourceDragEvent dsde) {
        }

        public void dropActionChanged(DragSourceDragEvent dsde) {
        }

        public void dragExit(DragSourceEvent dse) {
        }

        public void dragDropEnd(DragSourceDropEvent dsde) {
        }
    }

}
