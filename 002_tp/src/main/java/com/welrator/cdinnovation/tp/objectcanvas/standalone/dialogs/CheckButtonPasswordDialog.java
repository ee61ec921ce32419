/*
 * Shows a modal password prompt with an on-screen keypad and checks the entry against a password
 * given by the caller. The constructor builds the keypad, shows the dialog and blocks until it
 * closes. Keypad buttons add characters to typedPassword and an asterisk to the text field. Back
 * and Clear edit both in step. Enter compares the entry with correctPassword. After the
 * constructor returns, the caller reads cancelPressed() and isValidPassword().
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs;

import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class CheckButtonPasswordDialog extends ModalDialog {
    
    /**
     * Set by Cancel or by closing the window; stays false when the dialog closes through a correct
     * Enter.
     */
    private boolean cancelPressed;
    /**
     * Shows one asterisk per keypad press; because its echo char is '*', text typed on a keyboard
     * is also masked.
     */
    private TextField passwordTextF;
    /**
     * Red line under the password field that Enter uses for its messages; Enter and Cancel blank
     * it first.
     */
    private Label inputErrorLabel;
    /**
     * The real keypad input, kept apart from the masked field; for example, pressing 1, 2, 3 gives
     * "123" here and "***" in the field.
     */
    private String typedPassword="";
    /**
     * The value Enter compares against; while it is null, Enter only shows an error and the dialog
     * stays open.
     */
    private String correctPassword=null;
    /**
     * Becomes true only when Enter finds an exact match, and is never reset, so it is the caller's
     * success flag.
     */
    private boolean validPassoword=false;
    
    private Font labelsFont = new Font("Arial",Font.PLAIN,18);
    private Font buttonsFont = new Font("Arial",Font.PLAIN,22);
    
    /**
     * Preferred size of each keypad and action button; the grid layouts may stretch buttons beyond
     * it.
     */
    private static int BUT_WIDTH = 80;
    private static int BUT_HEIGHT = 60;
    
    /**
     * super may throw ModalDialogShownException before any UI exists, when another ModalDialog is
     * already open. initUI must run before pack() so pack can size the window to the components.
     * Because the dialog is modal, setVisible(true) blocks here until Enter, Cancel or a window
     * close hides it.
     */
    public CheckButtonPasswordDialog(String title, String correctPassw, Frame parent)  throws ModalDialogShownException {
        super( parent, title, true );
        correctPassword = correctPassw;
        initUI();
        pack();
        
        // Closing the window counts as Cancel, so a closed dialog never reports a valid password.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelPressed = true;
                setVisible(false);
                dispose();
            }
        });
        
        Utils.center(this);
        setVisible(true);
    }

    
    /**
     * Lays out the dialog as three rows: the password field, Back button and error label in the
     * north, a 4x3 keypad in the center, and Clear, Enter and Cancel in the south.
     */
    private void initUI()  {
        setLayout(new BorderLayout());
        Panel previewPanel = new Panel(new VerticalFlowLayout());
        Panel passwordPanel = new Panel(new FlowLayout(FlowLayout.LEFT));
        passwordTextF = new TextField(8);
        passwordTextF.setEchoChar('*');
        Button backBut = new Button("back");
        backBut.setFont(buttonsFont);
        // Removes the last character from the field and from typedPassword separately. Each is
        // checked for length first, so pressing Back on an empty entry does nothing. For example,
        // after 1, 2 and Back, typedPassword is "1" and the field shows "*".
        backBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String curText = passwordTextF.getText();
                if( curText.length() > 0 ) {
                    passwordTextF.setText( curText.substring(0, curText.length()-1) );
                }
                if( typedPassword.length() > 0 ) {
                    typedPassword = typedPassword.substring(0, typedPassword.length()-1);
                }
            }
        });
        
        Label pwdL = new Label("Password:"); pwdL.setFont(labelsFont);
        passwordPanel.add(pwdL);
        passwordPanel.add(passwordTextF);
        passwordPanel.add(backBut);
        previewPanel.add(passwordPanel);
        inputErrorLabel = new Label(); inputErrorLabel.setFont(labelsFont);
        inputErrorLabel.setForeground(Color.red);
        previewPanel.add(inputErrorLabel);
        add( previewPanel, "North" );
        
        
        // Four rows of three cells hold the twelve keypad buttons in the order they are added
        // below.
        Panel numberButtonsPanel = new Panel();
        numberButtonsPanel.setLayout( new GridLayout( 4, 3) );

        
        Button but_0 = new Button("0");
        but_0.setPreferredSize( new Dimension(BUT_WIDTH,BUT_HEIGHT) );
        but_0.setFont( buttonsFont );
        // Every keypad listener follows the same pattern: append the button's character to
        // typedPassword and one asterisk to the field, so their lengths stay equal as long as only
        // keypad buttons and Back are used.
        but_0.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                typedPassword+="0";
                passwordTextF.setText( passwordTextF.getText() + "*");
            }
        });
        Button but_1 = new Button("1");
        but_1.setPreferredSize( new Dimension(BUT_WIDTH,BUT_HEIGHT) );
        but_1.setFont( buttonsFont );
        but_1.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                typedPassword+="1";
                passwordTextF.setText( passwordTextF.getText() + "*");
            }
        });
        Button but_2 = new Button("2");
        but_2.setPreferredSize( new Dimension(BUT_WIDTH,BUT_HEIGHT) );
        but_2.setFont( buttonsFont );
        but_2.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                typedPassword+="2";
                passwordTextF.setText( passwordTextF.getText() + "*");
            }
        });
        Button but_3 = new Button("3");
        but_3.setPreferredSize( new Dimension(BUT_WIDTH,BUT_HEIGHT) );
        but_3.setFont( buttonsFont );
        but_3.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                typedPassword+="3";
                passwordTextF.setText( passwordTextF.getText() + "*");
            }
        });
        Button but_4 = new Button("4");
        but_4.setPreferredSize( new Dimension(BUT_WIDTH,BUT_HEIGHT) );
        but_4.setFont( buttonsFont );
        but_4.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                typedPassword+="4";
                passwordTextF.setText( passwordTextF.getText() + "*");
            }
        });
        Button but_5 = new Button("5");
        but_5.setPreferredSize( new Dimension(BUT_WIDTH,BUT_HEIGHT) );
        but_5.setFont( buttonsFont );
        but_5.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                typedPassword+="5";
                passwordTextF.setText( passwordTextF.getText() + "*");
            }
        });
        Button but_6 = new Button("6");
        but_6.setPreferredSize( new Dimension(BUT_WIDTH,BUT_HEIGHT) );
        but_6.setFont( buttonsFont );
        but_6.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                typedPassword+="6";
                passwordTextF.setText( passwordTextF.getText() + "*");
            }
        });
        Button but_7 = new Button("7");
        but_7.setPreferredSize( new Dimension(BUT_WIDTH,BUT_HEIGHT) );
        but_7.setFont( buttonsFont );
        but_7.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                typedPassword+="7";
                passwordTextF.setText( passwordTextF.getText() + "*");
            }
        });
        Button but_8 = new Button("8");
        but_8.setPreferredSize( new Dimension(BUT_WIDTH,BUT_HEIGHT) );
        but_8.setFont( buttonsFont );
        but_8.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                typedPassword+="8";
                passwordTextF.setText( passwordTextF.getText() + "*");
            }
        });
        Button but_9 = new Button("9");
        but_9.setPreferredSize( new Dimension(BUT_WIDTH,BUT_HEIGHT) );
        but_9.setFont( buttonsFont );
        but_9.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                typedPassword+="9";
                passwordTextF.setText( passwordTextF.getText() + "*");
            }
        });
        Button but_point = new Button(".");
        but_point.setPreferredSize( new Dimension(BUT_WIDTH,BUT_HEIGHT) );
        but_point.setFont( buttonsFont );
        but_point.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                typedPassword+=".";
                passwordTextF.setText( passwordTextF.getText() + "*");
            }
        });
        Button but_semicol = new Button(":");
        but_semicol.setPreferredSize( new Dimension(BUT_WIDTH,BUT_HEIGHT) );
        but_semicol.setFont( buttonsFont );
        but_semicol.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                typedPassword+=":";
                passwordTextF.setText( passwordTextF.getText() + "*");
            }
        });
        // Adding 1 to 9 first fills the top three rows as a phone-style keypad; 0, "." and ":"
        // fill the bottom row.
        numberButtonsPanel.add( but_1 );
        numberButtonsPanel.add( but_2 );
        numberButtonsPanel.add( but_3 );
        numberButtonsPanel.add( but_4 );
        numberButtonsPanel.add( but_5 );
        numberButtonsPanel.add( but_6 );
        numberButtonsPanel.add( but_7 );
        numberButtonsPanel.add( but_8 );
        numberButtonsPanel.add( but_9 );
        numberButtonsPanel.add( but_0 );
        numberButtonsPanel.add( but_point );
        numberButtonsPanel.add( but_semicol );
        
        add(numberButtonsPanel, "Center");
        
        Panel dialogButtonsPanel = new Panel();
        dialogButtonsPanel.setLayout( new GridLayout(1,3) );
        
        Button clear = new Button("Clear");
        clear.setPreferredSize( new Dimension(BUT_WIDTH,BUT_HEIGHT) );
        clear.setFont( buttonsFont );
        // Resets both the field and typedPassword, for example to retry after a wrong entry,
        // because Enter does not clear them.
        clear.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                passwordTextF.setText("");
                typedPassword="";
            }
        });
        Button enter = new Button("Enter");
        enter.setPreferredSize( new Dimension(BUT_WIDTH,BUT_HEIGHT) );
        enter.setFont( buttonsFont );
        // A wrong password only sets the error label and returns, so the dialog stays open for
        // another try. The dialog closes only on a match, with validPassoword set to true.
        enter.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                inputErrorLabel.setText("");
                if( correctPassword == null ) {
                    inputErrorLabel.setText("Dialog was initialized not properly! No correct password was set!!!");
                    return;
                }
                // If no keypad key was pressed, the field text is used instead, so a password
                // typed on a keyboard is checked as it was typed.
                if( (typedPassword != null && typedPassword.trim().length()==0)  ) {
                    typedPassword = passwordTextF.getText();
                }
                if( typedPassword != null && !typedPassword.equals(correctPassword) ) {
                    inputErrorLabel.setText("Typed Password is wrong!");
                    return;
                }
                if(typedPassword != null && typedPassword.equals(correctPassword)) {
                    validPassoword = true;
                }
                setVisible(false);
                dispose();
            }
        });
        Button cancel = new Button("Cancel");
        cancel.setPreferredSize( new Dimension(BUT_WIDTH,BUT_HEIGHT) );
        cancel.setFont( buttonsFont );
        // Clears the entry and marks the dialog as cancelled before closing it; validPassoword
        // keeps its current value.
        cancel.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                inputErrorLabel.setText("");
                typedPassword="";
                cancelPressed = true;
                setVisible(false);
                dispose();
            }
        });
        
        dialogButtonsPanel.add( clear );
        dialogButtonsPanel.add( enter );
        dialogButtonsPanel.add( cancel );

        add(dialogButtonsPanel, "South");
    }
    
    public boolean cancelPressed() {
        return cancelPressed;
    }

    public boolean isValidPassword() {
        return validPassoword;
    }

    
}
