package com.welrator.cdinnovation.tp.installer.netbeans.eib;

import static org.junit.Assert.assertNull;

import com.welrator.eibbus.data.EibTypeDef;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.junit.Test;

/** Choosing the type "None" in the editor of a sub type leaves no type. */
public class EibTypeEditorTest {

    @Test
    public void noneAfterASubTypeGivesNoType() {
        EibTypeEditor editor = new EibTypeEditor(EibTypeDef.Helper.get(1001)); // Boolean (1 bit), Switch
        // These casts walk a fixed component layout: panel, panel, row, then the list. Any change
        // of that layout breaks them.
        JPanel grid = (JPanel) ((JPanel) editor.getComponent(0)).getComponent(0);
        JComboBox types = (JComboBox) ((JPanel) grid.getComponent(0)).getComponent(1); // the Type list
        types.setSelectedItem("None");
        assertNull(editor.getPropertyValue());
    }
}
