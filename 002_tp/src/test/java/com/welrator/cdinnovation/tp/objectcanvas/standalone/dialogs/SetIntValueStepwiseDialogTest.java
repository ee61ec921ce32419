/*
 * Types 150 into a SetIntValueStepwiseDialog whose arguments give 100 as the maximum, through the
 * keypad test's answer helper with this dialog's padded button labels. The value handed out must
 * come back as 100.
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs;

import static org.junit.Assert.assertEquals;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

import org.junit.Assume;
import org.junit.Test;

/** A typed value beyond the maximum is not handed out of the dialog. */
public class SetIntValueStepwiseDialogTest {

    @Test(timeout = 60000)
    public void typedValueStaysInRange() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        SetDoubleValueKeypadDialogTest.answer(SetIntValueStepwiseDialog.class, "150", " OK ", " Cancel ");
        SetIntValueStepwiseDialog d = new SetIntValueStepwiseDialog(new Font("Arial", Font.PLAIN, 12), null,
                "Set Value (%)", "Set Value (%)", 50, 0, 100, 5);
        assertEquals(100, d.getSelectedValue());
    }
}
