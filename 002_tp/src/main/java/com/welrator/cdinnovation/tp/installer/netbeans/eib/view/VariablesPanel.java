/*
 * Shows the variables of the active project, grouped by namespace, as a tree table, and lets the
 * user drag a variable row out as a text reference. A single lazily created panel owns an
 * ExplorerManager. projectActivated replaces that manager's root on the Swing event thread.
 * Selection changes reach propertyChange, which sets the table columns from the first selected
 * node. A TreeTableViewColumnsStateManager, loaded from preferences under this class's name,
 * captures and reapplies column widths around each change and saves them when the panel is hidden.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.view;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.variable.NamespaceChildren;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.variable.ProjectVariableNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.variable.VariableChildren;
import com.welrator.cdinnovation.tp.installer.netbeans.project.StateListener;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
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

/**
 * Serves its explorer manager to the view, tracks selection changes, and receives project
 * activation as a StateListener.
 */
public class VariablesPanel extends JPanel implements ExplorerManager.Provider, PropertyChangeListener, StateListener
{
    /**
     * Created on the first getInstance call and reused for every later call.
     */
    protected static VariablesPanel instance = null;
    protected final ExplorerManager manager = new ExplorerManager();
    /**
     * NodeUpdater registry by key; null until the first queued activation task runs, then a new
     * empty map on every activation.
     */
    protected HashMap nodes;
    /**
     * Loaded from preferences when the panel is built, so the constructor can apply widths saved
     * in an earlier session.
     */
    protected final TreeTableViewColumnsStateManager stateManager = 
                 TreeTableViewColumnsStateManager.getInstance(VariablesPanel.class);
    protected final TreeTableView listView = new MyTreeTableView();
    protected final Image image = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_main_group.png");
    /**
     * Leaf root used when no project is active; both its icons are the panel's group image.
     */
    protected final Node empty = new AbstractNode(Children.LEAF)
    {
        public String getDisplayName()
        {
            return "Empty";
        }
        
        public Image getIcon(int i)
        {
            return image;
        }
        
        public Image getOpenedIcon(int i)
        {
            return getIcon(i);
        }
    };
    
    /**
     * Has no locking, so calls are expected from the event thread.
     */
    public static VariablesPanel getInstance()
    {
        if (instance == null)
        {
            instance = new VariablesPanel();
        }
        
        return instance;
    }
    
    protected Project currentProject;
    
    /**
     * The constructor builds the view, registers for selection changes, sets the starting root,
     * and restores saved widths.
     */
    protected VariablesPanel()
    {
        setLayout(new BorderLayout());
        listView.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        listView.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Auto-resize off keeps each column at its set width; the horizontal scroll bar covers any
        // overflow.
        listView.setTableAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        add(listView, BorderLayout.CENTER);
        // initialize property sheet: display properties of selected variable(s)
        manager.addPropertyChangeListener(this);
        // At start the tree is filled only when exactly one project is open and it is a TPProject;
        // otherwise the empty root is shown.
        if (OpenProjects.getDefault().getOpenProjects().length == 1 && OpenProjects.getDefault().getOpenProjects()[0] instanceof TPProject)
        {
            projectActivated((TPProject) OpenProjects.getDefault().getOpenProjects()[0]);
        }
        else
        {
            projectActivated(null);
        }
        addComponentListener(new ComponentListener()
        {
            public void componentResized(ComponentEvent e)
            {
            }
            
            public void componentMoved(ComponentEvent e)
            {
            }
            
            public void componentShown(ComponentEvent e)
            {
            }
            
            // Hiding the panel is when widths reach the preferences; closing without hiding does
            // not save.
            public void componentHidden(ComponentEvent e)
            {
                //notify state manager to store preferences
                stateManager.save();
            }
        });
        //initialize table columns
        stateManager.setColumnSizes(listView);
    }
    
    /**
     * The work runs later on the event thread, so the root is still unset when the constructor
     * returns.
     */
    public void projectActivated(TPProject project)
    {
        setCurrentProject(currentProject);
        
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                try
                {
                    //Create new for project, otherwise free the memory
                    nodes = new HashMap();
                    // A non-null project that differs from the current project gets a new root:
                    // its namespaces become the top-level children.
                    if (project != null
                            && !project.equals(VariablesPanel.this.getCurrentProject()))
                    {
                        manager.setRootContext(new ProjectVariableNode(
                                new NamespaceChildren(project.getEibProject()),
                                image, project.getEibProject()));
                        
                    }
                    else
                    {
                        // An equal non-null project keeps its tree, and only a null project resets
                        // the root and columns.
                        if (project == null)
                        //Close project action
                        {
                            manager.setRootContext(empty);
                            listView.setProperties(new Node.Property[0]);
                            listView.invalidate();
                        }
                    }
                }
                catch (Exception ex)
                {
                    // Failures while building the tree are reported to the IDE's error manager.
                    ErrorManager.getDefault().notify(ex);
                }
            }
        });
    }
    
    /**
     * Precondition: an activation task has run, so nodes is not null; a repeated key overwrites
     * the earlier updater.
     */
    public void addNode(Object key, NodeUpdater node)
    {
        nodes.put(key, node);
    }
    
    /**
     * Gives null when the key was never registered in the current map.
     */
    public NodeUpdater getNode(Object key)
    {
        return (NodeUpdater) nodes.get(key);
    }
    
    /**
     * A live view of the current map's values, or null when no activation task has run yet.
     */
    public Collection getAllNodes()
    {
        if (nodes != null)
        {
            return nodes.values();
        }
        else
        {
            return null;
        }
    }

    /**
     * Getter for property currentProject.
     * @return Value of property currentProject.
     */
    protected Project getCurrentProject()
    {
        return currentProject;
    }

    /**
     * Setter for property currentProject.
     * @param currentProject New value of property currentProject.
     */
    protected void setCurrentProject(Project currentProject)
    {
        this.currentProject = currentProject;
    }
    
    /**
     * The table columns are rebuilt whenever the explorer selection changes.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        // selection in the nodes explorer has changed; display node properties
        if (ExplorerManager.PROP_SELECTED_NODES.equals(evt.getPropertyName()))
        {
            final Node[] node = (Node[]) evt.getNewValue();
            if (node != null)
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            // An empty selection keeps the columns already shown.
                            if (node.length != 0)
                            {
                                // The columns come from the first selected node only.
                                if (node[0] instanceof BasicNode)
                                {
                                    Node.Property[] prop = ((BasicNode) node[0]).getColumns();
                                    // Widths are read before and reapplied after the change, so
                                    // sizes set by the user are kept across column switches.
                                    stateManager.beforeSetProperties(listView, prop);
                                    listView.setProperties(prop);
                                    stateManager.afterSetProperties(listView, prop);
                                }
                                else
                                {
                                    // For a node that is not a BasicNode, only the tree column
                                    // remains.
                                    listView.setProperties(new Node.Property[0]);
                                    listView.invalidate();
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            ErrorManager.getDefault().notify(e);
                        }
                    }
                });
            }
        }
    }
    
    public ExplorerManager getExplorerManager()
    {
        return manager;
    }
    
    /**
     * The variables tree table, which also serves as the drag source for its rows.
     */
    private class MyTreeTableView extends TreeTableView implements DragSourceListener, DragGestureListener
    {
        protected DragSource dragSource = null;
        
        public MyTreeTableView()
        {
            super();
            dragSource = new DragSource();
            // Drag gestures on the inner tree table start copy-only drags.
            dragSource.createDefaultDragGestureRecognizer(treeTable, DnDConstants.ACTION_COPY, this);
        }
        
        /**
         * A drag starts only when a table row is selected and the first selected node is a
         * variable node.
         */
        public void dragGestureRecognized(DragGestureEvent dge)
        {
            // get node
            if (treeTable.getSelectedRow() != -1) {
                // The explorer manager holds the real node; the table's cell is the view's sorted wrapper.
                Node n = manager.getSelectedNodes().length > 0 ? manager.getSelectedNodes()[0] : null;
                
                if (n instanceof VariableChildren.VariableNode)
                {
                    BasicNode basic = (BasicNode) n;
                    // The variable comes from the node's EIB reference.
                    Variable var = (Variable) basic.getEibReference();
                    
                    // The text form is "(variable)(" + id + ")()"; an id value of 7 gives
                    // "(variable)(7)()".
                    StringSelection text = new StringSelection("(variable)("
                                + var.getId().getValue() + ")()");
                    dragSource.startDrag(dge, DragSource.DefaultCopyDrop, text, this);
                }
            }
        }
        
        /**
         * These callbacks are empty; the drag relies on the default copy cursor.
         */
        public void dragEnter(DragSourceDragEvent dsde)
        {
        }
        
        public void dragOver(DragSourceDragEvent dsde)
        {
        }
        
        public void dropActionChanged(DragSourceDragEvent dsde)
        {
        }
        
        public void dragExit(DragSourceEvent dse)
        {
        }
        
        public void dragDropEnd(DragSourceDropEvent dsde)
        {
        }
        
    }
    
}
