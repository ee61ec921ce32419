/*
 * Opens the about dialog over the main IDE window. refresh enables the action whatever the lookup
 * holds, so the action is available after every context refresh.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.actions;

import javax.swing.Icon;

import org.apache.log4j.Logger;
import org.openide.loaders.DataObject;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.windows.WindowManager;

/**
 * Action that shows the about dialog.
 */
public final class HelpAboutAction extends LookupSensitiveAction {
    private static final Logger log = Logger.getLogger(HelpAboutAction.class);

    public HelpAboutAction() {
        // With no icon, the display name is read from the CTL_TPHelpAbout bundle key.
        this(null, NbBundle.getMessage(HelpAboutAction.class, "CTL_TPHelpAbout"));
    }

    public HelpAboutAction(Icon icon, String name) {
        super(icon, null, new Class[] { DataObject.class
            });
        setDisplayName(name);
    }

    protected void actionPerformed(Lookup context) {
		log.info("actionPerformed()");

        HelpAboutDialog dialog = new HelpAboutDialog(WindowManager.getDefault().getMainWindow(), true);
        dialog.setVisible(true);
    }

    protected void refresh(Lookup context) {
        // The context is ignored because the dialog needs nothing from the selection.
        setEnabled(true);
    }

    protected boolean asynchronous() {
        return false;
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
}
