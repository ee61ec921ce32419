package com.welrator.cdinnovation.tp.installer.netbeans.util.swing;

/**
 * A field for a whole number (value type 0, the default) or a decimal number (value type 1),
 * kept within optional bounds: the value read and the text left on focus loss are clamped to
 * them, and an empty field counts as 0 (clamped).
 */
public class NumericTextField extends SmartTextField {

    private static final int INTEGER = 0;
    private static final int DOUBLE = 1;

    private int valueType = INTEGER;
    /**
     * -Double.MAX_VALUE, not Double.MIN_VALUE, which is the smallest positive double.
     */
    private double minimumValue = -Double.MAX_VALUE;
    private double maximumValue = Double.MAX_VALUE;

    public NumericTextField() {
        super("", 0);
    }

    /** Switching to whole numbers drops a fraction already typed. */
    public void setValueType(int valueType) {
        // Any value other than 1 means whole numbers.
        this.valueType = valueType == DOUBLE ? DOUBLE : INTEGER;
        if (this.valueType == INTEGER && getText().indexOf('.') >= 0) {
            setIntValue(getIntValue());
        }
    }

    public void setMinimumValue(double minimumValue) {
        this.minimumValue = minimumValue;
    }

    public void setMaximumValue(double maximumValue) {
        this.maximumValue = maximumValue;
    }

    public void setIntValue(int value) {
        setText(Integer.toString(value));
    }

    public int getIntValue() {
        // Math.round rounds halves up: 2.5 gives 3, -2.5 gives -2.
        return (int) Math.round(getDoubleValue());
    }

    public void setDoubleValue(double value) {
        // For whole numbers the value is rounded first: 3.6 is written "4".
        setText(valueType == DOUBLE ? Double.toString(value) : Long.toString(Math.round(value)));
    }

    public double getDoubleValue() {
        double value;
        try {
            value = Double.parseDouble(getText().trim());
        } catch (NumberFormatException e) {
            // Empty or partial text such as "-" reads as 0, then clamped: with a minimum of 5 it
            // reads 5.
            value = 0;
        }
        return Math.max(minimumValue, Math.min(maximumValue, value));
    }

    protected boolean isValidCharacter(char aChar) {
        // A minus sign passes here anywhere; isValidString allows it only at the start.
        return Character.isDigit(aChar) || aChar == '-' || (aChar == '.' && valueType == DOUBLE);
    }

    /** Also lets through the beginnings of a number ("", "-", "1.") while it is typed. */
    protected boolean isValidString(String aString) {
        // "1.2.3", "1-" and "--1" are refused. ".5" is allowed for decimals.
        return aString.matches(valueType == DOUBLE ? "-?\\d*(\\.\\d*)?" : "-?\\d*");
    }

    protected void postProcessing() {
        if (valueType == DOUBLE) {
            // Rewrites the text in clamped, plain form: "-" becomes "0", and "1." becomes "1.0".
            setDoubleValue(getDoubleValue());
        } else {
            setIntValue(getIntValue());
        }
    }
}
