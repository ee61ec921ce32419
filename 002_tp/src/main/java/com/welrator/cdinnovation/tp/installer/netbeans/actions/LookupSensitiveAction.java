package com.welrator.cdinnovation.tp.installer.netbeans.actions;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.netbeans.api.project.ui.OpenProjects;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.Utilities;
import org.openide.util.WeakListeners;

/**
 * An action that re-checks its enablement (refresh) whenever instances of the watched classes
 * come or go in its lookup, or the open or main projects change. A null lookup means the global
 * selection context. Listening starts with the first isEnabled or actionPerformed call.
 */
public abstract class LookupSensitiveAction extends AbstractAction implements LookupListener, PropertyChangeListener, HelpCtx.Provider {

    private final Lookup lookup;
    private final Class[] watched;
    /**
     * Null until init. The listeners are weak, so the results are kept in this field; a result
     * nobody references can be collected and stop firing.
     */
    private Lookup.Result[] results;
    /**
     * Starts true so the first isEnabled call runs refresh.
     */
    private boolean needsRefresh = true;

    public LookupSensitiveAction(Icon icon, Lookup lookup, Class[] watched) {
        this.lookup = lookup != null ? lookup : Utilities.actionsGlobalContext();
        this.watched = watched != null ? watched : new Class[0];
        if (icon != null) {
            putValue(SMALL_ICON, icon);
        }
    }

    protected abstract void actionPerformed(Lookup context);

    /**
     * Sets the enablement from the context (and whatever else the action depends on).
     */
    protected abstract void refresh(Lookup context);

    public void setDisplayName(String name) {
        putValue(NAME, name);
    }

    /**
     * Synchronized and null-checked so the results and listeners are made once, however many
     * callers arrive first.
     */
    private synchronized void init() {
        if (results != null) {
            return;
        }
        results = new Lookup.Result[watched.length];
        for (int i = 0; i < watched.length; i++) {
            results[i] = lookup.lookupResult(watched[i]);
            // Asks for the items once, because a lookup result does not fire changes before it has
            // been queried.
            results[i].allItems();
            // Weak listeners, so the lookup and OpenProjects do not keep the action reachable.
            results[i].addLookupListener(WeakListeners.create(LookupListener.class, this, results[i]));
        }
        OpenProjects.getDefault().addPropertyChangeListener(WeakListeners.propertyChange(this, OpenProjects.getDefault()));
    }

    @Override
    public boolean isEnabled() {
        init();
        if (needsRefresh) {
            needsRefresh = false;
            refresh(lookup);
        }
        return super.isEnabled();
    }

    public void actionPerformed(ActionEvent e) {
        init();
        actionPerformed(lookup);
    }

    public void resultChanged(LookupEvent ev) {
        changed();
    }

    public void propertyChange(PropertyChangeEvent evt) {
        changed();
    }

    /**
     * A burst of events sets the flag many times, but only one queued run calls refresh on the
     * event thread. A refresh from isEnabled in between clears the flag, and the queued run then
     * skips.
     */
    private void changed() {
        needsRefresh = true;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (needsRefresh) {
                    needsRefresh = false;
                    refresh(lookup);
                }
            }
        });
    }
}
