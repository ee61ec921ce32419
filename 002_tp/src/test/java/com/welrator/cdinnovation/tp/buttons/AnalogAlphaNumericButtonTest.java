/*
 * Checks that with zero digits after the decimal point and a zero unit change measure, the value
 * 37 is shown exactly as "37".
 */
package com.welrator.cdinnovation.tp.buttons;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AnalogAlphaNumericButtonTest {

    @Test
    public void aDisplayResolutionOfZeroShowsTheValueUnrounded() {
        AnalogAlphaNumericButton b = new AnalogAlphaNumericButton(0, 0, 100, 40, null, null);
        b.setDigitsAfterDecimalPoint(0);
        b.setUnitChangeMeasure(0);
        b.setCurrentValue(37);
        assertEquals("37", b.getDynamicValue());
    }
}
