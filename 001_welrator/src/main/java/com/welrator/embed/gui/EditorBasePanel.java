/*
 * Base for the setup editor panels with OK and Cancel buttons, where OK is enabled only while
 * every registered field editor holds a valid value. Subclasses add rows through the overridden
 * `addRow` methods, which register any FieldEditorIface component and subscribe this panel to its
 * changes. Each change then re-runs `onChange`, which checks all editors and finally the subclass
 * hook `validateEditor`. Subclasses are expected to add their rows before calling
 * `initComponents`, which creates the buttons and sets the first OK state.
 */
package com.welrator.embed.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public abstract class EditorBasePanel extends SetupBasePanel implements FieldEditorListener {
    
    protected static final Logger log = Logger.getLogger(EditorBasePanel.class);
    
    //***********************************************************************************************
    // GUI components
    public  TButton             butOk          = null;
    public  TButton             butCancel      = null;
    
    /**
     * Minimum button size that subclasses apply to their on-screen keypads.
     */
    protected static Dimension KBD_SIZE = new Dimension(80, 45);

    
    //***********************************************************************************************
    protected volatile LinkedList<FieldEditorIface> editors  = null;

    //***********************************************************************************************
    // Fonts
    protected static Font fb = new Font("Tahoma",Font.BOLD ,  16);
    protected static Font fn = new Font("Tahoma",Font.PLAIN,  16);
    protected static Font fc = new Font("Tahoma",Font.ITALIC, 10);

    //***********************************************************************************************
    public EditorBasePanel(String title) { 
        super(title, false); 
    }

    //***********************************************************************************************
    @Override
    protected final void initComponents() {
        // Change events raised while rows are being added are ignored, because `onChange` returns
        // early while the OK button does not exist yet. The `onChange(null)` call at the end
        // therefore sets the first OK state once every row is known.
        butOk          = new TButton("OK");
        butCancel      = new TButton("Cancel");

        butOk.setFont(fb);
        butCancel.setFont(fb);
        
        setMinButtonSize(new Dimension(110, 40));
        addButtonRow(new TButton[] { butOk, butCancel }, 20);
        
        onChange(null);
    }
    
    
    //***********************************************************************************************
    // registers field editors so that the OK button follows their validity
    protected synchronized void addEditor(Object editor) {
        if (editor == null) return;
        if (! (editor instanceof FieldEditorIface)) return;
        if (editors == null) editors = new LinkedList<FieldEditorIface>();
        editors.add((FieldEditorIface)editor);
        ((FieldEditorIface)editor).addFieldEditorListener(this);
    }

    //***********************************************************************************************
    @Override
    protected void addRow(Component comp) {
        super.addRow(comp);
        addEditor(comp);
    }
    
    protected void addComment(String comment) {
        // Comments go through the superclass `addRow`, so they are never considered as editors.
        TLabel label = new TLabel(comment);
        label.setFont(fc);
        label.setHorizontalAlignment(4);
        super.addRow(label);
    }


    //***********************************************************************************************
    @Override
    protected void addRow(Component comp1, Component comp2) {
        super.addRow(comp1, comp2);
        addEditor(comp1);
        addEditor(comp2);
    }
    
    
    //***********************************************************************************************
    @Override
    protected void addRow(Component comp1, Component comp2, Component comp3) {
        super.addRow(comp1, comp2, comp3);
        addEditor(comp1);
        addEditor(comp2);
        addEditor(comp3);
    }
    
    
    //***********************************************************************************************
    public void onChange(FieldEditorIface fieldEditor) {
        if ((butOk == null) || (editors == null)) return;
        
        Iterator<FieldEditorIface> iter = editors.iterator();
        boolean valid = true;
        while (iter.hasNext()) {
            FieldEditorIface fe = iter.next();
            if (! fe.isValueValid()) {
                valid = false;
                break;
            }
        }
        
        if (valid) valid = validateEditor();
        
        butOk.setEnabled(valid);
    }
    
    /**
     * Hook for checks across several fields; the default accepts.
     */
    protected boolean validateEditor() {
        return true;
    }
    
    /**
     * Writes the edited values into the given setup data; the subclasses shown return true only
     * when something was changed.
     */
    protected abstract boolean saveFields(SetupIface data);
    
    
    /**
     * Stand-alone test frame that shows the static IP editor without setup data; closing the
     * window ends the JVM.
     */
    public static void main(String[] args) {
        EventQueue.invokeLater(
            new Runnable() {
                public void run() {
                    TFrame frame = new TFrame("Maestro Setup");
                    frame.add(new EditorStaticIpPanel(null));
                    frame.pack();
                    frame.addWindowListener(new WindowAdapter() {
                        public void windowClosing (WindowEvent evt) {
                            System.exit(0);
                        }
                    });
                    frame.setVisible(true);
                }
            }
        );
    }
}
