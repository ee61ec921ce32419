/*
 * Arms the last-used touch-panel editor's canvas with a tool that creates multi-state buttons,
 * asking the user how many states each one gets. getAction returns a Runnable that updates the
 * status bar and installs an ElementCreatorUITool, unless no editor has been used or the editor
 * shows an MDSDataObject. Each time the tool's factory is asked for an element, it marks the
 * page's EIB project changed and reads the state count from a dialog, clamping it to range. It
 * then creates a ButMultiState peer that carries the count in its properties and wraps the peer's
 * virtual id in a MultiStateButton.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.palette;

import com.welrator.cdinnovation.tp.buttons.MultiStateButton;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElementFactory;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.tool.ElementCreatorUITool;
import com.welrator.eib.ui.ButMultiState;
import com.welrator.eib.ui.UIComponent;

import java.rmi.RemoteException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.openide.awt.StatusDisplayer;

public class MultiStateButtonPaletteItem extends BasicPaletteItem {

    private static final MultiStateButtonPaletteItem instance = new MultiStateButtonPaletteItem();
    private static final Logger log = Logger.getLogger(MultiStateButtonPaletteItem.class);

    public static MultiStateButtonPaletteItem getInstance() {
        return instance;
    }

    @Override
    public Runnable getAction(final Type type) {
        return new Runnable() {

            @Override
            public void run() {
                StatusDisplayer.getDefault().setStatusText(getName());

                final EditorTopComponent etp = ChangeManager.getDefault().getLastUsed();
                if (etp != null && !(etp.getTPEditor().getTP() instanceof MDSDataObject)) {
                    final ObjectCanvas objectCanvas = etp.getTPEditor().getObjectCanvas();
                    objectCanvas.setUITool(new ElementCreatorUITool(objectCanvas, new CanvasElementFactory() {

                        @Override
                        public CanvasElement getElement() {
                            final TPProject prj = objectCanvas.getTPProject();
                            prj.setEibProjectChanged(true);
                            // Three is used when the dialog returns null and is also the fallback
                            // for out-of-range or unparsable input.
                            int numStates = 3;
                            String result = NetbeansUtil.showInputDialog("Number of States for the Multi State Button",
                                    "Enter a number greater or equal than 3 (Default) and less than 10");
                            // A null result keeps the default of 3 and shows no further dialog.
                            if (result != null) {
                                try {
                                    numStates = Integer.parseInt(result);
                                    // The accepted range is 3 to 10 inclusive: "12" becomes 10,
                                    // "2" becomes 3 and "5" stays 5. Each correction is reported
                                    // in an information dialog.
                                    if (numStates > 10) {
                                        NetbeansUtil.showInformationDialog("Value exceed the max number of states! \nA button with 10 states will be created");
                                        numStates = 10;
                                    } else if (numStates < 3) {
                                        NetbeansUtil.showInformationDialog("Value is less than the min number of states! \nA button with 3 states will be created");
                                        numStates = 3;
                                    }
                                } catch(Exception e) {
                                    NetbeansUtil.showInformationDialog("Invalid Value\nA button with 3 states will be created");
                                    numStates = 3;
                                }
                            }
                            Properties p = new Properties();
                            // The count is stored as a string under NumStates. The same numStates
                            // goes to the button constructor below, so the peer and the button
                            // agree on it.
                            p.put("NumStates", "" + numStates);
                            UIComponent comp = prj.getEibProject().newUIComponent(ButMultiState.class, p);
                            log.debug("Created MultiStateButton peer: factory_class " + prj.getEibProject().getClass() + " peer " + comp);
                            try {
                                // Multi-state buttons start at 0,0 at 120 by 120, with an empty
                                // first argument.
                                return new MultiStateButton("", 0, 0, 120, 120, prj.getEibProject(), comp.getVirtualPeerId(), numStates);
                            } catch (RemoteException ex) {
                                // The checked RemoteException is rethrown unchecked because
                                // getElement declares none.
                                throw new NullPointerException("BUG! IMPOSIBLE!");
                            }
                        }
                    }));
                }
            }
        };
    }

    @Override
    public Type getBaseType() {
        return BASIC_TP;
    }

    @Override
    protected String getID() {
        return "MultiStateButtonPalette";
    }

    @Override
    public Type[] getSubTypes() {
        // Filed under TP_ANYTYPE, the group that PaletteItem.getType gives MultiStateButton
        // elements.
        return new Type[]{TP_ANYTYPE};
    }
}
