/*
 * Shows and edits the EIB type of an object in the property sheet. The value is read reflectively
 * through the method name given at construction and displayed as its "DisplayName" value. It can
 * be changed only through an EibTypeEditor panel opened as the custom editor. The new value is
 * written through the fixed name "EibType" with type EibType, after which the project is marked
 * changed and the node updated.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.eibbus.data.EibType;
import com.welrator.eibbus.data.EibTypeDef;

import java.awt.Component;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;

import org.openide.explorer.propertysheet.ExPropertyEditor;
import org.openide.explorer.propertysheet.PropertyEnv;
import org.openide.nodes.PropertySupport;

/**
 * Property for the EIB type of an instance, read and written using reflection
 * and edited with an {@link EibTypeEditor}.
 */
public class EibTypeProperty extends PropertySupport.ReadWrite {

    protected TPProject project;
    protected String method;
    protected Object instance;
    protected BasicNode node;
    /**
     * Created on the first request and reused for every later call.
     */
    protected EibTypePropertyEditor editor;

    public EibTypeProperty(String id, String displayName, String description, String method, Object instance, BasicNode node, TPProject project) {
        super(id, String.class, displayName, description);
        this.method = method;
        this.instance = instance;
        this.node = node;
        this.project = project;
    }

    public void setInstance(Object instance) {
        this.instance = instance;
    }

    @Override
    public boolean canRead() {
        return true;
    }

    @Override
    public boolean canWrite() {
        return true;
    }

    public PropertyEditor getPropertyEditor() {
        if (editor == null) {
            editor = new EibTypePropertyEditor();
        }
        return editor;
    }

    public Object getValue() {
        // Reading also requires a node; without one the value is null.
        if (instance != null && node != null) {
            return NetbeansUtil.getDataValue(instance, method);
        }

        return null;

    }

    @Override
    public void setValue(Object object) {
        if (instance != null) {
            NetbeansUtil.setDataValue(instance, "EibType", EibType.class, object);
            project.setEibProjectChanged(true);
            node.update();
        }
    }

    private class EibTypePropertyEditor extends PropertyEditorSupport implements ExPropertyEditor {

        public EibTypePropertyEditor() {
        }

        public void attachEnv(PropertyEnv propertyEnv) {
            // Turning off text editing leaves the custom panel as the only way to change the
            // value, which is why setAsText below does nothing.
            propertyEnv.getFeatureDescriptor().setValue("canEditAsText", Boolean.FALSE);
        }

        public Component getCustomEditor() {
            // A new panel is built each time the editor opens, preselected from the current value,
            // which must be an EibTypeDef or null for the cast to succeed.
            return new EibTypeEditor((EibTypeDef) EibTypeProperty.this.getValue());
        }

        public boolean isPaintable() {
            return false;
        }

        public java.lang.String[] getTags() {
            return null;
        }

        public boolean supportsCustomEditor() {
            return true;
        }

        public String getAsText() {
            // Text comes from the value's "DisplayName" read through NetbeansUtil; a null result
            // shows "Empty".
            Object value = NetbeansUtil.getDataValue(EibTypeProperty.this.getValue(), "DisplayName");
            if (value == null) {
                return "Empty";
            }
            return value.toString();
        }

        public void setAsText(String text) throws IllegalArgumentException {
        }
    }
}
