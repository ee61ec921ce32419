package com.welrator.cdinnovation.tp.installer.netbeans.util;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

/**
 * Class to analyze the mouse modifiers.
 */
public final class MouseEventModifiers {

    /** left mouse button */
    private boolean button1;

    /** middle mouse button */
    private boolean button2;

    /** right mouse button */
    private boolean button3;

    /** shift */
    private boolean shift;

    /** alt*/
    private boolean alt;

    /** meta */
    private boolean meta;

    /** ctrl */
    private boolean ctrl;

    /**
     * All variables are set on geting the modifiers from the <code>MouseEvent</code>.
     * @param mouseEvent
     */
    public MouseEventModifiers(final MouseEvent mouseEvent) {
        // getModifiers uses the older masks, in which ALT_MASK and BUTTON2_MASK are the same bit,
        // and META_MASK and BUTTON3_MASK.
        int mods = mouseEvent.getModifiers();
        button1 = (mods & InputEvent.BUTTON1_MASK) > 0;
        button2 = (mods & InputEvent.BUTTON2_MASK) > 0;
        button3 = (mods & InputEvent.BUTTON3_MASK) > 0;
        shift = (mods & InputEvent.SHIFT_MASK) > 0;
        // Because BUTTON2_MASK equals ALT_MASK in the older masks, this reads the alt key.
        alt = (mods & InputEvent.BUTTON2_MASK) > 0;
        // Because BUTTON3_MASK equals META_MASK in the older masks, a right click also sets meta.
        meta = (mods & InputEvent.BUTTON3_MASK) > 0;
        ctrl = (mods & InputEvent.CTRL_MASK) > 0;
    }

    /**
     * Returns the alt.
     * @return boolean
     */
    public boolean isAlt() {
        return alt;
    }

    /**
     * Returns the button1.
     * @return boolean
     */
    public boolean isButton1() {
        return button1;
    }

    /**
     * Returns the button2.
     * @return boolean
     */
    public boolean isButton2() {
        return button2;
    }

    /**
     * Returns the button3.
     * @return boolean
     */
    public boolean isButton3() {
        return button3;
    }

    /**
     * Returns the ctrl.
     * @return boolean
     */
    public boolean isCtrl() {
        return ctrl;
    }

    /**
     * Returns the meta.
     * @return boolean
     */
    public boolean isMeta() {
        return meta;
    }

    /**
     * Returns the shift.
     * @return boolean
     */
    public boolean isShift() {
        return shift;
    }

    /**
     * Returns true if only ctrl is pressed.
     * @return boolean
     */
    public boolean isCtrlOnly() {
        // Meta is not checked here or in the other combination tests.
        return ctrl && !shift && !alt;
    }

    /**
     * Returns true if ctrl and alt are pressed.
     * @return boolean
     */
    public boolean isCtrlAltOnly() {
        return ctrl && !shift && alt;
    }

    /**
     * Returns true if  shift and alt are pressed.
     * @return boolean
     */
    public boolean isShiftAltOnly() {
        return !ctrl && shift && alt;
    }

    /**
     * Returns true if shift is pressed.
     * @return boolean
     */
    public boolean isShiftOnly() {
        return !ctrl && shift && !alt;
    }

    /**
     * Returns true if non of the modifiers is pressed.
     * @return boolean
     */
    public boolean noneModifiers() {
        // Mouse buttons and meta are ignored; only ctrl, shift and alt count.
        return !ctrl && !shift && !alt;
    }


}
