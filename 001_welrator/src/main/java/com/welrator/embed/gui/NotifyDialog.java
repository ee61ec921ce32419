/*
 * Builds and shows a modal AWT message box with one centred label per message line and a row of
 * the chosen buttons, then reports which button closed it. showDialog blocks in setVisible until
 * the dialog is disposed. A button records its code in result before disposing, while closing the
 * window leaves result at 0.
 */
package com.welrator.embed.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A modal message box on the touch screen. The buttons to show are a sum of OK, CANCEL, YES and
 * NO; showDialog returns the one pressed (0 when the box is closed otherwise). The type is
 * INFO, QUESTION or WARNING; a warning shows its message in red.
 */
public class NotifyDialog extends Dialog {

    private static final long serialVersionUID = 1L;

    public static final int INFO     = 0;
    public static final int QUESTION = 1;
    public static final int WARNING  = 2;

    public static final int OK     = 1;
    public static final int CANCEL = 2;
    public static final int YES    = 4;
    public static final int NO     = 8;

    private static final Font FONT = new Font("Tahoma", Font.BOLD, 16);

    private int result = 0;

    private NotifyDialog(Frame owner, int type, String title, String message, int buttons) {
        super(owner, title, true);
        setBackground(Color.WHITE);
        setLayout(new BorderLayout(10, 10));

        // Each "\n" starts a new label in a one-column grid, so "a\nb" gives two rows, and a
        // message without line breaks gives one.
        String[] lines = message.split("\n");
        Panel text = new Panel(new GridLayout(lines.length, 1));
        for (String line : lines) {
            Label l = new Label(line, Label.CENTER);
            l.setFont(FONT);
            if (type == WARNING) l.setForeground(Color.RED);
            text.add(l);
        }
        add(text, BorderLayout.CENTER);

        Panel row = new Panel(new FlowLayout(FlowLayout.CENTER, 20, 10));
        // Buttons always appear in the order Yes, No, OK, Cancel, whatever the sum: YES|NO = 12
        // shows Yes and No, and 0 shows no button, so only closing the window ends the dialog.
        addButton(row, buttons, YES, "Yes");
        addButton(row, buttons, NO, "No");
        addButton(row, buttons, OK, "OK");
        addButton(row, buttons, CANCEL, "Cancel");
        add(row, BorderLayout.SOUTH);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
        pack();
        setLocationRelativeTo(owner);
    }

    private void addButton(Panel row, int buttons, final int button, String label) {
        if ((buttons & button) == 0) return;
        TButton b = new TButton(label);
        b.setFont(FONT);
        b.setPreferredSize(new java.awt.Dimension(110, 40));
        b.addActionListener(e -> {
            result = button;
            dispose();
        });
        row.add(b);
    }

    public static int showDialog(Frame owner, int type, String title, String message, int buttons) {
        NotifyDialog d = new NotifyDialog(owner, type, title, message, buttons);
        d.setVisible(true);
        // Read only after setVisible returns, which for a modal dialog is after dispose.
        return d.result;
    }

    public static int showDialog(int type, String title, String message, int buttons) {
        return showDialog(null, type, title, message, buttons);
    }
}
