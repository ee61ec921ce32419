package com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs;

import java.awt.AWTEvent;
import java.awt.TextField;
import java.awt.event.KeyEvent;

/**
 * TextField whose subclasses decide, key event by key event, which keystrokes reach normal
 * processing.
 */
public abstract class FilteredTextField extends TextField {

    {
        // Without a key listener, key events reach processEvent only once they are enabled.
        enableEvents(AWTEvent.KEY_EVENT_MASK);
    }

    public FilteredTextField() {
        super();
    }
    
    public FilteredTextField(int columns) {
        super(columns);
    }

    public FilteredTextField(String text) {
        super(text);
    }
    
    public FilteredTextField(String text, int columns) {
        super(text,columns);
    }
    
    
    protected void processEvent(AWTEvent event) {
        if( event instanceof KeyEvent ) {
            // A key event for which filterKeyEvent returns false is dropped and never reaches the
            // field or its key listeners; only control keys such as Backspace still edit the field.
            if( filterKeyEvent((KeyEvent)event) ) {
                super.processEvent(event);
            }
            else if( !Character.isISOControl(((KeyEvent)event).getKeyChar()) ) ((KeyEvent)event).consume();
        }
        else super.processEvent(event);
    }
    
    /**
     * Return true to let the key event through, false to swallow it.
     */
    protected abstract boolean filterKeyEvent(KeyEvent ke);
    
}
