/*
 * Integer BasicValue that steps by INCREMENT within MIN_INT_VALUE..MAX_INT_VALUE, prints as its
 * bare number and can be duplicated through copy.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.obj;

/**
 * Integer value which also can be programmed
 * Ranges between -100 and 100 with increment 5
 */
public class IntegerValue extends BasicValue {
    
    private int value;
    public static final int MAX_INT_VALUE = 100;
    public static final int MIN_INT_VALUE = -100;
    public static final int INCREMENT = 5;
    
    /** Creates a new instance of IntegerValue */
    public IntegerValue() {
    }
    public IntegerValue(int value) {
        this.value = value;
    }

    public String getAsString() {
        return ""+value;
    }
    
    public String toString() {
        return ""+value;
    }
    
    /**
     * The step is applied only if the result stays in range: from 97, 97 + 5 = 102 exceeds 100, so
     * the value stays 97. Values given to the constructor are not checked.
     */
    public void valueUp() {
        if (value + INCREMENT <= MAX_INT_VALUE) {
            value += INCREMENT;
        }
    }

    public void valueDown() {
        if (value - INCREMENT >= MIN_INT_VALUE) {
            value -= INCREMENT;
        }
        
    }

    /**
     * The new instance holds the same int, so later steps on either object leave the other
     * unchanged.
     */
    public BasicValue copy() {
        return new IntegerValue(value);
    }
}
