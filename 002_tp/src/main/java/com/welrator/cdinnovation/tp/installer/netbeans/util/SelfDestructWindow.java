package com.welrator.cdinnovation.tp.installer.netbeans.util;

import javax.swing.JDialog;

/**
 * The only purpose of the SelfDestructWindow class is to dispose itself
 * during the pack method.
 */
public class SelfDestructWindow extends JDialog
{
    /**
     * Undecorated and never shown.
     */
    public SelfDestructWindow()
    {
        setUndecorated(true);
        setVisible(false);

    }

    /**
     * A caller packing this dialog disposes it instead of laying it out, so it never appears.
     */
    @Override
    public void pack()
    {
        dispose();
        try {
            finalize();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    // Do not allow dlg to could get focus
    @Override
    public void requestFocus() {}
    
    @Override
    protected boolean requestFocus(boolean temporary) {return false;}
    
    @Override
    public boolean requestFocusInWindow() {return false;}
    
    @Override
    protected boolean requestFocusInWindow(boolean temporary) {return false;}
}
