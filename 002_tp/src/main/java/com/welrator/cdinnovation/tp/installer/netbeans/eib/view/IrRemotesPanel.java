/*
 * Presents the IR remotes of the open TP project as a NetBeans tree table, through a single shared
 * panel returned by getInstance. Its ExplorerManager root is rebuilt on the event thread by
 * projectActivated. Selecting a BasicNode loads that node's columns into the table. Nodes can
 * register NodeUpdater objects under any key in a map, and each activation replaces that map with
 * an empty one. Column widths are restored when the panel is built and saved when it is hidden.
 * Dragging an IR command whose variable is set exports that variable's id as text.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.view;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.ir.IrCommandChildren;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.ir.IrRemoteChildren;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.ir.ProjectIrRemoteNode;
import com.welrator.cdinnovation.tp.installer.netbeans.project.StateListener;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.eib.IrCommand;
import com.welrator.eib.Project;
import com.welrator.eib.Variable;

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
import javax.swing.SwingUtilities;

import org.netbeans.api.project.ui.OpenProjects;
import org.openide.ErrorManager;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.view.TreeTableView;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Utilities;

public class IrRemotesPanel extends JPanel implements ExplorerManager.Provider, PropertyChangeListener, StateListener {
    
    /**
     * Built on the first call to getInstance; every later call returns the same panel.
     */
    protected static IrRemotesPanel instance;
    /**
     * Untyped map from caller key to NodeUpdater. It is null until the first queued activation
     * task runs, and it is swapped for a new empty map by each later one.
     */
    protected HashMap nodes;
    protected final ExplorerManager manager = new ExplorerManager();
    /**
     * Column state manager looked up by this panel's class. It restores column sizes at
     * construction, brackets each column change, and saves on hide.
     */
    protected final TreeTableViewColumnsStateManager stateManager = TreeTableViewColumnsStateManager.getInstance(IrRemotesPanel.class);
    protected final TreeTableView listView = new MyTreeTableView();
    protected final Image image = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_main_group.png");
    /**
     * Childless placeholder root shown when no TP project is active.
     */
    protected final Node empty = new AbstractNode(Children.LEAF) {
        
        public String getDisplayName() {
            return "Empty";
        }
        
        public java.awt.Image getIcon(int i) {
            return image;
        }
        
        public java.awt.Image getOpenedIcon(int i) {
            return getIcon(i);
        }
    };
    protected Project currentProject;
    
    
    public static IrRemotesPanel getInstance(){
        if(instance == null) {
            instance = new IrRemotesPanel();

        }
        
        return instance;
    }
    
    protected IrRemotesPanel() {
        setLayout(new BorderLayout());
        listView.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        listView.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        listView.setTableAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        add(listView, BorderLayout.CENTER);
        
        // Mark active nodes:
        manager.addPropertyChangeListener(this);
        
        // The project tree is used only with exactly one open project that is a TPProject. Zero
        // projects, several projects, or a single non-TP project all lead to the empty root.
        if (OpenProjects.getDefault().getOpenProjects().length == 1 && OpenProjects.getDefault().getOpenProjects()[0] instanceof TPProject) {
            projectActivated((TPProject) OpenProjects.getDefault().getOpenProjects()[0]);
        } else {
            projectActivated(null);
        }
        
        this.addComponentListener(new ComponentListener() {
            
            public void componentResized(ComponentEvent e) {
            }
            
            public void componentMoved(ComponentEvent e) {
            }
            
            public void componentShown(ComponentEvent e) {
            }
            
            public void componentHidden(ComponentEvent e) {
                // The column layout is saved each time the panel is hidden.
                stateManager.save();
            }
        });
        
        stateManager.setColumnSizes(listView);
        
    }
    
    /**
     * The body runs later through invokeLater, after the caller returns. It first empties nodes. A
     * non-null project not equal to getCurrentProject gets a new ProjectIrRemoteNode tree over its
     * eib project. A null project gets the empty root and no columns. An equal project keeps the
     * current root.
     */
    public void projectActivated(final TPProject project) {
        
        setCurrentProject(currentProject);
        SwingUtilities.invokeLater(new Runnable() {
            
            public void run() {
                try {
                    nodes = new HashMap();
                    if (project != null && !project.equals(getCurrentProject())) {
                        manager.setRootContext(new ProjectIrRemoteNode(
                                new IrRemoteChildren(project.getEibProject()), image, project.getEibProject()));
                    } else if (project == null) {
                        manager.setRootContext(empty);
                        listView.setProperties(new org.openide.nodes.Node.Property[] {});
                        listView.invalidate();
                    }
                    
                    
                } catch (Exception ex) {
                    // Exceptions from building the tree are passed to ErrorManager so they do not
                    // escape the queued task.
                    ErrorManager.getDefault().notify(ex);
                }
                
            }
        });
    }
    
    /**
     * Only valid once the queued activation task has created nodes. Re-adding a key replaces the
     * earlier updater, and the next activation drops all entries.
     */
    public void addNode(Object key, NodeUpdater node) {
        nodes.put(key, node);
    }
    
    public NodeUpdater getNode(Object key) {
        return (NodeUpdater) nodes.get(key);
    }
    
    /**
     * Gives the map's values as a live view backed by the map, or null before any activation task
     * has run.
     */
    public Collection getAllNodes() {
        if (nodes != null) {
            return nodes.values();
        }
        
        return null;
    }
    
    protected Project getCurrentProject() {
        return currentProject;
    }
    
    protected void setCurrentProject(Project currentProject) {
        this.currentProject = currentProject;
    }
    
    public void propertyChange(final PropertyChangeEvent evt) {
        
        // Reacts only to selection changes. Column work is deferred to the event thread, and an
        // empty selection leaves the table as it is.
        if ("selectedNodes".equals(evt.getPropertyName())) { // NOI18N
            
            final Node[] node = (Node[]) evt.getNewValue();
            if (node != null) {
                
                SwingUtilities.invokeLater(new Runnable() {
                    
                    public void run() {
                        try {
                            if (node.length != 0) {
                                if (node[0] instanceof BasicNode) {
                                    Node.Property[] prop = ((BasicNode) node[0]).getColumns();
                                    // beforeSetProperties and afterSetProperties surround the
                                    // column change in this fixed order.
                                    stateManager.beforeSetProperties(listView, prop);
                                    listView.setProperties(prop);
                                    stateManager.afterSetProperties(listView, prop);
                                } else {
                                    // A selected node that is not a BasicNode, such as the empty
                                    // placeholder, clears all property columns.
                                    listView.setProperties(new org.openide.nodes.Node.Property[] {});
                                    listView.invalidate();
                                }
                            }
                        } catch (Exception e) {
                            ErrorManager.getDefault().notify(e);
                        }
                        
                    }
                });
            }
        }
    }
    
    /**
     * The TreeTableView locates this manager by searching its ancestor components for an
     * ExplorerManager.Provider.
     */
    public ExplorerManager getExplorerManager() {
        return manager;
    }
    
    
    /**
     * Drag tree table view representation.
     */
    private class MyTreeTableView extends TreeTableView implements DragSourceListener,  DragGestureListener {
        
        protected DragSource dragSource = null;
        
        
        public MyTreeTableView() {
            dragSource = new DragSource();
            // Drag gestures are recognised on the inner treeTable, with copy as the only action.
            dragSource.createDefaultDragGestureRecognizer(treeTable, //component where drag originates
                    DnDConstants.ACTION_COPY, //actions
                    this);
            
        }
        
        public void dragGestureRecognized(DragGestureEvent dge) {
            
            // The source node is the manager's first selected node, not necessarily the row under
            // the pointer.
            if (treeTable.getSelectedRow() != -1){
                // a row is selected
                Node n = manager.getSelectedNodes().length > 0 ? manager.getSelectedNodes()[0] : null;
                // Only IR command nodes can be dragged; their eib reference is cast to IrCommand.
                if (n instanceof IrCommandChildren.IrCommandNode){
                    BasicNode basic = (BasicNode)n;
                    
                    IrCommand cmd = (IrCommand) basic.getEibReference();
                    Variable var = cmd.getVariable();
                    // A command without a variable starts no drag, so nothing is exported for it.
                    if (var != null) {

                        // The text carries the variable's id value: an id value of 7 gives
                        // "(variable)(7)()".
                        StringSelection text = new StringSelection("(variable)(" + var.getId().getValue() + ")()");
                        dragSource.startDrag(dge,
                                DragSource.DefaultCopyDrop, //cursor
                                text, //transferable
                                this); //DragSourceListener
                    }
                }
            }
        }
        
        /**
         * All drag source callbacks are empty; only the default copy cursor marks the drag.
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
