/*
 * Lets the user pick a property value from a fixed list shown as text labels. Subclasses supply
 * the candidate objects through getTags and their labels through getTagString, where
 * getTagString(null) gives the label for an empty choice, or null when there is none.
 * getPropertyEditor builds a fresh TagPropertyEditor that turns the chosen label back into the
 * matching object, and the value is then written by reflection as in EibReflectionProperty, null
 * included.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;
import java.util.Vector;

import org.openide.nodes.PropertySupport;

/**
 * Property that reads and writes its value on an instance using reflection,
 * choosing the value from a list of tags.
 */
public abstract class EibTagProperty extends PropertySupport.ReadWrite {

    protected TPProject project;
    protected String method;
    protected Object instance;
    protected BasicNode node;
    protected boolean writable = true;
    protected boolean readable = true;

    public EibTagProperty(String id, Class valueType, String displayName, String description, String method, Object instance, BasicNode node, TPProject project) {
        super(id, valueType, displayName, description);
        this.method = method;
        this.instance = instance;
        this.node = node;
        this.project = project;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    @Override
    public boolean canWrite() {
        return this.writable;
    }

    @Override
    public boolean canRead() {
        return this.readable;
    }

    public void setInstance(Object instance) {
        this.instance = instance;
    }

    @Override
    public Object getValue() {
        if (instance != null) {
            return NetbeansUtil.getDataValue(instance, method);
        }

        return null;

    }

    @Override
    public void setValue(Object object) {
        if (instance != null) {

            // Unlike EibReflectionProperty, null is written through, which is how the empty choice
            // clears the value.
            NetbeansUtil.setDataValue(instance, method, getValueType(), object);
            project.setEibProjectChanged(true);
            node.update();
        }
    }

    public abstract Object[] getTags();

    public abstract String getTagString(Object tag);


    public PropertyEditor getPropertyEditor() {
        return new TagPropertyEditor();
    }

    private class TagPropertyEditor extends PropertyEditorSupport {

        private String nullTag;
        private Object tags[];

        public TagPropertyEditor() {
            // The editor's own value starts as the property's current value; the tag list and null
            // label are captured once, so an open editor does not see later changes to getTags.
            setValue(EibTagProperty.this.getValue());
            nullTag = getTagString(null);
            tags = EibTagProperty.this.getTags();
        }

        /**
         * Lists the null label first when present, e.g. null label "None" and tags {A, B} give
         * ["None", label of A, label of B].
         */
        public String[] getTags() {
            Vector<String> res = new Vector<String>();
            if (nullTag != null) {
                res.add(nullTag);
            }
            for (int i = 0; tags != null && i < tags.length; i++) {
                res.add(getTagString(tags[i]));
            }
            return res.toArray(new String[res.size()]);
        }

        public String getAsText() {
            return getTagString(getValue());
        }

        /**
         * Labels are compared exactly; the first tag whose label matches wins, and unknown text
         * throws.
         */
        public void setAsText(String text) throws IllegalArgumentException {
            if (nullTag != null && nullTag.equals(text)) {
                setValue(null);
                return;
            }
            for (int i = 0; tags != null && i < tags.length; i++) {
                if (text.equals(getTagString(tags[i]))) {
                    setValue(tags[i]);
                    return;
                }
            }
            throw new IllegalArgumentException("Value is not found in tags!");
        }
    }
}
