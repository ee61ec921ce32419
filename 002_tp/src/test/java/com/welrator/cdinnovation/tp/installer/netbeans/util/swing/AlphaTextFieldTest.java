package com.welrator.cdinnovation.tp.installer.netbeans.util.swing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A field made without a length takes letters; one with a length refuses more. */
public class AlphaTextFieldTest {

    @Test
    public void aFieldWithoutALengthTakesLetters() {
        AlphaTextField field = new AlphaTextField();
        field.setText("Kitchen");
        assertEquals("Kitchen", field.getText());
        AlphaTextField shortField = new AlphaTextField(AlphaTextField.ALPHABETIC, 3);
        shortField.setText("Kitchen");
        assertEquals("", shortField.getText());
    }
}
