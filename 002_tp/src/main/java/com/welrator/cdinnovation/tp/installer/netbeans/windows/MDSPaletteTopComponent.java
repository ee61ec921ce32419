/*
 * Palette window that shows MDS logic items as buttons in four tabs. The analog, digital and misc
 * buttons are built once from the logic repository and sorted by label. The Buttons tab lists UI
 * device ids of the active project, and it is rebuilt whenever that list changes.
 * projectActivated, addUIID and removeUIID edit the id list and then call updateUITab, which drops
 * stale ids before it rebuilds the tab. There is one shared instance from getDefault.
 * Serialization swaps it for a helper that resolves back to that instance.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.windows;

import com.welrator.cdinnovation.tp.installer.netbeans.palette.PaletteItem;
import com.welrator.cdinnovation.tp.installer.netbeans.palette.logic.LogicPaletteItem;
import com.welrator.cdinnovation.tp.installer.netbeans.palette.logic.LogicRepository;
import com.welrator.cdinnovation.tp.installer.netbeans.palette.logic.LogicUIPaletteItem;
import com.welrator.cdinnovation.tp.installer.netbeans.project.StateListener;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.FlowScrollLayout;
import com.welrator.eib.ObjId;
import com.welrator.eib.Project;
import com.welrator.eib.VDevice;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.swing.tabcontrol.DefaultTabDataModel;
import org.netbeans.swing.tabcontrol.TabData;
import org.netbeans.swing.tabcontrol.TabDataModel;
import org.netbeans.swing.tabcontrol.TabbedContainer;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Top component showing the MDS palette in tabs (analog, digital, misc, UI buttons).
 */
@SuppressWarnings("serial")
public final class MDSPaletteTopComponent extends TopComponent implements StateListener {
	private static final Logger log = Logger.getLogger(MDSPaletteTopComponent.class);

	private final JPanel panelAnalog;
	private final JPanel panelDigital;
	private final JPanel panelMisc;
	private final JPanel panelUI;
	/**
	 * ObjId values of UI devices shown on the Buttons tab. addUIID keeps duplicates out, and
	 * updateUITab filters the list against the current project.
	 */
	private ArrayList uiComponents = new ArrayList();
    
    private static MDSPaletteTopComponent instance;
    
	/**
	 * Window mode the palette is docked into on open. The output window uses the same mode name.
	 */
	private static final String MODE = "output";
    private static final long serialVersionUID = 1L;
    
    /**
     * Lazily creates the shared instance. The method is synchronized so that concurrent first
     * calls cannot create two.
     */
    public static synchronized MDSPaletteTopComponent getDefault() {
        if (instance == null) {
        	instance = new MDSPaletteTopComponent();
        }
        return instance;
    }

    public MDSPaletteTopComponent() {
        setLayout(new BorderLayout());
        setName(NbBundle.getMessage(TPPaletteTopComponent.class, "CTL_MDSPaletteTopComponent"));
        setToolTipText(NbBundle.getMessage(TPPaletteTopComponent.class, "HINT_MDSPaletteTopComponent"));
        
        ImageIcon icon = new ImageIcon(
        		Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/mdsPaletteList.gif")
        		);
        setIcon(Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/mdsPaletteList.gif"));
        
        panelAnalog = new JPanel();
        panelDigital = new JPanel();
        panelMisc = new JPanel();
        panelUI = new JPanel();
        JScrollPane as = new JScrollPane(panelAnalog);
        JScrollPane ds = new JScrollPane(panelDigital);
        JScrollPane ms = new JScrollPane(panelMisc);
        JScrollPane us = new JScrollPane(panelUI);
        
        // Fills only the analog, digital and misc panels. The Buttons panel stays empty until
        // updateUITab rebuilds it.
        initItems();
        
        TabData analogTab = new TabData(as, icon, "Analog", "Analog Description"); 
        TabData digital =new TabData(ds, icon, "Digital", "Digital Description");
        TabData misc = new TabData(ms, icon, "Misc", "Misc Description");
        TabData ui = new TabData(us, icon, "Buttons", "UI Buttons included in the designed pages");
	        panelAnalog.setLayout(new FlowScrollLayout(as, true));
	        panelDigital.setLayout(new FlowScrollLayout(ds, true));
	        panelMisc.setLayout(new FlowScrollLayout(ms, true));
	        panelUI.setLayout(new FlowScrollLayout(us, true));
	        
        TabDataModel mdl = new DefaultTabDataModel(new TabData[]{
        		analogTab,
        		digital,
        		misc,
        		ui
        	});
        TabbedContainer tab = new TabbedContainer(mdl, 1);
        tab.setActive(true);
        tab.setShowCloseButton(false);
        tab.putClientProperty("manageTabPosition", Boolean.FALSE);
        // Analog, the first tab, starts selected.
        tab.getSelectionModel().setSelectedIndex(0);
        
        tab.requestAttention(0);
        
        add(tab, BorderLayout.CENTER);
        
        // A project is picked up only when exactly one project is open and it is a TPProject. With
        // zero or several open projects, null is passed and the Buttons tab starts empty.
        if(OpenProjects.getDefault().getOpenProjects().length==1 && OpenProjects.getDefault().getOpenProjects()[0] instanceof TPProject)
        	projectActivated((TPProject)OpenProjects.getDefault().getOpenProjects()[0]);
        else
        	projectActivated(null);
    }

protected void initItems(){
	LogicPaletteItem[] items = LogicRepository.getInstance().getAll();
	
	ArrayList analogButtons  = new ArrayList();
	ArrayList digitalButtons = new ArrayList();
	ArrayList miscButtons    = new ArrayList();
	
	for(int i=0; i<items.length; i++){
		LogicPaletteItem item = items[i];
		// Only BASIC_MDS items with at least one subtype are shown. An item gets one button per
		// matching subtype, so an item listing both analog and digital appears on both tabs. Any
		// other subtypes are ignored.
		if(item.getBaseType().equals(PaletteItem.BASIC_MDS) && item.getSubTypes().length!=0){
			PaletteItem.Type[] subTypes = item.getSubTypes();
			
			for(int j=0; j<subTypes.length; j++){
				PaletteItem.Type subType = subTypes[j];
				
				if(subType.equals(PaletteItem.MDS_ANALOG)){
					analogButtons.add(getButtonFor(item, PaletteItem.MDS_ANALOG));
				} else
				if(subType.equals(PaletteItem.MDS_DIGITAL)){
					digitalButtons.add(getButtonFor(item, PaletteItem.MDS_DIGITAL));
				} else
				if(subType.equals(PaletteItem.MDS_OTHER)){
					miscButtons.add(getButtonFor(item, PaletteItem.MDS_OTHER));
				}
			}
		}
	}
	
	log.debug("Sorting Analog");
	// Case-insensitive sort by button text, so for example "adder" comes before "Buffer".
	Collections.sort(analogButtons, new JButtonTextComparator());
	for(int j=0; j<analogButtons.size(); j++){
		JButton jButton = (JButton)analogButtons.get(j);
		panelAnalog.add(jButton);
	}
	log.debug("Sorting Digital");
	Collections.sort(digitalButtons, new JButtonTextComparator());
	for(int j=0; j<digitalButtons.size(); j++){
		JButton jButton = (JButton)digitalButtons.get(j);
		panelDigital.add(jButton);
	}
	log.debug("Sorting Misc");
	Collections.sort(miscButtons, new JButtonTextComparator());
	for(int j=0; j<miscButtons.size(); j++){
		JButton jButton = (JButton)miscButtons.get(j);
		panelMisc.add(jButton);
	}
}	
	/**
	 * Orders buttons by text, ignoring case. If the first argument is not a JButton it returns 1;
	 * if only the second is not, it returns -1. This places other objects after buttons.
	 */
	public static final class JButtonTextComparator implements Comparator{
		public int compare(Object o1, Object o2) {
			if(!(o1 instanceof JButton))
				return 1;
			if(!(o2 instanceof JButton))
				return -1;
			JButton b1 = (JButton)o1;
			JButton b2 = (JButton)o2;
			return b1.getText().compareToIgnoreCase(b2.getText());
		}
	}
	
	/**
	 * The window system always persists this window, whether it is open or closed.
	 */
	public int getPersistenceType() {
		return PERSISTENCE_ALWAYS;
	}
	
	public void open(){
		// Docks into the output mode before super.open, so the window appears in that mode.
		Mode m = WindowManager.getDefault().findMode(MDSPaletteTopComponent.MODE);
        m.dockInto(this);
		super.open();
	}

	// Serialization relevant stuff (for when restarting Netbeans)
	protected String preferredID(){
		return "MDSPaletteTopComponent";
	}
	
	
	/**
	 * The component is serialized as a ResolvableHelper instead of itself. On reading, readResolve
	 * returns getDefault(), so a restored window is the shared instance.
	 */
	public Object writeReplace(){
		return new ResolvableHelper();
	}
	
	static final class ResolvableHelper implements Serializable{
		private static final long serialVersionUID = 1L;
		public Object readResolve(){
			return MDSPaletteTopComponent.getDefault();
		}
	}

	public void addUIID(ObjId obj){
		// Null ids are ignored. An id already present is only logged; otherwise it is appended and
		// the Buttons tab is rebuilt.
		if(obj == null) return;
		if(uiComponents.contains(obj)){
			log.debug("Duplicate entry in logical palette BUG BUG !!!" + obj);
		}else{
			uiComponents.add(obj);
			log.debug("Adding to logical palette " + obj);
			updateUITab();
		}
	}

	public void removeUIID(ObjId obj){
		log.debug("Removing from logical palette " + obj);
		// Rebuilds only when the id was actually in the list. ArrayList.remove drops just the
		// first equal entry.
		if(obj != null && uiComponents.remove(obj))
			updateUITab();
	}		
		
	public void updateUITab(){
		// With no current project, this only tries to activate a single open TPProject, which sets
		// current and calls back here. Otherwise it logs an error and leaves the tab unchanged.
		if(current == null){
			if(OpenProjects.getDefault().getOpenProjects().length==1 && OpenProjects.getDefault().getOpenProjects()[0] instanceof TPProject)
				projectActivated((TPProject)OpenProjects.getDefault().getOpenProjects()[0]);
			else
				log.error("No Opened Project BUG BUG !!!");
		}else{
			{
			panelUI.removeAll();
	
			// drop ids whose device no longer exists in the project, restarting the scan after each removal
			for(int i=0; i< uiComponents.size(); i++){
				ObjId objId = (ObjId)uiComponents.get(i);
				if(current.getVDevice(objId) == null){
					uiComponents.remove(objId);
					// Setting i to -1 restarts the scan at 0 after a removal, because later
					// entries shift left. For example, with [a, b, c] and b's device gone, b is
					// removed at i=1 and the scan restarts over [a, c].
					i = -1;
				}
			}	
			ArrayList buttons = new ArrayList();
			for(int i=0; i< uiComponents.size(); i++){
				ObjId objId = (ObjId)uiComponents.get(i);
				// Each id is wrapped in a fresh LogicUIPaletteItem bound to the current project,
				// with an empty first argument, and given an MDS_UI button.
				LogicUIPaletteItem pi = new LogicUIPaletteItem("", objId, current);
				buttons.add(getButtonFor(pi, PaletteItem.MDS_UI));
			}	
			
			log.debug("Sorting Button");
			Collections.sort(buttons, new JButtonTextComparator());
			for(int j=0; j<buttons.size(); j++){
				JButton jButton = (JButton)buttons.get(j);
				panelUI.add(jButton);
			}
			}
			// The panel changed after display, so this component and its parent are revalidated or
			// invalidated and then repainted to show the new buttons.
			this.revalidate();
			this.repaint();
			if(this.getParent()!=null){
				this.getParent().invalidate();
				this.getParent().repaint();
			}
		}
	}

	/**
	 * Project whose devices back the Buttons tab. It is transient, and projectActivated leaves it
	 * unchanged when given null.
	 */
	protected transient Project current;
	
	public void projectActivated(TPProject project) {
		// The list is cleared even for null, so activating no project empties the ids while
		// current keeps its previous value.
		uiComponents.clear();
		if(project != null){
			log.debug("Project Activated " + project.getEibProject().getClass());
			current = project.getEibProject();
			Iterator iterator = project.getEibProject().getUIComponents();
			while(iterator.hasNext()){
				VDevice deviceObject = (VDevice)iterator.next();
				log.debug("Adding to logical palette " + deviceObject.getId());
				uiComponents.add(deviceObject.getId());
			} 		
			// Ids from getLogicObjIds are removed from the device id list, so they get no button.
			// Each remove drops only one occurrence.
			ArrayList objIDs = project.getLogicObjIds();
			if(objIDs != null)
				for(Iterator iterator1 = objIDs.iterator(); iterator1.hasNext();){
					ObjId objId = (ObjId)iterator1.next();
					log.debug("Removing from logical palette " + objId);
					uiComponents.remove(objId);
				} 		
		}
		updateUITab();
	}
	
	// Palette button that runs the item's action for the given type
    protected JButton getButtonFor(final PaletteItem pi, final PaletteItem.Type type){
		JButton jtb = new JButton();
		jtb.setText(pi.getName());
		jtb.setToolTipText(pi.getToolTipText());
		jtb.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { 
			// The action for this type is looked up at click time and queued with invokeLater, so
			// it runs after the current event has finished.
			SwingUtilities.invokeLater(pi.getAction(type)); 
		} });
		return jtb;
	}	
    
}
