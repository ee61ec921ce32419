/*
 * Builds the NetBeans property sheet contents for a TP canvas. It collects properties from the
 * selected canvas elements, or from the canvas itself when no usable element is selected.
 * Properties that every selected element shares are merged into one property covering all of them.
 * The result is grouped into Sheet sets by each property's group name. Three entry points build
 * the graphical, EIB-device and project sheets, and each returns null while no project is open or
 * the canvas is read-only; per-property default values are also kept in the user Preferences node
 * of this package.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.property;

import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.TPDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProjectFactory;
import com.welrator.cdinnovation.tp.installer.netbeans.util.PrefObj;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.PropertyProvider;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.object.GroupObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet.Set;
import org.openide.util.NbBundle;

/**
 * Stateless helper whose members are all static.
 */
public class SheetGenerator
{
    private static final Logger log = Logger.getLogger(SheetGenerator.class);

    /**
     * Returns only the element's own properties as an array, with no merging or grouping, or an
     * empty array when the element does not implement PropertyProvider.
     */
    public static PropertySupport[] getPropertiesFor(CanvasElement canvasElement)
    {
        if (!(canvasElement instanceof PropertyProvider))
        {
            return new PropertySupport[0];
        }

        PropertyProvider provider = (PropertyProvider) canvasElement;
        ArrayList<PropertySupport> properties = provider.getProperties();
        return properties.toArray(new PropertySupport[properties.size()]);
    }

    /**
     * Returns the canvas properties when the selection holds no non-group element, and one
     * element's properties for a single selection. For a multi-selection it returns only the
     * properties shared by every selected element, each merged into a single property over all of
     * them. A null data object gives an empty list.
     */
    private static ArrayList<PropertySupport> getAllProperties(final TPDataObject tpDataObject)
    {
        if (tpDataObject == null)
        {
            return new ArrayList<PropertySupport>();
        }
        LinkedList<Object> selectedElements = tpDataObject.getCanvas().getSelectedElements();
        // Group objects are skipped, so selecting only groups falls back to the canvas's own
        // properties.
        LinkedList<Object> toUse = new LinkedList<Object>();
        for (Object toCheck : selectedElements)
        {
            if (!(toCheck instanceof GroupObject))
            {
                toUse.add(toCheck);
            }
        }
        ArrayList<PropertySupport> properties = new ArrayList<PropertySupport>();

        if (toUse.size() == 0)
        {
            properties.addAll(tpDataObject.getCanvas().getProperties());
        }
        else
        {
            for (int i = 0; i < toUse.size(); i++)
            {
                // Assumes each selected non-group element implements PropertyProvider; otherwise
                // this cast throws ClassCastException.
                PropertyProvider propertyProvider = (PropertyProvider) toUse.get(i);
                properties.addAll(propertyProvider.getProperties());
            }

            // Each pass takes the first remaining property as currentChecked and rescans from the
            // start, moving every property with the same non-null method and display name into
            // currentEqual. Each removal restarts the scan because indices shift. A pass ends at
            // the last index. Example with two elements holding X and Y: [X1,Y1,X2,Y2] yields the
            // group [X1,X2], then [Y1,Y2], so both are merged. Every original property is removed
            // along the way.
            if (toUse.size() > 1)
            {
                //create a new list of properties/united
                ArrayList unitedProperties = new ArrayList();
                //temporary array for currently equal properties
                ArrayList currentEqual = new ArrayList();
                CanvasElementProperty currentChecked = null;
                //scan list to find similar properties that need to be united
                for (int i = 0; i < properties.size(); i++)
                {
                    // Reaching the last index closes the current group: the last property is
                    // compared too, then the group is merged or discarded and the scan restarts
                    // with an empty group.
                    if (i == properties.size() - 1 && currentChecked != null)
                    {
                        CanvasElementProperty toCheck = (CanvasElementProperty) properties.get(i);
                        // A null method never matches, so such properties (StateProperty returns
                        // null) stay in a group of one and are dropped from multi-selection
                        // sheets.
                        if (currentChecked.getMethod() != null && currentChecked.getMethod().equals(toCheck.getMethod()))
                        {
                            if (currentChecked.getDisplayName() != null && currentChecked.getDisplayName().equals(toCheck.getDisplayName()))
                            {
                                currentEqual.add(toCheck);
                                properties.remove(i);
                            }
                        }

                        //create a united property
                        if (currentEqual.size() == toUse.size())
                        {
                            // Only a group found once per selected element is merged; smaller
                            // groups are discarded. The merged property is created from the first
                            // group member and receives each member's first instance, in the order
                            // the properties were collected.
                            ArrayList<Object> instances = new ArrayList<Object>();
                            for (int j = 0; j < currentEqual.size(); j++)
                            {
                                CanvasElementProperty equalProp = (CanvasElementProperty) currentEqual.get(j);
                                instances.add(equalProp.getFirstInstance());
                            }

                            CanvasElementProperty unitedProperty = ((CanvasElementProperty) currentEqual.get(0)).createNewInstace(instances.toArray());
                            // createNewInstace may return null, as StateProperty does, and such
                            // groups are then left out.
                            if (unitedProperty != null)
                            {
                                unitedProperties.add(unitedProperty);
                            }
                        }
                        else
                        {
                            if (currentChecked.getMethod() != null)
                            {
                            }
                        }

                        // Restart from index 0; the loop increment turns -1 into 0.
                        i = -1;
                        currentChecked = null;
                        currentEqual.clear();
                    }
                    else if (currentChecked == null)
                    {
                        // Starts a new group with the first remaining property, removed so it is
                        // not compared with itself. In a multi-selection every property must be a
                        // CanvasElementProperty, or these casts throw ClassCastException.
                        currentChecked = (CanvasElementProperty) properties.get(i);
                        currentEqual.add(currentChecked);
                        properties.remove(i);
                        i = -1;
                    }
                    else
                    {
                        CanvasElementProperty toCheck = (CanvasElementProperty) properties.get(i);
                        if (currentChecked.getMethod() != null && currentChecked.getMethod().equals(toCheck.getMethod()))
                        {
                            if (currentChecked.getDisplayName() != null && currentChecked.getDisplayName().equals(toCheck.getDisplayName()))
                            {
                                currentEqual.add(toCheck);
                                properties.remove(i);
                                i = -1;
                            }
                        }
                    }
                }
                //add united properties
                properties.addAll(unitedProperties);
            }
        }

        // For a multi-selection this holds only the merged properties, since every original one
        // was removed above.
        return properties;
    }

    /**
     * Puts each CanvasElementProperty into a Sheet.Set keyed by its group name, creating sets in
     * first-seen order; other PropertySupport types are left out. The lookup is a linear scan over
     * the sets built so far.
     */
    private static ArrayList<Set> getGraphicalSet(ArrayList<PropertySupport> properties)
    {
        ArrayList<Set> propertiesGroups = new ArrayList<Set>();
        for (int i = 0; i < properties.size(); i++)
        {
            PropertySupport propertySupport = properties.get(i);
            if (propertySupport instanceof CanvasElementProperty)
            {
                CanvasElementProperty prop = (CanvasElementProperty) propertySupport;
                //find group
                Set set = null;
                for (int j = 0; j < propertiesGroups.size(); j++)
                {
                    Set set1 = propertiesGroups.get(j);
                    // Sets are matched by group name only; display name and description come from
                    // the first property seen for that group.
                    if (set1.getName().equals(prop.getGroup().getName()))
                    {
                        set = set1;
                        break;
                    }
                }

                if (set == null)
                {
                    set = new Set();
                    set.setName(prop.getGroup().getName());
                    set.setDisplayName(prop.getGroup().getDisplayName());
                    set.setShortDescription(prop.getGroup().getDescription());
                    propertiesGroups.add(set);
                }
                set.put(propertySupport);
            }
        }
        return propertiesGroups;
    }

    /**
     * Same grouping as getGraphicalSet, but it keeps only EibBaseProperty entries.
     */
    private static ArrayList<Set> getEibSet(ArrayList<PropertySupport> properties)
    {
        ArrayList<Set> propertiesGroups = new ArrayList<Set>();
        for (int i = 0; i < properties.size(); i++)
        {
            PropertySupport propertySupport = properties.get(i);
            if (propertySupport instanceof EibBaseProperty)
            {
                EibBaseProperty prop = (EibBaseProperty) propertySupport;
                //find group
                Set set = null;
                for (int j = 0; j < propertiesGroups.size(); j++)
                {
                    Set set1 = propertiesGroups.get(j);
                    if (set1.getName().equals(prop.getGroup().getName()))
                    {
                        set = set1;
                        break;
                    }
                }

                if (set == null)
                {
                    set = new Set();
                    set.setName(prop.getGroup().getName());
                    set.setDisplayName(prop.getGroup().getDisplayName());
                    set.setShortDescription(prop.getGroup().getDescription());
                    propertiesGroups.add(set);
                }
                set.put(propertySupport);
            }
        }
        return propertiesGroups;
    }

    /**
     * Returns null rather than an empty array when no project is open or the canvas is not
     * writable.
     */
    public static Set[] getGraphicalProperties(TPDataObject tpDataObject)
    {
        //do not display properties when no projects are opened
        if (OpenProjects.getDefault().getOpenProjects().length == 0)
        {
            return null;
        }
        if (!tpDataObject.getCanvas().isWritable())
        {
            return null;
        }
        ArrayList<PropertySupport> properties = getAllProperties(tpDataObject);
        //fill the tags of the RFP property
        for (int i = 0; i < properties.size(); i++)
        {
            PropertySupport propertySupport = properties.get(i);
            // The RFP property is recognised by its localised display name, and its tags are
            // rebuilt on every call.
            if (propertySupport instanceof TagsStringProperty && propertySupport.getDisplayName().equals(NbBundle.getMessage(SheetGenerator.class, "TP_RFP")))
            {
                // Assumes the main project, when set, is a TPProject; another project type makes
                // this cast fail.
                TPProject prj = (TPProject) OpenProjects.getDefault().getMainProject();
                if (prj != null)
                {
                    ArrayList<String> tps = TPProjectFactory.getTPFileNamesAsList(prj);
                    // Both inserts go to index 0, so the final order is the TP_RFP_SP text, then
                    // TP_RFP_SCHP, then the file names; for files a and b the tags become [SP
                    // text, SCHP text, a, b].
                    tps.add(0, NbBundle.getMessage(SheetGenerator.class, "TP_RFP_SCHP"));
                    tps.add(0, NbBundle.getMessage(SheetGenerator.class, "TP_RFP_SP"));
                    TagsStringProperty tagsStringProperty = (TagsStringProperty) propertySupport;
                    tagsStringProperty.setTags(tps.toArray(new String[tps.size()]));
                }
            }
        }

        ArrayList<Set> propertiesGroups = getGraphicalSet(properties);

        return propertiesGroups.toArray(new Set[propertiesGroups.size()]);
    }

    /**
     * Return a default value for a supported class
     *
     * @param cl the class type
     * @return an instance of the default value
     */
    public static Object getDefaultValue(Class cl)
    {
        Object instance = "";
        if (cl.equals(String.class))
        {
            instance = "";
        }
        else if (cl.equals(Rectangle.class))
        {
            instance = new Rectangle();
        }
        else if (cl.equals(Color.class))
        {
            instance = null;
        }
        else if (cl.equals(Font.class))
        {
            instance = null;
        }
        else if (cl.equals(Integer.class))
        {
            instance = new Integer(0);
        }
        else if (cl.equals(Double.class))
        {
            instance = new Double(0.0);
        }
        else if (cl.equals(Boolean.class))
        {
            instance = Boolean.FALSE;
        }
        return instance;
    }

    /**
     * Reads the default stored under propertyId in this package's user Preferences node through
     * PrefObj. Any exception is logged and yields null, the same result as a missing entry.
     */
    public static Object getDefaultValue(String propertyId)
    {
        Object result = null;
        try
        {
            Preferences pref = Preferences.userNodeForPackage(SheetGenerator.class);
            Object _result = PrefObj.getObject(pref, propertyId);
            if (_result != null)
            {
                result = _result;
            }
        }
        catch (Exception e)
        {
            log.error("Error getting default value ", e);
        }
        return result;
    }

    /**
     * Deletes the stored default for propertyId; failures are only logged.
     */
    public static void removeDefaultValue(String propertyId)
    {
        try
        {
            Preferences pref = Preferences.userNodeForPackage(SheetGenerator.class);
            PrefObj.removeObject(pref, propertyId);
        }
        catch (Exception e)
        {
            log.error("Error removing default value ", e);
        }
    }

    /**
     * Stores propertyValue under propertyId in the same Preferences node that
     * getDefaultValue(String) reads. Failures are only logged, so callers get no error.
     */
    public static void setDefaultValue(String propertyId, Object propertyValue)
    {
        try
        {
            Preferences pref = Preferences.userNodeForPackage(SheetGenerator.class);
            PrefObj.putObject(pref, propertyId, propertyValue);
        }
        catch (Exception e)
        {
            log.error("Error setting default value ", e);
        }
    }

    /**
     * Only a selection of exactly one BasicRectangleCanvasObject yields sets, built from its
     * virtual device properties. Any other selection returns null, as do the closed-project and
     * read-only cases.
     */
    public static Set[] getEIBProperties(TPDataObject tpDataObject)
    {
        Set[] result = null;
        //do not display properties when no projects are opened
        if (OpenProjects.getDefault().getOpenProjects().length == 0)
        {
            return null;
        }
        if (!tpDataObject.getCanvas().isWritable())
        {
            return null;
        }
        LinkedList<Object> selectedElements = tpDataObject.getCanvas().getSelectedElements();
        if (selectedElements.size() == 1)
        {
            Object next = selectedElements.get(0);
            if (next instanceof BasicRectangleCanvasObject)
            {
                BasicRectangleCanvasObject rect = (BasicRectangleCanvasObject) next;
                ArrayList<PropertySupport> properties = rect.getVDeviceProperties();
                ArrayList<Set> propertiesGroups = getEibSet(properties);
                result = propertiesGroups.toArray(new Set[propertiesGroups.size()]);
            }
        }
        return result;
    }

    /**
     * Builds one set from the main project's properties. Returns null when no project is open, the
     * canvas is read-only, or there is no main project.
     */
    public static Set[] getProjectProperties(TPDataObject tpDataObject)
    {
        //do not display properties when no projects are opened
        if (OpenProjects.getDefault().getOpenProjects().length == 0)
        {
            return null;
        }
        if (!tpDataObject.getCanvas().isWritable())
        {
            return null;
        }
        Set prop = new Set();
        prop.setName("Project Properties");
        prop.setDisplayName("Project Properties");
        prop.setShortDescription("Project Properties");
        TPProject prj = (TPProject) OpenProjects.getDefault().getMainProject();
        if (prj != null)
        {
            ArrayList<Node.Property> props = prj.getProjectProperties();
            for (int i = 0; i < props.size(); i++)
            {
                Node.Property readWrite = props.get(i);
                // Tag-list properties get the project's TP file names as choices, without the two
                // extra entries added for the RFP property.
                if (readWrite instanceof TagsStringProperty)
                {
                    ArrayList<String> tps = TPProjectFactory.getTPFileNamesAsList(prj);
                    TagsStringProperty tsp = (TagsStringProperty) readWrite;
                    tsp.setTags(tps.toArray(new String[tps.size()]));
                }
                prop.put(readWrite);
            }
            return new Set[]{prop};
        }
        return null;
    }
}
