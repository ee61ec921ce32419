/*
 * Panel used as a custom property editor for a VarDef. A general-type combo picks one of eight
 * base types, and when the EIB type (index 7) is chosen, two more combos pick a root EIB type
 * definition and one of its sub types. The constructor splits the incoming definition into
 * currentRoot and currentSub and fills the combos while initInProgress is set, so the item
 * listeners ignore the events this causes. After that, the listeners keep varDef, currentRoot and
 * currentSub up to date, and getPropertyValue builds the result from those three fields.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib;

import com.welrator.eib.VarDef;
import com.welrator.eibbus.data.EibTypeDef;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.openide.explorer.propertysheet.editors.EnhancedCustomPropertyEditor;

public class VarDefEditor2 extends javax.swing.JPanel implements EnhancedCustomPropertyEditor{
	/**
	 * Definition being edited. It is replaced by one of the VarDef constants whenever the general
	 * type changes. Its type decides whether the EIB combos are enabled and what getPropertyValue
	 * returns.
	 */
	protected VarDef varDef;
	
	/**
	 * Selected root EIB type and its selected sub type; null in either stands for the "None"
	 * entry.
	 */
	protected EibTypeDef currentRoot;
	protected EibTypeDef currentSub;
	
	
	/**
	 * Creates new form VarDefEditor
	 */
	public VarDefEditor2(VarDef varDef) {
		// The flag is raised first so that the combo changes made below never reach the listeners'
		// logic.
		synchronized(this)
		{
			initInProgress = true;
		}
		
		this.varDef = varDef;
		
		// type index 7 is the EIB general type
		if ((varDef.getType() == 7) && (varDef.getEibTypeDef() != null))
		{
			EibTypeDef def = varDef.getEibTypeDef();
			// A definition with a parent is a sub type, and its parent becomes the root; a
			// definition without one is itself the root, with no sub type.
			if (def.getSuperEibTypeDef() != null)
			{
				this.currentRoot = def.getSuperEibTypeDef();
				this.currentSub = def;
			}
			else
			{
				this.currentRoot = def;
				this.currentSub = null;
			}
		}
		else
		{
			// Non-EIB definitions start with both EIB selections empty.
			this.currentRoot = null;
			this.currentSub = null;
		}
		
		// The combos must exist before the steps below fill them.
		initComponents();
		
        Iterator iter = EibTypeDef.Helper.getRootTypes().iterator();
        // The placeholder items are replaced by "None" followed by each root type's display name.
        // The entry whose display name equals currentRoot's is selected, so matching is by name,
        // not by identity.
        this.jEibType.removeAllItems();
        this.jEibType.addItem("None");
        while(iter.hasNext())
        {
        	EibTypeDef def = (EibTypeDef)iter.next();
        	this.jEibType.addItem(def.getDisplayName());
        	if ((currentRoot != null) && (currentRoot.getDisplayName().equals(def.getDisplayName()))) 
        	{
        		this.jEibType.setSelectedItem(def.getDisplayName());
        	}
        }

        //init general type
        jGeneralType.setSelectedIndex(varDef.getType());
        // The index set above works as the type code because the general-type list is ordered by
        // code (0 ANY up to 7 EIB). updateEibType then enables the EIB combos for type 7 and fills
        // the sub-type list for currentRoot, reselecting currentSub by name.
        this.updateEibType();
        
		synchronized(this)
		{
			// From here on, combo events run the listeners' logic.
			this.initInProgress = false;
		}
	}

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jGeneralType = new javax.swing.JComboBox();
        jLabel2 = new javax.swing.JLabel();
        jEibType = new javax.swing.JComboBox();
        jLabel3 = new javax.swing.JLabel();
        jEibSubType = new javax.swing.JComboBox();

        setMinimumSize(new java.awt.Dimension(400, 300));
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        jLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel1.setText("General Type:");

        // The item order defines the index-to-constant mapping in jGeneralTypeItemStateChanged and
        // the constructor; EIB must stay last, at index 7.
        jGeneralType.setModel(new DefaultComboBoxModel(new String[] { "ANY (Free type)", "BOOL (Boolean type)", "INT (Integer numbers type)", "FLOAT (Floating point numbers type)", "STRING (Free text type)", "TIME (Time type)", "DATE (Date type)", "EIB (EIB  type. Must be defined above.)" }));
        jGeneralType.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                jGeneralTypeComponentShown(evt);
            }
        });
        jGeneralType.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jGeneralTypeItemStateChanged(evt);
            }
        });

        jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel2.setText("EIB Type:");

        // Placeholder items, replaced in the constructor.
        jEibType.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jEibType.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jEibTypeItemStateChanged(evt);
            }
        });

        jLabel3.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel3.setText("EIB Sub Type:");

        // Placeholder items, replaced by updateEibSubType whenever the EIB type is active.
        jEibSubType.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jEibSubType.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jEibSubTypeItemStateChanged(evt);
            }
        });

        // The labels share one column and the combos a second one; each label sits on its combo's
        // baseline in the vertical group.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, jLabel3, GroupLayout.DEFAULT_SIZE, 78, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, jLabel2, GroupLayout.DEFAULT_SIZE, 78, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, jLabel1, GroupLayout.DEFAULT_SIZE, 78, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(jEibSubType, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, jEibType, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, jGeneralType, 0, 240, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jGeneralType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel1))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(jEibType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(jEibSubType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        this.pack();
    }

    private void jGeneralTypeComponentShown(ComponentEvent evt) {
    }

    private void jEibSubTypeItemStateChanged(ItemEvent evt) {
		synchronized(this)
		{
			if (this.initInProgress) return;
		}
		
    	// Only selections count, not deselections; with no root there are no sub types to look up.
    	if ((evt.getStateChange() == ItemEvent.SELECTED) && (this.currentRoot != null))
    	{
    		Object selected = evt.getItem();
        	// "None" clears the sub type. Any other name is looked up among currentRoot's
        	// children, and a name not found leaves currentSub unchanged.
        	if ("None".equals(selected))
        	{
        		this.currentSub = null;
        	}
        	else
        	{
        		List sub = this.currentRoot.getSubEibTypeDefs();
        		for (int i = 0; i < sub.size(); i++) 
        		{
					EibTypeDef eibTypeDef = (EibTypeDef) sub.get(i);
		        	if (eibTypeDef.getDisplayName().equals(selected))
		        	{
		        		this.currentSub = eibTypeDef;
		        		break;
					}
				}
        	}
    	}
	}

    /**
     * Selecting a root rebuilds the sub-type list for it. currentSub is cleared only for "None";
     * otherwise updateEibSubType reselects a sub type of the new root only if one has the same display name.
     */
    private void jEibTypeItemStateChanged(ItemEvent evt) {
		synchronized(this)
		{
			if (this.initInProgress) return;
		}
		
    	if (evt.getStateChange() == ItemEvent.SELECTED)
    	{
        	Object selected = evt.getItem();
        	// "None" clears both selections and cuts the sub-type list down to "None".
        	if ("None".equals(selected))
        	{
        		this.currentRoot = null;
        		this.currentSub = null;
                this.updateEibSubType(null);
        	}
        	else
        	{
	            // The root is found by display name among the helper's root types, and the
	            // sub-type list is rebuilt for the match.
	            Iterator iter = EibTypeDef.Helper.getRootTypes().iterator();
	            while(iter.hasNext())
	            {
	            	EibTypeDef def = (EibTypeDef)iter.next();
		        	if (def.getDisplayName().equals(selected))
		        	{
		        		this.currentRoot = def;
		        		this.updateEibSubType(def);
		        		break;
		        	}
	            }
        	}
    	}
	}

	/**
	 * Replaces varDef with the constant for the chosen index (for example, index 3 gives
	 * VarDef.FLOAT), then reruns updateEibType so the EIB combos follow. currentRoot and
	 * currentSub are left as they are, so switching back to EIB restores the earlier EIB
	 * selection.
	 */
	private void jGeneralTypeItemStateChanged(ItemEvent evt) {
		synchronized(this)
		{
			if (this.initInProgress) return;
		}
		
		if (evt.getStateChange() == ItemEvent.SELECTED)
		{
            switch(jGeneralType.getSelectedIndex())
            {
            case 0: varDef = VarDef.ANY; break;
            case 1: varDef = VarDef.BOOL; break;
            case 2: varDef = VarDef.INT; break;
            case 3: varDef = VarDef.FLOAT; break;
            case 4: varDef = VarDef.STRING; break;
            case 5: varDef = VarDef.TIME; break;
            case 6: varDef = VarDef.DATE; break;
            case 7: varDef = VarDef.EIB; break;
            }
            this.updateEibType();
		}
	}

    /**
     * Only type 7 enables both EIB combos and rebuilds the sub-type list from currentRoot; other
     * types just disable them and leave the selections untouched.
     */
    private void updateEibType()
    {
        if (this.varDef.getType() == 7)
        {
            this.jEibType.setEnabled(true);
            this.jEibSubType.setEnabled(true);
            
            this.updateEibSubType(this.currentRoot);
        }
        else
        {
            this.jEibType.setEnabled(false);
            this.jEibSubType.setEnabled(false);
        }
    }
    
    private void updateEibSubType(EibTypeDef def)
    {
        // The name is read before the list is cleared. Once the constructor is done, adding "None"
        // to the emptied list selects it, and the sub-type listener then sets currentSub to null
        // while a root is set. Selecting the matching name afterwards fires the listener again and
        // restores currentSub.
        String currentSubName = this.currentSub != null ? this.currentSub.getDisplayName() : "None";
        this.jEibSubType.removeAllItems();
        this.jEibSubType.addItem("None");
        // With no root, the list holds only "None".
        if (def != null)
        {
	        List sub = def.getSubEibTypeDefs();
	        for (int i = 0; i < sub.size(); i++) 
	        {
				EibTypeDef eibTypeDef = (EibTypeDef) sub.get(i);
	            this.jEibSubType.addItem(eibTypeDef.getDisplayName());
	            if (currentSubName.equals(eibTypeDef.getDisplayName())) this.jEibSubType.setSelectedItem(currentSubName);
			}
        }
    }
    
    /** Exit the Application */
    private void exitForm(java.awt.event.WindowEvent evt) {
        System.exit(0);
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // The standalone launch builds the editor on the Swing event thread with the ANY
        // definition.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new VarDefEditor2(VarDef.ANY).setVisible(true);
            }
        });
    }

    /**
     * Set from creation until the end of the constructor; while it is set, the three item
     * listeners return at once.
     */
    private boolean initInProgress = true;
    private javax.swing.JComboBox jEibSubType;
    private javax.swing.JComboBox jEibType;
    private javax.swing.JComboBox jGeneralType;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;

	/**
	 * For the EIB type, builds a new VarDef from the most specific selection. A sub type gives the
	 * type code plus its EIB type and sub type; a root alone gives the code and its EIB type; no
	 * selection gives VarDef.EIB. Other types return varDef, which is the constructor's argument
	 * or the last constant chosen in the general-type combo.
	 */
	public Object getPropertyValue() throws IllegalStateException {
        if (this.varDef.getType() == 7)
        {
            if (this.currentSub != null)
            {
                return new VarDef(7, this.currentSub.getEibType(), this.currentSub.getEibSubType());
            }
            else if(this.currentRoot != null)
            {
                return new VarDef(7, this.currentRoot.getEibType());
            }
            else
            {
                return VarDef.EIB;
            }
        }
        else
        {
            return this.varDef;
        }
	}

    // window-style calls kept from the form; a panel has nothing to do here
    private void setResizable(boolean b) {
    }

    private void addWindowListener(WindowAdapter windowAdapter) {
    }

    private void pack() {
    }

}
