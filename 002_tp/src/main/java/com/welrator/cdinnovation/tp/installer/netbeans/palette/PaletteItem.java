/*
 * Defines the contract every palette entry implements and the fixed set of category tokens that
 * entries are grouped by. Subclasses report an id, display texts, icons, a base Type, sub-Types,
 * and a Runnable to run when the entry is used. getType maps an existing canvas element to one of
 * the same tokens by checking its class against known button groups.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.palette;

import com.welrator.cdinnovation.tp.buttons.AnalogAlphaNumericButton;
import com.welrator.cdinnovation.tp.buttons.AnalogAlphaNumericIncDecHorizontalButton;
import com.welrator.cdinnovation.tp.buttons.AnalogAlphaNumericIncDecVerticalButton;
import com.welrator.cdinnovation.tp.buttons.BarButton;
import com.welrator.cdinnovation.tp.buttons.BarIncDecButton;
import com.welrator.cdinnovation.tp.buttons.DateButton;
import com.welrator.cdinnovation.tp.buttons.DimmerBarHorizontalButton;
import com.welrator.cdinnovation.tp.buttons.DimmerBarIncDecHorizontalButton;
import com.welrator.cdinnovation.tp.buttons.DimmerBarIncDecVerticalButton;
import com.welrator.cdinnovation.tp.buttons.DimmerBarVerticalButton;
import com.welrator.cdinnovation.tp.buttons.DimmerButton;
import com.welrator.cdinnovation.tp.buttons.MacroButton;
import com.welrator.cdinnovation.tp.buttons.MultiStateButton;
import com.welrator.cdinnovation.tp.buttons.OnOffButton;
import com.welrator.cdinnovation.tp.buttons.PageFlipButton;
import com.welrator.cdinnovation.tp.buttons.PushButton;
import com.welrator.cdinnovation.tp.buttons.PushReleaseButton;
import com.welrator.cdinnovation.tp.buttons.ShatterButton;
import com.welrator.cdinnovation.tp.buttons.ShortLongButton;
import com.welrator.cdinnovation.tp.buttons.TimeButton;
import com.welrator.cdinnovation.tp.buttons.ToggleButton;
import com.welrator.cdinnovation.tp.buttons.VideoStreamButton;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;

import javax.swing.ImageIcon;

public abstract class PaletteItem {

    /**
     * Each constant is a separate stateless Type instance, so categories are told apart only by
     * reference identity, and == is how two of them compare.
     */
    public static final Type BASIC_TP = new Type();
    public static final Type BASIC_MDS = new Type();
    public static final Type MDS_UI = new Type();
    public static final Type MDS_ANALOG = new Type();
    public static final Type MDS_DIGITAL = new Type();
    public static final Type MDS_OTHER = new Type();
    public static final Type TP_BACKGROUND = new Type();
    public static final Type TP_SYSTEM = new Type();
    public static final Type TP_STORE = new Type();
    public static final Type TP_ONOFF = new Type();
    public static final Type TP_DIMMER = new Type();
    public static final Type TP_SHATTER = new Type();
    public static final Type TP_ANALOG = new Type();
    public static final Type TP_ANYTYPE = new Type();
    public static final Type UNKNOWN = new Type();

    /**
     * Checks run in order and the first match wins, so a class that falls into several groups gets
     * the earliest one. A null element fails at getClass with a NullPointerException.
     */
    public static Type getType(CanvasElement element) {
        // This holds when the element's runtime class is BasicRectangleCanvasObject itself or one
        // of its supertypes, not when it is a subclass of it.
        if(element.getClass().isAssignableFrom(BasicRectangleCanvasObject.class)){
            return TP_BACKGROUND;
        }
        if (element instanceof TimeButton
                || element instanceof PageFlipButton
                || element instanceof DateButton
                || element instanceof MacroButton
                || element instanceof VideoStreamButton
                ) {
            return TP_SYSTEM;
        }
        // PushButton is excluded here so that it reaches the TP_ANYTYPE check below instead of
        // being reported as TP_ONOFF.
        if (element instanceof OnOffButton
                && !(element instanceof PushButton)) {
            return TP_ONOFF;
        }
        if (element instanceof DimmerButton
                || element instanceof DimmerBarHorizontalButton
                || element instanceof DimmerBarIncDecHorizontalButton
                || element instanceof DimmerBarIncDecVerticalButton
                || element instanceof DimmerBarVerticalButton) {
            return TP_DIMMER;
        }
        if (element instanceof ShatterButton) {
            return TP_SHATTER;
        }
        if (element instanceof BarButton
                || element instanceof BarIncDecButton
                || element instanceof AnalogAlphaNumericButton
                || element instanceof AnalogAlphaNumericIncDecHorizontalButton
                || element instanceof AnalogAlphaNumericIncDecVerticalButton) {
            return TP_ANALOG;
        }
        if (element instanceof PushButton
                || element instanceof ToggleButton
                || element instanceof MultiStateButton
                || element instanceof PushReleaseButton
                || element instanceof ShortLongButton) {
            return TP_ANYTYPE;
        }
        // Elements matching none of the groups get UNKNOWN.
        return UNKNOWN;
    }

    protected abstract String getID();

    public abstract String getName();

    public abstract String getDescription();

    public abstract String getToolTipText();

    public abstract ImageIcon getIconSmall();

    public abstract ImageIcon getIconBig();

    public abstract Runnable getAction(Type type);

    public abstract Type getBaseType();

    public abstract Type[] getSubTypes();

    /**
     * Type has no fields or methods and, being final, cannot be subclassed; it serves only as an
     * identity token.
     */
    public static final class Type {
    }
}
