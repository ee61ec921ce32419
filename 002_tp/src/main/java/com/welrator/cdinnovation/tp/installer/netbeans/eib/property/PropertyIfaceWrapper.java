/*
 * Adapts a PropertyIface to a NetBeans read-write node property. A property with tags is exposed
 * as a String and edited through an inner editor that offers those tags as choices; otherwise the
 * raw value and the default editor are used. Each successful write then calls onValueChanged, an
 * empty hook for subclasses.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.property;

import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.eib.PropertyIface;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;
import java.lang.reflect.InvocationTargetException;

import org.openide.nodes.PropertySupport;

public class PropertyIfaceWrapper extends PropertySupport.ReadWrite {

    PropertyIface propertyIface;
    boolean isTagged;

    public PropertyIfaceWrapper( PropertyIface p ) {
        // The declared type must be String when tags exist, since getValue then returns text.
        super( p.getName(), p.getTags() != null ? String.class : p.getValueType(), p.getName(), p.getDescription() );
        propertyIface = p;
        isTagged = p.getTags() != null;
    }

    public Object getValue() throws IllegalAccessException, InvocationTargetException {
        if( isTagged ) {
            return propertyIface.getValueAsText();
        }
        else {
            return propertyIface.getValue();
        }
    }

    public void setValue( Object o ) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        try {
            // A non-String value on a tagged property falls through to the plain setValue.
            if( isTagged && o instanceof  String )
                propertyIface.setValueAsText( (String)o );
            else
                propertyIface.setValue( o );
            onValueChanged();
        }
        catch( IllegalArgumentException iae ) {
            // Rejected values are reported in a dialog instead of propagating, and onValueChanged
            // is skipped.
            NetbeansUtil.showInformationDialog( iae.getMessage() );
        }
    }

    public boolean canWrite() {
        return !propertyIface.isReadOnly();
    }

    public boolean canRead() {
        return true;
    }

    public PropertyEditor getPropertyEditor() {
        if( isTagged )
            return new TagPropertyEditor();
        else
            return super.getPropertyEditor();
    }

    protected void onValueChanged() {}

    private class TagPropertyEditor extends PropertyEditorSupport {

        public TagPropertyEditor() {
            // Seeds the editor's own value with the current text.
            this.setValue( propertyIface.getValueAsText() );
        }

        public String[] getTags() {
            return propertyIface.getTags();
        }

        public String getAsText() {
            return propertyIface.getValueAsText();
        }

        public void setAsText( String s ) throws IllegalArgumentException {
            // Keeps the editor's stored value in step before writing through to the property.
            this.setValue( s );
            propertyIface.setValueAsText( s );
            onValueChanged();
        }
    }
}
