/*
 * Shows the virtual links (VLink) of one selected io definition of an EIB virtual device as a
 * four-column table. The user can remove the selected link with a button, or create links by
 * dropping text of the form "(type)(id)(name)" onto the table or its scroll pane. setProject must
 * be called before setIODef can load rows or a drop can be accepted. Only links whose user context
 * equals PROPERTY_CONTEXT are listed, and every link this panel creates carries that context. Each
 * removal or addition also marks the main TPProject as changed, refreshes the affected logical
 * tree nodes and updates the property sheet; a removal also deletes the matching graphical
 * connectors in the last used editor.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.windows.table;

import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.LogicalPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.objectcanvas.Linker;
import com.welrator.cdinnovation.tp.objectcanvas.LogicConnector;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.eib.ConvMulti;
import com.welrator.eib.DeviceObject;
import com.welrator.eib.DeviceObject2SubGroup;
import com.welrator.eib.EibBusyLinkException;
import com.welrator.eib.EibInvalidLinkException;
import com.welrator.eib.EibNotCompatibleLinkException;
import com.welrator.eib.EibObj;
import com.welrator.eib.EibVirtualConverter;
import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.ObjId;
import com.welrator.eib.Project;
import com.welrator.eib.SubGroup;
import com.welrator.eib.VLink;
import com.welrator.eib.VarDef;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;

/**
 * The EibLinks panel
 */
public class EibLinksPanel extends JPanel {

  /**
   * The user context used for identifying links created for the EibLinks panel
   */
  public static Integer PROPERTY_CONTEXT = new Integer(12345);

  /**
   * logger
   */
  private static final Logger log = Logger.getLogger(EibLinksPanel.class);


  /**
   * Icons used for EIB Datapoints
   */
  protected static ImageIcon PROPERTY_LIST_ICON = new ImageIcon(Utilities.loadImage(
      "com/welrator/cdinnovation/tp/installer/netbeans/icons/propertyList.gif"));
  /**
   * Used for the rows added in the consumer pass of setIODef; PRODUCER_LIST_ICON below is used for
   * the producer pass.
   */
  protected static ImageIcon CONSUMER_LIST_ICON = new ImageIcon(Utilities.loadImage(
      "com/welrator/cdinnovation/tp/installer/netbeans/icons/output.gif"));
  protected static ImageIcon PRODUCER_LIST_ICON = new ImageIcon(Utilities.loadImage(
      "com/welrator/cdinnovation/tp/installer/netbeans/icons/input.gif"));

  /**
   * The panel type options
   */
  protected static final int PRODUCER = 1;
  /**
   * These values are passed to addRow and stored in each row's EibCellData. They decide which
   * VarDef the row shows and whether its poll box can be edited.
   */
  protected static final int CONSUMER = 2;

  /**
   * The has links prompt
   */
  private String virtualLinksText = NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_VIRTUAL_LINKS_TEXT")+" - ";

  /**
   * The label showing the selected io definition
   */
  private JLabel virtualLinks = new JLabel(virtualLinksText + NbBundle.getMessage(getClass(),
      "EIB_LINKS_PANEL_VIRTUAL_LINKS_NONE"));

  /**
   * The project
   */
  private Project project;

  /**
   * The associated io definition
   */
  private EibVirtualDevice.IODef iodef;

  /**
   * EibLinks table
   */
  private ConsumerTable linkTable;

  /**
   * EibLinks model
   */
  private DefaultTableModel linkModel;

  /**
   * The viewport transfer handler
   */
  private class ViewportTransferHandler extends TransferHandler {

    /**
     * The table whose drop method receives every import handled by this handler.
     */
    ConsumerTable table;

    /**
     * Constructor
     *
     * @param table
     *           the table
     */
    public ViewportTransferHandler(ConsumerTable table) {
      this.table = table;
    }

    /**
     * Handle can import
     *
     * @param comp
     *           the comp
     *
     * @param transferFlavors
     *           the transfer flavors
     *
     * @return true if the table can respond to the event
     */
    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
      // Accepts any flavor so the drop cursor is offered. ConsumerTable.drop does the real
      // filtering and returns false for anything that is not string data.
      return true;
    }

    /**
     * Handle drop
     *
     * @param comp
     *           the component
     *
     * @param t
     *           the transferable
     *
     * @return true if the table could handle the drop
     */
    public boolean importData(JComponent comp, Transferable t) {
      // The returned boolean tells Swing whether the import succeeded.
      return table.drop(t);
    }
  }

  /**
   * Constructor
   */
  public EibLinksPanel() {

    // The label goes north, the table in the center and the button bar south.
    setLayout(new BorderLayout());


    // Column order matters. addRow fills its Object[] in this order, and isCellEditable treats
    // indices 1 and 3 as poll and transform. ConsumerTable looks the columns up by these same
    // bundle strings, so the keys must stay identical.
    linkModel = new DefaultTableModel();
    linkModel.addColumn(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_COL_NAME"));
    linkModel.addColumn(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_COL_POLL"));
    linkModel.addColumn(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_COL_DATA_TYPE"));
    linkModel.addColumn(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_COL_TRANSFORM"));
    
    // Create our table, and initialize as desired
    linkTable = new ConsumerTable(linkModel);

    // Create a JScrollPane, and add our table to the viewport
    JScrollPane scrollPane = new JScrollPane(linkTable);
    // The scroll pane gets its own handler so that a drop onto the empty viewport below the last
    // row also reaches linkTable.drop.
    scrollPane.setTransferHandler(new ViewportTransferHandler(linkTable));
    add(virtualLinks, BorderLayout.NORTH);
    add(scrollPane, BorderLayout.CENTER);

    // Add the remove link button
    JButton removeVLink = new JButton("Remove Link");
    // Removes the selected link from the project, the table, the editor canvas and the logical
    // tree, in that order.
    removeVLink.addActionListener(new ActionListener() {


      public void actionPerformed(ActionEvent e) {
        // Get the 'selected' row in the table
        int index = linkTable.getSelectedRow();
        // -1 means no row is selected, and the click then does nothing.
        if (index != -1) {
          // Column 0 holds the EibCellData built in addRow, which carries the row's VLink.
          EibCellData row = (EibCellData) linkTable.getValueAt(index, 0);
          VLink link = row.getLink();
          log.debug("Removing vlink " + link + " project_name " + (project != null ? project.getName() : null));

          // Both are required. Without a project the link is not removed and the row stays in the
          // table.
          if (link != null && project != null) {
        	// Both endpoints are captured before removal so that their tree nodes can be refreshed
        	// afterwards.
        	Object src = link.getSrc();
        	Object dst = link.getDst();
            // Single selection keeps index valid for removeRow right after the project has dropped
            // the link.
            project.removeVLink(link);
            linkModel.removeRow(index);
            
            //update the project tree's overview
            TPProject main = (TPProject)OpenProjects.getDefault().getMainProject();
            // Flags the main project as changed so the project tree overview is refreshed.
            if (main != null) main.setEibProjectChanged(true);
            
            // update the graphical link object as well, if the editor is opened for 
            // the device
            EditorTopComponent editor = ChangeManager.getDefault().getLastUsed();
            // Canvas cleanup only runs when an editor was last used and it has an object canvas.
            if (editor != null && editor.getTPEditor() != null && editor.getTPEditor().getObjectCanvas() != null) {
              ObjectCanvas oc = editor.getEditor().getObjectCanvas();
              LinkedList links = oc.getObjectLinks();
              for (int i=0; i<links.size(); i++) {
                Linker nextLink = (Linker)links.get(i);
                // A graphical connector matches when its EIB object id equals the removed link's
                // id.
                if (nextLink != null && nextLink instanceof LogicConnector && ((LogicConnector)nextLink).getEibObjId().equals(link.getId())) {
                	log.debug("removing the graphical link object for link with eib id=" + link.getId());
                	oc.removeElement(nextLink);
                	// Removing shrinks the list, so the index is reset; the loop's increment then
                	// continues the scan.
                	i = 0;
                }
              }
              // Relayout and repaint happen once, after all matching connectors are gone.
              oc.invalidate();
              oc.repaint();
            }
            
            // getNode may return null when the object has no node in the logical panel. Otherwise
            // refreshKeys rebuilds that node's children so the removed link disappears from both
            // endpoints.
            NodeUpdater updater = LogicalPanel.getInstance().getNode(src);
            if (updater != null) updater.refreshKeys();
            updater =  LogicalPanel.getInstance().getNode(dst);
            if (updater != null) updater.refreshKeys();
            
            // Recreate the radio button group
            initButtonGroup();

            // Redraw the table 
            linkTable.invalidate();
            // Repaints the table after the row removal.
            linkTable.repaint();
            // Refreshes the NetBeans property sheet to reflect the change.
            NetbeansUtil.updatePropertySheet(false);
          }
        	  
        }           
      }
    });
    // Left-aligned bar that holds the remove button.
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    buttonPanel.add(removeVLink);
    add(buttonPanel, BorderLayout.SOUTH);
  }

  /**
   * Set the project
   *
   * @param project
   *           the project
   */
  public void setProject(Project project) {
    // Must be set before setIODef for rows to load, and before drops are accepted, since drop
    // checks project != null.
    this.project = project;
  }

  /**
   * Helper method to clear the table
   */
  private void clearTable() {
    // Clear out all old rows
    while (linkModel.getRowCount() != 0) {
      // Keeps deleting row 0 until the model is empty; each removal fires its own table event.
      linkModel.removeRow(0);
    }
    // Refreshes the now-empty table.
    linkTable.invalidate();
    linkTable.repaint();
  }

  /**
   * Method to add a new row to the table
   *
   * @param type
   *           the type of row PRODUCER or CONSUMER
   * @param link
   *           the link
   * @param icon
   *           the node icon for the row
   * @param iodef
   *           the associated iodef
   */
  private void addRow(int type, VLink link, ImageIcon icon, EibVirtualDevice.IODef iodef) {
    // link is dereferenced here, so a null link fails at this point.
    log.debug("addRow " + link.getDisplayName());
    EibVirtualConverter c = link.getConverter();
    // The box is ticked only when both the link and the iodef allow polling. For example, link
    // polling true with iodef polling disabled gives an unticked box.
    boolean enabled = link.getPolling() && iodef.isPollingEnabled();
    JCheckBox button2 = new JCheckBox();
    button2.setSelected(enabled);
    String varName = "Unknown";
    // A producer row shows the consumer-side VarDef and a disabled poll box. A consumer row shows
    // the producer-side VarDef and keeps the box editable. The name stays "Unknown" when that
    // VarDef is null.
    if (type == PRODUCER) {
      VarDef vdef = link.getConsumerVarDef();
      if (vdef != null) {
        varName = vdef.getDisplayString();
      }
      button2.setEnabled(false);
    }
	else {
      VarDef vdef = link.getProducerVarDef();
      if (vdef != null) {
        varName = vdef.getDisplayString();
      }
    }
    
    // Column 0 keeps type, iodef and link together for the row renderer and the remove button.
    EibCellData reib = new EibCellData(type, iodef, link, icon);
    // Values follow the column order set in the constructor: name, poll, data type, transform.
    linkModel.addRow(new Object[] {
        reib, button2, varName, c
    });
  }

  /**
   * Empty hook, called after the table is rebuilt and after a removal.
   */
  public void initButtonGroup() {
  }

  /**
   * Clear the consumer list
   */
  public void clear() {
    // With iodef null, drop refuses every drop until a new iodef is set.
    iodef = null;
    clearTable();
  }

  /**
   * Access the associated iodef
   */
  public EibVirtualDevice.IODef getIODef() {
    return iodef;
  }

  /**
   * Set the iodef associated with this panel
   *
   * @param iodef
   *           the associated iodef
   */
  public void setIODef(EibVirtualDevice.IODef iodef) {
    // A null iodef shows the "none" text and empties the table.
    this.iodef = iodef;
    if (iodef == null) {
      virtualLinks.setText(virtualLinksText + NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_VIRTUAL_LINKS_NONE"));
      clearTable();
    }
	else {

      // The role prefix is checked as variable, then consumer, then producer, and the first match
      // wins. An iodef with none of these roles gets an empty prefix.
      String text = "";
      if (iodef.isVariable()) {
        text = NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_IODEF_VARIABLE")+" ";
      }
	  else if (iodef.isConsumer()) {
        text = NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_IODEF_CONSUMER")+" ";
      }
	  else if (iodef.isProducer()) {
        text = NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_IODEF_PRODUCER")+" ";
      }

      virtualLinks.setText(virtualLinksText + text + iodef.getName());

      // The table is rebuilt from scratch on each call, so repeated calls such as the reload after
      // a drop never duplicate rows.
      clearTable();

      // Without a project the label still updates, but the table stays empty.
      if (project != null) {
        log.debug("Selected iodef " + iodef.getName() + " project_name " + project.getName());
        log.info("_" +iodef.getVirtualDevice().getId()+"_"+iodef.getName()+"_");
        if (iodef.isProducer()) {
          log.debug("Producer " + iodef);
          // Producer pass: links whose source is this iodef (first argument). The consumer pass
          // below uses the iodef as destination. An iodef that is both producer and consumer gets
          // both passes.
          Iterator links = project.getVLinks(iodef, null);
          while (links.hasNext()) {
            VLink vLink = (VLink) links.next();
            log.debug("Processing vlink " + vLink);
            // Only links tagged by this panel's drops are listed; a link with a null or different
            // context is skipped.
            if (PROPERTY_CONTEXT.equals(vLink.getUserContext())) {
              log.debug("Adding producer vlink " + vLink);
              addRow(PRODUCER, vLink, PRODUCER_LIST_ICON, iodef);
            }
          }
        }
        // Consumer pass: links whose destination is this iodef.
        if (iodef.isConsumer()) {
          log.debug("Consumer " + iodef);
          Iterator links = project.getVLinks(null, iodef);
          while (links.hasNext()) {
            VLink vLink = (VLink) links.next();
            log.debug("Processing vlink " + vLink);
            if (PROPERTY_CONTEXT.equals(vLink.getUserContext())) {
              log.debug("Adding consumer vlink " + vLink);
              addRow(CONSUMER, vLink, CONSUMER_LIST_ICON, iodef);
            }
          }
        }
      }

      // Called once rows are rebuilt, then the table is repainted.
      initButtonGroup();

      linkTable.invalidate();
      linkTable.repaint();
    }
  }

  /**
   * The internal class to implement the consumer table
   */
  private class ConsumerTable extends JTable {

    /**
     * The internal drop target
     */
    protected DropTarget dropTarget = null;

    /**
     * Constructor
     *
     * @param dm
     *           the data model
     */
    public ConsumerTable(TableModel dm) {
      // The model already has its columns, so the getColumn lookups below find them.
      super(dm);

      // Single row selection lets the remove button act on exactly one link.
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      setShowVerticalLines(false);
      setCellSelectionEnabled(false);
      setRowSelectionAllowed(true);

      // Drag is enabled, and drops are handled by the table's own transfer handler.
      setDragEnabled(true);
      setPreferredScrollableViewportSize(new Dimension(450, 300));

      // The table has its own handler as well, so drops onto rows reach drop the same way as drops
      // onto the viewport.
      setTransferHandler(new ViewportTransferHandler(this));

      // JTable.getColumn finds a column by its header identifier, here the bundle string. It
      // throws IllegalArgumentException if the constructor used a different key.
      getColumn(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_COL_NAME")).
	      setCellRenderer(new EibRowRenderer());

      getColumn(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_COL_DATA_TYPE")).
					setCellRenderer(new EibRowRenderer());
      // The data type column is limited to 50–120 pixels, with 80 preferred.
      getColumn(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_COL_DATA_TYPE")).setMinWidth(50);
      getColumn(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_COL_DATA_TYPE")).setMaxWidth(120);
      getColumn(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_COL_DATA_TYPE")).setPreferredWidth(80);
      getColumn(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_COL_DATA_TYPE")).setWidth(80);

      // The poll column is drawn and edited through checkbox-based renderer and editor classes,
      // and the editor gets a reference to this table.
      getColumn(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_COL_POLL")).setCellRenderer(new EibRadioButtonRenderer());
      getColumn(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_COL_POLL")).
					  setCellEditor(new EibRadioButtonEditor(new JCheckBox(),this));
      getColumn(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_COL_POLL")).setMinWidth(15);
      getColumn(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_COL_POLL")).setMaxWidth(30);
      getColumn(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_COL_POLL")).setPreferredWidth(30);
      getColumn(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_COL_POLL")).setWidth(30);

      // The transform column is shown as a button; its editor gets this table and is limited to
      // 40–100 pixels.
      getColumn(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_COL_TRANSFORM")).setCellRenderer(new EibButtonRenderer());
      getColumn(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_COL_TRANSFORM")).
					  setCellEditor(new EibButtonEditor(new JCheckBox(),this));
      getColumn(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_COL_TRANSFORM")).setMinWidth(40);
      getColumn(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_COL_TRANSFORM")).setMaxWidth(100);
      getColumn(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_COL_TRANSFORM")).setPreferredWidth(60);
      getColumn(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_COL_TRANSFORM")).setWidth(60);
    }

    /**
     * Handle model events
     *
     * @param e
     *           the event
     */
    public void tableChanged(TableModelEvent e) {
      // Repaints after every model change, including each single row removal.
      super.tableChanged(e);
      repaint();
    }

    /**
     * Only the poll and transform columns are editable
     *
     * @param row
     *           the row
     *
     * @param column
     *           the column
     *
     * @return true if editable
     */
    public boolean isCellEditable(int row, int column) {
      // 1 is the poll column and 3 the transform column, matching the constructor's column order.
      return column == 1 || column == 3;
    }
    
    /**
     * Links the current iodef with the dropped subgroup in each direction the iodef's role allows.
     * Returns true if at least one addVLink succeeded. Relies on project and iodef being non-null,
     * which drop checks first.
     */
    private boolean dropSubGroup(ObjId dropID, String dropName) {
      boolean result = false;
      
      // As producer, the iodef is the link source and the subgroup the destination.
      if (iodef.isProducer()) {
        // Check if a link is present.If a link is already present we cannot explicitly establish another link. 
        if (!project.getVLinks(iodef, dropID, dropName).hasNext()) {
          // Info log carrying the device id, iodef name and dropped id and name.
          log.info("P_" +iodef.getVirtualDevice().getId()+"_"+iodef.getName()+"_"+dropID+"_"+dropName);
          // Arguments: device id, iodef id, then the dropped id and name.
          VLink vLink = new VLink(iodef.getVirtualDevice().getId(), iodef.getId(), dropID, dropName);

          // The tag makes setIODef list this link in the table.
          vLink.setUserContext(PROPERTY_CONTEXT);
			
          // Set the converter
          vLink.setConverter(new ConvMulti());
			
          // Each of the three link exceptions is shown in a dialog, and result stays false for
          // this direction.
          try {
            project.addVLink(vLink);
            result = true;
          }
		  catch (EibInvalidLinkException eile) {
		    NetbeansUtil.showInformationDialog(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_WARNING_CAN_NOT_CREATE_LINK")+"\n" + eile.getMessage());
          }
		  catch (EibBusyLinkException eble) {
		    NetbeansUtil.showInformationDialog(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_WARNING_CAN_NOT_CREATE_LINK")+"\n" + eble.getMessage());
          }
		  catch (EibNotCompatibleLinkException encle) {
            NetbeansUtil.showInformationDialog(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_WARNING_CAN_NOT_CREATE_LINK")+"\n" + encle.getMessage());
          }
        }
		else {
		  // An existing producer link for the pair blocks a second one; the user is only told.
		  NetbeansUtil.showInformationDialog(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_WARNING_PRESENT_PRODUCER_LINK"));
		}
      }
      
      // As consumer, the subgroup is the link source and the iodef the destination.
      if (iodef.isConsumer()) {
        // Check if a link is present. If a link is already present we cannot explicitly establish another link. 
        if (!project.getVLinks(dropID, dropName, iodef).hasNext()) {
          log.info("C_"+iodef.getVirtualDevice().getId()+"_"+iodef.getName()+"_"+dropID+"_"+dropName);
          VLink vLink = new VLink(dropID, dropName, iodef.getVirtualDevice().getId(),
              iodef.getId());

	  vLink.setUserContext(PROPERTY_CONTEXT);
			
	  // Set the converter
	  vLink.setConverter(new ConvMulti());
			
	  try {
	    project.addVLink(vLink);
	    result = true;
          }
		  catch (EibInvalidLinkException eile) {
		    NetbeansUtil.showInformationDialog(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_WARNING_CAN_NOT_CREATE_LINK")+"\n" + eile.getMessage());
          }
		  catch (EibBusyLinkException eble) {
		    NetbeansUtil.showInformationDialog(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_WARNING_CAN_NOT_CREATE_LINK")+"\n"+ eble.getMessage());
          }
		  catch (EibNotCompatibleLinkException encle) {
	    NetbeansUtil.showInformationDialog(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_WARNING_CAN_NOT_CREATE_LINK")+"\n"+ encle.getMessage());
          }
        }
		else {
		  NetbeansUtil.showInformationDialog(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_WARNING_PRESENT_CONSUMER_LINK"));
	        }
        // Reloads the table so that a newly added link appears.
        setIODef(iodef);
      }
      // Reloads the table for the producer-only case as well.
      setIODef(iodef);
      
      // Refreshes the subgroup's node in the logical panel so it shows the new link. getSubGroup
      // resolves the id through the main project.
      SubGroup subGroup = getSubGroup(dropID);
      if (subGroup != null) {
        NodeUpdater updater = LogicalPanel.getInstance().getNode(subGroup);
        if (updater != null) updater.refreshKeys();
      }
      
      // True only when some addVLink call above returned without an exception.
      return result;
    }

    /**
     * Handle the drop
     *
     * @param transferable
     *           the transferable data
     *
     * @return true if handled
     */
    public boolean drop(Transferable transferable) {
      // Parses the dropped string and dispatches on its type: subgroup, device, devobject or
      // variable. Any unknown type, non-string data or parse failure returns false.
      boolean result = false;
      try {
        log.debug("Drop Initialized");
        // Non-string data is refused.
        if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
          // Without a project or a selected iodef, the drop is refused.
          if (project != null && iodef != null) {

          String dropText = transferable.getTransferData(DataFlavor.stringFlavor).toString();
          String dropType = null;
          ObjId dropID = null;
          String dropName = null;
          // Drop text has the form "(type)(id)(name)"
          int index = dropText.indexOf(")");
          // Text with no ")" leaves dropType null, so no branch matches and the drop returns
          // false.
          if (index != -1) {
            // Starting at 1 skips the opening "(", leaving for example "subgroup".
            dropType = dropText.substring(1, index);
            int iindex = dropText.indexOf(")",index+1);
			if (iindex != -1){
					// The id runs from just past "(type)(" to the second ")"; for
					// "(subgroup)(17)(Lights)" the type is 8 chars, so the id starts at 8+3=11 and
					// reads "17". A non-numeric id throws NumberFormatException, which refuses
					// the drop.
					dropID = new ObjId(Integer.parseInt(dropText.substring(dropType.length()+3, iindex)));
					// Takes the text between the last "(" and the final character. For
					// "(subgroup)(17)(Lights)" that is "Lights".
					dropName = dropText.substring(dropText.lastIndexOf("(") + 1, dropText.length() - 1);
            }
          }
          // A subgroup drop creates its links through dropSubGroup.
          if ("subgroup".equals(dropType)) {
            log.debug("Subgroup dropped "+dropType+" "+dropID+" "+dropName);
            result = dropSubGroup(dropID, dropName);
            log.debug("Drop Finished");
            
            //update the project tree's overview
            TPProject main = (TPProject)OpenProjects.getDefault().getMainProject();
            // Marks the main project changed and refreshes the property sheet after the drop.
            if (main != null) main.setEibProjectChanged(true);
            NetbeansUtil.updatePropertySheet(false);
          }
		  else if ("device".equals(dropType)) {
			// A device drop is only logged and returns false.
			log.debug("Device dropped");
		  }
		  else if ("devobject".equals(dropType)) {
            // Links each subgroup attached to the dropped device object. Every one of them gets
            // the dropped name, and result is true if any link was added.
            log.debug("Device Object dropped");
            // A null lookup or an object that is not a DeviceObject links nothing.
            EibObj eibObj = project.get(dropID);
            if (eibObj instanceof DeviceObject) {
              DeviceObject devObj = (DeviceObject) eibObj;
              Iterator iter = devObj.subGroupLinks();
              // A null iterator from subGroupLinks is tolerated and simply ends the loop.
              while (iter != null && iter.hasNext()) {
                DeviceObject2SubGroup do2sg = ((DeviceObject2SubGroup) iter.next());
                SubGroup sg = do2sg.getSubGroup();
                if (sg != null && dropSubGroup(sg.getId(), dropName)) {
                  result = true;
                }
              }
            }
            log.debug("Drop Finished");
            //update the project tree's overview
            TPProject main = (TPProject)OpenProjects.getDefault().getMainProject();
            if (main != null) main.setEibProjectChanged(true);
            NetbeansUtil.updatePropertySheet(false);
          }
		  else if ("variable".equals(dropType)) {
			// Same producer and consumer rules as dropSubGroup, done inline, without the subgroup
			// node refresh.
			log.debug("Variable dropped");
					// if we are the producer
			if (iodef.isProducer()) { 
				// Check if a link is present. If a link is already present we cannot explicitly establish another link. 
				if (!project.getVLinks(iodef, dropID, dropName).hasNext()) {
					log.info("P_"+iodef.getVirtualDevice().getId()+"_"+iodef.getName()+"_"+dropID+"_"+dropName);
					
					VLink vLink = new VLink(iodef.getVirtualDevice().getId(), iodef.getId(), dropID, dropName);
					
					vLink.setUserContext(PROPERTY_CONTEXT);

					// Set the converter
					vLink.setConverter(new ConvMulti());
					
					try {
						project.addVLink(vLink);
					}
					catch (EibInvalidLinkException eile) {
					  NetbeansUtil.showInformationDialog(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_WARNING_CAN_NOT_CREATE_LINK")+"\n" + eile.getMessage());
					}
					catch (EibBusyLinkException eble) {
					  NetbeansUtil.showInformationDialog(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_WARNING_CAN_NOT_CREATE_LINK")+"\n" + eble.getMessage());
					}
					catch (EibNotCompatibleLinkException encle) {
					  NetbeansUtil.showInformationDialog(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_WARNING_CAN_NOT_CREATE_LINK")+"\n" + encle.getMessage());
					}
				}
				else {
				  NetbeansUtil.showInformationDialog(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_WARNING_PRESENT_PRODUCER_LINK"));
				}
				// Reloads the table so the producer link appears.
				setIODef(iodef);
			}
					// if we are the consumer
			if (iodef.isConsumer()) { 
				// Check if a link is present. If a link is already present we cannot explicitly establish another link. 
				if (!project.getVLinks(dropID, dropName, iodef).hasNext()) {
					log.info("C_"+iodef.getVirtualDevice().getId()+"_"+iodef.getName()+"_"+dropID+"_"+dropName);
					
					VLink vLink = new VLink(dropID, dropName, iodef.getVirtualDevice().getId(),
							iodef.getId());

					vLink.setUserContext(PROPERTY_CONTEXT);

					// Set the converter
					vLink.setConverter(new ConvMulti());
					
					try {
						project.addVLink(vLink);
					}
					catch (EibInvalidLinkException eile) {
					  NetbeansUtil.showInformationDialog(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_WARNING_CAN_NOT_CREATE_LINK")+"\n" + eile.getMessage());
					}
					catch (EibBusyLinkException eble) {
					  NetbeansUtil.showInformationDialog(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_WARNING_CAN_NOT_CREATE_LINK")+"\n" + eble.getMessage());
					}
					catch (EibNotCompatibleLinkException encle) {
					  NetbeansUtil.showInformationDialog(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_WARNING_CAN_NOT_CREATE_LINK")+"\n" + encle.getMessage());
					}
				}
				else {
				  NetbeansUtil.showInformationDialog(NbBundle.getMessage(getClass(),"EIB_LINKS_PANEL_WARNING_PRESENT_CONSUMER_LINK"));
				}
				// Set whenever the consumer branch runs, whether or not a link was added. A
				// producer-only iodef leaves result false.
				result = true;
				setIODef(iodef);		
			}
			log.debug("Drop Finished");
            //update the project tree's overview
            TPProject main = (TPProject)OpenProjects.getDefault().getMainProject();
            // Marks the main project changed and refreshes the property sheet after a variable
            // drop.
            if (main != null) main.setEibProjectChanged(true);
            NetbeansUtil.updatePropertySheet(false);
		  }
		  
      }
        }
      }
	  catch (IOException exception) {
        // Transfer I/O errors are printed and the drop is refused.
        exception.printStackTrace();
        result = false;
      }
      catch (UnsupportedFlavorException ufException) {
        ufException.printStackTrace();
        result = false;
      }
      catch (NumberFormatException | StringIndexOutOfBoundsException textException) {
        // A non-numeric id or out-of-range substring bounds in malformed text refuse the drop
        // without a message.
        result = false;
      }
      return result;
    }
    
    /**
     * Looks the id up in the main project's EIB project rather than in the panel's project field.
     * Returns null when there is no main project, no EIB project, no object with that id, or an
     * object that is not a SubGroup.
     */
    private SubGroup getSubGroup(ObjId subGroupId) {
      
            TPProject tpProject = null;
            Project prj = null;
            tpProject = (TPProject)OpenProjects.getDefault().getMainProject();
            if (tpProject != null) {
                prj = tpProject.getEibProject();
                if (prj != null) {
                    EibObj obj = prj.get(subGroupId);
                    if (obj == null) {
                        return null;
                    }

                    if (obj instanceof SubGroup) {
                        return (SubGroup) obj;
                    }
					else {
                        // A non-SubGroup object is logged at fatal level, and null is returned
                        // below.
                        log.fatal("EibLink drop object has objId that is not instanceof SubGroup!");
                    }
                }
            }
            return null;
  }
  }
}
