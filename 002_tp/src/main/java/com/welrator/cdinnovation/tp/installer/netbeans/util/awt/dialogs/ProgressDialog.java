/*
 * A modal, always-on-top dialog that reports a long-running task to the user with a scrolling
 * message log, a one-line status field, a progress bar and OK/Cancel buttons. Clicking a button
 * does nothing except forward the event to the listener installed with setOnOkButtonAction or
 * setOnCancelButtonAction. Callers drive the display through progress, error and log, which change
 * Swing components directly, so under Swing's single-thread rule they run on the event dispatch
 * thread. The log text accumulates in a field and is rewritten into the pane in full on each log
 * call.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.dialogs;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * This class is responsible for displaying a notificaiton dialog and provide
 * some kind progression to the end user while a background process is running.
 */
public class ProgressDialog extends Dialog {

    /**
     * Initialize and prepare the form
     * @param parent
     */
    public ProgressDialog(Frame parent) {
        super(parent, true);
        initComponents();
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        jCancelButton = new JButton();
        jProgressBar = new JProgressBar();
        jTextField = new JTextField();
        jOkButton = new JButton();
        jScrollPane1 = new JScrollPane();
        jTextPane = new JTextPane();

        setAlwaysOnTop(true);
        // The zero-size bounds are replaced when pack() at the end of this method sizes the dialog
        // from its layout; the location stays at the origin until a caller moves it.
        setBounds(new Rectangle(0, 0, 0, 0));
        setModal(true);
        setResizable(false);
        setTitle("Process");
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jCancelButton.setText("Cancel");
        jCancelButton.setMaximumSize(new Dimension(80, 23));
        jCancelButton.setMinimumSize(new Dimension(80, 23));
        jCancelButton.setPreferredSize(new Dimension(80, 23));
        jCancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCancelButtonActionPerformed(evt);
            }
        });

        // The bar shows half-full until the first call to progress(int) replaces this value.
        jProgressBar.setValue(50);

        jTextField.setEditable(false);
        jTextField.setText("Processing...");

        jOkButton.setText("OK");
        jOkButton.setMaximumSize(new Dimension(80, 23));
        jOkButton.setMinimumSize(new Dimension(80, 23));
        jOkButton.setPreferredSize(new Dimension(80, 23));
        jOkButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jOkButtonActionPerformed(evt);
            }
        });

        jTextPane.setBackground(new Color(238, 238, 238));
        jTextPane.setEditable(false);
        jTextPane.setText("Message Log...");
        jScrollPane1.setViewportView(jTextPane);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Every row shares one column between container gaps. The bar, the status field and the
        // log pane prefer 428 pixels and grow with the dialog. OK is fixed at 206 pixels and
        // Cancel takes the remaining width.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(jProgressBar, GroupLayout.DEFAULT_SIZE, 428, Short.MAX_VALUE).add(jTextField, GroupLayout.DEFAULT_SIZE, 428, Short.MAX_VALUE).add(layout.createSequentialGroup().add(jOkButton, GroupLayout.PREFERRED_SIZE, 206, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jCancelButton, GroupLayout.DEFAULT_SIZE, 216, Short.MAX_VALUE)).add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 428, Short.MAX_VALUE)).addContainerGap()));
        // Top to bottom: the log pane prefers 171 pixels and is the only row that stretches
        // vertically. The status field, the progress bar and the button row keep their preferred
        // heights, and the two buttons are aligned on their text baseline.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap().add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 171, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(jTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.BASELINE).add(jCancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(jOkButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap()));
        pack();
    }

        private void jOkButtonActionPerformed(ActionEvent evt) {
            // With no listener installed the click is ignored, and the dialog stays open.
            if (onOkButtonAction != null) {
                onOkButtonAction.actionPerformed(evt);
            }
        }

        private void jCancelButtonActionPerformed(ActionEvent evt) {
            if (onCancelButtonAction != null) {
                onCancelButtonAction.actionPerformed(evt);
            }
        }

    /**
     * Empty, so closing the window from its frame neither hides nor disposes the dialog here; any
     * other window listener a caller adds is still notified.
     */
    private void closeDialog(WindowEvent evt) {
    }
    // </editor-fold>//GEN-END:initComponents

    public void setOnOkButtonAction(ActionListener actionListener) {
        onOkButtonAction = actionListener;
    }

    public void setOnCancelButtonAction(ActionListener actionListener) {
        onCancelButtonAction = actionListener;
    }

    public void progress(int indicator) {
        // Clamped to 0..100, the progress bar's default range, so -5 shows as 0 and 150 shows as
        // 100.
        if (indicator < 0) {
            indicator = 0;
        } else if (indicator > 100) {
            indicator = 100;
        }
        jProgressBar.setValue(indicator);
    }

    public void progress(String message) {
        // The colour is reset here because error() turns the field red, and the next normal
        // message must show in black again. A null message clears the field.
        jTextField.setForeground(Color.BLACK);
        if (message == null) {
            jTextField.setText("");
        } else {
            jTextField.setText(message);
        }
    }

    public void setCancelButton(String text, boolean enabled) {
        // A null text keeps the current label, but the enabled flag is applied either way.
        if (text != null) {
            jCancelButton.setText(text);
        }

        jCancelButton.setEnabled(enabled);
    }

    public boolean isCancelButtonEnabled() {
        return jCancelButton.isEnabled();
    }

    public void setOkButton(String text, boolean enabled) {
        if (text != null) {
            jOkButton.setText(text);
        }

        jOkButton.setEnabled(enabled);
    }

    public boolean isOkButtonEnabled() {
        return jOkButton.isEnabled();
    }

    public void error(String message) {
        // Red marks the message as an error until progress(String) restores black.
        jTextField.setForeground(Color.RED);
        if (message == null) {
            jTextField.setText("");
        } else {
            jTextField.setText(message);
        }
    }

    public void log(String message) {
        // A null message starts a new, empty log, so the pane is cleared; log("a"), log("b"),
        // log(null) leaves "a\nb" shown and then an empty pane.
        if (message == null) {
            log = new StringBuilder();
        } else {
            // The separator goes only between entries, so the first message has no leading blank
            // line.
            if (log.length() > 0) {
                log.append("\n");
            }
            log.append(message);
        }
        jTextPane.setText(log.toString());

        // Placing the caret at the end scrolls the pane to the newest line. The document length is
        // used because the pane normalises line ends and may hold fewer characters than this string.
        jTextPane.setCaretPosition(jTextPane.getDocument().getLength());
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Builds the dialog on the event dispatch thread with a new, never-shown Frame as its
        // parent.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                new ProgressDialog(new Frame()).setVisible(true);
            }
        });
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jCancelButton;
    private JProgressBar jProgressBar;
    private JScrollPane jScrollPane1;
    private JTextField jTextField;
    private JTextPane jTextPane;
    private JButton jOkButton;

    // End of variables declaration//GEN-END:variables
    private ActionListener onOkButtonAction = null;
    private ActionListener onCancelButtonAction = null;
    /**
     * Holds every message passed to log since the last null call; the pane shows this text in
     * full.
     */
    private StringBuilder log = new StringBuilder();
    
}
