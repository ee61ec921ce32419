/*
 * Keeps a delay in whole seconds that can be stepped up or down by INCREMENT inside
 * MIN_DELAY..MAX_DELAY and shown as text such as "15 sec.".
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.obj;

public class Delay {

    public static final int MAX_DELAY = 100;
    public static final int MIN_DELAY = -100;
    public static final int INCREMENT = 5;
    private int seconds = 0;

    /** Creates a new instance of Delay */
    public Delay() {
    }

    public Delay(int seconds) {
        this.seconds = seconds;
    }
    public int getSeconds() {
        return seconds;
    }

    public String getAsString() {
        return toString();
    }
    
    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public String toString() {
        return "" + seconds + " sec.";
    }
    
    /**
     * A step that would leave the range is dropped, not clamped: from 98, 98 + 5 = 103 exceeds
     * 100, so seconds stays 98. The constructor and setSeconds accept any value unchecked.
     */
    public void delayUp() {
        if ((seconds + INCREMENT) <= MAX_DELAY) {
            seconds += INCREMENT;
        }
    }

    public void delayDown() {
        if ((seconds - INCREMENT) >= MIN_DELAY) {
            seconds -= INCREMENT;
        }
        
    }
}
