/*
 * Maps two boolean values on an instance, named by a getter/setter method pair each, to one of
 * four text tags shown in a drop-down. getValue reads both flags by reflection through
 * NetbeansUtil and picks the matching tag. setValue parses the chosen tag back into two booleans,
 * writes both, marks the project changed and refreshes the node.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.property.TagEditorString;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;

import java.beans.PropertyEditor;

import org.openide.nodes.PropertySupport;

/**
 * Edits a read flag and a write flag together as a single "read/write" tag.
 */
public class EibReadWriteProperty extends PropertySupport {

    protected TPProject project;
    protected String methodRead;
    protected String methodWrite;
    /**
     * Tags are "read/write" pairs indexed by read + 2 * write, e.g. read true and write false
     * gives index 1, "true/false".
     */
    protected String tags[] = {"false/false", "true/false", "false/true", "true/true"};
    protected Object instance;
    protected BasicNode node;

    public EibReadWriteProperty(String id, String displayName, String description, String methodRead, String methodWrite, Object instance, BasicNode node, TPProject project) {
        super(id, String.class, displayName, description, true, true);
        this.methodRead = methodRead;
        this.methodWrite = methodWrite;
        this.instance = instance;
        this.node = node;
        this.project = project;
    }

    public void setInstance(Object instance) {
        this.instance = instance;
    }

    @Override
    public PropertyEditor getPropertyEditor() {
        return new TagEditorString(tags, false);
    }

    public Object getValue() {
        if (instance != null) {
            // Each flag is compared as text, so any value whose string form is not "true" (case
            // ignored) counts as false.
            boolean read = Boolean.parseBoolean(NetbeansUtil.getDataValue(instance, methodRead).toString());
            boolean write = Boolean.parseBoolean(NetbeansUtil.getDataValue(instance, methodWrite).toString());
            if (read && write) {
                return tags[3];
            } else if (!read && write) {
                return tags[2];
            } else if (read && !write) {
                return tags[1];
            } else {
                return tags[0];
            }
        }

        return null;

    }

    public void setValue(Object object) {
        if (instance != null) {
            if (object == null) {
                return;
            }
            // Text matching none of the last three tags, including "false/false" and unknown
            // strings, leaves both flags false; matching ignores case, so "TRUE/TRUE" still sets
            // both.
            boolean read = false, write = false;
            if (object.toString().equalsIgnoreCase(tags[1])) {
                read = true;
            } else if (object.toString().equalsIgnoreCase(tags[2])) {
                write = true;
            } else if (object.toString().equalsIgnoreCase(tags[3])) {
                read = true;
                write = true;
            }
            // Both flags are written on every accepted edit, even when only one of them changed.
            NetbeansUtil.setDataValue(instance, methodRead, boolean.class, read);
            NetbeansUtil.setDataValue(instance, methodWrite, boolean.class, write);
            project.setEibProjectChanged(true);
            node.update();
        }
    }
}
