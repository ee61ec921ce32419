/*
 * Defines the single EIB view window, which is docked into the output mode and holds seven tabs:
 * devices, groups, topology, variables, external devices, IR remotes and serial communication.
 * getDefault lazily creates the one instance. The constructor sets the name, tooltip and icon and
 * then builds the tab container. open docks the window before showing it. On serialization the
 * window is swapped for a field-less helper whose readResolve returns getDefault, so restoring a
 * saved layout reuses the shared instance instead of building a second window.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.windows;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.DevicePanel;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.ExtDevicesPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.IrRemotesPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.LogicalPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.PhysicalPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.SerialCommPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.VariablesPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.io.Serializable;

import javax.swing.ImageIcon;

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
 * Top component docked in the output mode. It contains a TabbedContainer which separates different views:
 * devices, groups (LogicalPanel), topology (PhysicalPanel), variables, external devices, IR remotes and
 * serial communication.
 */
public final class EIBViewTopComponent extends TopComponent {

	/**
	 * Name of the window-system mode that open looks up and docks this window into.
	 */
	private static final String MODE = "output";

	private static final long serialVersionUID = 1L;

	/**
	 * Shared instance, null until the first getDefault call creates it.
	 */
	private static EIBViewTopComponent instance;

	/**
	 * The layout must be set before initComponents, because the tab container is added to the
	 * BorderLayout center.
	 */
	public EIBViewTopComponent() {
		setName(NbBundle.getMessage(EIBViewTopComponent.class, "CTL_EIBTopComponent"));
		setToolTipText(NbBundle.getMessage(EIBViewTopComponent.class, "HINT_EIBTopComponent"));

		Image img = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_logo.png");

		setIcon(img);

		setLayout(new BorderLayout());
		initComponents();

	}

	@Override
	public void open() {
		// Docking before super.open makes the window show up in the output mode.
		Mode m = WindowManager.getDefault().findMode(MODE);
		m.dockInto(this);

		super.open();
	}

	private Component getTopologyComponent() {

		return PhysicalPanel.getInstance();
	}

	private Component getLogicalComponent() {

		return LogicalPanel.getInstance();
	}

	private Component getVariablesComponent() {

		return VariablesPanel.getInstance();

	}

	private Component getExtDevicesComponent() {

		return ExtDevicesPanel.getInstance();

	}

	private Component getIrRemotesComponent() {

		return IrRemotesPanel.getInstance();

	}

	private Component getSerialCommComponent() {

		return SerialCommPanel.getInstance();

	}

	/**
	 * Unlike the other tab getters, which return each panel's shared getInstance result, this one
	 * builds a fresh DevicePanel on every call.
	 */
	private Component getDeviceComponent() {

		return new DevicePanel();
	}

	//builds the tabs for devices, group, topology, variables, external devices, IR remotes and serial communication
	private void initComponents() {

		// The topology tab uses the area image, while the group, variable and device icons are all
		// built from the main-group image.
		final String source = "com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_area.png";
		final ImageIcon iconArea = new ImageIcon(Utilities.loadImage(source));

		final String source2 = "com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_main_group.png";
		final ImageIcon iconGroup = new ImageIcon(Utilities.loadImage(source2));

		final ImageIcon iconVariable = new ImageIcon(Utilities.loadImage(source2));

		final ImageIcon iconDevice = new ImageIcon(Utilities.loadImage(source2));

		// Each TabData pairs a panel with an icon, a title and a tooltip. Both texts come from
		// bundle keys, and each tooltip key is its title key with a trailing I.
		TabData physicalTab = (new TabData(getTopologyComponent(), iconArea,
				NbBundle.getMessage(EIBViewTopComponent.class, "CTL_TP_TOPOLOGY"),
				NbBundle.getMessage(EIBViewTopComponent.class, "CTL_TP_TOPOLOGYI")));
		TabData logicalTab = (new TabData(getLogicalComponent(), iconGroup,
				NbBundle.getMessage(EIBViewTopComponent.class, "CTL_TP_GROUP"),
				NbBundle.getMessage(EIBViewTopComponent.class, "CTL_TP_GROUPI")));

		TabData variablesTab = (new TabData(getVariablesComponent(), iconVariable,
				NbBundle.getMessage(EIBViewTopComponent.class, "CTL_TP_VARS"),
				NbBundle.getMessage(EIBViewTopComponent.class, "CTL_TP_VARSI")));

		TabData devicesTab = (new TabData(getDeviceComponent(), iconDevice,
				NbBundle.getMessage(EIBViewTopComponent.class, "CTL_TP_DEVICE"),
				NbBundle.getMessage(EIBViewTopComponent.class, "CTL_TP_DEVICEI")));

		TabData extDevicesTab = (new TabData(getExtDevicesComponent(), iconDevice,
				NbBundle.getMessage(EIBViewTopComponent.class, "CTL_TP_EXTDEVICES"),
				NbBundle.getMessage(EIBViewTopComponent.class, "CTL_TP_EXTDEVICESI")));

		TabData irRemotesTab = (new TabData(getIrRemotesComponent(), iconDevice,
				NbBundle.getMessage(EIBViewTopComponent.class, "CTL_TP_IRREMOTES"),
				NbBundle.getMessage(EIBViewTopComponent.class, "CTL_TP_IRREMOTESI")));

		TabData serialCommTab = (new TabData(getSerialCommComponent(), iconDevice,
				NbBundle.getMessage(EIBViewTopComponent.class, "CTL_TP_SERIALCOMM"),
				NbBundle.getMessage(EIBViewTopComponent.class, "CTL_TP_SERIALCOMMI")));

		// The array order fixes the tab order, so devices is tab 0 and becomes the selected tab
		// below, while topology, built first above, shows third.
		TabDataModel mdl = new DefaultTabDataModel(new TabData[] { devicesTab, logicalTab, physicalTab, variablesTab,
				extDevicesTab, irRemotesTab, serialCommTab });

		// Marked active so it paints as the focused container, and close buttons are hidden so
		// users cannot remove any of the seven tabs.
		TabbedContainer tab = new TabbedContainer(mdl, TabbedContainer.TYPE_EDITOR);

		tab.setActive(true);

		tab.setShowCloseButton(false);

		tab.putClientProperty("manageTabPosition", Boolean.FALSE);
		// Selects the devices tab and asks the container to draw attention to it on first display.
		tab.getSelectionModel().setSelectedIndex(0);

		tab.requestAttention(0);

		add(tab, BorderLayout.CENTER);

	}

	/**
	 * Gets the singleton instance, creating it on first use.
	 */
	public static synchronized EIBViewTopComponent getDefault() {
		// The method is synchronized, so two threads calling at once cannot each create a window.
		if (instance == null) {
			instance = new EIBViewTopComponent();
		}
		return instance;
	}

	@Override
	public int getPersistenceType() {
		// With PERSISTENCE_ALWAYS the window system saves this window whether it is open or
		// closed, which routes it through writeReplace below.
		return TopComponent.PERSISTENCE_ALWAYS;
	}

	/**
	 * Replaces this in object stream.
	 */
	@Override
	public Object writeReplace() {
		return new ResolvableHelper();
	}

	@Override
	protected String preferredID() {
		// The window system stores and finds this window under this ID, so it must stay stable for
		// saved layouts to match.
		return "EIBTopComponent";
	}

	/**
	 * Has no fields, so the stream records only that the window existed, and readResolve maps it
	 * back to the singleton.
	 */
	final static class ResolvableHelper implements Serializable {
		private static final long serialVersionUID = 1L;

		public Object readResolve() {
			return EIBViewTopComponent.getDefault();
		}
	}
}
