package com.welrator.cdinnovation.tp.installer.netbeans.util.swing;

/**
 * Accepts whole numbers from min to max (both included), written with at most the given number of
 * digits when one is given.
 */
public class IntegerValidator implements FieldValidator {

    private final int min;
    private final int max;
    private final int digits;

    public IntegerValidator(int min, int max) {
        // 0 digits means no limit on length.
        this(min, max, 0);
    }

    public IntegerValidator(int min, int max, int digits) {
        this.min = min;
        this.max = max;
        this.digits = digits;
    }

    public String getMessage() {
        return "Enter a whole number from " + min + " to " + max
                + (digits > 0 ? " with at most " + digits + " digits" : "") + ".";
    }

    public boolean isValid(String aString) {
        // Length is counted after trimming and includes a sign, so "-12" counts as 3 digits.
        if (aString == null || (digits > 0 && aString.trim().length() > digits)) {
            return false;
        }
        try {
            // Text that is not an int, or lies outside the int range, throws and is refused.
            int value = Integer.parseInt(aString.trim());
            return value >= min && value <= max;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
