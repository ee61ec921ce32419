package com.welrator.cdinnovation.tp.installer.netbeans.eib.obj;

/**
 * basic interface for all values and programming in general of eib project
 */

public abstract class BasicValue {
    
    public abstract String getAsString();
    public abstract String toString();
    
    /**
     * Implementations step the value by a fixed increment and leave it unchanged when the step
     * would leave the allowed range.
     */
    public abstract void valueUp();
    public abstract void valueDown();
    
    //creates a copy with same value
    public abstract BasicValue copy();
}
