package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.dialogs;

import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.MultiLineLabel;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Dialog for input string. Construct this dialog by calling its constructor with
 * following signature:
 * <p>
 * public InputDialog(Font font, Frame parent, String title, String message, String initialValue)
 * <p>
 * <b>Parameters:</b><br>
 *   font - font for this dialog<br>
 *   parent - parent frame for this dialog<br>
 *   title - dialog title<br>
 *   message - input prompt message<br>
 *   initialValue - default input value<br>
 *   <p>
 * <b>Methods:</b><br>
 *   String getValue() - gets the specified value returned from the dialog.
 *
 */
public class InputDialog extends Dialog implements ActionListener {
    protected MultiLineLabel label;
    protected TextField text;
    protected Button button;

    /**
     * Constructor
     * @param font dialog's font
     * @param parent parent frame
     * @param title dialog title
     * @param message input prompt message
     * @param initialValue default value
     */
    public InputDialog(Font font, Frame parent, String title, String message, String initialValue) {
        // Modal, so setVisible(true) at the end of this constructor blocks until the OK button
        // hides the dialog. getValue is meant to be read after the constructor returns.
        super(parent, title, true);

        setLayout(new BorderLayout());

        // A null message or initial value becomes an empty string, so the label and the field
        // always get text.
        if (message == null) {
            message = "";
        }

        if (initialValue == null) {
            initialValue = "";
        }

        label = new MultiLineLabel(message);
        label.setFont(font);

        text = new TextField(initialValue);
        text.setFont(font);

        Panel panel = new Panel();
        panel.setLayout(new BorderLayout(15, 15));
        panel.add("West", label);
        panel.add("Center", text);

        add("Center", panel);

        button = new Button("  OK  ");
        button.addActionListener(this);
        panel = new Panel();
        panel.setLayout(new FlowLayout());
        panel.add(button);
        add("South", panel);

        // Pack before centering so the dialog has its final size when Utils.center positions it.
        pack();

        Utils.center(this);

        setVisible(true);
    }

    /**
     * Dialog event handler (do not call this method directly)
     * @param e event
     */
    public void actionPerformed(ActionEvent e) {
        // Hiding the modal dialog releases the constructor's blocked setVisible call, and dispose
        // frees the native resources.
        setVisible(false);
        dispose();
    }

    /**
     * Get input field value
     * @return input value
     */
    public String getValue() {
        return text.getText();
    }
}
