/*
 * Keeps the preferred widths of a tree table's tree column and property columns, and stores them
 * as a serialized object in the user preferences so they survive restarts. getInstance loads the
 * stored object for a view class or builds a fresh one. The owning panel calls setColumnSizes
 * once, then wraps every column change between beforeSetProperties, which reads the current
 * widths, and afterSetProperties, which applies them and grows the width array. save writes the
 * whole object back under the view class's name. Slot 0 of the width array is the tree; slot i
 * holds table column i-1.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.view;

import com.welrator.cdinnovation.tp.installer.netbeans.util.PrefObj;

import java.io.IOException;
import java.io.Serializable;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.openide.explorer.view.TreeTableView;
import org.openide.nodes.Node;

/**
 * This class manages and persists in Preferences between sessions the columns state (set indirectly by user):
 *   -column sizes.
 */
public class TreeTableViewColumnsStateManager implements Serializable
{
    /** Array of column sizes, one per column. */
    protected int[] colWidths = new int[1]; //start with for the tree only. Others will be added later.
    
    /** Transient.
     * Stores the reference to the last properties set. */
    private transient Node.Property[] prevProps = null;
    
    /**
     * Transient, so a deserialized instance gets its class back through setViewClass in
     * getInstance.
     */
    private transient Class viewClass = null;
    protected TreeTableViewColumnsStateManager(Class viewClass)
    {
        this.viewClass = viewClass;
    }
    
    
    /**
     * Slot i in colWidths maps to table column i-1 because slot 0 holds the tree width.
     */
    public void setColumnSizes(TreeTableView listView)
    {
        // A width of 0 means no stored value, so the view's own default is kept for that column.
        if (colWidths[0] > 0)
        {
            listView.setTreePreferredWidth(colWidths[0]);
        }
        for (int i = 1; i < colWidths.length; i++)
        {
            if (colWidths[i] > 0)
                try
                {
                    listView.setTableColumnPreferredWidth(i - 1, colWidths[i]);
                }
                catch (ArrayIndexOutOfBoundsException aiobe)
                {
                    // More stored widths than table columns ends the loop at the first missing
                    // column.
                    return;
                }
        }
    }
    
    /**
     * Before the view's columns are replaced, this marks each new column as sortable and copies
     * the widths the user has set into colWidths.
     */
    public void beforeSetProperties(TreeTableView listView, Node.Property[] props)
    {
        int prevSortIndex = -1;
        boolean prevSortDescending = false;
        
        if (prevProps != null)
        {  //not 1st time (i.e. not after start from Preferences)
            for (int i = 0; i < prevProps.length; i++)
            {
                if (prevProps[i].getValue("SortingColumnTTV") instanceof Boolean
                        && ((Boolean) prevProps[i].getValue("SortingColumnTTV")).booleanValue())
                {
                    prevSortIndex = i;
                    if (prevProps[i].getValue("DescendingOrderTTV") instanceof Boolean)
                    {
                        prevSortDescending = ((Boolean) prevProps[i].getValue("DescendingOrderTTV")).booleanValue();
                    }
                    break;
                }
            }
        }
        
        //mark all columns as sortable
        for (int i = 0; i < props.length; i++)
        {
            Node.Property property = props[i];
            if (property != null)
            {
                // Setting this attribute on a property makes the TreeTableView allow sorting on
                // that column.
                property.setValue("ComparableColumnTTV", Boolean.TRUE);
            }
        }
        
        
        // Reading the widths back before the change keeps whatever the user dragged them to.
        colWidths[0] = listView.getTreePreferredWidth();
        for (int i = 1; i < colWidths.length; i++)
        {
            int w;
            try
            {
                w = listView.getTableColumnPreferredWidth(i - 1);
            }
            catch (ArrayIndexOutOfBoundsException aiobe)
            {
                // If the view has fewer columns than stored widths, the extra slots keep their old
                // values.
                return;
            }
            colWidths[i] = w;
        }
        
    }
    
    /**
     * Must be called after the view has its new properties, since it applies the stored widths to
     * those columns.
     */
    public void afterSetProperties(TreeTableView listView, Node.Property[] props)
    {
        // Recorded for the next beforeSetProperties call; it is transient, so the first call after
        // a restart finds it null.
        prevProps = props;
        // Widths are applied before the array grows, so newly added columns keep the view's
        // default width.
        setColumnSizes(listView);
        // Example: three properties need four slots; a length-1 array becomes {w, 0, 0, 0}, and
        // the zero slots are filled on the next beforeSetProperties.
        if (props.length + 1 > colWidths.length)
        {  //+1 for the Tree column
            //the new order contains new properties (new columns), need to create new colWidths[] array
            int[] newColWidths = new int[props.length + 1];
            System.arraycopy(colWidths, 0, newColWidths, 0, colWidths.length);
            colWidths = newColWidths;
        }
    }
    
    /**
     * Errors while writing are only printed, so a failed save leaves the earlier stored state in
     * place.
     */
    public void save()
    {
        // All view classes share one preferences node and are told apart by key.
        Preferences pref = Preferences.userNodeForPackage(TreeTableViewColumnsStateManager.class);
        try
        {
            // The key is the fully qualified view class name, so each panel class has its own
            // stored widths.
            PrefObj.putObject(pref, viewClass.getName(), this);
        }
        catch (BackingStoreException ex)
        {
            ex.printStackTrace();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }
    
    
    private void setViewClass(Class viewClass)
    {
        this.viewClass = viewClass;
    }
    
    /**
     * Any read or deserialization error is printed and treated like a missing entry, giving a
     * fresh instance with a single zero width.
     */
    public static TreeTableViewColumnsStateManager getInstance(Class viewClass)
    {
        Preferences pref = Preferences.userNodeForPackage(TreeTableViewColumnsStateManager.class);
        Object instance = null;
        try
        {
            instance = PrefObj.getObject(pref, viewClass.getName());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        
        // Anything stored under the key that is not of this type is also replaced by a fresh
        // instance.
        if (instance instanceof TreeTableViewColumnsStateManager)
        {
            ((TreeTableViewColumnsStateManager) instance).setViewClass(viewClass);
            return (TreeTableViewColumnsStateManager) instance;
        }
        else
        {
            return new TreeTableViewColumnsStateManager(viewClass);
        }
    }
    
    
    
    /**
     * Example output: "ColumnStateManager[a.b.View,{180,90,0}]"; a missing view class shows as
     * "<null>".
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder("ColumnStateManager[" + (viewClass != null ? viewClass.getName() : "<null>") + ",{");
        for (int i = 0; i < colWidths.length; i++)
        {
            if (i > 0) sb.append(",");
            sb.append(colWidths[i]);
        }
        sb.append("}]");
        return sb.toString();
    }
}
