/*
 * Shows the load definitions of the active project's EIB project in an editable Swing table. Users
 * add loads by dragging a subgroup or variable onto the panel and remove them through a
 * right-click popup menu. The inner table model keeps its own Vector of LoadDef mirroring the
 * project's list, and most model methods first bind it to tpProject's EIB project if none is bound
 * yet. Edits, additions and removals write through to the EIB Project, then notify StateManager
 * listeners and mark the TPProject as changed. The panel registers as a state listener, so
 * projectActivated switches the shown project.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.view;

import com.welrator.cdinnovation.tp.installer.netbeans.project.StateListener;
import com.welrator.cdinnovation.tp.installer.netbeans.project.StateManager;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.eib.EibDuplicateAddressException;
import com.welrator.eib.EibObj;
import com.welrator.eib.LoadDef;
import com.welrator.eib.LoadDefIface;
import com.welrator.eib.ObjId;
import com.welrator.eib.Project;
import com.welrator.eib.SubGroup;
import com.welrator.eib.Variable;
import com.welrator.eibbus.data.EibType;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.util.Utilities;

/**
 * Acts as its own drop target listener: the constructor installs a DropTarget with this panel as
 * both component and listener, so drag events arrive at the methods near the end of the class.
 */
public class LoadsPanel extends JPanel implements StateListener, DropTargetListener {

    private static final Logger log = Logger.getLogger(LoadsPanel.class);
    protected final Image image = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/loadsList.gif");  //NOI18N
    /**
     * Current project, or null when the main project is not a TPProject; read by the model's lazy
     * binding, the lookup helpers and the drop handler.
     */
    protected TPProject tpProject;
    protected JTable loadsTable = new JTable();
    protected MyTableModel loadsTableModel = new MyTableModel();
    /**
     * These indices must match the order of the addColumn calls in the constructor, because the
     * model switches on them to decide what each cell shows and edits.
     */
    private static final int COL_INDEX_EIB_GROUP = 0;
    private static final int COL_INDEX_NAME = 1;
    private static final int COL_INDEX_TYPE = 2;
    private static final int COL_INDEX_MIN = 3;
    private static final int COL_INDEX_MAX = 4;
    private static final int COL_INDEX_STEP = 5;

    private JPopupMenu popup;

    public LoadsPanel() {
        log.debug("Begin initializing the Loads Panel!");
        // Registration comes first, so the notification sent a few lines below for an already open
        // main project happens after this panel is a listener.
        StateManager.getDefault().addStateListener(this);
        dropTarget = new DropTarget(this, this);
        // A main project that is not a TPProject is treated as no project.
        Object mainProject = OpenProjects.getDefault().getMainProject();
        tpProject = mainProject instanceof TPProject ? (TPProject) mainProject : null;
        if (tpProject != null) {
            StateManager.getDefault().notifyStateListeners(tpProject);
            loadsTableModel.setProject(tpProject.getEibProject());
        }

        setLayout(new BorderLayout());

        loadsTable.setModel(loadsTableModel);
        loadsTable.getTableHeader().setReorderingAllowed(false);
        loadsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Headers added in the same order as the COL_INDEX constants, 0 through 5.
        loadsTableModel.addColumn("Group/Var"); //NOI18N
        loadsTableModel.addColumn("Display Name"); //NOI18N
        loadsTableModel.addColumn("Type");  //NOI18N
        loadsTableModel.addColumn("Min");  //NOI18N
        loadsTableModel.addColumn("Max");  //NOI18N
        loadsTableModel.addColumn("Step");  //NOI18N

        // The Type column is edited with a combo box of type names; setValueAt turns the chosen
        // name back into a type id with getTypeByName.
        TableColumn typeColumn = loadsTable.getColumnModel().getColumn(COL_INDEX_TYPE);

        JComboBox<String> comboBox = new JComboBox<String>();
        // One combo entry per id from getTypeIds, in the order that array returns them.
        for (int i = 0; i < LoadDefIface.Helper.getTypeIds().length; i++) {
            comboBox.addItem(LoadDefIface.Helper.getTypeName(LoadDefIface.Helper.getTypeIds()[i]));
        }
        typeColumn.setCellEditor(new DefaultCellEditor(comboBox));
        comboBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
            }
        });
        initPopupMenu();
        // The popup is checked on both press and release because isPopupTrigger is true on press
        // on some platforms and on release on others.
        loadsTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent evt) {
                if (evt.isPopupTrigger()) {
                    popup.pack();
                    popup.show(evt.getComponent(),
                            evt.getX(), evt.getY());
                }
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                if (evt.isPopupTrigger()) {
                    popup.pack();
                    popup.show(evt.getComponent(),
                            evt.getX(), evt.getY());
                }
            }
        });

        JScrollPane scrollPane = new JScrollPane(loadsTable);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        loadsTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        add(scrollPane, BorderLayout.CENTER);
        log.debug("Done initializing the Loads Panel!");
    }

    /**
     * Builds the single-item popup whose action removes every selected row from both the table and
     * the EIB project.
     */
    private void initPopupMenu() {
        popup = new JPopupMenu();

        JMenuItem removePopupItem = new JMenuItem("Remove Load");
        removePopupItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                ListSelectionModel rowSM = loadsTable.getSelectionModel();
                if (!rowSM.isSelectionEmpty()) {
                    // walk backwards so removals don't shift the rows still to be checked
                    for (int i = loadsTableModel.getRowCount() - 1; i >= 0; i--) {
                        // Example: with five rows and rows 1 and 3 selected, row 3 is removed
                        // before row 1; going forwards, removing row 1 would move the old row 3 to
                        // index 2 and the wrong row would be checked.
                        if (rowSM.isSelectedIndex(i)) {
                            loadsTableModel.removeLoad(i);
                        }
                    }
                }
            }
        });

        popup.add(removePopupItem);
    }

    /**
     * Returns null when there is no project, no EIB project or no object for the id, and also when
     * the object is not a SubGroup, which is logged as fatal.
     */
    private SubGroup getSubGroup(ObjId subGroupId) {
        if (tpProject != null) {
            Project prj = tpProject.getEibProject();
            if (prj != null) {
                EibObj obj = prj.get(subGroupId);
                if (obj == null) {
                    return null;
                }
                if (obj instanceof SubGroup) {
                    return ((SubGroup) obj);
                } else {
                    log.fatal("LoadDef has objId that is not instanceof SubGroup!");  //NOI18N
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as getSubGroup but for Variable objects; a wrong type is logged as fatal and
     * yields null.
     */
    private Variable getVariable(ObjId variableId) {
        if (tpProject != null) {
            Project prj = tpProject.getEibProject();
            if (prj != null) {
                EibObj obj = prj.get(variableId);
                if (obj == null) {
                    return null;
                }
                if (obj instanceof Variable) {
                    return ((Variable) obj);
                } else {
                    log.fatal("LoadDef has objId that is not instanceof Variable!");  //NOI18N
                }
            }
        }
        return null;
    }

    /**
     * A null project is ignored while NetBeans still has a main project, so the table keeps its
     * content; with no main project, null clears the model.
     */
    @Override
    public void projectActivated(TPProject project) {
        if (OpenProjects.getDefault().getMainProject() != null && project == null) {
            log.debug("project activate call ignored!");
            return;
        }
        tpProject = project;
        // invalidate and fireTableDataChanged make the table re-read the row count and every cell
        // from the newly bound project.
        loadsTableModel.setProject(tpProject != null ? tpProject.getEibProject() : null);
        loadsTable.invalidate();
        loadsTableModel.fireTableDataChanged();
    }

    /**
     * Row data comes from loadDefs and not from DefaultTableModel's own data vector; only the
     * column set is kept by the superclass, which is why row count, values and edits are
     * overridden.
     */
    private class MyTableModel extends DefaultTableModel {

        private Project project = null;
        /**
         * Local copy of the project's load definitions; row index n always refers to
         * loadDefs.get(n), so additions and removals must change this list and the Project
         * together.
         */
        private Vector<LoadDef> loadDefs = new Vector<LoadDef>();

        MyTableModel() {
            super();
        }

        protected void setProject(Project proj) {
            // Compared by identity: passing the same Project again does not reload, so the list is
            // refreshed only when a different project (or null) is bound.
            if (project == proj) {
                return;
            }
            project = proj;

            // Clearing before the null check means binding null empties the table.
            loadDefs.clear();
            if (project != null) {
                Iterator it = project.getLoadDefs();
                while (it.hasNext()) {
                    LoadDef loadDef = (LoadDef) it.next();
                    loadDefs.add(loadDef);
                }
            }
        }

        /**
         * Group column never edits and name and type always do; Min/Max and Step editability
         * depends on the load's current type through the Helper, so changing the type can lock or
         * unlock those cells.
         */
        @Override
        public boolean isCellEditable(int row, int columnIndex) {
            if (row < 0 || row >= loadDefs.size()) {
                return false;
            }
            final LoadDef loadDef = loadDefs.get(row);
            if (loadDef == null) {
                return false;
            }
            switch (columnIndex) {
                case COL_INDEX_EIB_GROUP:
                    return false;
                case COL_INDEX_NAME:
                    return true;
                case COL_INDEX_TYPE:
                    return true;
                case COL_INDEX_MIN:
                case COL_INDEX_MAX:
                    return LoadDefIface.Helper.isMinMaxEditableForType(loadDef.getType());
                case COL_INDEX_STEP:
                    return LoadDefIface.Helper.isStepEditableForType(loadDef.getType());
                default:
                    return false;
            }
        }

        @Override
        public Object getValueAt(int row, int col) {
            final Object result = "";  //NOI18N
            // Lazy binding covers a model that was built before a project was available; the first
            // cell read after tpProject is set loads the list.
            if (project == null && tpProject != null) {
                this.setProject(tpProject.getEibProject());
            }

            // Rows outside the list or holding null, and unknown columns, render as an empty
            // string.
            if (row < 0 || row >= loadDefs.size()) {
                return result;
            }
            final LoadDef loadDef = loadDefs.get(row);
            if (loadDef == null) {
                return result;
            }
            switch (col) {
                case COL_INDEX_EIB_GROUP:
                    final EibObj consumer = loadDef.getConsumer();
                    if (consumer != null) {
                        // ' ' + String is string concatenation because the right operand is a
                        // String, so the display name is shown with one leading space.
                        return ' ' + consumer.getDisplayName();
                    } else {
                        log.error('!' + "BUG loadDef " + loadDef.getName() + " consumer is NULL!");  //NOI18N
                    }
                    return result;
                case COL_INDEX_NAME:
                    return loadDef.getName();
                case COL_INDEX_TYPE:
                    return LoadDefIface.Helper.getTypeName(loadDef.getType());
                case COL_INDEX_MIN:
                    return loadDef.getMin();
                case COL_INDEX_MAX:
                    return loadDef.getMax();
                case COL_INDEX_STEP:
                    return loadDef.getStep();
                default:
                    return result;
            }
        }

        /**
         * Applies an edited cell to the LoadDef, validating Min, Max and Step against each other
         * and against type-specific limits, then refreshes the cell and notifies listeners later
         * on the event thread.
         */
        @Override
        public void setValueAt(Object value, int row, int col) {
            if (project == null && tpProject != null) {
                this.setProject(tpProject.getEibProject());
            }

            if (row < 0 || row >= loadDefs.size()) {
                return;
            }
            final LoadDef loadDef = loadDefs.get(row);
            if (loadDef == null) {
                return;
            }
            switch (col) {
                case COL_INDEX_EIB_GROUP:
                    break;
                case COL_INDEX_NAME:
                    loadDef.setName(value.toString());
                    break;
                // An unknown name (negative id) or the same type returns at once, skipping the
                // cell refresh and the change notification.
                case COL_INDEX_TYPE:
                    final int type = LoadDefIface.Helper.getTypeByName(String.valueOf(value));
                    if (type >= 0 && type != loadDef.getType()) {
                        // A new type resets Min, Max and Step to that type's defaults, so the
                        // whole row is refreshed rather than one cell.
                        loadDef.setType(type);
                        loadDef.setMin(LoadDefIface.Helper.getDefaultMinForType(type));
                        loadDef.setMax(LoadDefIface.Helper.getDefaultMaxForType(type));
                        loadDef.setStep(LoadDefIface.Helper.getDefaultStepForType(type));
                        fireTableRowsUpdated(row, row);
                    } else {
                        return;
                    }
                    break;
                case COL_INDEX_MIN: {
                    try {
                        // Text that is not an integer throws NumberFormatException, which the
                        // empty catch swallows, leaving the value unchanged.
                        final Integer min = new Integer(value.toString());
                        // For type 101 Min and Max are kept equal: entering 20 sets both to 20 and
                        // refreshes the Max cell as well.
                        if (loadDef.getType() == 101) {
                            loadDef.setMax(min);
                            loadDef.setMin(min);
                            fireTableCellUpdated(row, COL_INDEX_MAX);
                        } else if (loadDef.getMax() != null
                                && loadDef.getMax() < min || 
                                loadDef.getType() == 3 && min < 0) {
                            NetbeansUtil.showInformationDialog("Invalid Min / Max value");  //NOI18N
                        } else if (loadDef.getMax() != null
                                && loadDef.getMax() < min
                                || loadDef.getType() == 4 && min < -100) {
                            NetbeansUtil.showInformationDialog("Invalid Min / Max value");  //NOI18N
                        } else {
                            loadDef.setMin(min);
                        }
                    } catch (NumberFormatException e) { }
                    break;
                }
                case COL_INDEX_MAX: {
                    try {
                        final Integer max = new Integer(value.toString());
                        // Mirrors the Min case: type 101 sets both bounds to the new value and
                        // refreshes the Min cell.
                        if (loadDef.getType() == 101) {
                            loadDef.setMax(max);
                            loadDef.setMin(max);
                            fireTableCellUpdated(row, COL_INDEX_MIN);
                        } else if (loadDef.getMin() != null
                                && loadDef.getMin() > max || 
                                loadDef.getType() == 3 && max > 100) {
                            NetbeansUtil.showInformationDialog("Invalid Min / Max value");  //NOI18N
                        } else if (loadDef.getMin() != null
                                && loadDef.getMin() > max
                                || loadDef.getType() == 4 && max > 400) {
                            NetbeansUtil.showInformationDialog("Invalid Min / Max value");  //NOI18N
                        } else {
                            loadDef.setMax(max);
                        }
                    } catch (NumberFormatException e) { }
                    break;
                }
                case COL_INDEX_STEP:
                    try {
                        // Step is parsed as a Double and checked by its truncated int value
                        // against Max minus Min: with Min 0 and Max 10, 10.7 truncates to 10 and
                        // is accepted, 11 is refused.
                        final Double step = new Double(value.toString());
                        if (loadDef.getMin() != null &&
                                loadDef.getMax() != null &&
                                step.intValue() > (loadDef.getMax() - loadDef.getMin())) {
                            NetbeansUtil.showInformationDialog("Invalid Step value");  //NOI18N
                        } else {
                            loadDef.setStep(step);
                        }
                    } catch (NumberFormatException e) { }
                    break;
            }
            // Fired even when a value was refused, so the cell redraws with the value the LoadDef
            // still holds.
            fireTableCellUpdated(row, col);
            // Deferred with invokeLater so listeners run after the current edit event has
            // finished.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (tpProject != null) {
                        StateManager.getDefault().notifyStateListeners(tpProject);
                        tpProject.setEibProjectChanged(true);
                    }
                }
            });
        }

        @Override
        public int getRowCount() {
            if (project == null && tpProject != null) {
                this.setProject(tpProject.getEibProject());
            }
            return loadDefs != null ? loadDefs.size() : 0;
        }

        /**
         * Refuses a subgroup whose EIB type is missing or has a negative raw type, and one that
         * already has a load; a new load starts as type 100 with that type's defaults and the
         * subgroup's name.
         */
        private void addLoad(SubGroup subgroup) {
            if (project == null && tpProject != null) {
                this.setProject(tpProject.getEibProject());
            }

            if (project != null) {
                EibType ebt = subgroup.getEibType();
                if (ebt == null || ebt.getRawType() < 0) {
                    NetbeansUtil.showInformationDialog("Sub Group EIB type is not defined");  //NOI18N
                    return;
                }
                if (project.getLoadDefByConsumer(subgroup) != null) {
                    NetbeansUtil.showInformationDialog("Load already present");  //NOI18N
                    return;
                }
                LoadDef loadDef = new LoadDef(subgroup, 100);
                loadDef.setMin(LoadDefIface.Helper.getDefaultMinForType(100));
                loadDef.setMax(LoadDefIface.Helper.getDefaultMaxForType(100));
                loadDef.setStep(LoadDefIface.Helper.getDefaultStepForType(100));
                loadDef.setName(subgroup.getName());
                try {
                    // The Project is updated first; the local list is appended only if the Project
                    // accepts the load, which keeps row indices and the Project in step.
                    project.addLoadDef(loadDef);
                    loadDefs.add(loadDef);
                } catch (EibDuplicateAddressException e) {
                    NetbeansUtil.showInformationDialog("Load already present");  //NOI18N
                }
                if (tpProject != null) {
                    StateManager.getDefault().notifyStateListeners(tpProject);
                    tpProject.setEibProjectChanged(true);
                }
                fireTableRowsInserted(loadDefs.size(), loadDefs.size());
            }
        }

        /**
         * Same as the subgroup variant except that a variable's EIB type is not checked.
         */
        private void addLoad(Variable var) {
            if (project == null && tpProject != null) {
                this.setProject(tpProject.getEibProject());
            }

            if (project != null) {

                if (project.getLoadDefByConsumer(var) != null) {
                    NetbeansUtil.showInformationDialog("Load already present");  //NOI18N
                    return;
                }
                LoadDef loadDef = new LoadDef(var, 100);
                loadDef.setMin(LoadDefIface.Helper.getDefaultMinForType(100));
                loadDef.setMax(LoadDefIface.Helper.getDefaultMaxForType(100));
                loadDef.setStep(LoadDefIface.Helper.getDefaultStepForType(100));
                loadDef.setName(var.getName());
                try {
                    project.addLoadDef(loadDef);
                    loadDefs.add(loadDef);
                } catch (EibDuplicateAddressException e) {
                    NetbeansUtil.showInformationDialog("Load already present");  //NOI18N
                }
                if (tpProject != null) {
                    StateManager.getDefault().notifyStateListeners(tpProject);
                    tpProject.setEibProjectChanged(true);
                }
                fireTableRowsInserted(loadDefs.size(), loadDefs.size());
            }
        }

        /**
         * Removes the row's load from macros, then from the Project, then from the local list, and
         * fires a delete for that single row; out-of-range or null rows are ignored.
         */
        private void removeLoad(int index) {
            if (project == null && tpProject != null) {
                this.setProject(tpProject.getEibProject());
            }
            if (project != null) {
                if (index < 0 || index >= loadDefs.size()) {
                    return;
                }
                final LoadDef loadDef = loadDefs.get(index);
                if (loadDef == null) {
                    return;
                }
                // Macro references to the load are removed before the load itself leaves the
                // Project.
                tpProject.removeAllMacroLoads(loadDef);
                project.removeLoadDef(loadDef);
                loadDefs.remove(index);
                log.debug("LoadDef" + loadDef + " removed from the Project");  //NOI18N
                StateManager.getDefault().notifyStateListeners(tpProject);
                if (tpProject != null) {
                    StateManager.getDefault().notifyStateListeners(tpProject);
                    tpProject.setEibProjectChanged(true);
                }
                fireTableRowsDeleted(index, index);
            }
        }
    }

    /**
     * Set in the constructor to the DropTarget that routes drag events to this panel.
     */
    protected DropTarget dropTarget = null;

    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
        // Any drag is accepted as a copy on entry; drop is where the data flavor and content are
        // checked.
        dtde.acceptDrag(DnDConstants.ACTION_COPY);

    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
    }

    /**
     * Expects text shaped as (type)(id)(name). For "(subgroup)(12)(Kitchen)": the first ")" is at
     * 9, so the type is "subgroup"; the next ")" is at 13, so the id is text 11 to 13, "12"; the
     * name runs from after the last "(" to before the final character, "Kitchen".
     */
    @Override
    public void drop(DropTargetDropEvent dtde) {
        try {
            log.debug("Drop Initialized");  //NOI18N
            Transferable transferable = dtde.getTransferable();
            if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                dtde.acceptDrop(DnDConstants.ACTION_COPY);
                String dropText = transferable.getTransferData(DataFlavor.stringFlavor).toString();

                String dropType = null;
                ObjId dropID = null;
                String dropName = null;

                int index = dropText.indexOf(")");  //NOI18N
                // Text with no ")" leaves dropType null, so neither branch below matches and
                // nothing is added.
                if (index != -1) {
                    dropType = dropText.substring(1, index);
                    int iindex = dropText.indexOf(")", index + 1);  //NOI18N
                    if (iindex != -1) {
                        // The id starts at dropType.length() + 3, which skips the opening "(", the
                        // type, ")" and the next "(". A non-numeric id throws
                        // NumberFormatException, which the last catch clause below refuses.
                        dropID = new ObjId(
                                (Integer.parseInt(dropText.substring(dropType.length() + 3, iindex))));
                        dropName = dropText.substring(dropText.lastIndexOf("(") + 1, dropText.length() - 1);  //NOI18N
                    }
                }

                if ("subgroup".equals(dropType)) {  //NOI18N
                    log.debug("Subgroup dropped " + dropType + ' ' + dropID + ' ' + dropName);  //NOI18N
                    // getSubGroup returns null for an unknown id, so addLoad is only called with a
                    // subgroup that was found.
                    final SubGroup subGroup = getSubGroup(dropID);
                    if (subGroup != null) {
                        loadsTableModel.addLoad(subGroup);
                    }
                    // The drop is reported complete even when the lookup found nothing; in that
                    // case the table is unchanged.
                    dtde.getDropTargetContext().dropComplete(true);
                    log.debug("Drop Finished");  //NOI18N
                    if (tpProject != null) {
                        StateManager.getDefault().notifyStateListeners(tpProject);
                        tpProject.setEibProjectChanged(true);
                    }
                } else if ("variable".equals(dropType)) {  //NOI18N
                    log.debug("Variable dropped " + dropType + ' ' + dropID + ' ' + dropName);  //NOI18N
                    final Variable var = getVariable(dropID);
                    if (var != null) {
                        loadsTableModel.addLoad(var);
                    }
                    dtde.getDropTargetContext().dropComplete(true);
                    log.debug("Drop Finished");  //NOI18N
                    if (tpProject != null) {
                        StateManager.getDefault().notifyStateListeners(tpProject);
                        tpProject.setEibProjectChanged(true);
                    }
                }
            } else {
                // Drops that offer no string flavor are refused before any parsing.
                dtde.rejectDrop();
            }
        } catch (IOException exception) {
            exception.printStackTrace();
            dtde.rejectDrop();
        } catch (UnsupportedFlavorException ufException) {
            ufException.printStackTrace();
            dtde.rejectDrop();
        } catch (NumberFormatException | StringIndexOutOfBoundsException textException) {
            dtde.dropComplete(false);
        }
    }
}
