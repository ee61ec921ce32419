/*
 * A single shared palette item whose action arms the last-used editor's object canvas with a tool
 * for creating colour buttons. Running the action shows the item name in the status bar. It then
 * installs an ElementCreatorUITool, unless there is no editor or the editor holds an MDS document.
 * The tool's factory creates one colour button element for each placement.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.palette;

import com.welrator.cdinnovation.tp.buttons.ColorButton;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElementFactory;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.tool.ElementCreatorUITool;
import com.welrator.eib.ui.ButColor;
import com.welrator.eib.ui.UIComponent;
import java.rmi.RemoteException;

import org.openide.awt.StatusDisplayer;

public class ColorButtonPaletteItem extends BasicPaletteItem{
    
    private static final ColorButtonPaletteItem  instance = new ColorButtonPaletteItem();
    
    public static ColorButtonPaletteItem getInstance(){
        return instance;
    }

    /**
     * Builds a new Runnable on each call. The type argument is not read.
     */
    public Runnable getAction(Type type){
        return new Runnable(){
            public void run(){
                StatusDisplayer.getDefault().setStatusText(getName());
                EditorTopComponent  tp = ChangeManager.getDefault().getLastUsed();
                
                // With no last-used editor, or an MDS document open, no tool is installed,
                // although the status text has already been set.
                if (tp == null || tp.getTPEditor().getTP() instanceof MDSDataObject)
                    return;
                
                final ObjectCanvas oc = tp.getTPEditor().getObjectCanvas();
                
                oc.setUITool(new ElementCreatorUITool(oc, new CanvasElementFactory(){
                    // Called per created element. The project of the page being edited is
                    // flagged as changed and a ButColor component is registered with it. The
                    // canvas element is bound through the component's virtual peer id.
                    public CanvasElement getElement(){
                        TPProject prj = oc.getTPProject();
                        prj.setEibProjectChanged(true);
                        
                        UIComponent comp = prj.getEibProject().newUIComponent(ButColor.class);
                        
                        try{
                            // Each button starts at the canvas origin with a 120 by 120 size.
                            return new ColorButton(0,0,120,120, prj.getEibProject(),comp.getVirtualPeerId()); 
                        }catch (RemoteException ex){
                            throw new NullPointerException("BUG! IMPOSIBLE!");
                        }
                    }
                }));
            }};
    }

    public Type getBaseType(){
        // Listed under the basic TP type, with TP_SYSTEM as its only subtype.
        return BASIC_TP;
    }

    protected String getID(){
        return "ColorButtonPalette";
    }

    public Type[] getSubTypes(){
        return new PaletteItem.Type[]{ TP_SYSTEM };
    }
}
