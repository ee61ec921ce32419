/*
 * Defines the single loads window, docked into the editor mode, with three tabs holding newly
 * built loads, macro and schedule panels. getDefault lazily creates the instance, and the
 * constructor sets the name, tooltip and icon before building the tab container. The window is
 * never saved with the layout. Serialization still swaps it for a helper whose readResolve returns
 * getDefault, so a deserialized copy resolves to the shared instance.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.windows;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.LoadsPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.MacroPanelNetbeansV2;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.SchedulePanelNetbeansV2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.Serializable;

import javax.swing.Action;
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
 * Loads TopComponent, docked in the editor mode. It contains three tabs: the LoadsPanel, the MacroPanel and the
 * SchedulePanel.
 */
public final class LoadsTopComponent extends TopComponent {

        /**
         * Mode that open looks up; if no mode with this name exists, the window opens without
         * being docked explicitly.
         */
        private static final String MODE = "editor";

	private static final long serialVersionUID = 1L;

	/**
	 * Set lazily by getDefault, which is synchronized so concurrent first calls still create only
	 * one instance.
	 */
	private static LoadsTopComponent instance;

	/**
	 * Gets the singleton instance, creating it on first use.
	 */
	public static synchronized LoadsTopComponent getDefault() {
		if (instance == null) {
			instance = new LoadsTopComponent();
		}
		return instance;
	}

	public LoadsTopComponent() {
		setName(NbBundle.getMessage(LoadsTopComponent.class, "CTL_LoadsTopComponent"));
		setToolTipText(NbBundle.getMessage(LoadsTopComponent.class, "HINT_LoadsTopComponent"));
		setIcon(Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/loadsAction.gif"));

		setLayout(new BorderLayout());
		initComponents();

        }

        private void initComponents() {
		
		
		final ImageIcon iconLoads = new ImageIcon(Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/loadsList.gif"));
		
		final ImageIcon iconMacros = new ImageIcon(Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/macrosList.gif"));
		
		final ImageIcon iconScheduler = new ImageIcon(Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/scheduleList.png"));
		
                // Titles come from this class's bundle and tooltips from EIBViewTopComponent's
                // bundle. The macro and scheduler tooltips reuse their title keys.
                TabData loadsTab = (new TabData(getLoadsComponent(), iconLoads,
					NbBundle.getMessage( LoadsTopComponent.class, "CTL_Loads_TAB_Loads"),
					NbBundle.getMessage( EIBViewTopComponent.class, "CTL_Loads_TAB_Loads_i")));
		
                TabData macrosTab = (new TabData(getMacroComponent(), iconMacros,
					NbBundle.getMessage( LoadsTopComponent.class, "CTL_Loads_TAB_Macros"),
					NbBundle.getMessage( EIBViewTopComponent.class, "CTL_Loads_TAB_Macros")));

                TabData schedulerTab = (new TabData(getSchedulerComponent(), iconScheduler,
					NbBundle.getMessage( LoadsTopComponent.class, "CTL_Loads_TAB_Scheduler"),
					NbBundle.getMessage( EIBViewTopComponent.class, "CTL_Loads_TAB_Scheduler")));
		
                
                // The array order sets the tab order: loads first and selected below, then macros,
                // then scheduler.
                TabDataModel mdl = new DefaultTabDataModel( new TabData[] {loadsTab, macrosTab, schedulerTab} );
		TabbedContainer tab = new TabbedContainer(mdl, TabbedContainer.TYPE_EDITOR);
		tab.setActive( true);
		
		// With no close button, none of the three tabs can be closed by the user.
		tab.setShowCloseButton( false);
		
		tab.putClientProperty( "manageTabPosition", Boolean.FALSE);
		tab.getSelectionModel().setSelectedIndex(0);
		
		add ( tab, BorderLayout.CENTER);
		
        }

        
        /**
         * Each of these getters builds a new panel, but initComponents calls each one only once,
         * so every window has exactly one of each panel.
         */
        private Component getLoadsComponent() {

		return new LoadsPanel();
	}
        
        private Component getMacroComponent() {

		return new MacroPanelNetbeansV2();
	}

        private Component getSchedulerComponent() {

		return new SchedulePanelNetbeansV2();
	}

        
        @Override
	public Action[] getActions() {
		// The empty array means this window contributes no actions of its own.
		return new Action[]{};
	}

	@Override
	public int getPersistenceType() {
		// PERSISTENCE_NEVER keeps this window out of the saved window layout, so it is not
		// restored with it.
		return TopComponent.PERSISTENCE_NEVER;
	}

	@Override
	public void open() {

		Mode m = WindowManager.getDefault().findMode(MODE);
		// The null check lets open still show the window when the editor mode cannot be found.
		if (m != null) {
			m.dockInto(this);
		}
		super.open();
	}
	
	/**
	 * ID under which the window system registers and looks up this window.
	 */
	protected String preferredID() {
		return "LoadsTopComponent";
	}


	 /**
	 * Replaces this in object stream.
	 */
	@Override
	public Object writeReplace() {
		return new ResolvableHelper();
	}

	final static class ResolvableHelper implements Serializable {

		private static final long serialVersionUID = 1L;

		public Object readResolve() {
			return LoadsTopComponent.getDefault();
		}
	}

}
