package com.welrator.embed.gui;

/**
 * A setup field editor: it tells whether its value is valid and who to tell about changes.
 */
public interface FieldEditorIface {

    void addFieldEditorListener(FieldEditorListener listener);

    /**
     * Tells whether the current value is acceptable as it stands.
     */
    boolean isValueValid();
}
