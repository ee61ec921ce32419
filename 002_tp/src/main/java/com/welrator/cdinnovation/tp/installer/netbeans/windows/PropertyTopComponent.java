/*
 * Shows one shared NetBeans window, docked into the "properties" mode, that holds three tabs of
 * property views: functional (EIB), graphical and project. Callers fill each tab through its
 * setter, which wraps the given Sheet.Set array in a single PropertyNode. The functional tab pairs
 * its sheet with a links panel. Selecting a row in that sheet calls back valueChanged, which
 * passes the selected IODef to the links panel. On serialization the window is swapped for a
 * helper that resolves back to the shared instance.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.windows;

import com.welrator.cdinnovation.tp.installer.netbeans.property.EibBaseProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.windows.table.EibLinksPanel;
import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.Project;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.Serializable;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.swing.tabcontrol.DefaultTabDataModel;
import org.netbeans.swing.tabcontrol.TabData;
import org.netbeans.swing.tabcontrol.TabDataModel;
import org.netbeans.swing.tabcontrol.TabbedContainer;
import org.openide.explorer.propertysheet.PropertySheet;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public final class PropertyTopComponent extends TopComponent implements ListSelectionListener {

	/**
	 * One icon serves all three tabs and the window icon set in componentShowing.
	 */
	protected static ImageIcon PROPERTY_LIST_ICON = new ImageIcon(Utilities.loadImage(
		"com/welrator/cdinnovation/tp/installer/netbeans/icons/propertyList.gif"));
	protected static ImageIcon CONSUMER_LIST_ICON = new ImageIcon(Utilities.loadImage(
		"com/welrator/cdinnovation/tp/installer/netbeans/icons/consumerList.gif"));
	protected static ImageIcon PRODUCER_LIST_ICON = new ImageIcon(Utilities.loadImage(
		"com/welrator/cdinnovation/tp/installer/netbeans/icons/producerList.gif"));



	private static final String MODE = "properties"; //NOI18N
	private static final long serialVersionUID = 1L;

	/**
	 * Created lazily by getDefault, which ResolvableHelper also calls when the window is restored.
	 */
	private static PropertyTopComponent instance;

	private PropertySheet sheetProject;
	private PropertySheet sheetGraphic;
	private SelectionPropertySheet sheetEIB;
	private EibLinksPanel panel;

	/**
	 * Synchronized so that two threads making the first call still share a single instance.
	 */
	public static synchronized PropertyTopComponent getDefault() {
		if (instance == null) {
			instance = new PropertyTopComponent();
		}
		return instance;
	}

	public PropertyTopComponent() {
		setLayout(new BorderLayout());
		panel = new EibLinksPanel();

		sheetProject = new PropertySheet();
		sheetGraphic = new PropertySheet();
		sheetEIB = new SelectionPropertySheet();
		JPanel eib = new JPanel(new GridBagLayout());

		// Create a new layout manager of GridBagLayout type
		GridBagLayout gbl = new GridBagLayout();
		// set the layout of the EIB panel to gridBagLayout.
		eib.setLayout(gbl);
		// Create an instance of a GridBagConstraints.
		GridBagConstraints gbc = new GridBagConstraints();
		// Set constraints of sheet.
		gbc.gridx = 0;
		gbc.gridy = 0;
		// The sheet takes 85% and the links panel 15% of any extra vertical space; gridx, weightx
		// and fill stay set on the reused gbc for the panel too.
		gbc.weighty = 0.85;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbl.setConstraints(sheetEIB, gbc);
		// Add sheet to panel.
		eib.add(sheetEIB);
		// Without this listener, row selections in the functional sheet would never reach the
		// links panel.
		sheetEIB.addSelectionListener(this);

		// Set constraints of panel.
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weighty = 0.15;
		gbl.setConstraints(panel, gbc);
		// Add links panel to the EIB panel.
		eib.add(panel);


		TabData graphicTab = new TabData(sheetGraphic, PROPERTY_LIST_ICON, NbBundle.getMessage(PropertyTopComponent.class, "CTL_P_TAB_G"), //NOI18N
				NbBundle.getMessage(PropertyTopComponent.class, "CTL_P_TAB_GI")); //NOI18N
		TabData eibTab = new TabData(eib, PROPERTY_LIST_ICON, NbBundle.getMessage(PropertyTopComponent.class, "CTL_P_TAB_E"), //NOI18N
				NbBundle.getMessage(PropertyTopComponent.class, "CTL_P_TAB_EI")); //NOI18N

		TabData project = new TabData(sheetProject, PROPERTY_LIST_ICON, NbBundle.getMessage(PropertyTopComponent.class, "CTL_P_TAB_P"), //NOI18N
				NbBundle.getMessage(PropertyTopComponent.class, "CTL_P_TAB_PI")); //NOI18N



		// Tab indexes follow this array: 0 is functional, 1 is graphical and 2 is project.
		TabDataModel mdl = new DefaultTabDataModel(new TabData[] {eibTab, graphicTab, project});
		TabbedContainer tab = new TabbedContainer(mdl, TabbedContainer.TYPE_EDITOR);
		tab.setActive(true);
		tab.setShowCloseButton(false);
		tab.putClientProperty("manageTabPosition", Boolean.FALSE);
		// Index 1 opens the window on the graphical tab and draws attention to that tab.
		tab.getSelectionModel().setSelectedIndex(1);
		tab.requestAttention(1);

		add(tab, BorderLayout.CENTER);
	}

	@Override
	protected void componentShowing()
	{
		super.componentShowing();
		// Name, tooltip and icon are set again each time the window is shown.
		setName(NbBundle.getMessage(PropertyTopComponent.class, "CTL_PropertyTopComponent"));
		setToolTipText(NbBundle.getMessage(PropertyTopComponent.class, "HINT_PropertyTopComponent"));

		setIcon(PROPERTY_LIST_ICON.getImage());

	}

	@Override
	public void valueChanged(final ListSelectionEvent e) {
		// A negative first index clears the links panel. A selection that is not an
		// EibBaseProperty wrapping an IODef leaves the panel's previous IODef in place.
		if (e.getFirstIndex() < 0) {
			panel.setIODef(null);
		} else {
			Object instance = sheetEIB.getSelectedFeature();
			if (instance instanceof EibBaseProperty) {
				Object propertyInstance = ((EibBaseProperty)instance).getInstance();
				if (propertyInstance instanceof EibVirtualDevice.IODef) {
					panel.setIODef((EibVirtualDevice.IODef)propertyInstance);
				}
			}
		}
	}

	@Override
	public int getPersistenceType() {
		return TopComponent.PERSISTENCE_ALWAYS;
	}

	@Override
	public void open() {
		// Docking before super.open() makes the window appear in the properties mode rather than
		// in a default location.
		final Mode m = WindowManager.getDefault().findMode(MODE);
		m.dockInto(this);
		super.open();
	}

	protected String preferredID() {
		return "PropertyTopComponent";
	}

	/**
	 * Clears the links panel and gives it the new project before the sheet changes, so no stale
	 * links remain; for example, text "Lamp" gives the display name "Functional Lamp".
	 */
	public void setEIBProperties(final Sheet.Set[] props, final Project project, final String text) {
		panel.clear();
		panel.setProject(project);
		sheetEIB.setNodes(new Node[] {new PropertyNode("Functional", "Functional " + text, props)});
		sheetEIB.invalidate();
	}

	public void setGraphicProperties(final Sheet.Set[] props, final String text) {
		sheetGraphic.setNodes(new Node[] {new PropertyNode("Graphical", "Graphical " +text, props)});
		sheetGraphic.invalidate();
	}

	public void setProjectProperties(final Sheet.Set[] props, final String text) {
		sheetProject.setNodes(new Node[] {new PropertyNode("Project", "Project " +text, props)});
		sheetProject.invalidate();
	}

	/** replaces this in object stream */
	@Override
	public Object writeReplace() {
		// The helper holds no state, so reading the stream back always yields the instance from
		// getDefault.
		return new ResolvableHelper();
	}

	/**
	 * A leaf node that only carries the property sets a setter received, so the sheet shows them
	 * without child nodes.
	 */
	private class PropertyNode extends AbstractNode {
		private Sheet.Set[] properties;
		public PropertyNode(String name, String displayName, Sheet.Set[] properties) {
			super(Children.LEAF);
			setName(name);
			setDisplayName(displayName);
			this.properties = properties;

		}

		@Override
		protected Sheet createSheet() {
			// Adds an empty default properties set if none exists, then puts each given set.
			// Sheet.put replaces a set of the same name, so a given set can replace the default. A
			// null or empty array leaves only the default set.
			Sheet sheet = super.createSheet();
			Sheet.Set props = sheet.get(Sheet.PROPERTIES);
			if (props == null) {
				props = Sheet.createPropertiesSet();
				sheet.put(props);
			}

		    //Add the property sets to the sheet
		    if (properties != null && properties.length != 0) {
		        for (int i=0; i < properties.length; i++) {
		        	Sheet.Set property = properties[i];
		            sheet.put(property);
		        }
		    }
			return sheet;
		}
	}

	/**
	 * Stands in for the window in the serialized stream.
	 */
	final static class ResolvableHelper implements Serializable {
		private static final long serialVersionUID = 1L;
		public Object readResolve() {
			return PropertyTopComponent.getDefault();
		}
	}
}
