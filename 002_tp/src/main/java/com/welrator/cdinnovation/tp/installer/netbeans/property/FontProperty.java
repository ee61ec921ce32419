/*
 * Presents a font setting of canvas objects as a NetBeans property. Reads and writes go through
 * one FontPropertyEditor, built from the method name, the instance array and the canvas holder,
 * and setInstances keeps its instances in step with this property. Apart from the bulk operations,
 * the operations need exactly one instance that is a BasicRectangleCanvasObject: applying the
 * current font to every state, and copying it to sibling areas when the parent is a
 * North/Center/South or West/Center/East area. Clearing works through the editor with or without
 * the states flag.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.property;

import com.welrator.cdinnovation.tp.canvasobjects.NorthCenterSouthArea;
import com.welrator.cdinnovation.tp.canvasobjects.WestCenterEastArea;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;

import java.awt.Font;
import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;
import org.openide.nodes.PropertySupport;

public class FontProperty extends PropertySupport implements
        CanvasElementProperty {
    private static final Logger log = Logger.getLogger(FontProperty.class);

    protected String method;

    protected String id;

    protected FontPropertyEditor editor;

    protected boolean states;

    protected Object[] instances;

    protected ObjectCanvas holder;

    protected PropertyGroups.Group group;

    protected String description;

    protected String name;

    public FontProperty(String id, String name, String description,
            boolean isWritable, String method, boolean states,
            Object[] instances, ObjectCanvas holder, PropertyGroups.Group group) {
        // The value type is declared as String and the property is always readable; writability
        // comes from the caller.
        super(id, String.class, name, description, true, isWritable);
        this.method = method;
        this.name = name;
        this.description = description;
        this.id = id;
        this.instances = instances;
        this.holder = holder;
        editor = new FontPropertyEditor(method, instances, holder);
        this.states = states;
        this.group = group;
    }

    public String getDisplayName() {
        return name;
    }

    public void setDisplayName(String displayName) {
        this.name = displayName;
    }

    public PropertyGroups.Group getGroup() {
        return group;
    }

    public String getId() {
        return id;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Reads the current font for the method and writes it back with the same true flag that
     * clearAllStates uses. Synchronizing on this serializes it with clear and clearAllStates.
     * Failures are logged and not rethrown.
     */
    public void useCurrentAllStates() {
        if (!canWrite()) {
            log.info("Use Current failed cannot write");
            return;
        }
        if (instances.length == 1
                && instances[0] instanceof BasicRectangleCanvasObject) {
            try {
                synchronized (this) {
                    BasicRectangleCanvasObject rect = (BasicRectangleCanvasObject) instances[0];
                    editor.setFont(editor.getValueFor(rect, method), true);
                }
            } catch (Exception e) {
                log.error("Error ", e);
            }
        }
    }

    /**
     * The local array shadows the field and holds the parent's sibling areas. If the parent is
     * neither area type, nothing is written. The rectangle's current font is written to every area
     * as a Font through NetbeansUtil.setDataValue.
     */
    public void applyAllAreas() {
        if (!canWrite()) {
            log.info("Apply All Areas failed cannot write");
            return;
        }
        if (instances.length == 1
                && instances[0] instanceof BasicRectangleCanvasObject) {
            BasicRectangleCanvasObject rect = (BasicRectangleCanvasObject) instances[0];
            BasicRectangleCanvasObject[] instances = null;
            if (rect.getParent() != null
                    && rect.getParent() instanceof NorthCenterSouthArea) {
                instances = ((NorthCenterSouthArea) rect.getParent())
                        .getAreas();
            }
            if (rect.getParent() != null
                    && rect.getParent() instanceof WestCenterEastArea) {
                instances = ((WestCenterEastArea) rect.getParent())
                        .getAreas();
            }
            if (instances != null) {
                NetbeansUtil.setDataValue(holder, method,
                        new Object[] { editor.getValueFor(rect, method) },
                        Font.class, false, instances);
            }
        }
    }

    public void clear() {
        log.info("Clear id=" + id + " type=" + getValueType());
        try {
            synchronized (this) {
                // The false flag, unlike clearAllStates, clears without the all-states flag.
                editor.setFont(null, false);
            }
        } catch (Exception e) {
            log.error("Error ", e);
        }
    }

    public void clearAllStates() {
        log.info("Clear all states id=" + id + " type=" + getValueType());
        // Does nothing unless this property was built with states enabled.
        if (this.states) {
            try {
                synchronized (this) {
                    editor.setFont(null, true);
                }
            } catch (Exception e) {
                log.error("Error ", e);
            }
        }
    }

    /**
     * Copies the configuration for a new instance set, with the id prefixed "invalid". The
     * constructor gives the copy its own editor.
     */
    public CanvasElementProperty createNewInstace(Object[] instances) {
        return new FontProperty("invalid" + id, name, description,
                canWrite(), method, states, instances, holder, group);
    }

    public Object getFirstInstance() {
        if (instances != null && instances.length != 0) {
            return instances[0];
        }
        return null;
    }

    public Object getValue(CanvasElement element) {
        return editor.getValueFor(element, method);
    }

    public void setInstances(Object[] instances) {
        this.instances = instances;
        editor.setInstances(instances);
    }

    public boolean supportClear() {
        return canWrite();
    }

    /**
     * The conditions mirror those in applyAllAreas, so the option is offered only when that method
     * can find sibling areas.
     */
    public boolean supportMultiArea() {
        if (instances.length == 1
                && instances[0] instanceof BasicRectangleCanvasObject) {
            BasicRectangleCanvasObject rect = (BasicRectangleCanvasObject) instances[0];
            if (rect.getParent() != null
                    && (rect.getParent() instanceof NorthCenterSouthArea || rect
                            .getParent() instanceof WestCenterEastArea)) {
                return canWrite();
            }
        }
        return false;
    }

    /**
     * Requires a single instance, the states flag and write access.
     */
    public boolean supportStates() {
        if (instances.length == 1) {
            return states && canWrite();
        }
        return false;
    }

    public PropertyEditor getPropertyEditor() {
        return editor;
    }

    public Object getValue() throws IllegalAccessException,
            InvocationTargetException {
        // Reads through the editor's no-argument getValueFor, over the instances it currently
        // holds.
        return editor.getValueFor();
    }

    public void setValue(Object object) throws IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
    }
}
