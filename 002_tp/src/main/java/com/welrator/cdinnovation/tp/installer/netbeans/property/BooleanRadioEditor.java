/*
 * Edits a boolean property in a NetBeans property sheet as a radio button. attachEnv registers the
 * editor as its own in-place editor factory. The sheet then paints idle cells through paintValue
 * with one reused button, and on edit asks getInplaceEditor for a new RadioInplaceEditor. That
 * editor loads its state from the connected PropertyEditor on connect or reset, and tells its
 * listeners the edit succeeded when clicked.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.property;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;

import org.openide.explorer.propertysheet.ExPropertyEditor;
import org.openide.explorer.propertysheet.InplaceEditor;
import org.openide.explorer.propertysheet.PropertyEnv;
import org.openide.explorer.propertysheet.PropertyModel;
import org.openide.nodes.PropertySupport;

/**
 * Shows a boolean property as one radio button of a group: it is on while the property is true,
 * and clicking it writes true (the property itself switches its siblings off). A property that
 * cannot be written shows a disabled button.
 */
public class BooleanRadioEditor extends PropertyEditorSupport implements ExPropertyEditor, InplaceEditor.Factory {

    /**
     * canWrite is asked on every paint and every reset, so the button's enabled state follows the
     * property's current writability.
     */
    private final PropertySupport property;
    private final JRadioButton painter = new JRadioButton();

    public BooleanRadioEditor(PropertySupport property) {
        this.property = property;
    }

    public void attachEnv(PropertyEnv env) {
        env.registerInplaceEditorFactory(this);
    }

    @Override
    public boolean isPaintable() {
        return true;
    }

    @Override
    public void paintValue(Graphics g, Rectangle box) {
        // Null or any non-Boolean value paints as off.
        painter.setSelected(Boolean.TRUE.equals(getValue()));
        painter.setEnabled(property.canWrite());
        painter.setOpaque(false);
        painter.setBounds(box);
        // The copy has its origin at the box corner and is clipped to it, so the button, laid out
        // at the box size, draws in place; disposing the copy leaves g untouched.
        Graphics cell = g.create(box.x, box.y, box.width, box.height);
        painter.paint(cell);
        cell.dispose();
    }

    @Override
    public String getAsText() {
        // Null gives "false", matching how paintValue shows it.
        return String.valueOf(Boolean.TRUE.equals(getValue()));
    }

    @Override
    public void setAsText(String text) {
        // Boolean.valueOf ignores case and gives false for null or any other text, so "TRUE"
        // becomes true and "yes" becomes false.
        setValue(Boolean.valueOf(text));
    }

    public InplaceEditor getInplaceEditor() {
        // A new editor per call, so no listener list or editor reference is shared between edits.
        return new RadioInplaceEditor();
    }

    private class RadioInplaceEditor implements InplaceEditor {

        private final JRadioButton button = new JRadioButton();
        private final ArrayList listeners = new ArrayList();
        private PropertyEditor editor;
        private PropertyModel model;

        RadioInplaceEditor() {
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // A radio button outside a button group would toggle off on a second click;
                    // forcing it on means an edit can only report true.
                    button.setSelected(true);
                    ActionEvent done = new ActionEvent(RadioInplaceEditor.this, ActionEvent.ACTION_PERFORMED, COMMAND_SUCCESS);
                    // Iterating a copy lets a listener remove itself while it is being notified.
                    for (Object l : new ArrayList(listeners)) {
                        ((ActionListener) l).actionPerformed(done);
                    }
                }
            });
        }

        public void connect(PropertyEditor pe, PropertyEnv env) {
            editor = pe;
            // The env is not kept; reset reads the value from the editor just stored.
            reset();
        }

        public JComponent getComponent() {
            return button;
        }

        public void clear() {
            editor = null;
            model = null;
        }

        public Object getValue() {
            return Boolean.valueOf(button.isSelected());
        }

        public void setValue(Object o) {
            button.setSelected(Boolean.TRUE.equals(o));
        }

        public boolean supportsTextEntry() {
            return false;
        }

        public void reset() {
            button.setEnabled(property.canWrite());
            // Before connect there is no editor, so only the enabled state is refreshed.
            if (editor != null) {
                setValue(editor.getValue());
            }
        }

        public void addActionListener(ActionListener al) {
            listeners.add(al);
        }

        public void removeActionListener(ActionListener al) {
            listeners.remove(al);
        }

        public KeyStroke[] getKeyStrokes() {
            return new KeyStroke[0];
        }

        public PropertyEditor getPropertyEditor() {
            return editor;
        }

        public PropertyModel getPropertyModel() {
            return model;
        }

        public void setPropertyModel(PropertyModel pm) {
            model = pm;
        }

        public boolean isKnownComponent(Component c) {
            return c == button;
        }
    }
}
