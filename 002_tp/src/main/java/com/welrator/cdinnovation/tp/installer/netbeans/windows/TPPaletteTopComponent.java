/*
 * Builds a dockable NetBeans window that shows palette buttons in eight tabs. Items from
 * ButtonRepository are sorted by tooltip, then any PaletteItem instances found through Lookup are
 * appended. Every BASIC_TP item gets one button in each category tab that matches one of its
 * subtypes. The "My Palette" tab lists the elements stored in Repository beside a read-only
 * property sheet, and it is rebuilt each time the window is activated. A single shared instance
 * comes from getDefault, and serialization is routed through ResolvableHelper so that restoring
 * the window yields that same instance.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.windows;

import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.palette.PaletteItem;
import com.welrator.cdinnovation.tp.installer.netbeans.palette.button.ButtonPaletteItem;
import com.welrator.cdinnovation.tp.installer.netbeans.palette.button.ButtonRepository;
import com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.SheetGenerator;
import com.welrator.cdinnovation.tp.installer.netbeans.util.FlowScrollLayout;
import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.MouseEventModifiers;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.Repository;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElementFactory;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.tool.ElementCreatorUITool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.netbeans.swing.tabcontrol.DefaultTabDataModel;
import org.netbeans.swing.tabcontrol.TabData;
import org.netbeans.swing.tabcontrol.TabDataModel;
import org.netbeans.swing.tabcontrol.TabbedContainer;
import org.openide.explorer.propertysheet.PropertySheet;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public final class TPPaletteTopComponent extends TopComponent {

    /**
     * Name of the window-system mode that open() docks this component into.
     */
    private static final String MODE = "output";
	private static final long serialVersionUID = 1L;
	
    /**
     * Created lazily by getDefault; ResolvableHelper also returns it when the window is
     * deserialized.
     */
    private static TPPaletteTopComponent instance;
    
    /**
     * One panel per category tab; each gets a FlowScrollLayout bound to its own scroll pane
     * further down.
     */
    private final JPanel panelBackground;
    private final JPanel panelStored;
    private final JPanel panelSystem;
    private final JPanel panelOnOff;
    private final JPanel panelDimmer;
    private final JPanel panelShatter;
    private final JPanel panelAnalog;
    private final JPanel panelAnyType;
    /**
     * Shows the properties of whichever stored element the mouse last entered in the My Palette
     * tab.
     */
    private final PropertySheet propertySheet;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized TPPaletteTopComponent getDefault() {
        if (instance == null) {
            instance = new TPPaletteTopComponent();
        }
        return instance;
    }
    
    public TPPaletteTopComponent() 
    {
    	setLayout(new BorderLayout());
    	
        setName(NbBundle.getMessage(TPPaletteTopComponent.class, "CTL_TPPaletteTopComponent"));
        setToolTipText(NbBundle.getMessage(TPPaletteTopComponent.class, "HINT_TPPaletteTopComponent"));
        ImageIcon icon = new ImageIcon(Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/tpPaletteList.gif"));
        setIcon(icon.getImage());
        
        panelBackground = new JPanel();
        panelSystem = new JPanel();
        panelStored = new JPanel();
        panelOnOff = new JPanel();
        panelDimmer = new JPanel();
        panelShatter = new JPanel();
        panelAnalog  = new JPanel();
        panelAnyType = new JPanel();
        // The property sheet must exist before updatePropertiesFor runs on the next line, because
        // that method sets nodes on it.
        propertySheet = new PropertySheet();

    	// Starts the sheet with a Properties node built for no element.
    	updatePropertiesFor(null);

        JScrollPane backgroundScrollPane = new javax.swing.JScrollPane(panelBackground);
        JScrollPane systemScrollPane = new javax.swing.JScrollPane(panelSystem);
        JScrollPane onoffScrollPane = new javax.swing.JScrollPane(panelOnOff);
        JScrollPane dimmerScrollPane = new javax.swing.JScrollPane(panelDimmer);
        JScrollPane shatterScrollPane = new javax.swing.JScrollPane(panelShatter);
        JScrollPane analogScrollPane = new javax.swing.JScrollPane(panelAnalog);
        JScrollPane anytypeScrollPane = new javax.swing.JScrollPane(panelAnyType);
        JScrollPane storedScrollPane = new javax.swing.JScrollPane(panelStored);
        
        
        // Stretches its single child, the split pane, to fill the panel inside its insets. A
        // proportional divider location only works once the pane has a real size, so the 70% split
        // is reapplied on every layout until the stored list has been given a height.
        JPanel storedPanel = new JPanel() {
        	protected boolean firstRun = true;
			@Override
        	public void doLayout() {
        		Component[] c = getComponents();
        		if(c.length > 0) {
        			Insets ins = getInsets();
        			c[0].setBounds(ins.left, ins.top, getWidth() - (ins.right + ins.left), getHeight() - (ins.top + ins.bottom));
        			if(c[0] instanceof JSplitPane && firstRun) {
        				JSplitPane pane = (JSplitPane)c[0];
        				pane.setDividerLocation(0.7f);
        				pane.resetToPreferredSizes();
        				// Once the stored scroll pane is taller than zero, the reset stops, so a
        				// divider moved by the user is kept afterwards.
        				if(storedScrollPane.getHeight() > 0)
        					firstRun = false;
        			}
        		}
        	}
        };
        
        // The property sheet is passed as the lower component but ends up on the right, and the
        // stored buttons go on the left.
        JSplitPane jsp = createSplitPane(propertySheet, storedScrollPane);
        storedPanel.add(jsp);

        // Buttons are added here, before the category panels receive their FlowScrollLayouts.
        initItems();

        TabData backgroundTab = new TabData(backgroundScrollPane, icon, "Background", "Background");
        TabData analogTab = new TabData(analogScrollPane, icon, "Analog", "Analog");
        TabData anytypeTab = new TabData(anytypeScrollPane, icon, "Any Type", "Any Type");
        TabData shatterTab = new TabData(shatterScrollPane, icon, "Shutter", "Shutter");
        TabData dimmerTab = new TabData(dimmerScrollPane, icon, "Dimmer", "Dimmer");
        TabData onofTab = new TabData(onoffScrollPane, icon, "OnOff", "OnOff");
        TabData systemTab = new TabData(systemScrollPane, icon, "System", "System");
        TabData storedTabs = new TabData(storedPanel, icon, "My Palette", "My Palette");

        // Each layout is given the scroll pane of its own panel, so buttons flow according to that
        // viewport.
        panelBackground.setLayout(new FlowScrollLayout(backgroundScrollPane,true));
        panelAnalog.setLayout(new FlowScrollLayout(analogScrollPane,true));
        panelAnyType.setLayout(new FlowScrollLayout(anytypeScrollPane,true));
        panelShatter.setLayout(new FlowScrollLayout(shatterScrollPane,true));
        panelDimmer.setLayout(new FlowScrollLayout(dimmerScrollPane,true));
        panelOnOff.setLayout(new FlowScrollLayout(onoffScrollPane,true));
        panelSystem.setLayout(new FlowScrollLayout(systemScrollPane,true));
        panelStored.setLayout(new FlowScrollLayout(storedScrollPane,true));
        
        
        // The array order fixes the tab order: OnOff first and My Palette last, so the selected
        // index 0 below picks OnOff.
        TabDataModel mdl = new DefaultTabDataModel(new TabData[] { onofTab, dimmerTab, shatterTab, analogTab, anytypeTab, systemTab, backgroundTab, storedTabs });
        TabbedContainer tab = new TabbedContainer(mdl, TabbedContainer.TYPE_EDITOR);
        tab.setActive(true);
        tab.setShowCloseButton(false);
        tab.putClientProperty(TabbedContainer.PROP_MANAGE_TAB_POSITION, Boolean.FALSE);
        tab.getSelectionModel().setSelectedIndex(0);
        
        tab.requestAttention(0);
        
        add(tab,BorderLayout.CENTER);
        
        
    }
    
    /**
     * Builds a fresh node on every call, so createSheet runs again for the new element and the
     * sheet never shows stale properties.
     */
    private void updatePropertiesFor(CanvasElement element) {
    	propertySheet.setNodes(new Node[] { new TPElementPropertyNode(element) });
    	propertySheet.invalidate();
    }
    
    /**
     * Resize weight 1 gives all extra width to the left component when the pane grows or shrinks.
     */
    private JSplitPane createSplitPane(final Component lower, Component higher){
        final JSplitPane pane = new JSplitPane();
        pane.setRightComponent(lower);
        pane.setLeftComponent(higher);
        pane.setOrientation(javax.swing.JSplitPane.HORIZONTAL_SPLIT);
        pane.setContinuousLayout(false);
        pane.setResizeWeight(1);
        pane.setDividerLocation(0.70f);
        pane.setBorder(BorderFactory.createEmptyBorder());
        

        //Disable default keybindings of JSplitPane
        pane.getActionMap().getParent().remove("toggleFocus");
        // Makes the pane lay out its components at their preferred sizes right away.
        pane.resetToPreferredSizes();
            
        return pane;
    }

    /**
     * Initializes all installed PaletteItems and sorts these into the palettes
     * according to the supported sub-types specified in the PaletteItems themselves
     *
     */
    protected void initItems() {
    	// Within each tab, the repository buttons appear first in alphabetical order, followed by
    	// the Lookup items in the order Lookup returns them, which is not sorted.
    	ArrayList items = new ArrayList();
        ButtonPaletteItem[] pitems = ButtonRepository.getInstance().getAll();
        for(int i=0;i<pitems.length;i++) {
        	ButtonPaletteItem pitem = pitems[i];
            items.add(pitem);
        }
        
        // Sorts by tooltip text, ignoring case; for example "analog" comes before "Dimmer".
        Collections.sort(items, new ButtonPaletteItemComparator());
        
        Lookup.Result all = Lookup.getDefault().lookup(new Lookup.Template(PaletteItem.class));
        Iterator it = all.allInstances().iterator();
        while (it.hasNext()) {
            PaletteItem pi = (PaletteItem) it.next();
            items.add(pi);
		}
        
        for(int i=0;i<items.size();i++)
        {
        	PaletteItem pi = (PaletteItem)items.get(i);
            // Items with any other base type are skipped entirely.
            if (pi.getBaseType() == PaletteItem.BASIC_TP) 
            {
                PaletteItem.Type[] types = pi.getSubTypes();
                
                // An item that lists several subtypes gets a separate button in each matching tab.
                // Subtypes are compared by identity, and any subtype with no panel here is
                // ignored.
                for (int j = 0; j < types.length; j++) {
                	PaletteItem.Type type = types[j];
                    if (type == PaletteItem.TP_BACKGROUND) {
                        panelBackground.add(getButtonFor(pi, PaletteItem.TP_BACKGROUND));
                    } else if (type == PaletteItem.TP_SYSTEM) {
                        panelSystem.add(getButtonFor(pi, PaletteItem.TP_SYSTEM));
                    } else if (type == PaletteItem.TP_ANALOG) {
                        panelAnalog.add(getButtonFor(pi, PaletteItem.TP_ANALOG));
                    } else if (type == PaletteItem.TP_ANYTYPE) {
                        panelAnyType.add(getButtonFor(pi, PaletteItem.TP_ANYTYPE));
                    } else if (type == PaletteItem.TP_DIMMER) {
                        panelDimmer.add(getButtonFor(pi, PaletteItem.TP_DIMMER));
                    }else if (type == PaletteItem.TP_ONOFF) {
                         panelOnOff.add(getButtonFor(pi, PaletteItem.TP_ONOFF));
                     }else if (type == PaletteItem.TP_SHATTER) {
                    	 panelShatter.add(getButtonFor(pi, PaletteItem.TP_SHATTER));
                     }
                }
            }
        }
    }
    
    /**
     * Orders PaletteItems by tooltip text, ignoring case. Any object that is not a PaletteItem is
     * placed after the PaletteItems.
     */
    public static final class ButtonPaletteItemComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			if(!(o1 instanceof PaletteItem))
				return 1;
			
			if(!(o2 instanceof PaletteItem))
				return -1;
				
			PaletteItem b1 = (PaletteItem)o1;
			PaletteItem b2 = (PaletteItem)o2;
			
			return b1.getToolTipText().compareToIgnoreCase(b2.getToolTipText());
		}
    }
    
    /**
     * Constructs a JButton for the specified PaletteItem and TPType
     *
     * @param pi PaletteItem to be used
     * @param type The TPType to be used
     * @return A JButton for the specified settings
     */
    protected JButton getButtonFor(final PaletteItem pi, final PaletteItem.Type type) {

        JButton jtb = new JButton();
        jtb.setToolTipText(pi.getToolTipText());

        // The big icon is scaled to 70x70, so every palette button has the same image size
        // whatever the source size.
        ImageIcon img70x70 = new ImageIcon(G2DUtil.getScaled2D(pi.getIconBig().getImage(),70,70));
        jtb.setIcon(img70x70);
        
        jtb.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The action is looked up for the tab's own type, so the same item can act
                // differently in each tab. invokeLater runs the action after the current click has
                // been handled.
                SwingUtilities.invokeLater(pi.getAction(type));
            }
        });
        return jtb;
    }
    
    /**
     * Rebuilds the stored tab on each activation, so elements added to Repository elsewhere show
     * up here.
     */
    protected void componentActivated() {
    	updateStored();
    }
    
    
    /**
     * Discards all stored buttons and creates one per Repository element. Each button gets a click
     * handler, a right-click Remove popup and a hover that shows its properties.
     */
    public void updateStored() {
    	panelStored.removeAll();
    	Repository.Element[] items = Repository.getInstance().getAll();
    	
    	for(int i=0;i<items.length;i++) {
    		final Repository.Element item = items[i];
    		final JButton jtb = new JButton();
    		jtb.setIcon(item.getPreviewImage());
    		jtb.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					 // Does nothing if no editor has been used yet or if the last editor's
					 // document is an MDSDataObject.
					 EditorTopComponent tp = ChangeManager.getDefault().getLastUsed();
					 if (tp != null) {
						 if(!(tp.getTPEditor().getTP() instanceof MDSDataObject)) {
							 final ObjectCanvas oc = tp.getTPEditor().getObjectCanvas();
							 // Puts the canvas into element-creation mode. Each getElement call
							 // returns a new copy of the stored element made for this canvas, so
							 // the stored original is never placed directly.
							 oc.setUITool(new ElementCreatorUITool(oc, new CanvasElementFactory() {

								public CanvasElement getElement() {
									return item.copyElement(oc);
								}
								 
							 }));
							 
						 } 
				        }
				}
			});
    		
    		// Each button has its own popup, and that popup's Remove entry acts only on this
    		// button's element.
    		final JPopupMenu popup = new JPopupMenu();
    		JMenuItem removeMenu = new JMenuItem("Remove");
    		removeMenu.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					// Removes the element from Repository, clears the property sheet and removes
					// just this button instead of rebuilding the whole tab.
					Repository.getInstance().remove(item);
					updatePropertiesFor(null);
					panelStored.remove(jtb);
					panelStored.invalidate();
					panelStored.repaint();
				}

				
			});
    		popup.add(removeMenu);
    		
    		jtb.addMouseListener(new MouseAdapter() {
    			
				@Override
				public void mousePressed(MouseEvent e) {
					MouseEventModifiers mem = new MouseEventModifiers(e);
					// A press with button 3 opens the popup at the click point, but only while the
					// button is on screen; other presses go to the adapter's default handler.
					if(mem.isButton3()) {
						if(jtb.isShowing()) {
							popup.pack();
							popup.show(jtb, e.getX(), e.getY());
						}
					} else {
						super.mousePressed(e);
					}
				}

				@Override
				public void mouseEntered(MouseEvent e) {
					// Hovering, not clicking, is what changes the property sheet.
					updatePropertiesFor(item.getElement());
					
				}
    			
    		});
        	panelStored.add(jtb);
    	}

    	// Newly added buttons need a fresh layout and repaint; the parent is refreshed too, so
    	// that the container around this component picks up the change.
    	invalidate();
    	repaint();
    	revalidate();
    	repaint();
    	
    	if(getParent() != null) {
    		getParent().invalidate();
    		getParent().repaint();
    	}
    }
    
    @Override
    public int getPersistenceType() {
        // Asks the window system to always save and restore this window.
        return TopComponent.PERSISTENCE_ALWAYS;
    }

    @Override
    public void open() {
        // Always docks into the "output" mode before opening, whatever mode the window was in
        // earlier.
        Mode m = WindowManager.getDefault().findMode(MODE);
        m.dockInto(this);
        super.open();
    }
       
    @Override
    protected String preferredID() {
        // ID under which the window system stores and finds this component.
        return "TPPaletteTopComponent";
    }

    /**
     * Serialization proxy: writeReplace writes this object instead of the component, and
     * readResolve swaps it back for the shared instance.
     */
    final static class ResolvableHelper implements Serializable {
		private static final long serialVersionUID = 1L;

		public Object readResolve() {
            return TPPaletteTopComponent.getDefault();
        }
    }
    
    @Override
    public Object writeReplace() {
        return new ResolvableHelper();
    }
    
    /**
     * Leaf node whose sheet lists the read-only properties of one canvas element, or of none.
     */
    public class TPElementPropertyNode extends AbstractNode {
    	
    	private CanvasElement element;

    	public TPElementPropertyNode(CanvasElement element) {
    		super(Children.LEAF);
    		
			this.element = element;
    		
    		setName("Properties");
    		setDisplayName("Properties");
		}
    	
		@Override
		public Node cloneNode() {
			// The clone points to the same element object.
			return new TPElementPropertyNode(element);
		}
		
		@Override
		protected Sheet createSheet() {
			
			// Reuses the Properties set from the parent sheet if it exists, otherwise it adds a
			// new one, so all properties end up in one set.
			Sheet sheet = super.createSheet();
			Sheet.Set props = sheet.get(Sheet.PROPERTIES);
			
			if (props == null) {
			    props = Sheet.createPropertiesSet();
			    sheet.put(props);
			}
			
			// Keeps only the CanvasElementProperty entries whose getter exists on the element, and
			// wraps each of them read-only. Other property kinds are dropped.
			PropertySupport[] propsOrg = SheetGenerator.getPropertiesFor(element);
			ArrayList propModified = new ArrayList();
			
			for(int i=0;i<propsOrg.length;i++) {
				if(propsOrg[i] instanceof CanvasElementProperty) {
					CanvasElementProperty cep = (CanvasElementProperty)propsOrg[i];
					if(NetbeansUtil.hasGetMethod(element, cep.getMethod()))
						propModified.add(new TPElementProperty(propsOrg[i], element));
				}
			}
			
			props.put((PropertySupport[])propModified.toArray(new PropertySupport[propModified.size()]));
			
			return sheet;
		}
    	
    }
    
    /**
     * Read-only view of a CanvasElementProperty that copies its name, type, display name and
     * description. Reads are delegated to the wrapped property for the given element.
     */
    public class TPElementProperty extends PropertySupport.ReadOnly {

    	private CanvasElement element;
    	private PropertySupport prop;
    	
		public TPElementProperty(PropertySupport prop, CanvasElement element) {
			super(prop.getName(), prop.getValueType(), prop.getDisplayName(), prop.getShortDescription());
			this.element = element;
			this.prop = prop;
		}

		@Override
		public Object getValue() {
			// The cast holds because createSheet wraps only CanvasElementProperty instances.
			return ((CanvasElementProperty)prop).getValue(element);
		}


		
		/**
		 * Writes are ignored; the value can only be read.
		 */
		@Override
		public void setValue(Object value) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		}
    	
    }
}
