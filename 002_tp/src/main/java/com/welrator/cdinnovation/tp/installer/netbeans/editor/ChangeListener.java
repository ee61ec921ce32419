package com.welrator.cdinnovation.tp.installer.netbeans.editor;

/**
 * Told by ChangeManager when an editor is activated or deactivated, and again (with the current
 * state) when the selection of the last used editor changes.
 */
public interface ChangeListener {

    /**
     * False on deactivation or closing, or on a selection change with no last used editor.
     */
    void stateChanged(boolean activated);
}
