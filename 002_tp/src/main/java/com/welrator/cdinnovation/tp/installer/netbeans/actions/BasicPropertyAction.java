/*
 * Applies one fixed value to a named property of the selected canvas elements in the editor last
 * used, with subclasses supplying the property name, value and the element class the action acts
 * on. Enablement follows ChangeManager: each state change calls setEnabled, which enables the
 * action only while the last-used editor's selection holds at least one element of
 * requiredEnableClass. performAction filters the selection by the same class and hands the
 * matching elements, with the modifier, value and type, to NetbeansUtil.setDataValue, so elements
 * of other classes in a mixed selection are left untouched.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.actions;

import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeListener;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.openide.awt.StatusDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

/**
 * This action implements change of using a value for a property of the
 * selected CanvasElement
 */
public abstract class BasicPropertyAction extends CallableSystemAction implements ChangeListener {
    private static final Logger log = Logger.getLogger(BasicPropertyAction.class);

    /**
     * Resource bundle key that getName looks up, not the display text itself.
     */
    protected String name = null;
    protected String iconResource = null;
    /**
     * Passed on unchanged to NetbeansUtil.setDataValue together with value and type.
     */
    protected String modifier = null;
    protected Object value = null;
    protected Class type = null;
    /**
     * Only selected elements that are instances of this class enable the action and receive the
     * value.
     */
    protected Class requiredEnableClass;

    /**
     * Creates a new instance of BasicPropertyAction
     */
    public BasicPropertyAction(String name, String iconResource, String modifier, Object value, Class type, Class requiredEnableClass) {
        ChangeManager.getDefault().addChangeListener(this);
        // This call works before the fields below are assigned, because the false branch of
        // setEnabled reads none of them.
        setEnabled(false);

        this.name = name;
        this.iconResource = iconResource;
        this.modifier = modifier;
        this.value = value;
        this.type = type;
        this.requiredEnableClass = requiredEnableClass;
    }

    public void stateChanged(boolean activated) {
        setEnabled(activated);
    }

    protected String iconResource() {
        return iconResource;
    }

    public String getName() {
        // NbBundle throws MissingResourceException if the package bundle has no entry for this
        // key.
        return NbBundle.getMessage(BasicPropertyAction.class, name);
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    public void performAction() {
        log.error("performAction()");
        EditorTopComponent tpe = ChangeManager.getDefault().getLastUsed();
        if (tpe != null) {
            StatusDisplayer.getDefault().setStatusText(getName());

            LinkedList selected = tpe.getTPEditor().getObjectCanvas().getSelectedElements();
            // Example: a selection of two matching elements and one other element gives an array
            // of two; if none match, an empty array is passed on.
            ArrayList applicable = new ArrayList();

            for (int i = 0; i < selected.size(); i++) {
                CanvasElement el = (CanvasElement)selected.get(i);
                if (requiredEnableClass.isInstance(el)) {
                    applicable.add(el);
                }
            }

            // The value is wrapped in a one-element array before being handed on.
            NetbeansUtil.setDataValue(tpe.getTPEditor().getObjectCanvas(), modifier, new Object[] { value}, type, true, (CanvasElement[])applicable.toArray(new CanvasElement[applicable.size()]));
        }
    }


    protected boolean asynchronous() {
        // Returning false makes the system run performAction on the calling thread instead of a
        // background thread.
        return false;
    }

    public void setEnabled(boolean b) {
        // A request to enable is checked against the current selection, while a request to disable
        // takes effect at once.
        if (b) {
            EditorTopComponent tpe = ChangeManager.getDefault().getLastUsed();
            if (tpe != null) {
                boolean canEnable = false;
                LinkedList selected = tpe.getTPEditor().getObjectCanvas().getSelectedElements();

                for (int i = 0; i < selected.size(); i++) {
                    CanvasElement el = (CanvasElement)selected.get(i);
                    if (requiredEnableClass.isInstance(el)) {
                        canEnable = true;
                        break;
                    }
                }

                super.setEnabled(canEnable);
            } else {
                // With no last-used editor there is no selection to act on, so the action stays
                // disabled.
                super.setEnabled(false);
            }
        } else {
            super.setEnabled(false);
        }
    }
}
