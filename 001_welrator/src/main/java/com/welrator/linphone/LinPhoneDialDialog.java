/*
 * Builds a non-modal AWT dialog once, packs it, and routes every button press through fire() to
 * the single listener as an integer command plus the event. Keypad keys and Del change dialString
 * first and then fire; the control and user buttons only fire. With no listener set, presses still
 * edit the dial string but reach nobody. Window opening and closing are forwarded too, and closing
 * hides the dialog instead of disposing it, so showDialog can bring it back.
 */
package com.welrator.linphone;

import com.welrator.embed.gui.TButton;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The SIP phone's dial dialog on the touch screen: the status line and the number typed, the panel
 * the phone program's video window is placed over, a keypad with delete and control buttons, and
 * five user buttons (shown once they have a title). Presses go to the {@link LinPhoneDialogListener}.
 */
public class LinPhoneDialDialog extends Dialog implements LinPhoneDialogIface {

    private static final long serialVersionUID = 1L;

    private static final Font FONT = new Font("Tahoma", Font.BOLD, 16);
    /**
     * Twelve keys laid out row by row in the three-column keypad; each key's char is its command,
     * so '5' fires 53.
     */
    private static final String KEYS = "123456789*0#";

    private final Label status = new Label("", Label.CENTER);
    private final Label number = new Label("", Label.CENTER);
    private final Canvas video = new Canvas();
    private final Button ctrl = new TButton("Close");
    private final Button[] userButtons = new Button[5];

    private LinPhoneDialogListener listener = null;
    private String dialString = "";

    public LinPhoneDialDialog(Frame owner) {
        super(owner, "SIP Phone", false);
        setBackground(Color.WHITE);
        setLayout(new BorderLayout(5, 5));

        Panel top = new Panel(new GridLayout(2, 1));
        status.setFont(FONT);
        number.setFont(FONT);
        top.add(status);
        top.add(number);
        add(top, BorderLayout.NORTH);

        video.setBackground(Color.BLACK);
        // pack() sizes the dialog around this preferred size of the panel the video window is
        // placed over.
        video.setPreferredSize(new Dimension(352, 288));
        add(video, BorderLayout.CENTER);

        // Five rows of three: the twelve keys fill four rows, and the fifth holds Del, an empty
        // filler label and the control button.
        Panel keypad = new Panel(new GridLayout(5, 3, 4, 4));
        for (char key : KEYS.toCharArray()) {
            // The lambda reads dialString at press time, so pressing 1 and then 2 gives "12".
            keypad.add(button(String.valueOf(key), key, () -> setDialString(dialString + key)));
        }
        keypad.add(button("Del", 2, () -> {
            // Del on an empty string changes nothing but still fires command 2.
            if (!dialString.isEmpty()) setDialString(dialString.substring(0, dialString.length() - 1));
        }));
        keypad.add(new Label());
        ctrl.setFont(FONT);
        ctrl.addActionListener(e -> fire(1, e));
        keypad.add(ctrl);
        add(keypad, BorderLayout.EAST);

        Panel user = new Panel(new GridLayout(1, 5, 4, 4));
        for (int i = 0; i < userButtons.length; i++) {
            // User buttons get commands 6 to 10 and no edit, and stay hidden until given a title.
            userButtons[i] = button("", 6 + i, null);
            userButtons[i].setVisible(false);
            user.add(userButtons[i]);
        }
        add(user, BorderLayout.SOUTH);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                if (listener != null) listener.windowOpened(e);
            }

            @Override
            public void windowClosing(WindowEvent e) {
                if (listener != null) listener.windowClosing(e);
                // Hidden only after the listener has been told, so the listener still sees the
                // dialog shown.
                setVisible(false);
            }
        });
        pack();
    }

    /** a button that does its edit (if any), then tells the listener its command */
    private Button button(String label, final int command, final Runnable edit) {
        Button b = new TButton(label);
        b.setFont(FONT);
        // The edit runs before fire, so the listener reads the updated dial string.
        b.addActionListener(e -> {
            if (edit != null) edit.run();
            fire(command, e);
        });
        return b;
    }

    private void fire(int command, ActionEvent e) {
        if (listener != null) listener.actionPerformed(command, e);
    }

    private void setDialString(String s) {
        dialString = s;
        number.setText(s);
    }

    public void setLinPhoneListener(LinPhoneDialogListener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        setVisible(true);
        toFront();
    }

    public void hideDialog() {
        setVisible(false);
    }

    public String getDialString() {
        return dialString;
    }

    public void clearDialString() {
        setDialString("");
    }

    public void setCtrlButtonLabel(String label, Color color) {
        ctrl.setLabel(label);
        ctrl.setForeground(color);
    }

    public void setStatusLine(String s) {
        status.setText(s);
    }

    public Rectangle getVideoLocationOnScreen() {
        // Returns null while not showing, because AWT throws on getLocationOnScreen for a
        // component that is not on screen.
        if (!video.isShowing()) return null;
        return new Rectangle(video.getLocationOnScreen(), video.getSize());
    }

    public void repaintVideoPanel() {
        video.repaint();
    }

    private void setButtonTitle(int i, String title) {
        userButtons[i].setLabel(title == null ? "" : title);
        // Null and empty both give an empty label and a hidden button; validate lays the dialog
        // out again after the change.
        userButtons[i].setVisible(title != null && !title.isEmpty());
        validate();
    }

    /**
     * The 1-based setter names map to 0-based indexes, so button 1 is userButtons[0] and fires
     * command 6.
     */
    public void setButton1Title(String title) {
        setButtonTitle(0, title);
    }

    public void setButton2Title(String title) {
        setButtonTitle(1, title);
    }

    public void setButton3Title(String title) {
        setButtonTitle(2, title);
    }

    public void setButton4Title(String title) {
        setButtonTitle(3, title);
    }

    public void setButton5Title(String title) {
        setButtonTitle(4, title);
    }
}
