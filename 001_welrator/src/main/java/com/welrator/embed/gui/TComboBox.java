package com.welrator.embed.gui;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

/**
 * A choice of fixed values. A choice the user makes is passed on as an action event with the
 * chosen value as command; setting the selection from code sends none.
 */
public class TComboBox extends Panel {

    private static final long serialVersionUID = 1L;

    private final Choice choice = new Choice();
    private transient ActionListener listeners = null;

    public TComboBox(String[] values) {
        super(new BorderLayout());
        for (String v : values) choice.add(v);
        choice.addItemListener(e -> {
            ActionListener l = listeners;
            // Only SELECTED events are passed on; Choice.select from code fires no item event.
            if ((e.getStateChange() == ItemEvent.SELECTED) && (l != null)) {
                // The command is the chosen item's text, not its index.
                l.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, choice.getSelectedItem()));
            }
        });
        add(choice, BorderLayout.CENTER);
    }

    public synchronized void addActionListener(ActionListener l) {
        listeners = AWTEventMulticaster.add(listeners, l);
    }

    /**
     * -1 only while the choice has no items; otherwise the first item added starts selected.
     */
    public int getSelectedIndex() {
        return choice.getSelectedIndex();
    }

    /**
     * Listeners are not told; an index out of range throws IllegalArgumentException.
     */
    public void setSelectedIndex(int index) {
        choice.select(index);
    }
}
