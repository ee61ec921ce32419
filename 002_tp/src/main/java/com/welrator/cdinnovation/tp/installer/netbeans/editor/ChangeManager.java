package com.welrator.cdinnovation.tp.installer.netbeans.editor;

import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Tracks the opened page editors and the last used one, and tells registered listeners when an
 * editor is activated (true), deactivated or closed (false), or when its selection changes.
 */
public class ChangeManager {

    protected static final ChangeManager INSTANCE = new ChangeManager();
    protected static final Logger log = Logger.getLogger(ChangeManager.class);

    /**
     * Both lists are guarded by this. Listeners are called on a copy, outside the lock.
     */
    protected final ArrayList listeners = new ArrayList();
    protected final ArrayList opened = new ArrayList();
    protected EditorTopComponent lastUsed = null;

    public static ChangeManager getDefault() {
        return INSTANCE;
    }

    private ChangeManager() {
    }

    public void addChangeListener(ChangeListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
    }

    /**
     * An editor already in the list is ignored, so the list keeps the order of first opening.
     */
    public synchronized void editorOpened(EditorTopComponent editor) {
        if (!opened.contains(editor)) {
            opened.add(editor);
        }
    }

    public void editorActivated(EditorTopComponent editor) {
        synchronized (this) {
            lastUsed = editor;
            // An activated editor counts as opened even without an editorOpened call.
            editorOpened(editor);
        }
        notifyListeners(true);
    }

    public void editorDeactivated(EditorTopComponent editor) {
        // lastUsed is kept, so the last used editor outlives deactivation.
        notifyListeners(false);
    }

    /**
     * A closed editor stops being the last used one; listeners are told nothing is active.
     */
    public void editorClosed(EditorTopComponent editor) {
        synchronized (this) {
            opened.remove(editor);
            // Compared by identity.
            if (lastUsed == editor) {
                lastUsed = null;
            }
        }
        notifyListeners(false);
    }

    public synchronized EditorTopComponent getLastUsed() {
        return lastUsed;
    }

    /**
     * A copy of the list of opened editors, in the order they were opened.
     */
    public synchronized ArrayList getOpenedEditors() {
        return new ArrayList(opened);
    }

    /**
     * Lets the listeners re-check what depends on the selection; the source is only logged.
     */
    public void selectionChanged(Object source) {
        log.debug("selection changed by " + source);
        notifyListeners(getLastUsed() != null);
    }

    /**
     * The copy is taken under the lock and iterated outside it. A listener that adds a listener
     * does not disturb the loop, and other threads are not blocked while listeners run.
     */
    protected void notifyListeners(boolean activated) {
        ArrayList copy;
        synchronized (this) {
            copy = new ArrayList(listeners);
        }
        for (Iterator iterator = copy.iterator(); iterator.hasNext();) {
            ((ChangeListener) iterator.next()).stateChanged(activated);
        }
    }
}
