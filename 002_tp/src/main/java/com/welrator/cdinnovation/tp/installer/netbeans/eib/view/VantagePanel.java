/*
 * Shows the EIB project of the active TP project as a tree table inside one shared Swing panel
 * that also serves as the ExplorerManager provider for that view. Activating a project swaps the
 * manager's root node on the event thread. Each selection change then sets the table's property
 * columns from the first selected node, and a column state manager restores column sizes at
 * startup and saves them when the panel is hidden. IODef rows can be dragged out as a text payload
 * built from the virtual device id and the IODef id. A map of NodeUpdater objects, keyed by
 * caller-chosen keys, is replaced with an empty map on every activation.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.view;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.vantage.ProjectVantageNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.vantage.VantageChildren;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.vantage.VantageLoadChildren;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.vantage.VantageTaskChildren;
import com.welrator.cdinnovation.tp.installer.netbeans.project.StateListener;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.eib.EibVirtualDevice;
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
import org.openide.explorer.view.Visualizer;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Utilities;

public class VantagePanel extends JPanel 
                          implements ExplorerManager.Provider, PropertyChangeListener, StateListener {                              
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    protected static VantagePanel instance = null;
    
    /**
     * Maps caller keys to NodeUpdater objects. It stays null until the first activation task runs
     * on the event thread, and each activation replaces it with an empty map, so entries from
     * earlier activations are dropped.
     */
    protected HashMap   nodes;
    
    protected final ExplorerManager             manager = new ExplorerManager();
    /**
     * Column state is keyed by this class. Sizes are applied in the constructor, state is saved
     * when the panel is hidden, and the manager is called before and after each column change.
     */
    protected final TreeTableViewColumnsStateManager stateManager = TreeTableViewColumnsStateManager.getInstance(VantagePanel.class);
    /**
     * Uses the inner subclass so that IODef rows can start a copy drag.
     */
    protected final TreeTableView               listView = new MyTreeTableView();
    protected final Image                       image = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_main_group.png");
    
    /**
     * Leaf root shown when no single TP project is active. It uses the shared group icon for both
     * the closed and the opened state.
     */
    protected final Node     empty = new AbstractNode(Children.LEAF){
                                        public String getDisplayName(){
                                            return "Empty";
                                        }
                                        public Image getIcon(int type) {
                                            return image;
                                        }
                                        public Image getOpenedIcon(int type) {
                                            return getIcon(type);
                                        }
                                      };
    
    protected Project           currentProject;
    
    public static VantagePanel getInstance(){
        if ( instance == null )
            instance = new VantagePanel();
        return instance;
    }
    
    /**
     * The view is added and the selection listener registered before the initial activation, so
     * the first root and the selections that follow are handled like later ones.
     */
    protected VantagePanel() {
        
        setLayout(new BorderLayout());
        
        listView.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        listView.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        listView.setTableAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        add(listView, BorderLayout.CENTER);
        
        manager.addPropertyChangeListener(this);
                
        // Only one open project that is a TPProject gets shown at startup. No open projects,
        // several, or a non-TP one give the empty root.
        if ( OpenProjects.getDefault().getOpenProjects().length == 1 && OpenProjects.getDefault().getOpenProjects()[0] instanceof TPProject )
            projectActivated((TPProject)OpenProjects.getDefault().getOpenProjects()[0]);
        else
            projectActivated(null);
        
        addComponentListener(new ComponentListener() {
            public void componentResized(ComponentEvent ev){
            }
            public void componentMoved(ComponentEvent ev){
            }
            public void componentShown(ComponentEvent ev){
            }
            public void componentHidden(ComponentEvent ev){
                // Column state is persisted each time the panel is hidden, so resizes made while
                // it was visible survive.
                stateManager.save();
            }
        });
        
        // Restores saved column sizes once the view is in place.
        stateManager.setColumnSizes(listView);
    }
    
    /**
     * The root change is deferred with invokeLater so that the ExplorerManager and the table are
     * updated on the event thread. A non-null project gets a ProjectVantageNode built over its EIB
     * project, and null gets the empty root with its columns cleared.
     */
    public void projectActivated(TPProject project){
        setCurrentProject(currentProject);
        
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    // A fresh map is created on every run, even when the root ends up unchanged.
                    nodes = new HashMap();
                    // A project equal to the current one leaves the existing root in place.
                    if ( project != null && ! project.equals(getCurrentProject()) ){
                        manager.setRootContext(
                            new ProjectVantageNode(new VantageChildren(project.getEibProject()), image, project.getEibProject()));
                    }else if ( project == null ){
                        manager.setRootContext(empty);
                        // An empty property array leaves only the tree column.
                        listView.setProperties(new org.openide.nodes.Node.Property[0]);
                        listView.invalidate();
                    }
                } catch (Exception ex) {
                    // Failures are reported through the ErrorManager instead of being thrown out
                    // of the event-thread task.
                    ErrorManager.getDefault().notify(ex);
                }
            }
        });
    }

    /**
     * The key must be non-null only if the map type requires it. A duplicate key replaces the
     * earlier entry. Calling this before the first activation task has run hits a null map.
     */
    public void addNode(Object key, NodeUpdater node){
        nodes.put(key, node);
    }
    
    public NodeUpdater getNode(Object key){
        return (NodeUpdater)nodes.get(key);
    }
    
    /**
     * Returns the live values view of the current map, or null before the first activation task
     * has run.
     */
    public Collection getAllNodes(){
        if ( nodes != null )
            return nodes.values();
        else
            return null;
    }

    protected Project getCurrentProject() {
        return currentProject;
    }

    protected void setCurrentProject(Project currentProject) {
        this.currentProject = currentProject;
    }

    public void propertyChange(PropertyChangeEvent ev) {
        // Only selection changes matter here. The columns come from the first selected node alone.
        if ( ExplorerManager.PROP_SELECTED_NODES.equals(ev.getPropertyName()) ){
            final Node[] node = (Node[])ev.getNewValue();
            if ( node != null )
                SwingUtilities.invokeLater (new Runnable() {
                    public void run() {
                        try {
                            // An empty selection leaves the current columns unchanged.
                            if ( node.length != 0 ) {
                                if ( node[0] instanceof BasicNode ){
                                    Node.Property[] prop = ((BasicNode)node[0]).getColumns();
                                    // The state manager is called on both sides of setProperties
                                    // with the same array, so it can act on the columns before and
                                    // after they are replaced.
                                    stateManager.beforeSetProperties(listView, prop);
                                    listView.setProperties(prop);
                                    stateManager.afterSetProperties(listView, prop);
                                }else{
                                    // A non-BasicNode selection has no column list, so the table
                                    // falls back to the tree column only.
                                    listView.setProperties(new Node.Property[0]);
                                    listView.invalidate();
                                }
                            }
                        } catch (Exception e){ ErrorManager.getDefault().notify(e); }
                    }
                });
        }
    }
    
    public ExplorerManager getExplorerManager() {
        return manager;
    }

    /**
     * Registers the inner tree table as a drag source that allows only the copy action.
     */
    private class MyTreeTableView extends TreeTableView implements DragSourceListener, DragGestureListener {
        
        protected DragSource dragSource = null;
        
        public MyTreeTableView() {
            dragSource = new DragSource();
            dragSource.createDefaultDragGestureRecognizer(treeTable, DnDConstants.ACTION_COPY, this);
        }

        public void dragGestureRecognized(DragGestureEvent dge) {
            
            // A selected row of -1 means nothing is selected, so no drag starts.
            if ( treeTable.getSelectedRow() == -1 )
                return;
            
            // Column 0 holds the tree cell's visualizer object, which findNode maps back to the
            // underlying node.
            Node n = Visualizer.findNode(treeTable.getModel().getValueAt(treeTable.getSelectedRow(),0));
            // Load and task IODef nodes produce the same payload. For example, device id 5 and
            // IODef id 3 give "(iodef)(5)(3)". Nodes of other kinds start no drag.
            if ( n instanceof VantageLoadChildren.VanIODefNode ){
                BasicNode basic = (BasicNode)n;
                EibVirtualDevice.IODef iodef = (EibVirtualDevice.IODef)basic.getEibReference();
                // An IODef node without an EIB reference starts no drag.
                if ( iodef != null ){
                    StringSelection text = new StringSelection("(iodef)("+iodef.getVirtualDevice().getId().getValue()+")"+
                                                               "("+iodef.getId()+")");
                    dragSource.startDrag(dge, DragSource.DefaultCopyDrop, text, this);  
                }
            }else  if ( n instanceof VantageTaskChildren.VanIODefNode ){
                BasicNode basic = (BasicNode)n;
                EibVirtualDevice.IODef iodef = (EibVirtualDevice.IODef)basic.getEibReference();
                if ( iodef != null ){
                    StringSelection text = new StringSelection("(iodef)("+iodef.getVirtualDevice().getId().getValue()+")"+
                                                               "("+iodef.getId()+")");
                    dragSource.startDrag(dge, DragSource.DefaultCopyDrop, text, this);  
                }
            }
        }

        /**
         * Feedback callbacks are empty, so the default copy cursor is left as it is and nothing
         * happens when the drop ends.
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
