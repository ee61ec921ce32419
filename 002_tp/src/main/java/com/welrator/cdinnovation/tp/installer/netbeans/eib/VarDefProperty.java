/*
 * Read-write node property whose value is a VarDef, read from and written to an object through
 * NetbeansUtil using a method name. Each write marks the project as changed and refreshes the
 * node. Its editor turns off inline text editing and offers VarDefEditor2 as the custom editor
 * instead, while the sheet shows the value's display string.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.eib.VarDef;

import java.awt.Component;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;

import org.openide.explorer.propertysheet.ExPropertyEditor;
import org.openide.explorer.propertysheet.PropertyEnv;
import org.openide.nodes.PropertySupport;

public class VarDefProperty extends PropertySupport.ReadWrite {

    protected TPProject project;
    protected Object instance;
    protected String method; 
    protected VarDefPropertyEditor editor;
    
    protected BasicNode node;

    public VarDefProperty(String name, String displayName, String shortDescription, String method, Object instance, BasicNode node, TPProject project) {
        super(name, String.class, displayName, shortDescription);

        this.method = method;        
        this.instance = instance;        
        this.node = node;
        this.project = project;
    }
    
    public void setInstance(Object instance) {
        this.instance = instance;
    }
    
    public boolean canRead() {
        return true;
    }

    public boolean canWrite() {
        return true;
    }    
    
    public PropertyEditor getPropertyEditor() {
        // One editor is created lazily and then reused for this property.
        if (editor == null) editor = new VarDefPropertyEditor();
        return editor;
    }
    
    /**
     * A value is read only when both instance and node are set; otherwise the result is null.
     */
    public Object getValue() {
        if ((instance != null) && (node != null)) {
            return NetbeansUtil.getDataValue(instance, method);
        } else
            return null;
    }
    
    /**
     * project and node are used without checks whenever instance is set, so both must be supplied.
     */
    public void setValue(Object object) {
        if (instance != null) {
        	NetbeansUtil.setDataValue(instance, method, VarDef.class, object);
            project.setEibProjectChanged(true);
            node.update();
        }
    }
    
    private class VarDefPropertyEditor extends PropertyEditorSupport implements ExPropertyEditor {

        public VarDefPropertyEditor() {
        }

        public void attachEnv(PropertyEnv env) {
          env.getFeatureDescriptor().setValue("canEditAsText", Boolean.FALSE);
        }   
        
        public boolean supportsCustomEditor() {
            return true;
        }
        
        public Component getCustomEditor() {
            // The current value is cast to VarDef and VarDefEditor2 reads its type at once, so it
            // must be a non-null VarDef.
            return new VarDefEditor2((VarDef)VarDefProperty.this.getValue());
        }
        
        public boolean isPaintable() {
            return false;
        }

        public String[] getTags() {
            return null;
        }

        public void setAsText(String str) throws java.lang.IllegalArgumentException {
        }

        public String getAsText() {
        	
            // The text comes from the value's DisplayString through NetbeansUtil, with "Empty"
            // when that gives null.
            Object obj = NetbeansUtil.getDataValue(VarDefProperty.this.getValue(), "DisplayString");
            if (obj == null) {
                return "Empty";
            } else
                return obj.toString();
        }

    }

}
