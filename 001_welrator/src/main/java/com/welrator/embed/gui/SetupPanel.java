package com.welrator.embed.gui;

import java.awt.AWTEventMulticaster;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The device setup page: a menu whose buttons open the setup editors (button delays, date and
 * time, KNX address) in place, or send their action command to the listeners: Run, Scheduler,
 * MacroEditor, Recalibrate, Restart, PowerOff, and SetPassword / SetLatitudeLongitude for the
 * host's dialogs. An editor's OK saves its fields to the setup, Cancel drops them; both return
 * to the menu.
 */
public class SetupPanel extends Panel {

    private static final long serialVersionUID = 1L;

    private static final String MENU = "menu";
    private static final Font FONT = new Font("Tahoma", Font.BOLD, 16);

    private final SetupIface setup;
    private final CardLayout cards = new CardLayout();
    /**
     * One loader per editor, in the order the editors were added; its index is the editor's card
     * name suffix.
     */
    private final List<Runnable> loaders = new ArrayList<Runnable>();
    private transient ActionListener listeners = null;
    /**
     * -1 means not opened from a page; only stored here, the host sets and reads it.
     */
    private int fromPageIndex = -1;

    public SetupPanel(SetupIface setup) {
        this.setup = setup;
        setLayout(cards);
        setBackground(Color.WHITE);

        Menu menu = new Menu();
        add(menu, MENU);

        EditorButtonsDelayPanel delay = new EditorButtonsDelayPanel("Buttons Delay");
        EditorDateTimePanel dateTime = new EditorDateTimePanel("Date / Time");
        EditorEibAddrPanel eibAddr = new EditorEibAddrPanel("KNX Address");
        // Menu is built with init false and has no rows of its own; they are added here, after its
        // minimum size is set.
        menu.addButtonRow(new TButton[] {
            command("Run", "Run"), command("Scheduler", "Scheduler"), command("Macro Editor", "MacroEditor") }, 20);
        menu.addButtonRow(new TButton[] {
            editor("Buttons Delay", delay, delay::loadFields), editor("Date / Time", dateTime, dateTime::loadFields),
            editor("KNX Address", eibAddr, eibAddr::loadFields) }, 20);
        menu.addButtonRow(new TButton[] {
            command("Password", "SetPassword"), command("Location", "SetLatitudeLongitude") }, 20);
        menu.addButtonRow(new TButton[] {
            command("Recalibrate", "Recalibrate"), command("Restart", "Restart"), command("Power Off", "PowerOff") }, 20);

        // Fills every editor from the setup once and shows the menu card.
        refreshFields(true);
    }

    private class Menu extends SetupBasePanel {
        private static final long serialVersionUID = 1L;

        Menu() {
            super("Setup", false);
            // Set before any rows are added, so every menu button is at least 160x50.
            setMinButtonSize(new Dimension(160, 50));
        }
    }

    private TButton button(String label) {
        TButton b = new TButton(label);
        b.setFont(FONT);
        return b;
    }

    private TButton command(String label, String command) {
        TButton b = button(label);
        b.setActionCommand(command);
        // Sends the command captured here, even if the button's action command is changed later.
        b.addActionListener(e -> fireAction(command));
        return b;
    }

    /** a menu button that opens the editor, which is loaded from the setup first */
    private TButton editor(String label, final EditorBasePanel panel, final Consumer<SetupIface> loader) {
        // The name comes from the editor count so far: the first is "editor0", the second
        // "editor1"; unique while loaders only grow.
        final String name = "editor" + loaders.size();
        final Runnable load = () -> loader.accept(setup);
        loaders.add(load);
        add(panel, name);
        // Saves first, then returns to the menu; the fields are not reloaded here.
        panel.butOk.addActionListener(e -> {
            panel.saveFields(setup);
            cards.show(this, MENU);
        });
        panel.butCancel.addActionListener(e -> cards.show(this, MENU));

        TButton b = button(label);
        b.addActionListener(e -> {
            // Reload before showing, so the editor shows the current setup, not edits left over
            // from a Cancel.
            load.run();
            cards.show(this, name);
        });
        return b;
    }

    /**
     * AWTEventMulticaster.add returns a new chain that replaces the field; synchronized so
     * concurrent adds are not lost.
     */
    public synchronized void addActionListener(ActionListener l) {
        listeners = AWTEventMulticaster.add(listeners, l);
    }

    private void fireAction(String command) {
        // Read once, so the null check and the call use the same chain.
        ActionListener l = listeners;
        if (l != null) l.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
    }

    /** loads all editors from the setup again; showMenu also returns to the menu */
    public void refreshFields(boolean showMenu) {
        // Runs even when showMenu is false, so an open editor's unsaved edits are overwritten with
        // the setup values.
        for (Runnable load : loaders) load.run();
        if (showMenu) cards.show(this, MENU);
    }

    /** the page index the setup was opened from, -1 if none */
    public int getFromPageIndex() {
        return fromPageIndex;
    }

    public void setFromPageIndex(int fromPageIndex) {
        this.fromPageIndex = fromPageIndex;
    }
}
