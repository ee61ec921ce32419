/*
 * Menu or toolbar action that ChangeManager enables only while the last-used editor holds an
 * MDSDataObject. ChangeManager calls stateChanged, which goes through the overridden setEnabled to
 * run that check. performAction then checks the window that is active at that moment, which can
 * differ from the last-used editor, and otherwise only logs and shows its name in the status bar.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.actions;

import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeListener;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;

import org.apache.log4j.Logger;
import org.openide.awt.StatusDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.TopComponent;

public final class ConnectAction extends CallableSystemAction implements ChangeListener {
    private static final Logger log = Logger.getLogger(ConnectAction.class);

    public void stateChanged(boolean activated) {
        setEnabled(activated);
    }

    /** Creates a new instance of ConnectAction */
    public ConnectAction() {
        ChangeManager.getDefault().addChangeListener(this);
        setEnabled(false);
    }

    public void setEnabled(boolean b) {
        if (b) {
            EditorTopComponent tpe = ChangeManager.getDefault().getLastUsed();
            if (tpe != null) {
                if (tpe.getTPEditor().getTP() instanceof com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject) {
                    super.setEnabled(true);
                }
                // When an editor exists but its TP is not an MDSDataObject, this returns without
                // changing the enabled state, so the action keeps whatever state it had before.
                return;
            }
        }

        // Reached when disabling is requested or when no editor has been used yet.
        super.setEnabled(false);
    }

    protected String iconResource() {
        return "com/welrator/cdinnovation/tp/installer/netbeans/icons/connectUItool.gif";
    }

    public void performAction() {
        log.info("performAction()");

        StatusDisplayer.getDefault().setStatusText(getName());

        // The activated window is checked again because it may not be an EditorTopComponent when
        // the action fires.
        TopComponent w = TopComponent.getRegistry().getActivated();
        if (w instanceof EditorTopComponent) {
            if (((EditorTopComponent)w).getTPEditor().getTP() instanceof MDSDataObject) {
                EditorTopComponent tp = (EditorTopComponent)w;

                tp.getTPEditor().getObjectCanvas();

                log.info("Setting new LinkUITool()");
            }
        }
    }

    public String getName() {
        return NbBundle.getMessage(ConnectAction.class, "CTL_TPConnect");
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    protected boolean asynchronous() {
        return false;
    }

}
