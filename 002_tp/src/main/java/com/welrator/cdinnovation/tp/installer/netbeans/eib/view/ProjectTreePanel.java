/*
 * Swaps the explorer root between an Empty placeholder and a subclass-built tree as the active
 * project changes, with projectActivated as the entry point; subclasses supply only createRoot.
 * The panel listens to its own explorer manager and sets the tree table's columns from the first
 * selected node. The nodes map is shared with the tree's children objects, which add themselves
 * while createRoot builds the tree, and with callers that look them up to refresh them.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.view;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.project.StateListener;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.eib.Project;

import java.awt.BorderLayout;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.openide.ErrorManager;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.view.TreeTableView;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Utilities;

/**
 * A tree table of one part of the active project's EIB model (the root comes from createRoot),
 * whose columns follow the selected node; the node children register under their model object
 * with addNode so they can be found and refreshed. Without a project an "Empty" root is shown.
 */
public abstract class ProjectTreePanel extends JPanel implements ExplorerManager.Provider, PropertyChangeListener, StateListener {

    protected final ExplorerManager manager = new ExplorerManager();
    protected final TreeTableView listView = new TreeTableView();
    protected final Image image = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_main_group.png");
    /**
     * Maps each model object to its updater. A new map replaces it whenever the root changes, so
     * updaters of a previous tree are not found.
     */
    protected HashMap nodes = new HashMap();
    protected Project currentProject;

    protected ProjectTreePanel() {
        setLayout(new BorderLayout());
        // With auto resize off, the columns keep their widths and the table scrolls sideways.
        listView.setTableAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        add(listView, BorderLayout.CENTER);
        manager.addPropertyChangeListener(this);
        // The constructor shows the placeholder and never calls createRoot.
        manager.setRootContext(createEmpty());
    }

    protected abstract Node createRoot(Project project);

    private Node createEmpty() {
        AbstractNode empty = new AbstractNode(Children.LEAF) {
            @Override
            public Image getIcon(int type) {
                return image;
            }

            @Override
            public Image getOpenedIcon(int type) {
                return image;
            }
        };
        empty.setDisplayName("Empty");
        return empty;
    }

    /**
     * The tree is rebuilt on the event thread, for a project other than the one shown.
     */
    public void projectActivated(final TPProject project) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    Project eib = project == null ? null : project.getEibProject();
                    // A null project and a project without an EIB model both show the placeholder
                    // and clear the columns.
                    if (eib == null) {
                        currentProject = null;
                        nodes = new HashMap();
                        manager.setRootContext(createEmpty());
                        listView.setProperties(new Node.Property[0]);
                    } else if (eib != currentProject) {
                        currentProject = eib;
                        // The map is emptied before createRoot, because the children built there
                        // register themselves through addNode.
                        nodes = new HashMap();
                        manager.setRootContext(createRoot(eib));
                    }
                } catch (Exception ex) {
                    // Errors are reported through the ErrorManager instead of escaping the
                    // runnable on the event thread.
                    ErrorManager.getDefault().notify(ex);
                }
            }
        });
    }

    public void addNode(Object key, NodeUpdater node) {
        nodes.put(key, node);
    }

    public NodeUpdater getNode(Object key) {
        return (NodeUpdater) nodes.get(key);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (ExplorerManager.PROP_SELECTED_NODES.equals(evt.getPropertyName())) {
            Node[] selected = (Node[]) evt.getNewValue();
            // An empty selection keeps the previous columns; a node that is not a BasicNode gets
            // none.
            if (selected != null && selected.length != 0) {
                listView.setProperties(selected[0] instanceof BasicNode ? ((BasicNode) selected[0]).getColumns() : new Node.Property[0]);
            }
        }
    }

    public ExplorerManager getExplorerManager() {
        return manager;
    }
}
