/*
 * Binds one property-sheet entry to a named value on a target object: reads and writes go through
 * NetbeansUtil with the stored method name and the declared value type, and each successful write
 * marks the project changed and asks the node to update.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;

import org.openide.nodes.PropertySupport;

/**
 * Property that reads and writes its value on an instance using reflection.
 */
public class EibReflectionProperty extends PropertySupport.ReadWrite {

    protected TPProject project;
    protected String method;
    protected Object instance;
    protected BasicNode node;
    /**
     * Both flags default to true and are returned unchanged by canWrite and canRead, so callers
     * can make the entry read-only or unreadable after construction.
     */
    protected boolean writable = true;
    protected boolean readable = true;

    public EibReflectionProperty(String id, Class valueType, String displayName, String description, String method, Object instance, BasicNode node, TPProject project) {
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
            // A null value is ignored, so this property cannot clear a value; EibTagProperty
            // passes null through instead.
            if (object == null) {
                return;
            }

            NetbeansUtil.setDataValue(instance, method, getValueType(), object);
            project.setEibProjectChanged(true);
            node.update();
        }
    }
}
