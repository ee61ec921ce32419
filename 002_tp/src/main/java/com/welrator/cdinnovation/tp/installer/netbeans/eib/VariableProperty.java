/*
 * Exposes one value of a model object as a read-write property on a NetBeans property sheet. The
 * value and its VarDef type are read through NetbeansUtil.getDataValue, using the two method names
 * given at construction, and written back through NetbeansUtil.setDataValue. Text editing on the
 * sheet is switched off. The user edits through a custom VariableEditor, which is seeded with the
 * current value and VarDef. After a write, the project is marked as changed and the owning node
 * refreshes its name, its child nodes and the property sheet.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.eib.VarDef;

import java.awt.Component;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.openide.explorer.propertysheet.ExPropertyEditor;
import org.openide.explorer.propertysheet.PropertyEnv;
import org.openide.nodes.PropertySupport;

public class VariableProperty extends PropertySupport.ReadWrite {

    protected TPProject project;
    /**
     * Method name passed to NetbeansUtil to read and write the value on instance.
     */
    protected String valueMethod;
    /**
     * Method name used to read the VarDef that types the value; getAsText uses that VarDef to
     * choose a Calendar format.
     */
    protected String varDefMethod;
    /**
     * Object that holds the value; it can be swapped through setInstance. While it is null, reads
     * give null or VarDef.ANY and writes do nothing.
     */
    protected Object instance;
    protected BasicNode node;
    /**
     * Created on the first getPropertyEditor call and reused after that.
     */
    protected VariablePropertyEditor editor;

    public VariableProperty(String id, String displayName, String description,
            String valueMethod, String varDefMethod, Object instance, BasicNode node, TPProject project) {

        // The declared type is String, but getValue passes on whatever object the value method
        // yields, such as a Calendar, and getAsText handles those objects.
        super(id, String.class, displayName, description);

        this.valueMethod = valueMethod;
        this.varDefMethod = varDefMethod;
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

    @Override
    public PropertyEditor getPropertyEditor() {
        if (editor == null) {
            editor = new VariablePropertyEditor();
        }
        return editor;
    }

    @Override
    public Object getValue() {
        // Reads need both instance and node to be set; otherwise null is returned, and getAsText
        // shows null as "Empty".
        if (instance != null && node != null) {
            return NetbeansUtil.getDataValue(instance, valueMethod);
        }
        return null;
    }

    public VarDef getVarDef() {
        if (instance != null && node != null) {
            return (VarDef) NetbeansUtil.getDataValue(instance, varDefMethod);
        }
        // Falls back to VarDef.ANY when instance or node is missing, so getAsText always has a
        // type to test.
        return VarDef.ANY;
    }

    @Override
    public void setValue(Object object) {
        // Only instance is checked, but project and node are used right after, so both must be
        // non-null whenever instance is set.
        if (instance != null) {
            // Serializable.class is the parameter type handed to NetbeansUtil along with the value
            // method name.
            NetbeansUtil.setDataValue(instance, valueMethod, Serializable.class, object);
            project.setEibProjectChanged(true);
            node.update();
        }
    }

    private class VariablePropertyEditor extends PropertyEditorSupport implements ExPropertyEditor {

        public VariablePropertyEditor() {
        }

        @Override
        public void attachEnv(PropertyEnv propertyEnv) {
            // Turning canEditAsText off stops the sheet from offering inline text editing, so
            // changes go through getCustomEditor.
            propertyEnv.getFeatureDescriptor().setValue("canEditAsText", Boolean.FALSE);
        }

        @Override
        public Component getCustomEditor() {
            // Builds a fresh VariableEditor on each call, seeded with the value and VarDef as they
            // are at that moment.
            return new VariableEditor(VariableProperty.this.getValue(), VariableProperty.this.getVarDef());
        }

        @Override
        public boolean isPaintable() {
            return false;
        }

        @Override
        public String[] getTags() {
            // Returning no tags means the sheet shows no drop-down list of choices.
            return null;
        }

        @Override
        public boolean supportsCustomEditor() {
            return true;
        }

        @Override
        public String getAsText() {
            Object value = VariableProperty.this.getValue();
            VarDef type = getVarDef();

            if (value == null) {
                return "Empty";
            }

            try {
                // The order of the checks matters: a date-typed Calendar prints only yyyy/MM/dd, a
                // time-typed one only HH:mm:ss, and any other Calendar prints both parts.
                if (type.isDate() && value instanceof Calendar) {
                    return dateFormat.format(((Calendar) value).getTime());
                } else if (type.isTime() && value instanceof Calendar) {
                    return timeFormat.format(((Calendar) value).getTime());
                } else if (value instanceof Calendar) {
                    return dateTimeFormat.format(((Calendar) value).getTime());
                }
            }
            catch (IllegalArgumentException iae) {
                // If formatting throws, the sheet shows the exception message in place of the
                // value.
                return iae.getMessage();
            }
            // Non-Calendar values are shown through their own toString.
            return value.toString();
        }

        @Override
        public void setAsText(String text) throws IllegalArgumentException {
        }
    }

    /**
     * These static formatters are shared by every property and use the default locale and time
     * zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
}
