package com.welrator.cdinnovation.tp.installer.netbeans.property;

import java.beans.PropertyEditorSupport;

import org.openide.explorer.propertysheet.ExPropertyEditor;
import org.openide.explorer.propertysheet.PropertyEnv;

/**
 * Edits a String value by choosing one of the given tags. When editable, any other text may be
 * typed too; otherwise text that is no tag is refused.
 */
public class TagEditorString extends PropertyEditorSupport implements ExPropertyEditor {

    private final String[] tags;
    private final boolean editable;

    public TagEditorString(String[] tags, boolean editable) {
        this.tags = tags;
        this.editable = editable;
    }

    public void attachEnv(PropertyEnv env) {
        // Tells the property sheet whether the tag list accepts typed text.
        env.getFeatureDescriptor().setValue("canEditAsText", Boolean.valueOf(editable));
    }

    @Override
    public String[] getTags() {
        return tags;
    }

    @Override
    public String getAsText() {
        Object value = getValue();
        // A null value shows as an empty string.
        return value == null ? "" : value.toString();
    }

    @Override
    public void setAsText(String text) throws IllegalArgumentException {
        if (!editable) {
            boolean known = false;
            // With null tags nothing is known, so a non-editable editor refuses every text. A null
            // text is refused too.
            for (int i = 0; tags != null && i < tags.length; i++) {
                known |= tags[i].equals(text);
            }
            if (!known) {
                throw new IllegalArgumentException("Value is not found in tags!");
            }
        }
        setValue(text);
    }
}
