package com.welrator.cdinnovation.tp.installer.netbeans.eib.view;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.area.AreaChildren;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.area.ProjectAreaNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.group.DeviceObjectChildren;
import com.welrator.cdinnovation.tp.installer.netbeans.project.StateListener;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.eib.DeviceObject;
import com.welrator.eib.Project;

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
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.netbeans.api.project.ui.OpenProjects;
import org.openide.ErrorManager;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.view.TreeTableView;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Utilities;

/**
 * Singleton panel that shows the project's area tree in a tree table. It rebuilds the root when a
 * project is activated, and it swaps the table columns to match the first selected node.
 */
public class PhysicalPanel extends JPanel implements ExplorerManager.Provider, PropertyChangeListener, StateListener {
    /*
     ** the unique instance (Singleton)
     */
    protected static PhysicalPanel        instance;
    /*
     ** the HashMap to save all Nodes with a bean connected(NodeUpdater)
     */
    protected HashMap                      nodes;
    //the manager for all Nodes. its used to read/write the selected nodes in the tree.
    protected final ExplorerManager        manager = new ExplorerManager();
    /*
     ** the state manager for all columns. its needed to
     ** show/store the column status in the view.
     */
    protected final TreeTableViewColumnsStateManager stateManager = TreeTableViewColumnsStateManager.getInstance(PhysicalPanel.class);
    /*
     ** the view to show all nodes in a table with columns.
     */
    protected final TreeTableView listView = new MyTreeTableView();
    /**
     * One icon is shared by the empty placeholder node and the project root node.
     */
    protected final Image         image    = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_area.png");
    //create a empty node
    protected final Node          empty    = new AbstractNode(Children.LEAF) {

                                                 @Override
                                                 public String getDisplayName() {
                                                     return "Empty";
                                                 }

                                                 @Override
                                                 public Image getIcon(final int i) {
                                                     return image;
                                                 }

                                                 @Override
                                                 public Image getOpenedIcon(final int i) {
                                                     // The opened state uses the same icon as the closed
                                                     // state.
                                                     return getIcon(i);
                                                 }
                                             };
    protected Project                     currentProject;

    /*
     ** Add the node to the hash map.
     **
     ** @param key a object to the node
     ** @param node a the NodeUpdater with the loaded Bean
     */
    public void addNode(final Object key,
                        final NodeUpdater node) {
        // The map is replaced on every project activation, so entries added before a project
        // change are dropped. The map exists only after the first queued activation has run.
        nodes.put(key,
                  node);
    }

    /*
     ** get the node to the hash map.
     **
     ** @param key a object to the node
     */
    public NodeUpdater getNode(final Object key) {
        return (NodeUpdater) nodes.get(key);
    }

    //singleton
    public static PhysicalPanel getInstance() {
        // Created lazily on first call. The check has no locking, so all callers are expected to
        // run on one thread, such as the event thread.
        if (instance == null) {
            instance = new PhysicalPanel();
        }
        return instance;
    }

    /*
     ** Hide the default constructor
     */
    protected PhysicalPanel() {
        //create the basic Layout. Layout to the component.
        this.setLayout(new BorderLayout());
        //Set the Scrollbar-Policy for the TableTree-View
        this.listView.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.listView.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        //turn off the auto resize of the TableTree-View. So the columns can have instead of the full TableSize a
        //smaller size.
        this.listView.setTableAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        //activate the "right-Mouse-click-Menu" to show.
        this.listView.setPopupAllowed(true);
        //add the view to the Component
        this.add(this.listView,
                 BorderLayout.CENTER);
        manager.addPropertyChangeListener(this);
        // Only when exactly one project is open is it shown, and it must be a TPProject for the
        // cast. With zero or several open projects the empty placeholder is shown instead.
        // While the platform restores its windows an open project may still be its placeholder, not yet a TPProject.
        if (OpenProjects.getDefault().getOpenProjects().length == 1 && OpenProjects.getDefault().getOpenProjects()[0] instanceof TPProject) {
            this.projectActivated((TPProject) OpenProjects.getDefault().getOpenProjects()[0]);
        }
        else {
            this.projectActivated(null);
        }
        this.addComponentListener(new ComponentListener() {

            public void componentResized(final ComponentEvent e) {
            }

            public void componentMoved(final ComponentEvent e) {
            }

            public void componentShown(final ComponentEvent e) {
            }

            // Column widths and visibility are stored whenever the panel is hidden, so they
            // survive until the next time it is shown.
            public void componentHidden(final ComponentEvent e) {
                PhysicalPanel.this.stateManager.save();
            }
        });
        // Stored column sizes are applied only after the view has been added and the first project
        // activation has been queued.
        stateManager.setColumnSizes(this.listView);
    }

    public void projectActivated(final TPProject project) {
        this.setCurrentProject(currentProject);
        // The work is deferred to the event thread because the root node, the columns and the map
        // must be changed there. This means the root is not yet set when the constructor returns.
        SwingUtilities.invokeLater(new Runnable() {
        public void run() {
                try {
                                                                                //nodes have to be edited in the event thread
                                                                                //create a new hash-map. Project changed.
                                                                                nodes = new HashMap();
                                                                                // A non-null project gets a fresh root built from
                                                                                // its EIB project, unless it equals the current
                                                                                // project, in which case the existing root is kept.
                                                                                if (project != null && !project.equals(PhysicalPanel.this.getCurrentProject())) {
                                                                                    //create the real root node
                                                                                    manager.setRootContext(new ProjectAreaNode(new AreaChildren(project.getEibProject()),
                                                                                                                                    image,
                                                                                                                                    project.getEibProject()));
                                                                                }
                                                                                else if (project == null) {
                                                                                    //show no project and remove the columns from view
                                                                                    manager.setRootContext(empty);
                                                                                    // An empty property array leaves only the tree
                                                                                    // column. invalidate() marks the view so the layout
                                                                                    // is redone.
                                                                                    listView.setProperties(new Node.Property[0]);
                                                                                    listView.invalidate();
                                                                                }
                } catch (final Exception ex) {
                    // Failures are reported through the error manager and are not rethrown, so the
                    // panel stays usable.
                    ErrorManager.getDefault().notify(ex);
                }
        }
        });
    }

    protected Project getCurrentProject() {
        return currentProject;
    }

    protected void setCurrentProject(final Project currentProject) {
        this.currentProject = currentProject;
    }

    public void propertyChange(final PropertyChangeEvent evt) {
        //check if the node has changed.
        //if yes, read the new nodes.
        if ("selectedNodes".equals(evt.getPropertyName())) {
            // For "selectedNodes", the new value is the Node array of the current selection.
            final Node[] node = (Node[]) evt.getNewValue();
            if (node != null) {
                SwingUtilities.invokeLater(new Runnable() {

                                               public void run() {
                                                   try {
                                                       // An empty selection leaves the current columns
                                                       // unchanged. Only a non-empty selection that is not
                                                       // a BasicNode clears them.
                                                       if (node.length != 0) {
                                                           //use only the first selected Node
                                                           //convert the new selected node to a BasicNode
                                                           if (node[0] instanceof BasicNode) {
                                                               //read the column-properties and save it.
                                                               final Node.Property[] prop = ((BasicNode) node[0]).getColumns();
                                                               // beforeSetProperties and afterSetProperties must
                                                               // bracket setProperties. This lets the state manager
                                                               // keep column state across the column swap, so they
                                                               // must stay in this order around the call.
                                                               stateManager.beforeSetProperties(listView,
                                                                                                prop);
                                                               listView.setProperties(prop);
                                                               stateManager.afterSetProperties(listView,
                                                                                               prop);
                                                           }
                                                           else {
                                                               // A selection that is not a BasicNode has no column
                                                               // definitions, so all property columns are removed.
                                                               listView.setProperties(new Node.Property[0]);
                                                               listView.invalidate();
                                                           }
                                                       }
                                                   } catch (final Exception e) {
                                                       ErrorManager.getDefault().notify(e);
                                                   }
                                               }
                                           });
            }
        }
    }

    /*
     ** Returns the manager
     **
     ** @return a ExplorerManager
     */
    public ExplorerManager getExplorerManager() {
        return manager;
    }

    /**
     * Tree table view that lets device object rows be dragged out as text for copying.
     */
    private class MyTreeTableView extends TreeTableView implements DragSourceListener, DragGestureListener {
        protected DragSource dragSource = null;

        public MyTreeTableView() {
            super();
            this.dragSource = new DragSource();
            // The recognizer is attached to the inner tree table and allows copy only. Drags with
            // other actions are not started.
            this.dragSource.createDefaultDragGestureRecognizer(this.treeTable,
                                                               DnDConstants.ACTION_COPY,
                                                               this);
        }

        public void dragGestureRecognized(final DragGestureEvent dge) {
            // -1 means no row is selected. The dragged node is the explorer manager's selected
            // node (the table's cell is the view's sorted wrapper).
            if (this.treeTable.getSelectedRow() != -1) {
                Node n = manager.getSelectedNodes().length > 0 ? manager.getSelectedNodes()[0] : null;
                if (n instanceof DeviceObjectChildren.DeviceObjectNode) {
                    // The cast to BasicNode relies on DeviceObjectNode being a BasicNode. The cast
                    // of the EIB reference relies on device object nodes holding a DeviceObject.
                    BasicNode b = (BasicNode) n;
                    DeviceObject devObj = (DeviceObject) b.getEibReference();
                    // The drag payload has the form "(devobject)(<id>)()". For example, a device
                    // object with id value 42 is dragged as "(devobject)(42)()".
                    StringSelection text = new StringSelection("(devobject)(" + devObj.getId().getValue() + ")()");
                    this.dragSource.startDrag(dge,
                                              DragSource.DefaultCopyDrop,
                                              text,
                                              this);
                }
            }
        }

        /**
         * The drag feedback callbacks need no handling. The default copy cursor is used and
         * nothing changes when the drop ends.
         */
        public void dragEnter(final DragSourceDragEvent dsde) {
        }

        public void dragOver(final DragSourceDragEvent dsde) {
        }

        public void dropActionChanged(final DragSourceDragEvent dsde) {
        }

        public void dragExit(final DragSourceEvent dse) {
        }

        public void dragDropEnd(final DragSourceDropEvent dsde) {
        }
    }
}
