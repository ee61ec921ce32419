package com.welrator.embed.gui;

/**
 * Told when the value of a field editor changes.
 */
public interface FieldEditorListener {

    /**
     * Called on every change, including values set by code.
     */
    void onChange(FieldEditorIface fieldEditor);
}
