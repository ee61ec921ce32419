/*
 * Supplies a palette entry for one logic device type, found in CtrlFactory by group name and
 * device name. Running the action from getAction arms the last used editor's canvas with an
 * element creator tool, but only if that editor holds an MDS sheet. Each time the tool asks the
 * factory for an element, it builds a new virtual device from the type's description and asks the
 * user for every non-constant parameter that has a variable definition. It then registers the
 * device in the canvas project's EIB project and wraps its id in a LogicElement. getSubTypes sorts
 * the entry into a digital, analog or other section by group name.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.palette.logic;

import com.welrator.cdinnovation.tp.buttons.LogicElement;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.palette.PaletteItem;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElementFactory;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.tool.ElementCreatorUITool;
import com.welrator.eib.VDevice;
import com.welrator.eib.ctrl.CtrlFactory;

import java.util.HashMap;

import javax.swing.ImageIcon;

import org.openide.ErrorManager;

/**
 * Palette entry for one logic device type from CtrlFactory, identified by group and device name.
 * Dropping it on an MDS canvas creates a new virtual device in the project of that canvas.
 */
public class LogicPaletteItem extends PaletteItem {
    /**
     * Shared by every instance and returned as both the big and the small icon.
     */
    private static ImageIcon empty = new ImageIcon("images/logical.png");
    
    /**
     * Used for the CtrlFactory lookup and to choose the palette subtype.
     */
    protected String groupName;
    protected String deviceName;
    protected String deviceDesc;
    protected String deviceDisplayName;

    /**
     * Stores the four strings as given. Group and device name must match an entry in CtrlFactory,
     * or the lookup fails at creation time.
     */
    public LogicPaletteItem(String groupName,String deviceName, String deviceDesc, String deviceDisplayName) {
        this.groupName = groupName;
        this.deviceName = deviceName;
        this.deviceDesc = deviceDesc;
        this.deviceDisplayName = deviceDisplayName;
    }
    
    /**
     * The type argument is not read. The runnable does nothing when no editor was used last or
     * when the last one is not editing an MDSDataObject.
     */
    public Runnable getAction(final Type type) {
        Runnable action = new Runnable() {
            public void run() {
                EditorTopComponent tp = ChangeManager.getDefault().getLastUsed();
                if (tp != null && tp.getTPEditor().getTP() instanceof MDSDataObject) {
                    ObjectCanvas oc = tp.getTPEditor().getObjectCanvas();
                    // The factory runs as a callback from the creator tool. Each call builds and
                    // registers a fresh device, so one armed tool can yield several devices.
                    oc.setUITool(new ElementCreatorUITool(oc, new CanvasElementFactory() {
                        public CanvasElement getElement() {
                            CanvasElement element = null;

                            try {
                                // The device goes to the project of the sheet being edited. A
                                // failure here is reported by the catch below, and the factory then
                                // returns null.
                                TPProject prj = oc.getTPProject();
                                // The project is flagged as changed before the device is built, so
                                // the flag stays set even when the steps below throw.
                                prj.setEibProjectChanged(true);
                                CtrlFactory.DeviceDescr desc = CtrlFactory.getDeviceDescription(groupName,deviceName);
                              
                                VDevice device = null;
                                CtrlFactory.DeviceParam[] params = desc.getParams();
                                // A type with parameters is built from a name-to-value map. A type
                                // with a null or empty parameter array uses the no-argument
                                // constructor.
                                if(params!=null && params.length>0){
                                    HashMap hashMap = new HashMap();
                                    for(int i = 0 ;i<params.length;i++){
                                        CtrlFactory.DeviceParam param = params[i];
                                        
                                        // Constant parameters, and those without a variable
                                        // definition, keep this default because no dialog is shown
                                        // for them.
                                        Object initValue = param.getDefaultValue();
                                        
                                        // non-constant parameters are asked from the user, bounded by the variable definition
                                        if(!param.isConstant()){
                                            
                                            String valueTemp = null;
                                            
                                            // The bounds start at the full int range, so a side
                                            // with no limit can never trigger clamping.
                                            int min = Integer.MIN_VALUE;
                                            int max = Integer.MAX_VALUE;
                                            
                                            if(param.getVarDef()!=null){
                                                if(param.getVarDef().getMin()!=null){
                                                    min = param.getVarDef().getMin().intValue();
                                                    if(param.getVarDef().getMax()!=null){
                                                        max = param.getVarDef().getMax().intValue();
                                                        // For example, min 0 and max 100 give the prompt
                                                        // "Enter a number between 0 and 100", pre-filled
                                                        // with the default.
                                                        valueTemp = NetbeansUtil.showInputDialog("Enter "+param.getDisplayName()+" Parameter", "Enter a number between "+min+" and "+max,String.valueOf(initValue)); 
                                                    }
                                                    else{
                                                        valueTemp = NetbeansUtil.showInputDialog("Enter "+param.getDisplayName()+" Parameter", "Enter a number greater than "+min,String.valueOf(initValue)); 
                                                    }
                                                }
                                                else{
                                                    if(param.getVarDef().getMax()!=null){
                                                        max = param.getVarDef().getMax().intValue();
                                                        valueTemp = NetbeansUtil.showInputDialog("Enter "+param.getDisplayName()+" Parameter", "Enter a number less than "+max,String.valueOf(initValue)); 
                                                    }
                                                    else{
                                                        valueTemp = NetbeansUtil.showInputDialog("Enter "+param.getDisplayName()+" Parameter", "Enter a number",String.valueOf(initValue)); 
                                                    }
                                                }
                                                    
                                            }  
                                            // A null reply leaves the default in place; a null
                                            // reply covers the case where no variable definition
                                            // exists.
                                            if(valueTemp!=null){
                                                try{
                                                    initValue = new Integer(Integer.parseInt(valueTemp));
                                                    if(((Number)initValue).intValue()>max){
                                                        NetbeansUtil.showInformationDialog("Value exceed the Max ! \nA value of "+max+" will be used");
                                                        initValue = param.getVarDef().getMax();
                                                    }
                                                    else if(((Number)initValue).intValue()<min){
                                                        NetbeansUtil.showInformationDialog("Value is less than the Min ! \nA value of "+min+" will be used");
                                                        initValue = param.getVarDef().getMin();
                                                    }
                                                   
                                                }
                                                catch(Exception e){
                                                    NetbeansUtil.showInformationDialog("Invalid Value ! \nA default value will be used");
                                                    initValue = param.getDefaultValue();
                                                }
                                            }
                                            
                                            
                                        }
                                        
                                        // Every parameter, constant or not, ends up in the map
                                        // under its name.
                                        hashMap.put(param.getName(), initValue);
                                        
                                    }
                                    
                                    device = desc.newVDevice(hashMap);
                                }
                                else{
                                    device = desc.newVDevice();
                                }
                                
                                // The device is added to the EIB project before the element is
                                // built, because the element refers to it by id within that
                                // project.
                                prj.getEibProject().addVDevice(device);

                                // The label joins the device's type name and this item's device
                                // name with " : ". The element starts at the origin with size 100
                                // by 50.
                                element = new LogicElement(device.getDevTypeName()+" : "+deviceName, 0, 0, 100, 50, device.getId(), prj.getEibProject(), false, oc);
                                
                                
                            } catch (Exception e) {
                                // Any failure in the steps above is annotated and reported at
                                // informational level instead of being thrown to the tool.
                                ErrorManager.getDefault().annotate(e, ErrorManager.UNKNOWN, "Cannot create instance", null, null, null);
                                ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
                            }

                            // Null when creation failed.
                            return element;

                        }
                    }));
                }
            }
        };
        return action;
    }

    /**
     * Places every logic device type under the basic MDS palette category.
     */
    public Type getBaseType() {
        return PaletteItem.BASIC_MDS;
    }

    public String getDescription() {
        return deviceDesc;
    }

    /**
     * The device name serves as the identifier, so two groups with the same device name share an
     * ID.
     */
    protected String getID() {
        return deviceName;
    }

    public ImageIcon getIconBig() {
        return empty;
    }

    public ImageIcon getIconSmall() {
        return empty;
    }

    public String getName() {
        return deviceDisplayName;
    }

    /**
     * Exactly "Digital" maps to MDS_DIGITAL and "Analog" to MDS_ANALOG. Any other non-null group
     * maps to MDS_OTHER, and a null group gives no subtype.
     */
    public Type[] getSubTypes() {
        if (groupName!=null) {
            if (groupName.equals("Digital")) {
                return new Type[]{PaletteItem.MDS_DIGITAL};
            } else if (groupName.equals("Analog")) {
                return new Type[]{PaletteItem.MDS_ANALOG};
            } else {
                return new Type[]{PaletteItem.MDS_OTHER};
            }
        }
        return new Type[]{};

    }

    /**
     * The tooltip is the device description.
     */
    public String getToolTipText() {
        return getDescription();
    }

    
    
}
