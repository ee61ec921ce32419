package com.welrator.cdinnovation.tp.installer.netbeans.eib;

import static org.junit.Assert.assertEquals;

import com.welrator.eib.VarDef;

import org.junit.Test;

/** An integer whose definition names its values opens in the editor and reads back. */
public class VariableEditorTest {

    @Test
    public void anEnumeratedIntegerOpensAndReadsBack() {
        VarDef switchControl = new VarDef(7, 2, 1); // EIB "Switch control": four named values
        // Built with the value 2, which must come back unchanged.
        VariableEditor editor = new VariableEditor(2, switchControl);
        assertEquals(2, editor.getPropertyValue());
    }
}
