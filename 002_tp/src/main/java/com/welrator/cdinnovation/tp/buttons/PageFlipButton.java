/*
 * A two-state image button on the canvas that stores the name of the page to flip to in flipToPage
 * and, while enabled, plays press and release sounds and shows state 1 while held and state 0 when
 * released. setEnabled, setPressed and the property sheet all act through setState, which stores
 * the state and invalidates the object. getProperties adjusts the inherited property lists once,
 * when they are first built. clone asks the factory for a new ButPageFlip peer and then uses
 * duplicateFields, which copies the target page only when it is still a valid choice.
 */
package com.welrator.cdinnovation.tp.buttons;

import com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.PropertyGroups;
import com.welrator.cdinnovation.tp.installer.netbeans.property.SheetGenerator;
import com.welrator.cdinnovation.tp.installer.netbeans.property.StateProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.TagsStringProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.object.ImageButtonCanvasObject;
import com.welrator.cdinnovation.tp.sound.TpSound;
import com.welrator.eib.ObjId;
import com.welrator.eib.ui.ButPageFlip;
import com.welrator.eib.ui.Hnd2State;
import com.welrator.eib.ui.UIComponent;
import com.welrator.eib.ui.UIFactoryIface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

import org.openide.util.NbBundle;

/**
 * Class implements a 'page flip' button. This button triggers the flipping of pages.
 * <br>
 * Each page can be configured to have a 'page flip' button. When clicked the button flips to the configured page.
 */
public class PageFlipButton extends ImageButtonCanvasObject implements Hnd2State {

    /**
     * Holds either a project file name or one of the two resource strings that duplicateFields
     * accepts as is; any other value is cleared to "" on copies.
     */
    protected String flipToPage;

    /**
     * Kept out of serialized form by transient; duplicateFields always sets it to true on copies,
     * so a cloned button starts enabled.
     */
    protected transient boolean enabled = true;

    public PageFlipButton(int x, int y, int width, int height, UIFactoryIface factory, ObjId peerID) {
        super("", x, y, width, height, 2, factory, peerID, true, true, false, false, G2DUtil.TYPE_PAGE_FLIP_BUTTON);
        // setPressed ignores input unless inputType is 1, so the button is made clickable here.
        inputType = 1;
        setEnabled(true);
    }

    /**
     * A disabled button shows state 1 and an enabled one shows state 0, the same states setPressed
     * uses for held and released.
     */
    public void setEnabled(boolean b) {
        this.enabled = b;
        if (!b) {
            setState(1);
        } else {
            setState(0);
        }
    }

    /**
     * State 1 matches the "Current Page" property and state 0 matches "Flip Page", as bound in
     * getProperties.
     */
    public void setState(int state) {
        setCurrentState(state);
        invalidate();
    }

    /**
     * Get the page to flip to.
     *
     * @return the page to flip to.
     */
    public String getFlipToPage() {
        return flipToPage;
    }


    public void setFlipToPage(String flipToPage) {
        this.flipToPage = flipToPage;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getState() {
        return getCurrentState();
    }

    @Override
    public ArrayList getProperties() {
        // Must be read before the super call, because that call fills visualProps, which the block
        // below then changes; the extra properties are added only on the call that first builds
        // the lists, so later calls don't add duplicates.
        boolean change = visualProps == null;

        ArrayList list = super.getProperties();
        if (change) {
            // Bound to state 1; it is inserted at the same index in both list and visualProps so
            // the two lists stay parallel.
            StateProperty sp2 = new StateProperty("i10.2",
                                                  boolean.class,
                                                  "Current Page",
                                                  "Current Page", this,
                                                  PropertyGroups.BUTTON_PART, 1);
            list.add(3, sp2);

            visualProps.add(3, sp2);
            StateProperty sp1 = new StateProperty("i10.1",
                                                  boolean.class,
                                                  "Flip Page",
                                                  "Flip Page", this,
                                                  PropertyGroups.BUTTON_PART, 0);
            list.add(4, sp1);
            visualProps.add(4, sp1);
            // add to set.
            NetbeansUtil.addToSet(visualProps, new TagsStringProperty("pftags1",
                                                                      org.openide.util.NbBundle.getMessage(SheetGenerator.class, "TP_RFP"),
                                                                      org.openide.util.NbBundle.getMessage(SheetGenerator.class, "TP_RFPV"),
                                                                      true,
                                                                      new String[]{""},
                                                                      "FlipToPage", false, new Object[]{this},
                                                                      (ObjectCanvas) canvas,
                                                                      PropertyGroups.GENERAL));

            // remove properties from list.
            ArrayList toIterate = new ArrayList();
            // Iterating over a copy lets items be removed from list and visualProps during the
            // loop without a ConcurrentModificationException.
            toIterate.addAll(list);
            for (Iterator iterator = toIterate.iterator(); iterator.hasNext();) {
                Object o = iterator.next();
                if (o instanceof CanvasElementProperty) {
                    CanvasElementProperty property = (CanvasElementProperty) o;
                    // Matches only ids ending exactly in i10, so the new "i10.2" and "i10.1"
                    // properties stay, while an inherited id such as "x.i10" is dropped.
                    if (property.getId().endsWith("i10")) {
                        list.remove(property);
                        visualProps.remove(property);
                    } else if (property.getId().endsWith("i8")) {
                        list.remove(property);
                        visualProps.remove(property);
                    } else if (property.getId().endsWith("i7")) {
                        list.remove(property);
                        visualProps.remove(property);
                    }
                }
            }
        }

        return super.getProperties();
    }

    @Override
    public Object clone(UIFactoryIface factory) {
        UIComponent component = null;
        try {
            // With a null factory, or if the RMI call fails, no peer is made and the copy gets a
            // null peer id.
            component = factory != null ? factory.newUIComponent(ButPageFlip.class) : null;
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }
        ObjId freshPeerId = null;
        try {
            freshPeerId = (component != null) ? component.getVirtualPeerId() : null;
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }
        // init
        PageFlipButton object = new PageFlipButton(x, y, width, height, factory, freshPeerId);
        object.setCanvas(this.canvas);
        // clone super objects
        duplicateFields(object);
        return object;
    }

    @Override
    public void duplicateFields(BasicRectangleCanvasObject object) {
        super.duplicateFields(object);
        // Either resource string is kept case-insensitively; for example, if flipToPage is null,
        // neither test matches and the value goes through the file-name check below.
        if (ResourceString("TP_RFP_SCHP").equalsIgnoreCase(flipToPage) || ResourceString("TP_RFP_SP").equalsIgnoreCase(flipToPage)) {
            ((PageFlipButton) object).flipToPage = this.flipToPage;
        } else {
            // use reflection to access file names list.
            ((PageFlipButton) object).flipToPage = "";
            ArrayList tpFileNames = null;
            try {
                // The project class is looked up by name at runtime; if lookup or invocation
                // fails, the error is logged, tpFileNames stays null and the copy keeps "".
                Class clazz = Class.forName("com.welrator.cdinnovation.tp.installer.netbeans.project.TPProjectFactory");
                Method m = clazz.getMethod("getTPFileNamesAsListForMainProject");
                tpFileNames = (ArrayList) m.invoke(new Object());
            } catch (NoSuchMethodException e) {
                log.error("Error getting method", e);
            } catch (IllegalAccessException e) {
                log.error("Illegal Access ", e);
            } catch (InvocationTargetException e) {
                log.error("Invocation Target ", e);
            } catch (ClassNotFoundException e) {
                log.error("Invocation Target ", e);
            }

            if (tpFileNames != null) {
                for (Iterator iterator = tpFileNames.iterator(); iterator.hasNext();) {

                    Object o = iterator.next();
                    // For example, a value of "page2" is copied only if the list holds an equal
                    // "page2"; a null flipToPage never matches and becomes "".
                    if (o.equals(this.flipToPage)) {
                        ((PageFlipButton) object).flipToPage = this.flipToPage;
                    }
                }
            }

        }
        ((PageFlipButton) object).enabled = true;
    }

    @Override
    public Class getPeerClass() {
        return ButPageFlip.class;
    }

    @Override
    public void setPressed(boolean ppc, int px, int py) {
        // A disabled button ignores all presses and releases, including the sound and the state
        // change.
        if (enabled) {
            if (inputType != 1) {
                return;
            } else {
                if (ppc) {
                    // set selected.
                    TpSound.play(TpSound.SND_PRESS);
                    setState(1);
                } else {
                    TpSound.play(TpSound.SND_RELEASE);
                    setState(0);
                }
                // The superclass is called only after the sound and the state change, and only for
                // enabled buttons with inputType 1.
                super.setPressed(ppc, px, py);
            }
        } else {
            return;
        }
    }
}
