/*
 * Installs this NetBeans module and applies startup settings. Loading the class first calls
 * NetbeansUtil.initConsoleLogger() and only then creates the logger. restored() and ArrowAction's
 * static initializer both call the static init(). init() sets the default locale to English and
 * closes the open Navigator, Runtime and Files windows on the event dispatch thread. It then
 * disables Redo and, if a look-and-feel class name is stored, applies it to the main window.
 * getPlaf and setPlaf share the "plaf" key in this package's per-user preferences node.
 */
package com.welrator.cdinnovation.tp.installer.netbeans;

import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;

import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.openide.ErrorManager;
import org.openide.actions.RedoAction;
import org.openide.awt.StatusDisplayer;
import org.openide.modules.ModuleInstall;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Module installation class
 *
 */
public class Module extends ModuleInstall {

    protected final static Logger log;
    
    static {
        NetbeansUtil.initConsoleLogger();
        log = Logger.getLogger(Module.class);
    }

    /**
     * Returns null when no value has been stored under "plaf", and that null makes init() skip the
     * look-and-feel change entirely.
     */
    public static String getPlaf() {
        log.info("Module l&f is "+Preferences.userNodeForPackage(Module.class).get("plaf", null));
        return Preferences.userNodeForPackage(Module.class).get("plaf", null);
    }

    /**
     * Nothing is applied here; the stored name takes effect the next time init() runs and reads it
     * through getPlaf.
     */
    public static void setPlaf(String plaf) {
        log.info("Module l&f set to "+plaf);
        Preferences.userNodeForPackage(Module.class).put("plaf", plaf);
    }
    
    public void restored() {
        log.info("restored()");
        
        init();
    }

    public static void init() {
        Locale.setDefault(Locale.ENGLISH);

        Set comps = TopComponent.getRegistry().getOpened();
        for (Iterator iterator = comps.iterator(); iterator.hasNext();) {
            final TopComponent topComponent = (TopComponent) iterator.next();
            // Windows are matched by their name, and each is closed only if canClose() allows it.
            if ("Navigator".equals(topComponent.getName()) || "Runtime".equals(topComponent.getName()) || "Files".equals(topComponent.getName())) {
                if (topComponent.canClose()) {
                    // The close runs later on the event dispatch thread; if close() throws, result
                    // stays false and the log records the window as not closed.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            boolean result = false;
                            try {
                                result = topComponent.close();
                            } catch (Exception e) {
                            }
                            log.info("Topcomponent " + topComponent.getName()+" is closed "+ result);
                        }
                    });
                }
            }
        }

        // Start with Redo disabled
        RedoAction.get(RedoAction.class).setEnabled(false);
        // The preference is read again inside the runnable, so the name that is applied is the one
        // stored when the runnable executes.
        if (getPlaf() != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        StatusDisplayer.getDefault().setStatusText("L&F changed successfully");
                        UIManager.setLookAndFeel(getPlaf());
                        // Components built under the previous look and feel only pick up the new
                        // UI delegates after the main window's tree is updated, then revalidated
                        // and repainted.
                        SwingUtilities.updateComponentTreeUI(WindowManager.getDefault().getMainWindow());
                        WindowManager.getDefault().updateUI();
                        WindowManager.getDefault().getMainWindow().invalidate();
                        WindowManager.getDefault().getMainWindow().repaint();
                    } catch (Exception e) {
                        // A failure, such as an unknown class name, is annotated with the stored
                        // name and reported at INFORMATIONAL level instead of being propagated.
                        ErrorManager.getDefault().annotate(e, ErrorManager.UNKNOWN,
                            "Cannot set l&f to " + getPlaf(), null, null, null);
                        ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
                    }
                }
            });
        }
    }

    /**
     * Returns true, so this module never blocks the IDE from closing.
     */
    public boolean closing() {
        return true;
    }
}
