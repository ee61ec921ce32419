package com.welrator.cdinnovation.tp.installer.netbeans.eib;

import static org.junit.Assert.assertSame;

import com.welrator.eib.VarDef;
import com.welrator.eibbus.data.EibTypeDef;

import org.junit.Test;

/** The editor of a definition that has an EIB type starts with that type, so confirming it unchanged keeps it. */
public class VarDefEditorTest {

    @Test
    public void anUnchangedTypeIsKept() {
        VarDefEditor editor = new VarDefEditor(new VarDef(7, 1, 1)); // an EIB variable of Boolean (1 bit), Switch
        assertSame(EibTypeDef.Helper.get(1001), editor.getPropertyValue());
    }
}
