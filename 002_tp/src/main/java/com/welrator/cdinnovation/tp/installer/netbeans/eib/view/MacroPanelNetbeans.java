/*
 * Swing panel for editing macros of the active TPProject, laid out as three tables: the macros on
 * the left, the loads of the edited macro with their value and delay in the middle, and the load
 * definitions not enabled in that macro on the right. Picking a macro stops the previous one, puts
 * the new one in edit mode and rebuilds both load tables through updateLoads. The add and remove
 * buttons move a load definition between the two load tables through the macro's addLoad and
 * delLoad calls. The value and delay buttons change the selected active load in place. Every
 * change marks the project as changed. The panel registers with StateManager and rebuilds or
 * clears itself when projectActivated reports a project switch or a closed project.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.view;

import com.welrator.cdinnovation.tp.installer.netbeans.project.StateListener;
import com.welrator.cdinnovation.tp.installer.netbeans.project.StateManager;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.imagebutton.ImageButton;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.imagebutton.ImagePane;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.table.Table;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.util.ColumnSortableVector;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.LoadDefRow;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.MacroLoadRow;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.MacroRow;
import com.welrator.eib.Load;
import com.welrator.eib.LoadDefIface;
import com.welrator.eib.ctrl.MacroCommand;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.netbeans.api.project.ui.OpenProjects;

/**
 * Keeps tpProject and editedMacro as shared state; every listener reads them at event time, so
 * they must stay in step with what the tables show.
 */
public class MacroPanelNetbeans extends javax.swing.JPanel implements StateListener {

	private static final long serialVersionUID = -5252857106169719585L;

	/**
	 * Shared by every column of the three tables, for both header and cell font arguments.
	 */
	public static final Font TABLE_FONT = new Font("Arial", Font.PLAIN, 11);    

    /**
     * Bound to macrosList in initTable; holds one MacroRow per macro of the project.
     */
    protected Table macros;    
    /**
     * Bound to loadsList; holds a LoadDefRow for each load definition that is not an enabled load
     * of editedMacro.
     */
    protected Table loads;
    /**
     * Bound to valuesList; holds a MacroLoadRow for each enabled load of editedMacro, with columns
     * for name, value and delay.
     */
    protected Table values;

    protected Vector macrosList = new ColumnSortableVector();
    protected Vector loadsList = new ColumnSortableVector();
    /**
     * Declared as ColumnSortableVector rather than Vector because updateLoads calls
     * sortFullOnLastIndex on it.
     */
    protected ColumnSortableVector valuesList = new ColumnSortableVector();

    /**
     * AWT buttons; addLoad acts on the selection in loads and removeLoad on the selection in
     * values, and both do nothing while editedMacro is null.
     */
    protected Button addLoad = new Button("<- Add");
    protected Button removeLoad = new Button("Remove ->");        
    
    
    /**
     * Change the delay of the selected active load in steps of 0.5 seconds; the image pane is a
     * disabled marker shown between them.
     */
    protected ImageButton loadDelayUp = new ImageButton(NetbeansUtil.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/GreenUpx16.png",""));
    protected ImageButton loadDelayDown = new ImageButton(NetbeansUtil.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/GreenDownx16.png",""));    
    protected ImagePane loadDelayImg = new ImagePane(NetbeansUtil.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/StopwatchGreenx16.png",""));        
    
    /**
     * Step the value of the selected active load within its definition's min and max; the pane
     * between them is a disabled marker.
     */
    protected ImageButton loadValueUp = new ImageButton(NetbeansUtil.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/BlueUpx16.png",""));
    protected ImageButton loadValueDown = new ImageButton(NetbeansUtil.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/BlueDownx16.png",""));        
    protected ImagePane loadValueImg = new ImagePane(NetbeansUtil.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/RampBluex16.png",""));        
    

    /**
     * Macro currently selected in the macros table and put in edit mode; while null, updateLoads
     * leaves both load tables empty and add and remove do nothing.
     */
    protected MacroCommand editedMacro = null;        
    
    /**
     * Main open project at construction, replaced in projectActivated and set to null when the
     * project closes.
     */
    protected TPProject tpProject;        

    /**
     * Column containers whose preferred widths paint sets to a quarter, half and quarter of the
     * panel width.
     */
    JPanel left = new JPanel(new BorderLayout());
    JPanel middle = new JPanel(new BorderLayout());
    JPanel right = new JPanel(new BorderLayout());

    protected static final Logger log = Logger.getLogger(MacroPanelNetbeans.class);                

    /**
     * Registers as state listener before anything else, then takes the main project; init must run
     * before updateMacros because the tables are created in initTable.
     */
    public MacroPanelNetbeans() {
        StateManager.getDefault().addStateListener(this);
        tpProject = (TPProject)OpenProjects.getDefault().getMainProject();        
        init();
        // Without an open project the macros table stays empty until projectActivated delivers
        // one.
        if (tpProject != null) {
        	updateMacros();        	
        }
    }

    /**
     * A null project is treated as a close only when OpenProjects has no main project; if a main
     * project is still open the null call is logged and dropped.
     */
    public void projectActivated(TPProject project) {        
        if (OpenProjects.getDefault().getMainProject() != null) {
            if (project == null) {
                log.debug("project activate call ignored!");
                return;
            }
        }

        // Rebuilds the macros list for the new project before the old edited macro is released.
        if (project != null) {            
            tpProject = project;
            updateMacros();     
            // Any macro that was being edited is stopped and its edit mode is called with false
            // before the reference is dropped, so no macro stays in edit state after a project
            // switch. The load tables are rebuilt afterwards, once the old editedMacro is dropped.
            if (editedMacro != null) {
			   try {
                       editedMacro.stopMacro();
                       editedMacro.startEditMacro(false);                                           
                } catch (RemoteException e) {
                    log.error("Rmi Error: " + e.getMessage(), e);
                }			   
                editedMacro = null;
            }
            updateLoads();
        }
        else { //project is closed
            // Project closed: all three tables are emptied so no rows of the closed project stay
            // visible.
            loads.removeAllRows();
            macros.removeAllRows();
            values.removeAllRows();            
            tpProject = null;
        }

    }

    /**
     * Gives other code the macro currently in edit mode, or null if none is selected.
     */
    public MacroCommand getEditedMacro() { return editedMacro; }

    /**
     * Registers the six button listeners; each one looks up the selection only when clicked, so it
     * does not matter that the tables are created afterwards in init.
     */
    private void initActions() {                                
        loadValueUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                synchronized(this) {
                    // Index -1 means no active load is selected, and the click does nothing.
                    int selected = values.getSelectedIndex();
                    if (selected != -1) {
                        com.welrator.eib.Load load = ((MacroLoadRow)values.getSelectedObject()).getLoad();

                        // Types 1, 2, 5, 6 and 7 are set straight to Integer 1; types 3, 4, 8 and
                        // 100 are raised by one step up to the max; any other type leaves the
                        // value unchanged but still marks the project and repaints the row.
                        switch (load.getLoadDef().getType()) {
                            case 1:
                            case 2:
                            case 5:
                            case 6:
                            case 7:
                                load.setValue(new Integer(1));
                                break;
                            case 3:
                            case 4:
                            case 8:
                            case 100:
                                // The integer path is taken only when both the value and the step
                                // are Integer; e.g. value 95, step 10, max 100 gives 105, which is
                                // clamped to 100.
                                if ((load.getValue() instanceof Integer) && (load.getLoadDef().getStep() instanceof Integer)) {
                                    int val = load.getValue().intValue();
                                    int step = load.getLoadDef().getStep().intValue();

                                    val+=step;
                                    if (val > load.getLoadDef().getMax().intValue()) {//the new value is greater than the max value of the input range --> set to max value
                                        val = load.getLoadDef().getMax().intValue();
                                    }

                                    load.setValue(new Integer(val));
                                }
                                else {//generic range with double value
                                    // Any other mix, such as an Integer value with a Double step,
                                    // goes through doubles and is stored back as a Double; e.g.
                                    // 2.5 plus step 0.5 with max 3.0 gives 3.0.
                                    double val = load.getValue().doubleValue();
                                    double step = load.getLoadDef().getStep().doubleValue();

                                    val+=step;
                                    if (val > load.getLoadDef().getMax().doubleValue()) {//the new value is greater than the max value of the input range --> set to max value
                                        val = load.getLoadDef().getMax().doubleValue();
                                    }                                    
                                    load.setValue(new Double(val));
                                }
                                break;
                        }//end of switch

                        // The project is flagged before the repaint, and only the selected row is
                        // redrawn because no row is added or removed.
                        tpProject.setEibProjectChanged(true);
                        values.repaintRow(selected);//update the table
                    }//end of if
                }
            }//end of actionPerformed()
        });



        loadValueDown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                synchronized(this) {
                    int selected = values.getSelectedIndex();
                    if (selected != -1) {
                        com.welrator.eib.Load load = ((MacroLoadRow)values.getSelectedObject()).getLoad();
                        // Same split by type as loadValueUp, but the fixed types are set to
                        // Integer 0 and ranged types go down by one step to the min.
                        switch (load.getLoadDef().getType()) {
                            case 1:
                            case 2:
                            case 5:
                            case 6:
                            case 7:
                                load.setValue(new Integer(0));
                                break;
                            case 3:
                            case 4:
                            case 8:
                            case 100:
                                if ((load.getValue() instanceof Integer) && (load.getLoadDef().getStep() instanceof Integer)) {
                                    int val = load.getValue().intValue();
                                    int step = load.getLoadDef().getStep().intValue();

                                    // Example: value 3, step 5, min 0 gives -2, which is clamped
                                    // to 0.
                                    val-=step;
                                    if (val < load.getLoadDef().getMin().intValue()) {//the new value is smaller than the min value of the input range --> set to min value
                                        val = load.getLoadDef().getMin().intValue();
                                    }
                                    load.setValue(new Integer(val));
                                }
                                else {//generic range with double value
                                    double val = load.getValue().doubleValue();
                                    double step = load.getLoadDef().getStep().doubleValue();

                                    val-=step;
                                    if (val < load.getLoadDef().getMin().doubleValue()) {//the new value is smaller than the min value of the input range --> set to min value
                                        val = load.getLoadDef().getMin().doubleValue();
                                    }
                                    load.setValue(new Double(val));
                                }
                                break;
                        } //end of switch

                        tpProject.setEibProjectChanged(true);
                        values.repaintRow(selected);//update the table
                    }//end of if
                }//end of synchronized(this)                                                                                                                             
            }//end of actionPerformed
        });


        loadDelayUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                synchronized(this) {
                    int selected = values.getSelectedIndex();
                    if (selected != -1) {//there is a macroLoad item selected --> we can change the delay
                        com.welrator.eib.Load load = ((MacroLoadRow)values.getSelectedObject()).getLoad();
                        // The delay is kept between 0 and 60 seconds; e.g. 59.8 + 0.5 = 60.3 is
                        // stored as 60.0.
                        double newdelay = load.getDelay() + 0.5;

                        if (newdelay < 0.0) {
                            newdelay = 0.0;
                        }
                        else if (newdelay > 60.0) {
                            newdelay = 60.0;
                        }
                        load.setDelay(newdelay);
                        tpProject.setEibProjectChanged(true);
                        values.repaintRow(selected);//update the table
                    }


                } //end of synchronized
            }
        });            

        loadDelayDown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                synchronized(this) {
                    int selected = values.getSelectedIndex();
                    if (selected != -1) {//there is a macroLoad item selected --> we can change the delay
                        com.welrator.eib.Load load = ((MacroLoadRow)values.getSelectedObject()).getLoad();
                        // Only the lower bound applies here; e.g. 0.3 - 0.5 = -0.2 is stored as
                        // 0.0.
                        double newdelay = load.getDelay() - 0.5;

                        if (newdelay < 0.0) {
                            newdelay = 0.0;
                        }

                        load.setDelay(newdelay);
                        tpProject.setEibProjectChanged(true);
                        values.repaintRow(selected);
                    }
                }
            }//end of actionPerformed()
        });

        removeLoad.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {                
                // Needs both a selected active load and an edited macro.
                int selectedValue = values.getSelectedIndex();
                if (selectedValue != -1 && editedMacro != null) {
                    com.welrator.eib.Load load = ((MacroLoadRow)values.getSelectedObject()).getLoad();
                    // The load is disabled before the remote delete, and updateLoads lists any
                    // disabled load under inactive loads, so a failed delLoad only gets logged.
                    load.setEnabled(false);
                    try {
                         editedMacro.delLoad(load.getLoadDefId());
                    } catch (RemoteException e1) {
                        log.error("Rmi Error: " + e1.getMessage(), e1);
                    }
                    tpProject.setEibProjectChanged(true);
                    updateLoads();
                }
            }//end of actionPerformed()            
        });

        addLoad.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Needs a selected inactive load definition and an edited macro.
                int selectedValue = loads.getSelectedIndex();
                if (selectedValue != -1 && editedMacro != null) {
                    com.welrator.eib.LoadDefIface loadDef = ((LoadDefRow)loads.getSelectedObject()).getLoadDef();
                    try {
                        // The macro creates the load for the definition's id; it is enabled
                        // locally and then written back with modifyLoad so the macro keeps the
                        // enabled state. If addLoad throws, nothing is enabled.
                        Load load = editedMacro.addLoad(loadDef.getId());
                        load.setEnabled(true);
                        editedMacro.modifyLoad(load);
                    } catch (RemoteException e1) {
                        log.error("Rmi Error: " + e1.getMessage(), e1);
                    }
                    // The project is marked changed and both tables are rebuilt even when the
                    // remote call failed.
                    tpProject.setEibProjectChanged(true);
                    updateLoads();
                }
            }//end of actionPerformed()
        });
        

    }

    /**
     * Builds the three tables; the trailing boolean array has one entry per column: three for
     * values, one each for loads and macros.
     */
    private void initTable() {

        Vector colDefs = new Vector();

        // Column order name, value, delay matches what MacroLoadRow supplies for each row.
        colDefs.addElement(Utils.createColDefinition("Name", MacroLoadRow.VALUES_ICON, TABLE_FONT, TABLE_FONT, null, null, null, null));          
		colDefs.addElement(Utils.createTextDefinition("Value", 30,  TABLE_FONT));
        colDefs.addElement(Utils.createTextDefinition("Delay (Sec)", 30, TABLE_FONT));

        values = Utils.createTable(colDefs, valuesList, 2.0, true, false, false, new boolean[]{true, true, true});
        values.setPrefferedVerticalScrollbarWidth(-1);


        Vector colDefs1 = new Vector();
        colDefs1.addElement(Utils.createColDefinition("Name", LoadDefRow.LOAD_ICON, TABLE_FONT, TABLE_FONT, null, null, null, null));

        loads = Utils.createTable(colDefs1, loadsList, 2.0, false, false, false, new boolean[]{true});
        loads.setPrefferedVerticalScrollbarWidth(-1);


        Vector colDefs2 = new Vector();
        colDefs2.addElement(Utils.createColDefinition("Name", MacroRow.MACRO_ICON, TABLE_FONT, TABLE_FONT, null, null, null, null));    

        macros = Utils.createTable(colDefs2, macrosList, 2.0, false, false, false, new boolean[]{true});
        macros.setPrefferedVerticalScrollbarWidth(-1);

    }

    /**
     * Clears the macros table and adds one MacroRow per entry of getMacroButs in array order; with
     * no project the table stays empty.
     */
    private void updateMacros() {        
    	macros.removeAllRows();
        if (tpProject != null) {
	   	   MacroCommand[] macroButs = tpProject.getMacroButs();     
		   for (int i = 0; i < macroButs.length; i++) {
              macros.addRow(new MacroRow(macroButs[i]));
		   } 
        }   
   }

    /**
     * Rebuilds both load tables from the project's load definitions; each definition lands in
     * exactly one of them, active when editedMacro returns an enabled load for its id and inactive
     * otherwise.
     */
    private void updateLoads() {
        values.removeAllRows();
        loads.removeAllRows();        
        
        if (editedMacro != null && tpProject != null) {
            Iterator it = tpProject.getEibProject().getLoadDefs();
            while (it.hasNext()) {
                LoadDefIface next = (LoadDefIface)it.next();
                Load macroLoad = null;
                try {
					// A RemoteException leaves macroLoad null, so that definition is listed as
					// inactive.
					macroLoad = editedMacro.getLoad(next.getId());
				} catch (RemoteException e) {
                    log.error("Rmi Error: " + e.getMessage(), e);	
				}
                if (macroLoad == null || !macroLoad.isEnabled()) { //this LoadDef is not part of the load list of the choosed macro
                    // Rows are added straight to the row lists, and rowsAdded is called once per
                    // table after the loop instead of once per row.
                    loads.getRows().add(new LoadDefRow(next));                    
                }
                else { //the macroLoad is part of the macro load list of the choosed macro
                        if (macroLoad.getValue() == null) {
                            // A load without a value gets its definition's min, so the value
                            // column and the up and down buttons always have a number; this
                            // changes the load object itself.
                            macroLoad.setValue(next.getMin());
                        }
                        values.getRows().add(new MacroLoadRow(macroLoad));
                   }
                }//end of while
            // Only the active loads are sorted; inactive definitions keep the project's iteration
            // order.
            valuesList.sortFullOnLastIndex();
            values.rowsAdded(values.getRows().size());
           
            loads.rowsAdded(loads.getRows().size());
            values.getDataArea().repaint();
            }
        }
        
        /**
         * Actions and tables are set up first, because the layout code below adds the tables and
         * attaches a listener to macros.
         */
        private void init() {                                                      

        initActions();
        initTable();

        addLoad.setFont(new Font("Arial", Font.PLAIN, 14));        
        removeLoad.setFont(new Font("Arial", Font.PLAIN, 14));                

        setLayout(new BorderLayout());
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        //middle button panel
        Panel middleButton = new Panel(gridbag);        
		// One constraints object serves all seven controls; only the insets change between them,
		// so they all fill their cells and share extra width equally.
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;				
        c.insets = new Insets(5,6,5,3);
        gridbag.setConstraints(removeLoad, c);
        middleButton.add(removeLoad);

        c.insets = new Insets(5,3,5,0);        
        gridbag.setConstraints(loadValueDown, c);
        middleButton.add(loadValueDown);

        c.insets = new Insets(5,0,5,0);
        // Disabled image panes only mark which button pair sets the value and which sets the
        // delay.
        loadValueImg.setEnabled(false);
        gridbag.setConstraints(loadValueImg, c);
        middleButton.add(loadValueImg);

        c.insets = new Insets(5,0,5,3);
        gridbag.setConstraints(loadValueUp, c);
        middleButton.add(loadValueUp);

        c.insets = new Insets(5,3,5,0);        
        gridbag.setConstraints(loadDelayDown, c);
        middleButton.add(loadDelayDown);        

        c.insets = new Insets(5,0,5,0);
        loadDelayImg.setEnabled(false);
        gridbag.setConstraints(loadDelayImg, c);
        middleButton.add(loadDelayImg);        

        c.insets = new Insets(5,0,5,6);
        gridbag.setConstraints(loadDelayUp, c);
        middleButton.add(loadDelayUp);        

        //right button panel
        Panel rightButton = new Panel(new FlowLayout(FlowLayout.LEADING));
        // Fixed preferred size so the single button keeps its size inside the flow layout.
        addLoad.setPreferredSize(new Dimension(64, 24));
        rightButton.add(addLoad);


        JLabel lab = new JLabel("Macros");
        lab.setFont(new Font("Arial", Font.BOLD, 12));
        left.add(lab,BorderLayout.NORTH);
        left.add(macros, BorderLayout.CENTER);
        // Only SELECTED events act; choosing the macro that is already being edited returns early,
        // so its edit mode is not restarted.
        macros.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
                    MacroCommand newSelected = ((MacroRow)macros.getSelectedObject()).getMacro();
                    if (newSelected.equals(editedMacro)) {
                        return;
                    }
                    if (editedMacro != null) {          
                        try {
                        	// The previous macro is stopped before the reference moves to the new
                        	// one; a RemoteException is only logged and the switch still goes
                        	// ahead.
                        	editedMacro.stopMacro();
                        } catch (RemoteException e1) {
                           log.error("Rmi Error: " + e1.getMessage(), e1);
                       }                        
                       editedMacro = null;
                    }

                    editedMacro = newSelected;
                    try {
                       // The new macro is put in edit mode before updateLoads reads its loads.
                       editedMacro.startEditMacro(false);
                    } catch (RemoteException e1) {
                        log.error("Rmi Error: " + e1.getMessage(), e1);
                    }
                    updateLoads();
                }
                }
            });

        lab = new JLabel("Active Loads");
        lab.setFont(new Font("Arial", Font.BOLD, 12));
        middle.add(lab,BorderLayout.NORTH);
        middle.add(values, BorderLayout.CENTER);
        middle.add(middleButton, BorderLayout.SOUTH);

        lab = new JLabel("Inactive Loads");
        lab.setFont(new Font("Arial", Font.BOLD, 12));
        right.add(lab,BorderLayout.NORTH);
        right.add(loads, BorderLayout.CENTER);
        right.add(rightButton, BorderLayout.SOUTH);
        
        
        // Left, middle and right go to west, center and east, so the center column takes any width
        // the side columns leave.
        add(left, BorderLayout.WEST);
        add(middle, BorderLayout.CENTER);
        add(right, BorderLayout.EAST);        


    }    


    @Override
    public void paint(Graphics g) {        
        // Preferred sizes are recomputed from the current size on every paint, before the children
        // are drawn.
        double swidth = getSize().getWidth();
        double sheight = getSize().getHeight();

        if (swidth < 0) {
            swidth = 0;
        }
        if (sheight < 0) {
            sheight = 0;
        }

        // The cast binds before the division, so the result is integer division; e.g. width 803
        // gives side columns of 200 and a middle of 401.
        left.setPreferredSize(new Dimension((int)swidth/4,(int)sheight));
        right.setPreferredSize(new Dimension((int)swidth/4,(int)sheight));
        middle.setPreferredSize(new Dimension((int)swidth/2,(int)sheight));


        super.paint(g);

    }

    }
